/*
 * Null-tolerant helpers for reading server JSON: each returns a default instead of throwing, so
 * callers can chain reads through missing objects.
 */
package net.syriren.galachaosdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static JSON reads that throw nothing: a missing key, a JSON null or a null object gives null,
 * false or 0.
 */
public class JSONParser {

    public static JSONObject createJSONObject(String text) {
        // Malformed text is logged and gives null, the same as absent text.
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Util.logD("Not a JSON object: " + text);
            return null;
        }
    }

    public static String getJSONString(JSONObject object, String key) {
        // The isNull test matters, because optString would return the text "null" for a JSON null.
        // Numbers and booleans come back as their text.
        if (object == null || object.isNull(key)) return null;
        return object.optString(key, null);
    }

    public static boolean getJSONBoolean(JSONObject object, String key) {
        return object != null && object.optBoolean(key, false);
    }

    public static int getJSONInteger(JSONObject object, String key) {
        // Non-integer values are converted: 3.9 gives 3 and the string "12" gives 12, while text
        // that is not a number gives 0.
        return object == null ? 0 : object.optInt(key, 0);
    }

    public static double getJSONDouble(JSONObject object, String key) {
        return object == null ? 0 : object.optDouble(key, 0);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }
}

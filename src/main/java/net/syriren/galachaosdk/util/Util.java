/*
 * Static helpers shared across the SDK. Logging always goes to Log.d under one tag, and the
 * preference helpers read and write the private SharedPreferences file named after the app
 * package.
 */
package net.syriren.galachaosdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Small helpers of the SDK: debug logging, empty-string tests, file reading and the app's
 * preferences (the SharedPreferences file named after the app package, as CHAOUserDefaults uses).
 */
public class Util {
    public static final String TAG = "GALA_TAG";

    public static void logD(String msg) {
        logD(TAG, msg);
    }

    public static void logD(String tag, String msg) {
        // String.valueOf turns a null message into "null", since Log.d does not accept a null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    /** True for null or "". */
    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        // The array is sized from the file length up front. A read can return fewer bytes than
        // asked, so the loop continues until the array is full, and reaching the end of the file
        // first throws.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < bytes.length) {
                int read = in.read(bytes, offset, bytes.length - offset);
                if (read < 0) throw new IOException("Could not read the whole file " + file.getName());
                offset += read;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    private static SharedPreferences preferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    public static String getAppPreferencesString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setAppPreferences(Context context, String key, String value) {
        // commit writes synchronously on the calling thread before returning.
        preferences(context).edit().putString(key, value).commit();
    }
}

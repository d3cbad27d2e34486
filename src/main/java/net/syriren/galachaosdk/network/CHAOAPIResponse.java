/*
 * Result of one API call. The constructor sets only the expected payload type, one of the four
 * constants below. responseCode, text, image, the JSON fields and errorObject stay 0 or null until
 * the network layer fills them.
 */
package net.syriren.galachaosdk.network;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CHAOAPIResponse {
	
	public static final int CHAOAPIResponseTypeData = 0;
	public static final int CHAOAPIResponseTypePlainText = 1;
	public static final int CHAOAPIResponseTypeJSON = 2;
	public static final int CHAOAPIResponseTypeImage = 3;
	
	public int type;
	
	public int responseCode;

	public String text;
	public Bitmap image;
	public JSONObject jsonObject;
	public JSONArray jsonArray;

	public CHAOAPIResponseErrorObject errorObject;

	public CHAOAPIResponse(int type) {
		this.type = type;
	}

}

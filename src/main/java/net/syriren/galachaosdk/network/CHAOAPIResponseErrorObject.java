/*
 * Holds an API error's title and description, read from the "error_title" and "error_description"
 * keys.
 */
package net.syriren.galachaosdk.network;

import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONObject;

public class CHAOAPIResponseErrorObject {
	
	public String errorTitle;
	public String errorDescription;
	
	/**
	 * Returns null for null data; otherwise it fills this instance and returns it, so the call can
	 * be chained after new.
	 */
	public CHAOAPIResponseErrorObject initWithData(JSONObject data) {
		
		if (data == null)
			return null;
		else {
			
			errorTitle = JSONParser.getJSONString(data, "error_title");
			errorDescription = JSONParser.getJSONString(data, "error_description");
			return this;
		}
		
		
	}
}

/*
 * Stream event describing a session: its ID and the users in it, taken from "session_id" and the
 * "people" array of the event's data object.
 */
package net.syriren.galachaosdk.network;

import java.util.ArrayList;

import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class CHAOStreamEventSessionUpdate extends CHAOStreamEvent {

	public String sessionID;
	public ArrayList users;

	@Override
	public CHAOStreamEventSessionUpdate initWithObject(JSONObject aObject) {
		// Sets dataObject, which the reads below use.
		super.initWithObject(aObject);

		if (aObject == null)
			return this;

		CHAOStreamEventSessionUpdate event = this;
		if (event != null) {
			String sessionID = JSONParser.getJSONString(dataObject, "session_id");
			JSONArray users = JSONParser.getJSONArray(dataObject, "people");
			
			event.sessionID = sessionID;

			// users is always a list, empty when "people" is missing. Each element becomes a
			// CHAOUser and is added whatever its initWithObject returns.
			ArrayList arrayList = new ArrayList();
			if (users != null) {

				for (int i = 0; i < users.length(); i++) {

					JSONObject object = JSONParser.getJSONObject(
							users, i);

					CHAOUser user = new CHAOUser();
					user.initWithObject(object);
					arrayList.add(user);

				}
			}
			event.users = arrayList;
		}
		return event;

	}

}

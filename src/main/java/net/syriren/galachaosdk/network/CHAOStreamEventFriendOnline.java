/*
 * Stream event reporting a friend's online state, read from "seq_id" and "online" in the event's
 * data object.
 */
package net.syriren.galachaosdk.network;

import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONObject;

public class CHAOStreamEventFriendOnline extends CHAOStreamEvent {
	public String sequenceID;
	public boolean isOnline;

	@Override
	public CHAOStreamEventFriendOnline initWithObject(JSONObject aObject) {
		// Fills timestamp and dataObject before the data fields are read from it.
		super.initWithObject(aObject);

		if (aObject == null)
			return this;

		CHAOStreamEventFriendOnline event = this;
		if (event != null) {
			String sequenceID = JSONParser.getJSONString(dataObject, "seq_id");
			boolean isOnline = JSONParser.getJSONBoolean(dataObject, "online");
			
			this.sequenceID = sequenceID;
			this.isOnline = isOnline;
		}
		return event;

	}

}

/*
 * Stream event for a "chao" message, carrying "seq_id" and "msg" from the event's data object.
 */
package net.syriren.galachaosdk.network;

import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONObject;

public class CHAOStreamEventCHAO extends CHAOStreamEvent {
	public String sequenceID;
	public String messageText;

	/**
	 * @param aObject
	 * @return The instance
	 */
	@Override
	public CHAOStreamEventCHAO initWithObject(JSONObject aObject) {
		// Must run first, because it sets dataObject, which the reads below depend on.
		super.initWithObject(aObject);

		// Null input returns this with every field unset.
		if (aObject == null)
			return this;

		CHAOStreamEventCHAO event = this;
		if (event != null) {
			String sequenceID = JSONParser.getJSONString(dataObject, "seq_id");
			String messageText = JSONParser.getJSONString(dataObject, "msg");

			this.sequenceID = sequenceID;
			this.messageText = messageText;
		}
		return event;

	}

}

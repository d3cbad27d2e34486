/*
 * Base type for events received on the stream. eventWithObject reads the "type" string and builds
 * the matching subclass, whose initWithObject fills its fields. The base part stores "timestamp"
 * and the "data" object, which the subclasses then read. Unknown types yield null, so callers can
 * skip them.
 */
package net.syriren.galachaosdk.network;

import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONObject;

public class CHAOStreamEvent {
	// 이벤트 타입
	public static final int CHAOStreamEventTypeUnknown = 0;
	public static final int CHAOStreamEventTypeCHAO = 1;
	public static final int CHAOStreamEventTypeSessionUpdate = 2;
	public static final int CHAOStreamEventTypeFriendOnline = 3;

	public int type;
	public double timestamp;
	public JSONObject dataObject;

	public static CHAOStreamEvent eventWithObject(JSONObject aObject) {

		if (aObject == null) {
			return null;
		}

		int type = CHAOStreamEventTypeUnknown;
		CHAOStreamEvent event = null;

		String typeString = JSONParser.getJSONString(aObject, "type");

		// For example, "friend_online" maps to 3 and builds a CHAOStreamEventFriendOnline. Any
		// other string maps to Unknown and returns null at the default case.
		type = CHAOStreamEventTypeFromString(typeString);
		switch (type) {
		case CHAOStreamEventTypeCHAO:
			event = new CHAOStreamEventCHAO().initWithObject(aObject);
			break;
		case CHAOStreamEventTypeSessionUpdate:
			event = new CHAOStreamEventSessionUpdate().initWithObject(aObject);
			break;
		case CHAOStreamEventTypeFriendOnline:
			event = new CHAOStreamEventFriendOnline().initWithObject(aObject);
			break;
		default:
			return null;
		}

		// Set here because no initWithObject assigns type.
		event.type = type;
		return event;
	}

	/**
	 * Returns null for null input without touching any field. Otherwise it stores timestamp and
	 * data on this instance and returns it.
	 */
	public CHAOStreamEvent initWithObject(JSONObject aObject) {

		if (aObject == null)
			return null;

		CHAOStreamEvent event = this;
		if (event != null) {
			double timestamp = JSONParser.getJSONDouble(aObject, "timestamp");
			JSONObject dataObject = JSONParser.getJSONObject(aObject, "data");

			event.timestamp = timestamp;
			event.dataObject = dataObject;

			return event;
		}
		return null;

	}

	private static int CHAOStreamEventTypeFromString(String aString) {
		int type = CHAOStreamEventTypeUnknown;
		if (aString.equals("chao")) {
			return CHAOStreamEventTypeCHAO;
		} else if (aString.equals("session_update")) {
			return CHAOStreamEventTypeSessionUpdate;
		} else if (aString.equals("friend_online")) {
			return CHAOStreamEventTypeFriendOnline;
		}
		return type;
	}

}

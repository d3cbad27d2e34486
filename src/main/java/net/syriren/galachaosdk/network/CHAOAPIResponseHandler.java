/*
 * Callbacks for abnormal API responses. CHAOAPIRequest passes any result whose code is not 200 to
 * handleDefaultAPIResponse before its listener runs.
 */
package net.syriren.galachaosdk.network;

public interface CHAOAPIResponseHandler {

	/**
	 * 기본적으로 비정상 응답일 경우 공통가능한 처리.
	 * @param response
	 */
	void handleDefaultAPIResponse(CHAOAPIResponse response);
		
	/**
	 * code가 200이 아닌 경우에 처리.
	 * @param code
	 * @param title
	 * @param description
	 */
	void handleDefaultAPIResponseWithStatusCode(int code, String title, String description);
	
}

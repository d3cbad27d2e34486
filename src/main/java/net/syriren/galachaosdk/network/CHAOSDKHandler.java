/*
 * Callbacks the SDK makes to its integrator, grouped into login, network status, session, photo
 * upload, initialization, profile, sharing and page-closing events. Statuses and types are passed
 * as plain ints and strings.
 */
package net.syriren.galachaosdk.network;

/**
 * 
 * SDK 콜백을 받을 핸들러의 프로토콜
 * 
 */
public interface CHAOSDKHandler {

	// 로그인 외부 인증 관련
	void CHAOSDKDidUpdateLoginStatus(int status, String type);

	// 로그인 외부 인증 관련
	void CHAOSDKDidDismissLoginFormWithResult(int status, String type);

	// 로그인 외부 인증 관련
	void CHAOSDKDidFinishOAuthAuthenticationWithHTTPResponse(int statusCode,
			String type);

	// 로그인 외부 인증 관련
	void CHAOSDKDidFailOAuthAuthenticationWithError(String error);

	// 네트워크 상태 체크
	void CHAOSDKDidUpdateNetworkStatus(int status);

	// 세션 생성
	void CHAOSDKDidFinishCreatingSession(String sequenceID);

	/**
	 * Failure counterpart of session creation; it carries only an error string, no sequence ID.
	 */
	void CHAOSDKDidFailCreatingSessionWithError(String error);

	// 세션 참여
	void CHAOSDKDidFinishJoiningSession(String sequenceID);

	/**
	 * Unlike the other failure callbacks, this one also carries the sequence ID of the session
	 * that could not be joined.
	 */
	void CHAOSDKDidFailJoiningSession(String sequenceID, String error);

	// 현재 세션 업데이트시 호출되는 이벤트
	void CHAOSDKDidUpdateCurrentSession(String sequenceID);

	// 세션 퇴장
	void CHAOSDKDidFinishLeavingSession();

	void CHAOSDKDidFailLeavingSessionWithError(String error);

	// 이미지 보내기
	void CHAOSDKDidFinishPhotoUploadWithURL(String url);

	/**
	 * Failure counterpart of the photo upload; a URL is delivered only on success.
	 */
	void CHAOSDKDidFailPhotoUploadWithError(String error);

	// 초기화
	void CHAOSDKDidFinishInitializeWithNetworkStatus(int status);

	// 유저 업데이트
	void CHAOSDKDidUpdateUserProfile();
	
	// CHAO Share
	void CHAOSDKDidFinishSharingCHAOMessage();
	
	 //치오 페이지
	 void CHAOSDKDidCloseFriendRequestViewController();
	 
	 void CHAOSDKDidCloseUserPopup();


}

/*
 * Wraps each server endpoint in a method that builds a CHAOAPIRequest, gives it a response
 * handler, starts it as a GET, a parameter POST or a file-upload POST, and records it in
 * requestDictionary under its requestIdentifier, which the method then returns. That table is the
 * client's shared state: cancelRequestWithIdentifier, cancelAllRequest and isAlreadyRequested work
 * only on the requests recorded there. api_initialize hands its request the handler passed to
 * setHandler, so setHandler must come first for it to apply. Other endpoints get a private wrapper
 * that looks up the default handler when a response arrives; the session join wrapper only logs.
 */
package net.syriren.galachaosdk.network;

import android.content.Context;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import net.syriren.galachaosdk.util.Util;

public class CHAOAPIClient {
    /**
     * Tag values that isAlreadyRequested compares; of the methods here, only api_oauth_start
     * assigns a tag.
     */
    public static final int RequestTagNone = 0;
    public static final int RequestTagOAuthStart = 1;

    /**
     * api_initialize copies this reference into its request at creation, while the wrapper
     * handlers read it on each response; while it is null the wrappers forward nothing.
     */
    public CHAOAPIResponseHandler defaultAPIResponseHandler;
    /**
     * Context handed to every CHAOAPIRequest built here.
     */
    private Context context;

    /**
     * Maps requestIdentifier to its request. Hashtable accepts no null keys or values, so put
     * throws NullPointerException if a request's identifier is still null after its start call.
     * Entries leave the table only through the two cancel methods.
     */
    private Hashtable<String, CHAOAPIRequest> requestDictionary;

    /**
     * Only stores the context and creates the empty table; no default handler exists until
     * setHandler is called.
     */
    public CHAOAPIClient(Context context){
        this.context = context;

        requestDictionary = new Hashtable<String, CHAOAPIRequest>();
    }

    /**
     * Must be called before api_initialize for that request to use the handler. The wrappers read
     * the field when a response arrives, so a later call still reaches requests already started
     * with them.
     */
    public void setHandler(CHAOAPIResponseHandler handler){

        this.defaultAPIResponseHandler = handler;
    }

    /**
     * Cancels each recorded request and then empties the table, so afterwards isAlreadyRequested
     * returns false for every tag.
     */
    public void cancelAllRequest(){
        for(CHAOAPIRequest apiRequest : requestDictionary.values()){
            if (apiRequest != null) {
                apiRequest.cancel();
            }
        }
        requestDictionary.clear();
    }

    /**
     * Cancels and forgets one request; an unknown identifier does nothing, and a null one makes
     * Hashtable.get throw NullPointerException.
     */
    public void cancelRequestWithIdentifier(String requestIdentifier)
    {
        CHAOAPIRequest apiRequest = requestDictionary.get(requestIdentifier);

        if (apiRequest != null) {
            apiRequest.cancel();
        }
        requestDictionary.remove(requestIdentifier);
    }

    /**
     * Scans the recorded requests for a matching tag and stops at the first hit; after
     * api_oauth_start and before any cancel, isAlreadyRequested(RequestTagOAuthStart) returns
     * true.
     */
    public boolean isAlreadyRequested(int tag){
        boolean isExist = false;
        Enumeration<String> requestDicKeys = requestDictionary.keys();
        while(requestDicKeys.hasMoreElements()){
            CHAOAPIRequest apiRequest = requestDictionary.get(requestDicKeys.nextElement());
            if(apiRequest.tag == tag){
                isExist = true;
                break;
            }
        }
        return isExist;
    }


    /**
     * GET initialize. Its request gets the default handler itself, not a wrapper, so no 201/202
     * filtering from this class applies and a handler set later is not seen.
     */
    public String api_initialize(Hashtable<String, String> param, CHAOAPIClientListener listener)
    {
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = this.defaultAPIResponseHandler;

        // 2. request 수행
        request.startAPIRequest_get("initialize", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        // The same identifier is the table key and the return value, so the caller can cancel this
        // request directly or through an execution pool.
        return request.requestIdentifier;
    }

    /**
     * POST authorize/tel with the caller's parameters; a fresh AuthorizeHandler sends responses
     * other than 201 and 202 on to the default handler.
     */
    public String api_authorize_tel(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("authorize/tel", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST authorize/mail, the same create, start and record flow as authorize/tel with another
     * path.
     */
    public String api_authorize_mail(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("authorize/mail", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST login; the parameter table goes to the request as given.
     */
    public String api_login(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("login", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST authorize/enter through the forwarding wrapper.
     */
    public String api_authorize_enter(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("authorize/enter", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST password_recovery, following the same three steps.
     */
    public String api_password_recovery(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("password_recovery", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST logout; being recorded like the rest, it can still be cancelled by cancelAllRequest.
     */
    public String api_logout(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("logout", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }


    /**
     * POST users/create with the given parameters.
     */
    public String api_users_create(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("users/create", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * GET profile; the parameters go through the GET start call.
     */
    public String api_profile(Hashtable<String, String> param, CHAOAPIClientListener listener) {
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_get("profile", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST profile/update.
     */
    public String api_profile_update(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("profile/update", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * Uploads a file by POST to profile/thumbnail/update through the File overload of
     * startAPIRequest_post, so no parameter table is sent.
     */
    public String api_profile_thumbnail_update(File uploadFile, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("profile/thumbnail/update", uploadFile, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST profile/tel/update.
     */
    public String api_profile_tel_update(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("profile/tel/update", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST profile/tel/authorize/enter.
     */
    public String api_profile_tel_authorize_enter(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("profile/tel/authorize/enter", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST profile/mail/update.
     */
    public String api_profile_mail_update(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("profile/mail/update", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST profile/mail/authorize/enter.
     */
    public String api_profile_mail_authorize_enter(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("profile/mail/authorize/enter", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST profile/password/update.
     */
    public String api_profile_password_update(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("profile/password/update", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }


    /**
     * GET to users/ followed by the seq_id value, so seq_id "42" requests users/42; param, seq_id
     * included, still goes to the request, and a null param gives the path users/.
     */
    public String api_users(Hashtable<String, String> param, CHAOAPIClientListener listener){
        String userid = "";
        if(param != null){
            userid = param.get("seq_id");
        }

        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_get("users/" + userid, param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST session/create, still using the forwarding wrapper.
     */
    public String api_session_create(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("session/create", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST session/join with SesionJoinHandler, so a response given to that handler is only logged
     * and never reaches the default handler.
     */
    public String api_session_join(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new SesionJoinHandler();

        // 2. request 수행
        request.startAPIRequest_post("session/join", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * GET session/users.
     */
    public String api_session_users(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_get("session/users", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST session/leave, which, unlike session/join, forwards through AuthorizeHandler.
     */
    public String api_session_leave(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("session/leave", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST chao/post.
     */
    public String api_chao_post(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("chao/post", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * GET friends.
     */
    public String api_friends(Hashtable<String, String> param, CHAOAPIClientListener listener) {// 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_get("friends", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * GET people/search with the caller's parameters.
     */
    public String api_people_search(Hashtable<String, String> param, CHAOAPIClientListener listener) {// 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_get("people/search", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST friends/request.
     */
    public String api_friends_request(Hashtable<String, String> param, CHAOAPIClientListener listener){// 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("friends/request", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * GET friends/pending.
     */
    public String api_friends_pending(Hashtable<String, String> param, CHAOAPIClientListener listener){// 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_get("friends/pending", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST friends/pending/answer.
     */
    public String api_friends_pending_answer(Hashtable<String, String> param, CHAOAPIClientListener listener){// 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("friends/pending/answer", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST friends/block.
     */
    public String api_friends_block(Hashtable<String, String> param, CHAOAPIClientListener listener){// 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("friends/block", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST friends/unblock.
     */
    public String api_friends_unblock(Hashtable<String, String> param, CHAOAPIClientListener listener){// 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("friends/unblock", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST friends/remove.
     */
    public String api_friends_remove(Hashtable<String, String> param, CHAOAPIClientListener listener){// 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("friends/remove", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * Uploads a file by POST to photos/upload through the File overload.
     */
    public String api_photo_upload(File uploadFile, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("photos/upload", uploadFile, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST log through the forwarding wrapper.
     */
    public String api_log(Hashtable<String, String> param, CHAOAPIClientListener listener){

        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("log", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST oauth/start, the only request tagged here, so isAlreadyRequested(RequestTagOAuthStart)
     * finds one that is still recorded; responseType and tag are set before the start call.
     */
    public String api_oauth_start(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.responseType = CHAOAPIResponse.CHAOAPIResponseTypeData;
        request.tag = CHAOAPIClient.RequestTagOAuthStart;
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("oauth/start", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }

    /**
     * POST apps/oauth/revoke.
     */
    public String api_apps_oauth_revoke(Hashtable<String, String> param, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("apps/oauth/revoke", param, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }



    /**
     * POST check_device; like oauth/start it asks for the data response type, but it sets no tag.
     */
    public String api_check_device(Hashtable<String, String> deviceparam, CHAOAPIClientListener listener){
        // 1. request 초기화
        CHAOAPIRequest request = new CHAOAPIRequest(context);
        // responseType Data is set before starting, as in api_oauth_start.
        request.responseType = CHAOAPIResponse.CHAOAPIResponseTypeData;
        request.handler = new AuthorizeHandler();

        // 2. request 수행
        request.startAPIRequest_post("check_device", deviceparam, listener);

        // 3. requestIdentifier 저장
        requestDictionary.put(request.requestIdentifier, request);
        return request.requestIdentifier;
    }


    /**
     * Callback supplied by the caller and handed to the request at start; nothing in this class
     * calls it directly.
     */
    public interface CHAOAPIClientListener {
        public void onComplete(CHAOAPIResponse response);
    }

    /**
     * Wrapper used by every endpoint except initialize and session join; it reads the outer
     * default handler only when a response arrives.
     */
    private class AuthorizeHandler implements CHAOAPIResponseHandler{

        @Override
        public void handleDefaultAPIResponse(CHAOAPIResponse response) {
            if(defaultAPIResponseHandler != null) {
                // For example, a 200 or 400 response is forwarded, while 201 and 202 stop here.
                if(response.responseCode != 202 && response.responseCode != 201) { // 201, 202 응답은 기본 핸들러로 넘기지 않는다
                    defaultAPIResponseHandler.handleDefaultAPIResponse(response);
                }
            }
        }

        /**
         * Left empty, so status-code callbacks to this wrapper are dropped rather than forwarded.
         */
        @Override
        public void handleDefaultAPIResponseWithStatusCode(int statusCode, String title, String message) {

        }
    }

    /**
     * Session join wrapper: it forwards nothing and logs the response code only while a default
     * handler is set.
     */
    private class SesionJoinHandler implements CHAOAPIResponseHandler{

        @Override
        public void handleDefaultAPIResponse(CHAOAPIResponse response) {
            if (defaultAPIResponseHandler != null) {
                Util.logD("Session join error:" + response.responseCode);
            }
        }

        /**
         * Empty, as in AuthorizeHandler.
         */
        @Override
        public void handleDefaultAPIResponseWithStatusCode(int statusCode, String title, String message) {

        }
    }
}

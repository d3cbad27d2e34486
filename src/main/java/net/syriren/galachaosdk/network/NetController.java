/*
 * Issues GET, POST and file-upload requests on top of JSONNetHttp, adding the keychain's login
 * token as an X-CHAO-LoginToken header whenever one is stored. Each public request method sets the
 * target URL and stages any parameters or file in the inherited NetHttp state. It then hands off
 * to the parent's getGetRes or getPostRes. After a response whose code is not 200, the body is
 * moved into errorObject and jsonObject is cleared. The instance registers itself as its own
 * NetHttpHandler, and both hooks return their input unchanged.
 */
package net.syriren.galachaosdk.network;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.syriren.galachaosdk.model.CHAOKeychain;
import net.syriren.galachaosdk.network.json.JSONNetHttp;
import net.syriren.galachaosdk.util.Util;

public class NetController extends JSONNetHttp implements NetHttpHandler {
    
    public static final String RET_CODE     = "RET";
    public static final String RESULT_CODE  = "CODE";
    public static final String RESULT_MSG   = "MSG";
    public static final String RET_FAIL     = "-1";

    public static final String RESULT_CODE_SUCCESS   = "200";
    public static String ERROR_MSG   = "errorMsg";
    
    private Context context;
    private static NetController netcontroller = null;
    /**
     * Returns a new controller on every call and replaces the static reference rather than reusing
     * it, so each caller gets its own URL, parameter and connection state.
     */
    public static NetController getInstance(Context context) {
        netcontroller = new NetController(context);
        return netcontroller;
    }
    /**
     * Registering itself as handler routes the encoded string built by NetHttp.getParameter
     * through parameterHandle below.
     */
    private NetController(Context context) {
        super(30);
        this.context = context;
        setHandler(this);
    }
    
    @Override
    public String parameterHandle(String params) {
        return params;
    }
    @Override
    public String resultHandle(String result) {
        return result;
    }

    /**
     * Short form that sends no extra parameters and sets the encryption flag to true.
     */
    public CHAOAPIResponse reqJsonInfo(Context context, String MERCHANT_URL, int type) {
       return reqJsonInfo(context, MERCHANT_URL, null, true, type);
    }
    public CHAOAPIResponse reqJsonInfo(Context context, String MERCHANT_URL, boolean isEncript, int type) {
       return reqJsonInfo(context, MERCHANT_URL, null, isEncript, type);
    }
    /**
     * The token is read from the keychain on every call, so a changed or cleared token takes
     * effect on the next request.
     */
    public CHAOAPIResponse reqJsonInfoGet(Context context, String MERCHANT_URL, int type) {
        
        CHAOAPIResponse ret;
        Util.logD("URL", MERCHANT_URL);
        String loginToken;
        
        setUrl(MERCHANT_URL);
        
        loginToken = CHAOKeychain.sharedKeychain().loginToken();
        
        Util.logD(">>>>>>>통신 스타트>>>>>>>>>>");
        
        if (loginToken != null){
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("X-CHAO-LoginToken",loginToken);
            ret =  super.getGetRes(context, headerMap, type);
        }else {
            ret =  super.getGetRes(context, type);
        }
        
        Util.logD("response","["+ret.type+"]"+ret.jsonObject+" " +ret.text);
        
        // Any code other than 200 counts as failure, including other 2xx codes. The parsed body
        // becomes the error object and jsonObject is set to null, so after this step the body is
        // reachable only through errorObject.
        if(ret.responseCode != 200) {
            ret.errorObject = new CHAOAPIResponseErrorObject().initWithData(ret.jsonObject);
            ret.jsonObject = null;
        }
        
        return ret;
       
    }

    /**
     * Parameters are merged into the inherited table with Hashtable.putAll, so a name already
     * staged is overwritten; a null table just skips the merge.
     */
    public CHAOAPIResponse reqJsonInfo(Context context, String MERCHANT_URL, Hashtable<String, String> param, boolean isEncript, int type) {
        CHAOAPIResponse ret;
        
        Util.logD("URL", MERCHANT_URL);
        
        setUrl(MERCHANT_URL);
        if(param != null) {
            addParameters(param);
        }
        ret = getPostRes(context, isEncript, type);
        
        return ret;
    }
    
    /**
     * When a file is staged, NetHttp.write sends its raw bytes instead of the encoded parameter
     * string and then clears it; passing null leaves any earlier staged file in place.
     */
    public CHAOAPIResponse reqJsonInfoUpload(Context context, String MERCHANT_URL, File f, boolean isEncript, int type) {
        CHAOAPIResponse ret;
        
        Util.logD("URL", MERCHANT_URL);
        
        setUrl(MERCHANT_URL);
        if(f != null) {
            addUploadFile(f);
        }
        ret = getPostRes(context, isEncript, type);
        
        return ret;
    }
    
    /**
     * Holds the caller's flag only for the length of getPostRes and is put back to false
     * afterwards.
     */
    private boolean isEncript;
    
    /**************************************************************************
     * @description
     *  POST 방식으로 요청하고 응답받은 결과를 CHAOAPIResponse 형태로 반환한다.
     */
    protected CHAOAPIResponse getPostRes(Context context, boolean isEncript, int type){
        CHAOAPIResponse ret;
        String loginToken;
        this.isEncript = isEncript;

        // Same token handling as reqJsonInfoGet; the header map is built fresh for each request
        // and carries only the token.
        loginToken = CHAOKeychain.sharedKeychain().loginToken();
        if (loginToken != null){
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("X-CHAO-LoginToken",loginToken);
            ret =  super.getPostRes(context, headerMap, type);
        }else {
            ret =  super.getPostRes(context, type);
        }
        
        Util.logD("response","["+ret.type+"]"+ret.jsonObject+" " +ret.text);
        if(ret.responseCode != 200) {
            ret.errorObject = new CHAOAPIResponseErrorObject().initWithData(ret.jsonObject);
            ret.jsonObject = null;
        }
        
        this.isEncript = false;
        
        return ret;
    }

}

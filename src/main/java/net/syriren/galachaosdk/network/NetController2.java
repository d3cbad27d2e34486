/*
 * Issues GET and POST requests on top of JSONNetHttp2, attaching the keychain's login token as an
 * X-CHAO-LoginToken header when one is stored. Request methods set the URL, merge any parameters
 * into the inherited NetHttp table and call the parent's getGetRes or getPostRes. Unlike
 * NetController it offers no file upload. It returns the parent's response as is, without logging
 * it or moving non-200 bodies into errorObject. It acts as its own NetHttpHandler with
 * pass-through hooks.
 */
package net.syriren.galachaosdk.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.syriren.galachaosdk.model.CHAOKeychain;
import net.syriren.galachaosdk.network.json.JSONNetHttp2;
import net.syriren.galachaosdk.util.Util;

public class NetController2 extends JSONNetHttp2 implements NetHttpHandler {
    
    public static final String RET_CODE     = "RET";
    public static final String RESULT_CODE  = "CODE";
    public static final String RESULT_MSG   = "MSG";
    public static final String RET_FAIL     = "-1";

    public static final String RESULT_CODE_SUCCESS   = "200";
    public static String ERROR_MSG   = "errorMsg";
    
    private Context context;
    private static NetController2 netcontroller = null;
    /**
     * Creates a new instance per call; the static field only keeps the most recent one.
     */
    public static NetController2 getInstance(Context context) {
        netcontroller = new NetController2(context);
        return netcontroller;
    }
    private NetController2(Context context) {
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
     * Defaults the encryption flag to true and sends no parameters.
     */
    public CHAOAPIResponse reqJsonInfo(Context context, String MERCHANT_URL, int type) {
       return reqJsonInfo(context, MERCHANT_URL, null, true, type);
    }
    
    public CHAOAPIResponse reqJsonInfo(Context context, String MERCHANT_URL, boolean isEncript, int type) {
       return reqJsonInfo(context, MERCHANT_URL, null, isEncript, type);
    }
    
    /**
     * The response code is not checked and no error object is built here, so judging success is
     * left to the caller.
     */
    public CHAOAPIResponse reqJsonInfoGet(Context context, String MERCHANT_URL, int type) {
        
        CHAOAPIResponse ret;
        Util.logD("URL", MERCHANT_URL);
        String loginToken;
        
        setUrl(MERCHANT_URL);
        
        loginToken = CHAOKeychain.sharedKeychain().loginToken();
        
        if (loginToken != null){
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("X-CHAO-LoginToken",loginToken);
            ret =  super.getGetRes(context, headerMap, type);
        }else {
            ret =  super.getGetRes(context, type);
        }
        
        return ret;
       
    }

    /**
     * A null table skips the merge; names already staged are overwritten by the new values.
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
     * Set for the duration of getPostRes only and reset to false before it returns.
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

        loginToken = CHAOKeychain.sharedKeychain().loginToken();
        if (loginToken != null){
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("X-CHAO-LoginToken",loginToken);
            ret =  super.getPostRes(context, headerMap, type);
        }else {
            ret =  super.getPostRes(context, type);
        }
        
        this.isEncript = false;
        
        return ret;
    }

    
    /**************************************************************************
     * @description
     *  Network에 대한 종료 처리를 한다.
     */
    @Override
    public void disconnect() {
        // Delegates straight to the parent; nothing extra is released at this level.
        super.disconnect();
    }
}

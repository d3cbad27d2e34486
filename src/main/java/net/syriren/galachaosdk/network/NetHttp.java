/*
 * Wraps one HttpURLConnection at a time together with the request data staged for it: a target
 * URL, a table of form parameters or a single upload file, and optional error field names for
 * subclasses. The usual order is setUrl, addParameter or addUploadFile, connect, then write for a
 * POST body. After that, read opens the response stream, getReader consumes it and close releases
 * everything. connect, write and read all work on the same instance fields, so one instance serves
 * one request at a time. A NetHttpHandler, when set, can rewrite the encoded parameter string
 * before it is sent.
 */
package net.syriren.galachaosdk.network;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.syriren.galachaosdk.util.Util;

public class NetHttp {

    public static final String REQ_METHOD_POST  = "POST";
    public static final String REQ_METHOD_GET   = "GET";
    
    /**
     * Same text that NetworkStatus.getNetState shows in its mobile-network dialog.
     */
    public static final String ALERT_MSG_3G   = "무선 네트워크(3G)에 접속합니다. 가입하신 요금제에 따라 과금이 부과 될 수 있습니다.";

    private String targetUrl;
    /**
     * Form parameters for the next body; a Hashtable keeps no insertion order and accepts no null
     * names or values.
     */
    private Hashtable<String, String> args;
    private URLConnection urlConnection;
    private HttpURLConnection httpConnection;
    private BufferedReader reader;
    private DataOutputStream writer;
    private URL url;
    private File uploadFile;

    /**
     * Default names exposed to subclasses through the getters and setters below; nothing else in
     * this class reads them.
     */
    private String errorCodeIdentifier = "errorCode";
    private String errorMessageIdetifier = "errorMsg";
    
    private NetHttpHandler handler;
    
    // 생성자 - 기본 파라미터 테이블을 생성한다.
    public NetHttp() {
        args = new Hashtable<String, String>();
    }
    
    public HttpURLConnection getHttpConnection() {
        return httpConnection;
    }
    public void setHttpConnection(HttpURLConnection httpConnection) {
        this.httpConnection = httpConnection;
    }
    public NetHttp(String targetUrl) {
        this();
        this.targetUrl = targetUrl;
    }
    
    public NetHttp(String targetUrl, String errorCodeIdentifier, String errorMessageIdetifier) {
        this(targetUrl);
        this.errorCodeIdentifier = errorCodeIdentifier;
        this.errorMessageIdetifier = errorMessageIdetifier;
    }

    protected void setUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
    
    /***************************************************************************
     * @description
     *  URL Connection을 설정한다.
     *  
     * @param connectTimeout [seconds]
     */
    
    protected boolean connect() {
        return connect(-1, REQ_METHOD_POST, null);
    }
    protected boolean connect(String mehtod) {
        return connect(-1, mehtod, null);
    }
    protected boolean connect(int connectTimeout ) {
        return connect(connectTimeout, REQ_METHOD_POST, null);
    }
    protected boolean connect(int connectTimeout, String method) {
        return connect(connectTimeout, method, null);
    }
    /**
     * The timeout is in seconds and applies to both connect and read, so 30 becomes 30000 ms; zero
     * or a negative value keeps the connection's own defaults. Returns false when the URL is
     * malformed or the connection cannot be opened.
     */
    protected boolean connect(int connectTimeout, String method, Map<String, String> headerMap) {
        boolean result=true;
        try {
            String key;
            url = new URL(targetUrl);
            
            if(url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                urlConnection = https;
            }else {
                urlConnection = url.openConnection();
            }
            if (connectTimeout > 0 ) {
                urlConnection.setConnectTimeout(connectTimeout * 1000);
                urlConnection.setReadTimeout(connectTimeout * 1000);
            }
            // Both branches above end in the same field, and this cast needs an http or https URL.
            httpConnection = (HttpURLConnection)urlConnection;
            httpConnection.setRequestMethod(method);
            // doOutput must be on before write calls getOutputStream; GET requests leave it off.
            if(REQ_METHOD_POST.equals(method))
                httpConnection.setDoOutput(true);
           
            httpConnection.setRequestProperty("Accept-Language", "ja, en; q = 0.5");
            
            // Caller headers are applied after the fixed Accept-Language value, so a map entry
            // with that name replaces it.
            if(headerMap != null && headerMap.size() > 0) {
                Iterator<String> ite = headerMap.keySet().iterator();
                while(ite.hasNext()) {
                    key = ite.next();
                    httpConnection.setRequestProperty(key, headerMap.get(key));
                }
            }
            
        } catch (MalformedURLException e) {
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /***************************************************************************
     * @description
     *  서버에 데이터를 쓴다.
     */
    protected boolean write() {
        boolean result = true;
        try {
            // Opening the output stream sends the request headers, so every header must be set
            // before this call.
            writer = new DataOutputStream(urlConnection.getOutputStream());
            
            // A staged file takes priority: its bytes form the whole body and the parameter table
            // is not sent, though it is still cleared below.
            if (uploadFile != null) {
                byte[] imgData = Util.getBytesFromFile(uploadFile);
                writer.write(imgData);          
                
            }else {
                // writeBytes keeps only the low byte of each char, which suits the ASCII output of
                // URLEncoder.
                writer.writeBytes(getParameter());  
            }
            Util.logD("write 완료 ==> ");
            writer.flush();
            Util.logD("flush 완료 ==> ");
            

            // Asking for the response code completes the exchange before read opens the response
            // stream; the code itself is only logged.
            int responseCode = httpConnection.getResponseCode();
            Util.logD("responseCode ==> " + responseCode );
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Runs on success and failure alike, so neither parameters nor the file carry over into the
        // next request.
        clearParameter();
        uploadFile = null;
        return result;
    }
    
    /***************************************************************************
     * @description
     *  서버에서 데이터를 읽어들인다.
     */
    protected boolean read() {
        boolean result = true;
        int responseCode;
        try {
        	responseCode = httpConnection.getResponseCode();
        	// Only 200 reads the normal stream, and any other code, 201 or 204 included, reads the
        	// error stream. If the error stream is null, building the reader throws and false is
        	// returned.
        	if(responseCode == HttpURLConnection.HTTP_OK) {
        		reader =  new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
        	}else {
        		reader =  new BufferedReader(new InputStreamReader(httpConnection.getErrorStream(),"UTF-8"));
        	}
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    /**************************************************************************
     * @description
     *  서버에서 Header Data를 읽어들인다.
     */
    protected String getHeaderField(String key) {
        // Returns null when no connection is open, for example after close.
        String result = null;
        if(httpConnection != null)
            result = httpConnection.getHeaderField(key);
        return result;
    }
    
    protected Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> result = null;
        if(httpConnection != null)
            result = httpConnection.getHeaderFields();
        return result;
    }
    
    protected void setReqProperty(String key, String value) {
        if(httpConnection != null)
            httpConnection.setRequestProperty(key, value);
    }
    

    /**************************************************************************
     * @description
     *  Parameter Table을 "param1=value1&param2=value2&param3=value3" 형식으로 변환한다.
     */
    protected String getParameter() {
    	// From {a:"1", b:"x y"} this builds "a=1&b=x+y": sep is empty for the first pair and "&"
    	// afterwards, and each value is URL-encoded while names are sent as given. Pair order
    	// follows the Hashtable's enumeration, not the order of addParameter calls.
    	StringBuffer parameter = new StringBuffer();
        if(args != null) {
	    	String sep = "";
	        
	        Enumeration<String> enumeration = args.keys();
	        String name;
	        String data;
	        while(enumeration.hasMoreElements()) {
	            name = enumeration.nextElement();
	            data = args.get(name);
	            parameter.append(sep + name + "=" + URLEncoder.encode(data));
	            sep = "&";
	        }
	        
        }
        String result;
        // The handler receives the finished string and may wrap or replace it; the value logged
        // and returned is the handled one.
        if(handler != null) {
            result = handler.parameterHandle(parameter.toString());
        }else {
            result = parameter.toString();
        }
        Util.logD("param", result);
        return result;
    }
    
    /***************************************************************************
     * @description
     *  파라미터를 추가한다.
     * 
     * @param name
     * @param value
     */
    protected void addParameter(String name, String value) {
        // A repeated name replaces the earlier value; a null name or value makes Hashtable throw
        // NullPointerException.
        args.put(name, value);
    }
    
    protected void addParameter(String name, int value) {
        args.put(name, String.valueOf(value));
    }
    
    protected void addParameter(String name, boolean value) {
        args.put(name, String.valueOf(value));
    }
    
    /**************************************************************************
     * @description
     *  Hashtable로 파라미터들을 일괄추가
     * 
     * @param param
     */
    protected void addParameters(Hashtable<String, String> param) {
        // putAll likewise overwrites same-named entries, and a null table throws.
        args.putAll(param);
    }
    
    protected void addUploadFile(File f){
        // Only one file is held, and a later call replaces it; write clears it after each attempt.
        uploadFile = f;
    }
    
    /**************************************************************************
     * @description
     *  전송할 파라미터들을 초기화한다.
     */
    protected void clearParameter() {
        args.clear();
    }

    /**************************************************************************
     * @description
     *  연결을 종료한다.
     */
    protected void close() {
        try {
            // Writer and reader are closed before the connection is dropped. The connection fields
            // are then nulled, so getHeaderField, getResponseCode and similar calls see no
            // connection afterwards.
            if(writer != null) {
                writer.close();
            }
            if(reader != null) {
                reader.close();
            }
            
            if(httpConnection != null) {
                httpConnection.disconnect();
                httpConnection = null;
            }
            urlConnection = null;
            url = null;
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    protected BufferedReader getReader() {
        return reader;
    }
    protected void setReader(BufferedReader reader) {
        this.reader = reader;
    }

    protected String getErrorCodeIdentifier() {
        return errorCodeIdentifier;
    }
    protected void setErrorCodeIdentifier(String errorCodeIdentifier) {
        this.errorCodeIdentifier = errorCodeIdentifier;
    }
    protected String getErrorMessageIdetifier() {
        return errorMessageIdetifier;
    }
    protected void setErrorMessageIdetifier(String errorMessageIdetifier) {
        this.errorMessageIdetifier = errorMessageIdetifier;
    }
    protected NetHttpHandler getHandler() {
        return handler;
    }
    protected void setHandler(NetHttpHandler handler) {
        this.handler = handler;
    }
    
	public int getResponseCode() {
		// 0 means there is no connection or the code could not be read; it is not an HTTP status.
		int responseCode = 0;
		try{
			if(httpConnection != null)
				responseCode = httpConnection.getResponseCode();
		}catch(Exception e) {
		    
		}
		return responseCode;
	}
	
	public String getResponseMessage() {
		// Stays null when no connection is open or the message cannot be read.
		String responseMessage = null;
		try{
			if(httpConnection != null)
				responseMessage = httpConnection.getResponseMessage();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return responseMessage;
	}
}

/*
 * Reads country, language, SDK level, dialing code and a device identifier through one Context
 * kept in a static field. Every constructor call replaces that Context for all instances.
 * sharedUserInfo lazily builds one shared instance, and releaseSharedUserInfo drops only that
 * instance, not the Context.
 */
package net.syriren.galachaosdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import net.syriren.galachaosdk.R;

public class CHAOUserInfo {
	
	static Context context = null;
	static HashMap<String, String> dictDialingCodes = null;
	static CHAOUserInfo sharedUserInfo = null;
	
	public CHAOUserInfo(Context c){
		context = c;
	}
	
	/**
	 * Only the first call builds the instance and sets the Context; later calls ignore c until
	 * releaseSharedUserInfo clears the instance.
	 */
	public static CHAOUserInfo sharedUserInfo(Context c){
		if(sharedUserInfo == null){
			sharedUserInfo = new CHAOUserInfo(c);
		}
		return sharedUserInfo;
	}
	
	public void releaseSharedUserInfo(){
		if(sharedUserInfo != null){
			sharedUserInfo = null;
		}
	}
	
	public String UserCountryCode(){
		TelephonyManager teleMag = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = teleMag.getSimCountryIso().toUpperCase();
		// When the SIM reports no country, the country of the current configuration locale is used
		// instead.
		if(countryCode == null || countryCode.length() < 1){
			//폰에 유심칩이 없을때 시도할 해결책 위치
			countryCode = context.getResources().getConfiguration().locale.getCountry();
		}
		return countryCode;
	}
	
	public String UserLanguageCode(){
		String languageCode = context.getResources().getConfiguration().locale.getLanguage();
		return languageCode;
	}
	
	public int UserDeviceVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	public String UserCountryTelNumber(){
		String CountryZipCode="";
		
		TelephonyManager teleMag = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String CountryID = teleMag.getSimCountryIso().toUpperCase();
	    String[] rl=context.getResources().getStringArray(R.array.CountryCodes);
	    // Each entry is split on commas as dialing code then ISO country, so an entry "82,KR" with
	    // a SIM ISO of "kr" returns "82"; no match returns the empty string.
	    for(int i=0;i<rl.length;i++){
	    	String[] g=rl[i].split(",");
	    	if(g[1].trim().equals(CountryID.trim())){
	    		CountryZipCode=g[0];
	    		break;
	    	}
	    }
	    
		return CountryZipCode;
	}
	
	public String UserUDID(){
		String udid = null;
		TelephonyManager mTelManager = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		
		udid = mTelManager.getDeviceId();
		// Without a telephony device ID, the Wi-Fi MAC address with its colons removed is used.
		if(udid == null || udid.length() == 0){
			WifiManager wManager = (WifiManager)context.getSystemService(android.content.Context.WIFI_SERVICE);
			WifiInfo wInfo = wManager.getConnectionInfo();
			String mac = wInfo.getMacAddress().replaceAll(":", "");
			udid = mac;
		}
				
		return addString(udid);
	}
	
	private String addString(String add){
		String addin = "b12at3d9e1f5i2lg39j0z4c7q1e";
		String relStr = null;
		int length = add.length();
		// The padding constant has 27 characters, so the input must be 12 to 39 characters long; a
		// 12-character MAC takes all 27 and reaches 39.
		relStr = add + addin.substring(0, 39-length);
		
		TelephonyManager mTelManager = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		
		String udid = mTelManager.getDeviceId();
		// The device ID is queried again here, and the prefix is "2" for the MAC fallback and "1"
		// otherwise.
		if(udid == null || udid.length() == 0){
			relStr = "2"+relStr;
		}else{
			relStr = "1"+relStr;
		}
		
		return relStr;
	}
	
}

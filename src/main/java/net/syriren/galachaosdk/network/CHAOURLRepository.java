/*
 * Maps API paths to full URLs. A host table keyed "initialize", "stream" and "default" is seeded
 * per environment, and hosts from the initialize response can replace it. URLForAPI picks a host
 * and joins scheme, host, "/v1/" and the path. The shared instance is created lazily from the
 * environment field, which starts at the int default 0. setEnvironment rebuilds the seeded table
 * and discards any hosts supplied by the server.
 */
package net.syriren.galachaosdk.network;

import android.util.Log;

import java.util.Hashtable;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONObject;

/**
 * 서버 endpoint에 대한 host를 관리한다.
 * 
 *
 */
public class CHAOURLRepository {

	/**
	 * Created lazily by sharedRepository; releaseSharedRepository drops it, so the next call
	 * builds a fresh one.
	 */
	private static CHAOURLRepository __repository = null;

	private Hashtable<String, String> hostDictionary;

	// 0: development, 1: production, 2: staging
	private int environment;
	

	/**
	 * 생성자 환경 설정
	 */
	public CHAOURLRepository() {
		Log.d("GALA_TAG", "Environment -- "+environment);
		initializeRepositoryWithEnvironment(environment);
	}

	/**
	 * {@link CHAOURLRepository} 의 static instance를 리턴한다.
	 * 
	 * @return {@link CHAOURLRepository}
	 */
	public static CHAOURLRepository sharedRepository() {
		if (__repository == null) {
			__repository = new CHAOURLRepository();
		}
		return __repository;
	}

	/**
	 * {@link CHAOURLRepository} 의 static instance를 해제 한다.
	 */
	public static void releaseSharedRepository() {
		if (__repository != null) {
			__repository = null;
		}
	}

	/**
	 * 인자로 받은 apipath에 대한 URL 정보를 리턴한다.
	 * 
	 * @param aApiPath
	 * @return String
	 */
	public String URLForAPI(String aApiPath) {
		aApiPath = normalizedAPIPathWithAPIPath(aApiPath);

		String host = null;
		// initialize never falls back, so a missing entry yields null. Other paths without their
		// own entry use "default": "stream" gets its own host, while "user" gets the default one.
		if (aApiPath.equals("initialize")) {
			host = hostDictionary.get("initialize");
		} else {
			host = hostDictionary.get(aApiPath);
			if (host == null) {
				host = hostDictionary.get("default");
			}
		}

		String url = null;
		if (host != null) {

			switch (environment) {
			case ChaoSDK.CHAOSDKEnvironmentStaging:
				url = "http://" + host + "/v1/" + aApiPath;
				break;
			case ChaoSDK.CHAOSDKEnvironmentProduction:
				url = "https://" + host + "/v1/" + aApiPath;
				break;
			case ChaoSDK.CHAOSDKEnvironmentDevelopment:
				url = "http://" + host + "/v1/" + aApiPath;
				break;
			}
		}

		return url;
	}

	/**
	 * 
	 * @param info
	 * @return boolean
	 */
	public boolean updateRepositoryWithInitializeResponseObject(JSONObject info) {

		// Returns false and keeps the current table when "hosts" is absent.
		JSONObject hostInfo = JSONParser.getJSONObject(info, "hosts");

		if (hostInfo == null)
			return false;


		// 업데이트 전에 먼저 정리를 해준다.
		hostDictionary.clear();

		// #1 API에 대한 host 주소들
		String host_initialize = JSONParser.getJSONString(hostInfo,
				"/initialize");
		String host_stream = JSONParser.getJSONString(hostInfo, "/stream");
		String host_default = JSONParser.getJSONString(hostInfo, "default");


		// The table was cleared, so any key missing from the response stays absent. With no
		// "default", URLForAPI returns null for every path except initialize and stream.
		if (host_initialize != null) {
			hostDictionary.put("initialize", host_initialize);
		}
		if (host_stream != null) {
			hostDictionary.put("stream", host_stream);
		}
		if (host_default != null) {
			hostDictionary.put("default", host_default);
		}

	
		return true;

	}

	// getters and setters
	public int environment() {
		return environment;
	}

	public void setEnvironment(int environment) {
		if (this.environment != environment) {
			this.environment = environment;
			initializeRepositoryWithEnvironment(environment);
		}
	}

	private String normalizedAPIPathWithAPIPath(String aApiPath) {
		return aApiPath;
	}

	/**
	 * 기본 config설정
	 */
	private void initializeRepositoryWithEnvironment(int envFlag) {
		// A new table is created rather than cleared; an envFlag matching none of the cases leaves
		// it empty.
		hostDictionary = new Hashtable<String, String>();

		switch (envFlag) {
		case ChaoSDK.CHAOSDKEnvironmentStaging:
			hostDictionary.put("initialize", "stg.en.api.sample.example");
			hostDictionary.put("default", "stg.en.api.sample.example");
			hostDictionary.put("stream", "stg.en.stream1.sample.example");
			break;

		case ChaoSDK.CHAOSDKEnvironmentProduction:
			hostDictionary.put("initialize", "en.api.sample.example");
			hostDictionary.put("default", "en.api.sample.example");
			hostDictionary.put("stream", "en.stream1.sample.example");
			break;

		case ChaoSDK.CHAOSDKEnvironmentDevelopment:
			hostDictionary.put("initialize", "dev.en.api.sample.example");
			hostDictionary.put("default", "dev.en.api.sample.example");
			hostDictionary.put("stream", "dev.en.stream1.sample.example");
			break;
		}
	}

}

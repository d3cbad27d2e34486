/*
 * Wraps one HTTP call to the SDK's API. A start method turns the API path into a full URL through
 * CHAOURLRepository and stores the URL and payload in fields. It then launches a JSONNetAsyncTask
 * on the thread pool with one of the inner task classes, which reads those fields and calls
 * NetController. When the result comes back, a non-200 code goes first to the optional handler,
 * and every result then goes to the caller's listener. The tasks read url, params and uploadFile
 * only when they run, so each instance should carry one request at a time.
 */
package net.syriren.galachaosdk.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

import net.syriren.galachaosdk.network.json.JSONNetAsyncTask;
import net.syriren.galachaosdk.network.json.JSONNetCallBack;
import net.syriren.galachaosdk.network.json.JSONNetExecuteTask;

public class CHAOAPIRequest {
	private Context context;
	private NetController netController;
	/**
	 * Read by the task when it runs; it defaults to JSON in the constructor.
	 */
	public int responseType;
	
	/**
	 * Optional, and consulted only for responses whose code is not 200.
	 */
	public CHAOAPIResponseHandler handler;

	private String url;
	private Hashtable<String, String> params;

	private File uploadFile;
	
	public String requestIdentifier;

	public int tag;

	public CHAOAPIRequest(Context context) {
		this.context = context;
		netController = NetController.getInstance(context);
		responseType = CHAOAPIResponse.CHAOAPIResponseTypeJSON;
		
		// A random identifier for each instance; nothing in this class reads it.
		requestIdentifier = UUID.randomUUID().toString();
		
		this.tag = CHAOAPIClient.RequestTagNone;
	}

	/**
	 * 실행 중인 request를 취소한다.
	 */
	public void cancel() {
		// Closes the controller obtained from NetController.getInstance, not one particular task.
		netController.close();
	}



	/**
	 * Upload variant: the file is sent through reqJsonInfoUpload, and params is left as it was.
	 */
	public void startAPIRequest_post(String apiPath, File file,
			final CHAOAPIClient.CHAOAPIClientListener listener) {
		this.url = CHAOURLRepository.sharedRepository().URLForAPI(apiPath);
		this.uploadFile = file;

		JSONNetAsyncTask jTask = new JSONNetAsyncTask(context, "", false,
				new JSONNetCallBack() {

					@Override
					public void netProgressUpdate(Integer[] progress) {
					}

					@Override
					public void netPreExecute() {
					}

					@Override
					public void netPostExecute(CHAOAPIResponse result) {
						// handler를 이용해서 해당 request에 대한 handler에서 처리를
						// 먼저한다.
						if (handler != null) {
							// Only non-200 responses reach the handler, and they reach it before
							// the listener; the listener gets every result, including a 200.
							if (result.responseCode != 200)
								handler.handleDefaultAPIResponse(result);
						}

						if (listener != null) {
							listener.onComplete(result);
						}
					}
				});

		jTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new requestUploadPostTask());

	}
	
	
	
	public void startAPIRequest_post(String apiPath,
			Hashtable<String, String> parameters,
			final CHAOAPIClient.CHAOAPIClientListener listener) {
		this.url = CHAOURLRepository.sharedRepository().URLForAPI(apiPath);
		this.params = parameters;

		JSONNetAsyncTask jTask = new JSONNetAsyncTask(context, "", false,
				new JSONNetCallBack() {

					@Override
					public void netProgressUpdate(Integer[] progress) {
					}

					@Override
					public void netPreExecute() {
					}

					@Override
					public void netPostExecute(CHAOAPIResponse result) {
						// handler를 이용해서 해당 request에 대한 handler에서 처리를
						// 먼저한다.
						if (handler != null) {
							if (result.responseCode != 200)
								handler.handleDefaultAPIResponse(result);
						}

						if (listener != null) {
							listener.onComplete(result);
						}
					}
				});

		jTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new requestPostTask());
	}

	public void startAPIRequest_get(String apiPath,
			Hashtable<String, String> parameters,
			final CHAOAPIClient.CHAOAPIClientListener listener) {
		this.url = CHAOURLRepository.sharedRepository().URLForAPI(apiPath);
		this.params = parameters;

		// The '?' is appended even when the parameters are null or empty, so the URL can end in
		// '?'. For {"q": "a b"} the URL becomes <base>?q=a+b.
		this.url = url + "?" + getParameter(params);

		// Unlike the post variants, the task is created and started on the Unity activity's UI
		// thread rather than on the calling thread.
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONNetAsyncTask jTask = new JSONNetAsyncTask(context, "",
						false, new JSONNetCallBack() {

							@Override
							public void netProgressUpdate(Integer[] progress) {
							}

							@Override
							public void netPreExecute() {
							}

							@Override
							public void netPostExecute(CHAOAPIResponse result) {
								// handler를 이용해서 해당 request에 대한 handler에서
								// 처리를 먼저한다.
								if (handler != null) {
									if (result.responseCode != 200)
										handler.handleDefaultAPIResponse(result);
								}

								if (listener != null) {
									listener.onComplete(result);
								}
							}
						});

				jTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new requestGetTask());
			}
		});

	}

	/**
	 * url에 붙일 parameter들을 처리한다.
	 * 
	 * @param args
	 * @return
	 */
	private String getParameter(Hashtable<String, String> args) {
		// Joins name=value pairs with '&' in the Hashtable's key enumeration order, which is not
		// insertion order. Only the values are URL-encoded; the names are appended as they are.
		StringBuffer parameter = new StringBuffer();
		if (args != null) {
			Enumeration<String> enumeration = args.keys();

			String sep = "";
			while (enumeration.hasMoreElements()) {
				String name = enumeration.nextElement();
				String data = args.get(name);
				parameter.append(sep + name + "=" + URLEncoder.encode(data));
				sep = "&";
			}
		}

		return parameter.toString();
	}

	/**
	 * Runs on the pool thread and reads url, params and responseType at that moment.
	 */
	private class requestPostTask extends JSONNetExecuteTask {

		@Override
		public CHAOAPIResponse task() {
			return netController.reqJsonInfo(context, url, params, false,
					responseType);
		}

	}
	
	
	private class requestUploadPostTask extends JSONNetExecuteTask {

		@Override
		public CHAOAPIResponse task() {
			return netController.reqJsonInfoUpload(context, url, uploadFile, false,
					responseType);
		}

	}

	private class requestGetTask extends JSONNetExecuteTask {

		@Override
		public CHAOAPIResponse task() {
			return netController.reqJsonInfoGet(context, url, responseType);
		}

	}

}

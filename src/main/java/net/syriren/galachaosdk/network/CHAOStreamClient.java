/*
 * Keeps a long-poll connection to the "stream" endpoint. connectWithCallback issues a GET through
 * NetController2 on the thread pool. Each 200 response is parsed into CHAOStreamEvent objects and
 * handed to the handler, then a new poll starts while connectionEstablished stays true. Any other
 * outcome clears the flag and reports a disconnect, which ends the loop. disconnect clears the
 * flag and closes the connection, so a pending response does not restart polling.
 */
package net.syriren.galachaosdk.network;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.syriren.galachaosdk.network.json.JSONNetAsyncTask;
import net.syriren.galachaosdk.network.json.JSONNetCallBack;
import net.syriren.galachaosdk.network.json.JSONNetExecuteTask;
import net.syriren.galachaosdk.util.JSONParser;
import net.syriren.galachaosdk.util.Util;

import org.json.JSONObject;

/*
 *  CHAOStream을 담당한다. 
 * - 데시콜 받아오고, 각정 이벤트를 integrator에 넘겨준다.
 */
public class CHAOStreamClient {

	private Context context;
	private NetController2 net2;
	private int responseType;

	private CHAOStreamClientHandler chaoStreamHandler;

	/**
	 * Guards the loop: each connect sets it, and disconnect or a failed poll clears it. It is
	 * checked after every successful response before polling again.
	 */
	private boolean connectionEstablished;

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	public CHAOStreamClient(Context context) {
		this.context = context;
		net2 = NetController2.getInstance(context);
		responseType = CHAOAPIResponse.CHAOAPIResponseTypeJSON;

	}

	public void setHandler(CHAOStreamClientHandler handler) {
		chaoStreamHandler = handler;
	}

	/**
	 * Always returns true; the outcome arrives only through the handler.
	 */
	public boolean connectWithCallback() {

		connectionEstablished = true;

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

						// 성공 응답 코드인 경우
						if (result != null && result.responseCode == 200) { // 성공인 경우

							// #1 parsing 해서 넘겨주기
							if (chaoStreamHandler != null) {
								// eventWithObject returns null for an unrecognised type, and those
								// events are dropped. The list can therefore be empty, and it is
								// still delivered.
								ArrayList events = new ArrayList();
								if (result.jsonArray != null) {
									for (int i = 0; i < result.jsonArray
											.length(); i++) {

										JSONObject object = JSONParser.getJSONObject(
												result.jsonArray, i);
										
										Util.logD(object.toString());
										CHAOStreamEvent event = CHAOStreamEvent
												.eventWithObject(object);

										if (event != null) {
											events.add(event);
										}

									}

								}
								chaoStreamHandler.CHAOStreamdidReceiveNewEvents(
										CHAOStreamClient.this, events);
							}

							// #2 이어서 다시 connect하기
							if (connectionEstablished) {
								connectWithCallback();
							}

						} else { // 실패인 경우

							connectionEstablished = false;
							__disconnectAndDelegateWithError(null);
						}

					}
				});

		jTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new streamLongPollingTask());
		return true;
	}

	/**
	 * 연결 종료
	 */
	public void disconnect() {
		connectionEstablished = false;
		__disconnect();
	}

	private void __disconnect() {
		Util.logD(">>>>stream disconnect!!!!");
		net2.disconnect();
	}

	/**
	 * Only notifies the handler; unlike disconnect, it does not close net2.
	 */
	private void __disconnectAndDelegateWithError(String error) {
		if (chaoStreamHandler != null) {
			chaoStreamHandler.CHAOStreamdidDisconnectWithError(this, null);
		}
	}

	private class streamLongPollingTask extends JSONNetExecuteTask {

		@Override
		public CHAOAPIResponse task() {
			// Set on the NetController2 from getInstance before every poll, so the request can
			// wait for events.
			net2.setTimeout(31536000);
			
			String url = CHAOURLRepository.sharedRepository().URLForAPI("stream");
			return net2.reqJsonInfoGet(context, url, responseType);
		}

	}

}

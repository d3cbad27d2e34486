package net.syriren.galachaosdk.network;

import java.util.ArrayList;

/**
 * 
 * {@link CHAOStreamClient}를 사용하는 쪽에서 필요한 delegate protocol.
 * 
 */
public interface CHAOStreamClientHandler {

	/**
	 * 연결이 종료되었음을 알린다. <br><br>
	 * 
	 * @param client
	 *            {@link CHAOStreamClient}
	 * @param error
	 *            에러정보
	 */
	public void CHAOStreamdidDisconnectWithError(CHAOStreamClient client,
			String error);

	/**
	 * 새로운 이벤트를 받았을때, 알린다.
	 * 
	 * @param client
	 *            {@link CHAOStreamClient}
	 * @param events
	 *            이벤트 목록
	 */
	public void CHAOStreamdidReceiveNewEvents(CHAOStreamClient client,
			ArrayList events);
	
	
	public void CHAOStreamclientDidEstablishConnection(CHAOStreamClient client);
	
}

/*
 * Hook that NetHttp applies to the encoded parameter string before sending.
 */
package net.syriren.galachaosdk.network;

public interface NetHttpHandler {
	public String parameterHandle(String params);
	public String resultHandle(String result);
}

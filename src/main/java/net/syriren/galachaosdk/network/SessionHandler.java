/*
 * Declares one boolean check, isSessionTimeOut, over a CHAOAPIResponse.
 */
package net.syriren.galachaosdk.network;

public interface SessionHandler {
    public boolean isSessionTimeOut(CHAOAPIResponse res);
}

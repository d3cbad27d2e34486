/*
 * Declares a single callback, on3GAlertConfirmClick, with no implementation here.
 */
package net.syriren.galachaosdk.network;

public interface NetWorkHandler {
    public void on3GAlertConfirmClick();
}

/*
 * Single check a caller implements to report an expired session.
 */
package net.syriren.galachaosdk.network.json;

public interface JSONNetSessionHandler
{
    boolean isSessionExpired();
}

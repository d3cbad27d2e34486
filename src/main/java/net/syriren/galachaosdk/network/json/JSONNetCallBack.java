/*
 * Receives progress updates and the final CHAOAPIResponse from a JSONNetAsyncTask run.
 */
package net.syriren.galachaosdk.network.json;

import net.syriren.galachaosdk.network.CHAOAPIResponse;

public interface JSONNetCallBack
{
    void netPreExecute();
    void netProgressUpdate(Integer[] params);
    void netPostExecute(CHAOAPIResponse result);
}

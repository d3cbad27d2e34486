/*
 * Work whose task() JSONNetAsyncTask runs in the background, returning its response.
 */
package net.syriren.galachaosdk.network.json;

import net.syriren.galachaosdk.network.CHAOAPIResponse;

public abstract class JSONNetExecuteTask
{
    public abstract  CHAOAPIResponse task();
}

/*
 * Collects request identifiers issued by one CHAOAPIClient so they can be cancelled together.
 * initWithAPIClient must run first because it creates the list, and cancelAllRequest hands each
 * stored identifier to the client but keeps the list, so a repeat call only asks the client again.
 */
package net.syriren.galachaosdk.network;

import java.util.ArrayList;

public class CHAOAPIClientExecutionPool {
    public CHAOAPIClient apiClient;

    private ArrayList<String> requestIdentifiers;

    public CHAOAPIClientExecutionPool initWithAPIClient(CHAOAPIClient apiClient){
        if (this != null) {
            this.apiClient = apiClient;
            this.requestIdentifiers = new ArrayList<String>();
        }

        return this;
    }

    public void addRequestIdentifier(String requestIdentifier){
        this.requestIdentifiers.add(requestIdentifier);
    }

    public void cancelAllRequest() {
        for (int i = 0; i < requestIdentifiers.size(); ++i) {
            String requestIdentifier = requestIdentifiers.get(i);
            apiClient.cancelRequestWithIdentifier(requestIdentifier);
        }
    }
}

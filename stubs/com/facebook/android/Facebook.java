// Stand-in for the old Facebook Android SDK (com.facebook.android): Facebook's sign-in and Graph
// service are not here and are not rebuilt. authorize signs in at once with a session token that
// the stand-in makes; request keeps each call (graph path and parameters) in requests and answers
// a JSON object with a new id; logout ends the session.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** One graph call: its path, method and parameters. */
    public static class Request {
        public final String graphPath;
        public final String httpMethod;
        public final Bundle parameters;

        Request(String graphPath, String httpMethod, Bundle parameters) {
            this.graphPath = graphPath;
            this.httpMethod = httpMethod;
            this.parameters = parameters;
        }
    }

    /** Every graph call made so far, in order. */
    public static final List<Request> requests = new ArrayList<Request>();
    private static final AtomicLong nextId = new AtomicLong(1000);

    private final String appId;
    private String accessToken;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = appId + "|" + UUID.randomUUID();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public String request(String graphPath, Bundle parameters) {
        return request(graphPath, parameters, "GET");
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) {
        if (!isSessionValid()) {
            return "{\"error\":{\"message\":\"No session\",\"type\":\"OAuthException\"}}";
        }
        synchronized (requests) {
            requests.add(new Request(graphPath, httpMethod, parameters));
        }
        return "{\"id\":\"" + nextId.incrementAndGet() + "\"}";
    }

    public String logout(Context context) {
        accessToken = null;
        return "true";
    }
}

// Stand-in for the Facebook SDK's Graph request: not the SDK. It asks the Graph API's /me for the
// fields set in its parameters, off the main thread, and answers on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GraphRequest {

    static final String GRAPH_URL = "https://graph.facebook.com/v2.9/";

    public interface GraphJSONObjectCallback {
        /** object is null when the request failed. */
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request in the background; the callback comes on the main thread. */
    public void executeAsync() {
        // Returns nothing, unlike the SDK's executeAsync, which returns the task running the
        // request.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject object = fetch();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The response is always empty here, whereas the SDK's response carries
                        // the error and the raw result.
                        callback.onCompleted(object, new GraphResponse());
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch() {
        try {
            // Only the fields parameter is sent; the SDK sends every parameter in the bundle.
            String url = GRAPH_URL + "me?fields=" + URLEncoder.encode(parameters.getString("fields", "id"), "UTF-8")
                    + "&access_token=" + URLEncoder.encode(accessToken.getToken(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.w("GraphRequest", "request failed", e);
            return null;
        }
    }
}

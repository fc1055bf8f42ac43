/* Stand-in for the Facebook SDK 3, which no registry serves: a graph request that is only logged and
   completes without error. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Request {

    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Completes on the calling thread, as a blocking call does. */
    public Response executeAndWait() {
        Log.d("Request", httpMethod + " " + graphPath + " " + parameters);
        Response response = new Response(null);
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /** Completes later on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeAndWait();
            }
        });
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}

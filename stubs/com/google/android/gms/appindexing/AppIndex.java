/* Stand-in for App Indexing of Play services, which no registry serves: there is no index to
   report to, so starting and ending an action is only logged. */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api();

    private AppIndex() {}

    public static final class AppIndexApi {

        private AppIndexApi() {}

        public static void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action);
        }

        public static void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action);
        }
    }
}

/* Stand-in for the Facebook SDK 3, which no registry serves: a session opens without a login screen
   and reports OPENED to its status callback later on the main looper. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class Session {

    private static Session activeSession;

    private final String applicationId;
    private SessionState state = SessionState.CREATED;

    private Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    /** Opens the session later on the main looper, then calls the request's callback. */
    public void openForPublish(final OpenRequest openRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                state = SessionState.OPENED;
                Log.d("Session", "opened for " + applicationId + " with " + openRequest.permissions);
                if (openRequest.callback != null) {
                    openRequest.callback.call(Session.this, state, null);
                }
            }
        });
    }

    /** No login screen is ever started, so there is no result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {

        private String applicationId = Settings.getApplicationId();

        public Builder(Context context) {}

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    public static final class OpenRequest {

        private List<String> permissions;
        private StatusCallback callback;

        public OpenRequest(Activity activity) {}

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        /** The stand-in has a single login path, so this choice changes nothing. */
        public void setIsLegacy(boolean isLegacy) {}
    }
}

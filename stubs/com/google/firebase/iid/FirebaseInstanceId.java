/* Stand-in for Firebase Instance ID, which no registry serves: with no Firebase server the token is
   a fixed one of this device; reading it is logged. */
package com.google.firebase.iid;

import android.util.Log;

public final class FirebaseInstanceId {

    static final String TOKEN = "stand-in-instance-id-token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        Log.d("FirebaseInstanceId", "getToken " + TOKEN);
        return TOKEN;
    }
}

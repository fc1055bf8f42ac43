/* Stand-in for Firebase Instance ID, which no registry serves: with no Firebase server there is no
   token, so getToken returns null as before the first registration. */
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}

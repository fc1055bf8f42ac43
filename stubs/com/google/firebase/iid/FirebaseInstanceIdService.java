/* Stand-in for Firebase Instance ID, which no registry serves: the service the system would tell of
   token changes. No token ever changes here, and nothing binds to it. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

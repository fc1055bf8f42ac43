/*
 * Logs the new Firebase instance ID token whenever the platform reports a refresh; the token is
 * not kept or sent anywhere here.
 */
package com.cyneto.wallpapers.fcm;

import com.cyneto.wallpapers.helpers.LogUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.e("Refreshed token: " + refreshedToken);
    }
}

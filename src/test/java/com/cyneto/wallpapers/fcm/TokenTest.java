/*
 * Finds, through the package manager, the service the app declares for the Firebase instance ID
 * event, builds it by class name with Robolectric, and checks that onTokenRefresh logs the token
 * it reads.
 */
package com.cyneto.wallpapers.fcm;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    /** J37: the service the manifest declares for token events reads the new token when told of it. */
    @Test
    public void tokenRefreshReadsTheNewToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // The query is limited to the app's own package and takes the first match, so the test
        // follows whatever class the manifest names.
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        FirebaseInstanceIdService service = Robolectric.buildService(
                Class.forName(name).asSubclass(FirebaseInstanceIdService.class), event).create().get();
        // The log is cleared after create, so only lines written by onTokenRefresh can satisfy the
        // check.
        ShadowLog.clear();
        service.onTokenRefresh();
        assertTrue(ShadowLog.getLogsForTag("FirebaseInstanceId").stream()
                .anyMatch(log -> log.msg.equals("getToken stand-in-instance-id-token")));
    }
}

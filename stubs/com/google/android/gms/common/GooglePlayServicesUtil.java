/* Stand-in for Play services common, which no registry serves: the error dialog names the error
   code; as in the library, codes the user cannot resolve (all but services missing, out of date,
   disabled or invalid: 1, 2, 3, 9) have no dialog, and null is returned. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {}

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode != 1 && errorCode != 2 && errorCode != 3 && errorCode != 9) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

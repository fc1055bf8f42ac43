/*
 * Keeps one process-wide Wearable GoogleApiClient and passes its connection events to a single
 * delegate that is held weakly. connectGoogleClientIfNecessary builds the client once from the
 * first Context it gets, then starts a connect unless one is already running or done. When the
 * client connects, onConnected asks the delegate to display image data. On failure, the delegate's
 * Activity is used to start a resolution or show an error dialog, both tagged with
 * RESOLVE_ERROR_ACTIVITY_CODE so that the activity's result handler can reconnect.
 */
package com.cyneto.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.WindowManager;

import com.cyneto.wallpapers.helpers.KMLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.lang.ref.WeakReference;

public class KMGoogleClientManager implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener
{


    //------------------------------------------------------
    //region Static members
    //------------------------------------------------------

    private static KMGoogleClientManager sharedInstance = null;

    //endregion Static members
    //------------------------------------------------------
    //region Constant members
    //------------------------------------------------------

    public static final int RESOLVE_ERROR_ACTIVITY_CODE = 1001;

    //endregion Constant members
    //------------------------------------------------------
    //region Properties
    //------------------------------------------------------

    GoogleApiClient mGoogleApiClient;

    /**
     * Weak so the manager does not keep a finished activity alive; the activity also sets this
     * field to null directly in onDestroy.
     */
    WeakReference<KMGoogleClientManagerDelegate> delegateReference;

    //endregion Properties
    //------------------------------------------------------
    //region SharedInstance instantiation method
    //------------------------------------------------------

    public static KMGoogleClientManager getSharedInstance() {
        // Created on the first call and reused afterwards, so every caller shares the same client
        // and the same delegate.
        if (sharedInstance == null) {
            sharedInstance = new KMGoogleClientManager();
        }
        return sharedInstance;
    }

    //endregion SharedInstance instantiation method
    //------------------------------------------------------
    //region Singleton method
    //------------------------------------------------------

    private KMGoogleClientManager() {
    }

    //endregion Singleton method
    //------------------------------------------------------
    //region Public connection methods
    //------------------------------------------------------

    public void connectGoogleClientIfNecessary(Context fromContext) {
        // The client is built only once, so fromContext matters only on the first call and later
        // contexts are ignored.
        if(mGoogleApiClient==null) {
            mGoogleApiClient = new GoogleApiClient.Builder(fromContext)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // Skips connect() while a connection is in progress or already up, so repeated calls from
        // lifecycle methods do not start a second connect.
        boolean googleClientNeedsToConnect = (!mGoogleApiClient.isConnecting() &&
                !mGoogleApiClient.isConnected());

        if(googleClientNeedsToConnect) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Returns null both when no client was ever built and when one exists but has not finished
     * connecting.
     */
    public GoogleApiClient getGoogleApiClientIfConnectedOrNull() {
        if(mGoogleApiClient!=null) {
            if(mGoogleApiClient.isConnected()) {
                return mGoogleApiClient;
            }
        }
        return null;
    }

    public void setDelegateReference(KMGoogleClientManagerDelegate delegate) {
        // A null delegate is ignored and the previous reference stays; clearing is done by
        // assigning the field directly.
        if(delegate!=null) {
            delegateReference = new WeakReference<KMGoogleClientManagerDelegate>(delegate);
        }
    }

    public KMGoogleClientManagerDelegate getDelegateOrNull() {
        KMGoogleClientManagerDelegate delegateOrNull = null;
        if(delegateReference !=null) {
            // Null here means the delegate was garbage-collected.
            delegateOrNull = delegateReference.get();
        }

        return delegateOrNull;
    }

    public Activity getActivityOrNullFromDelegate() {
        Activity activityOrNull = null;
        if(delegateReference !=null) {
            KMGoogleClientManagerDelegate delegate = delegateReference.get();
            if(delegate!= null) {
                activityOrNull = delegate.getActivity();
            }
        }
        return activityOrNull;
    }

    //endregion Public connection methods
    //------------------------------------------------------
    //region Google callbacks
    //------------------------------------------------------

    @Override
    public void onConnected(Bundle bundle) {
        // If no delegate is registered or it was collected, the connection completes with nothing
        // displayed.
        KMGoogleClientManagerDelegate delegate = getDelegateOrNull();
        if(delegate!=null) {
            delegate.displayRequestedImageData();
        }
    }
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Without a live activity no resolution or dialog can be shown, so the failure is dropped.
        Activity fromActivity = getActivityOrNullFromDelegate();
        if(fromActivity != null) {
            if (result.hasResolution()) {
                try {
                    // The outcome comes back in the activity's onActivityResult under
                    // RESOLVE_ERROR_ACTIVITY_CODE.
                    result.startResolutionForResult(fromActivity, RESOLVE_ERROR_ACTIVITY_CODE);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    if(mGoogleApiClient != null) {
                        mGoogleApiClient.connect();
                    }
                }
            } else {
                // Show dialog using GooglePlayServicesUtil.getErrorDialog(); an error the user
                // cannot resolve has none (null).
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), fromActivity, RESOLVE_ERROR_ACTIVITY_CODE);
                try {
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    // BadTokenException is thrown when the activity's window is no longer valid;
                    // the dialog is skipped and the error is logged.
                    KMLog.printThrowableError(getClass().getSimpleName(), e);
                }
            }
        }
    }

    //endregion Google callbacks
    //------------------------------------------------------
    //region Inline classes
    //------------------------------------------------------

    public interface KMGoogleClientManagerDelegate {
        /**
         * Supplies the host for resolution intents and error dialogs.
         */
        Activity getActivity();
        /**
         * Called from onConnected once the client is ready.
         */
        void displayRequestedImageData();
    }

    //endregion Inline classes
}

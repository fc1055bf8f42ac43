/*
 * Keeps one shared GoogleApiClient with the Wearable API for the whole process, built lazily from
 * the first context it is given. The manager registers itself as the client's connection listener
 * and passes results to a weakly held delegate. That delegate also supplies the Activity used to
 * resolve failures or show error dialogs. Callers set the delegate before calling
 * connectGoogleClientIfNecessary, so that onConnected has someone to notify.
 * getGoogleApiClientIfConnectedOrNull lets code use the client only while it is connected.
 */
package com.cyneto.wallpapers.utils;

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

public class KMGoogleClientManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {

    /**
     * Created on the first call to getSharedInstance and reused after that.
     */
    private static KMGoogleClientManager sharedInstance = null;
    /**
     * Passed both to the resolution activity and to the error dialog, so the activity that
     * receives the result can recognise it by this code.
     */
    public static final int RESOLVE_ERROR_ACTIVITY_CODE = 1001;

    public GoogleApiClient mGoogleApiClient;
    /**
     * Held weakly so the manager does not keep its delegate alive; it is null until
     * setDelegateReference receives a non-null delegate.
     */
    public WeakReference<KMGoogleClientManagerDelegate> delegateReference;

    public static KMGoogleClientManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KMGoogleClientManager();
        }

        return sharedInstance;
    }

    private KMGoogleClientManager(){}

    /**
     * Only the first context passed here or to getGoogleClient builds the client; later contexts
     * are ignored. connect is called only when the client is neither connecting nor connected, so
     * repeated calls do not restart a connection already in progress.
     */
    public void connectGoogleClientIfNecessary(Context context) {
        if ( mGoogleApiClient == null ) {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        if ((!mGoogleApiClient.isConnecting()) && (!mGoogleApiClient.isConnected())) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Builds the client if needed but does not connect it.
     */
    public GoogleApiClient getGoogleClient(Context context){

        if ( mGoogleApiClient == null ) {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        return mGoogleApiClient;
    }

    public GoogleApiClient getGoogleApiClientIfConnectedOrNull() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            return mGoogleApiClient;
        }

        return null;
    }

    /**
     * A null delegate is ignored, so the previous delegate stays in place rather than being
     * cleared.
     */
    public void setDelegateReference( KMGoogleClientManagerDelegate delegate) {
        if ( delegate != null ) {
            this.delegateReference = new WeakReference<>(delegate);
        }
    }

    /**
     * Returns null when no delegate was set, when the delegate has been garbage-collected, or when
     * the delegate itself returns null.
     */
    public Activity getActivityOrNullFromDelegate(){
        Activity activity = null;
        if ( delegateReference != null ) {
            KMGoogleClientManagerDelegate delegate = delegateReference.get();

            if ( delegate != null ) {
                activity = delegate.getActivity();
            }
        }

        return activity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if ( delegateReference != null ) {
            KMGoogleClientManagerDelegate delegate = delegateReference.get();

            if ( delegate != null ) {
                delegate.didConnectToGoogleApiClient(mGoogleApiClient);
            }
        }
    }

    /**
     * Suspension is not reported to the delegate.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With no activity available, the failure is dropped and the delegate is not told.
        Activity currentActivity = getActivityOrNullFromDelegate();

        if ( currentActivity != null ) {
            // For a resolvable failure, the delegate is not notified here. The outcome comes back
            // through the activity result with RESOLVE_ERROR_ACTIVITY_CODE.
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(currentActivity, RESOLVE_ERROR_ACTIVITY_CODE);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    if ( mGoogleApiClient != null ) {
                        mGoogleApiClient.connect();
                    }
                }
            } else {
                // Show dialog using GooglePlayServicesUtil.getErrorDialog(); an error the user
                // cannot resolve has none (null).
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), currentActivity, RESOLVE_ERROR_ACTIVITY_CODE);

                try {
                    if ( errorDialog != null ) {
                        errorDialog.show();
                    }
                } catch ( WindowManager.BadTokenException badTokenException) {
                    // Showing the dialog can fail when the activity's window is gone; the
                    // exception is logged and the delegate is still notified below.
                    KMLog.printThrowableError( getClass().getSimpleName(), badTokenException);
                }

                // The delegate hears about failure only in this branch, after an attempt to show
                // the error dialog.
                if ( delegateReference != null ) {
                    KMGoogleClientManagerDelegate delegate = delegateReference.get();

                    if ( delegate != null ) {
                        delegate.didFailConnectingToGoogleApiClient();
                    }
                }
            }
        }
    }

    public interface KMGoogleClientManagerDelegate {
        Activity getActivity();
        void didConnectToGoogleApiClient(GoogleApiClient googleApiClient);
        void didFailConnectingToGoogleApiClient();
    }
}

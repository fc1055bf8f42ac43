/*
 * An activity whose only job is to show one alert dialog and close when the user dismisses it. The
 * static showAlert helpers put a title resource id and either a message string or a message
 * resource id into an Intent, then start this activity from the caller's UI thread. onStart reads
 * those extras, builds the dialog and shows it once. The OK button and cancelling both call
 * finish, and onDestroy dismisses any dialog still showing.
 */
package com.cyneto.wallpapers.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.helpers.KMLog;

public class AlertAdapter extends Activity {

    private static final String header_id_key = "headerId";
    private static final String message_id_key = "messageId";
    
    private AlertDialog alertDialog = null;

    /**
     * onStart runs again each time the activity comes back to the foreground, so this flag keeps
     * the dialog from being built more than once per instance.
     */
    boolean mDidShowAlert = false;

    @Override
    protected void onStart(){
        super.onStart();

        if ( ! mDidShowAlert ) {

            // The flag is set before the isFinishing check, so an instance that is already
            // finishing never tries again on a later onStart.
            mDidShowAlert = true;

            if( isFinishing() ) return;
            Intent intent = getIntent();

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .setTitle(intent.getIntExtra(header_id_key, R.string.General_Error_Title));

            String message = intent.getStringExtra(Intent.EXTRA_TEXT);

            // The string message wins only when it has more than one character; an empty or
            // one-character string falls through to the resource id. If neither is present, the
            // dialog shows only a title.
            if (message != null && message.length() > 1) {
                builder.setMessage(message);
            } else if (intent.hasExtra(message_id_key)) {
                // The default here is never used, because hasExtra has already confirmed the key.
                int messageKeyId = intent.getIntExtra(message_id_key, R.string.General_Error_Title);
                builder.setMessage(messageKeyId);
            }

            alertDialog = builder.create();

            // If show throws, the error is logged instead of crashing, and the activity stays open
            // with no dialog, since only a click or cancel calls finish.
            try {
                alertDialog.show();
            } catch (RuntimeException runtimeException){
                KMLog.printThrowableError(this.getClass().getSimpleName(), runtimeException);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog from outliving the activity's window; any exception
        // during dismissal is ignored.
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
    }
    
    /**
     * A messageId of 0 means no message extra is added, so the alert shows only its title.
     */
    public static void showAlert(final Activity activity, final int headerId, final int messageId) {

        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent alertActivityIntent = new Intent(activity, AlertAdapter.class);
                alertActivityIntent.putExtra(header_id_key, headerId);

                if (messageId != 0){
                    alertActivityIntent.putExtra(message_id_key, messageId);
                }

                activity.startActivity(alertActivityIntent);
            }
        });
    }

    /**
     * A ParseError passes 0 as the message id, giving a title-only alert; every other error also
     * shows Image_Download_Failure_Message.
     */
    public static void showImageDownloadErrorAlert(final Activity activity, final VolleyError volleyError) {
        boolean couldNotParseGIFImage = volleyError instanceof ParseError;

        showAlert(activity, R.string.Image_Download_Failure_Title,  couldNotParseGIFImage ? 0 : R.string.Image_Download_Failure_Message );
    }
    
    /**
     * No message id extra is set here, so a null or one-character message gives a title-only
     * alert.
     */
    public static void showAlert(final Activity activity, final int headerId, final String message) {

        if(activity == null) return;
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent alertActivityIntent = new Intent(activity, AlertAdapter.class)
                    .putExtra(header_id_key, headerId)
                    .putExtra(Intent.EXTRA_TEXT, message);
                
                activity.startActivity(alertActivityIntent);
            }
        });
    }
}

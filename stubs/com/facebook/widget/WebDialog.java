/* Stand-in for the Facebook SDK 3 web dialogs, which no registry serves: a plain dialog titled with
   its action that, once shown, closes itself and completes without error on the main looper. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Shows a plain titled dialog that closes itself on the next main-looper pass and completes with
 * an empty bundle and no error, unlike the real SDK, whose web dialog waits for the user.
 */
public class WebDialog extends Dialog {

    private OnCompleteListener onCompleteListener;

    WebDialog(Context context, String action) {
        super(context);
        setTitle(action);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(new Bundle(), null);
                }
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {

        private final Context context;
        private OnCompleteListener onCompleteListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
        }

        public void setOnCompleteListener(OnCompleteListener listener) {
            onCompleteListener = listener;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(context, "feed");
            dialog.setOnCompleteListener(onCompleteListener);
            return dialog;
        }
    }

    public static class RequestsDialogBuilder {

        private final Context context;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
        }

        public WebDialog build() {
            return new WebDialog(context, "apprequests");
        }
    }
}

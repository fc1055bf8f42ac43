package com.cyneto.wallpapers.cropimage;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;

/**
 * Helpers for the crop screen: bitmap rotation and background jobs behind a progress dialog.
 */
public class Util {

    private Util() {
    }

    /**
     * Returns a copy of the bitmap turned by degrees (90 turns right, -90 left). The source is
     * returned unchanged for 0 degrees or when memory runs out. The source is not recycled: the
     * image view may still draw it until the rotated copy is set.
     */
    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError oom) {
            KMLog.error(Util.class.getSimpleName(), "rotateImage: out of memory, the image is left as it is.");
            return bitmap;
        }
    }

    /**
     * Shows a non-cancelable progress dialog (title may be null), runs job on a background
     * thread, then dismisses the dialog through handler. If the activity is destroyed first the
     * dialog is dismissed at once. Must be called on the main thread.
     */
    public static void startBackgroundJob(MonitoredActivity activity, String title, String message,
                                          Runnable job, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        SharedManager.executeRunnable(new BackgroundJob(activity, job, dialog, handler));
    }

    private static class BackgroundJob implements Runnable, MonitoredActivity.LifeCycleListener {

        private final MonitoredActivity mActivity;
        private final Runnable mJob;
        private final ProgressDialog mDialog;
        private final Handler mHandler;

        private final Runnable mCleanupRunnable = new Runnable() {
            @Override
            public void run() {
                mActivity.removeLifeCycleListener(BackgroundJob.this);
                // dismiss throws IllegalArgumentException once the dialog's window is gone.
                if (mDialog.isShowing()) {
                    try {
                        mDialog.dismiss();
                    } catch (IllegalArgumentException iae) {
                        KMLog.printThrowableError(Util.class.getSimpleName(), iae);
                    }
                }
            }
        };

        BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            mActivity = activity;
            mJob = job;
            mDialog = dialog;
            mHandler = handler;
            mActivity.addLifeCycleListener(this);
        }

        @Override
        public void run() {
            try {
                mJob.run();
            } finally {
                mHandler.post(mCleanupRunnable);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // Runs on the main thread; the posted cleanup would come too late for the window.
            mCleanupRunnable.run();
            mHandler.removeCallbacks(mCleanupRunnable);
        }
    }
}

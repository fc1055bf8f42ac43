/*
 * Shares a wallpaper by email. run checks external storage, shows a progress dialog and queues a
 * Volley request for the image bytes. On success, saveImageAndSendByEmail writes the bytes to the
 * external cache and attaches the file to an HTML email. On a download error, or when storage is
 * not mounted, the email is sent without an attachment. Both email paths take their deep link from
 * createDynamicLink. sendWallpaperByNativeChooser is a separate static path that sends plain text
 * with no attachment. The activity is held weakly, and the progressDialog field is shared between
 * showProgressView and hideProgressView, which both do their work on the UI thread.
 */
package com.cyneto.wallpapers.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.cache.DiskCacheHelper;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.ByteArrayRequest;
import com.cyneto.wallpapers.helpers.KMActivityHelper;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class ShareWallpaperRunnable implements Runnable {

    /**
     * If the activity has been garbage-collected before run or saveImageAndSendByEmail, those
     * methods send nothing.
     */
    protected WeakReference<Activity> activityReference;
    protected Wallpaper wallpaper;
    /**
     * Set on the UI thread by showProgressView and cleared by hideProgressView after a successful
     * dismiss.
     */
    ProgressDialog progressDialog;

    public ShareWallpaperRunnable( WeakReference<Activity> activityReference, Wallpaper wallpaper){
        this.activityReference = activityReference;
        this.wallpaper = wallpaper;
    }

    @Override
    public void run() {

        // Any failure while setting up the request is logged, and no email is sent.
        try {
            final Activity activity = this.activityReference.get();

            if (activity != null) {
                String externalStorageState = Environment.getExternalStorageState();
                // The image is written to the external cache directory, so the download is
                // attempted only when external storage is mounted.
                if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {

                    showProgressView(activity);
                    String imageURLString = this.wallpaper.getDownload();

                    ByteArrayRequest imageDataRequest = new ByteArrayRequest(imageURLString,
                            new Response.Listener<byte[]>() {
                                @Override
                                public void onResponse(byte[] response) {

                                    // A null response sends no email at all; only the progress
                                    // dialog is hidden.
                                    if (response != null) {
                                        saveImageAndSendByEmail(response);
                                    }

                                    // Runs after the email chooser has been started, so the dialog
                                    // is hidden only once the sharing flow is under way.
                                    hideProgressView(activity);

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    //Still send an email, just send without the wallpaper
                                    sendWallPaperByEmail(activity, null);
                                    hideProgressView(activity);

                                }
                            });


                    RequestQueue requestQueue = SharedManager.getInstance().getRequestQueue(activity);

                    requestQueue.add(imageDataRequest);
                }
                else {
                    this.sendWallPaperByEmail(activity, null);
                }
            }
        } catch ( Throwable e ) {
            KMLog.printThrowableError(this.getClass().getSimpleName(), e);
        }
    }

    private static String createDynamicLink(Wallpaper wallpaper){

        String appDeepLinkString = null;

        if ( wallpaper != null && ! TextUtils.isEmpty(wallpaper.getDownload())) {
            String shareLink;

            if (wallpaper.getDownload().contains("https")){
                shareLink = "https://m1.share-host.example/gallery/l?p=" + wallpaper.getId();
            } else {
                shareLink = "http://m.share-host.example/gallery/l?p=" + wallpaper.getId();
            }

            // Link is non-null, create a dynamic link
            appDeepLinkString = String.format(
                    "https://YOUR_DYNAMIC_LINK_DOMAIN.app.goo.gl/?link=%s&apn=com.cyneto.wallpapers&isi=YOUR_IOS_APP_ID&ibi=com.cyneto.backgroundwallpapers",
                    shareLink
            );
        }

        return appDeepLinkString;
    }

    /**
     * Does nothing for a null wallpaper. If createDynamicLink returns null because the download
     * URL is empty, StringBuilder writes the text "null" where the link belongs.
     */
    public static void sendWallpaperByNativeChooser(Activity activity, Wallpaper wallpaper) {
        if (wallpaper != null) {
            // Every colon in the top string becomes a period; for example "Look:" becomes "Look.".
            String emailBodyTopString = activity.getString(R.string.Email_Body_Top_String).replace(':', '.');

            String saveInstructionString = activity.getString(R.string.Email_Save_Instructions_1);
            String saveInstructionGoogleAppString = activity.getString(R.string.Email_Save_Instructions_2);

            String applicationSellingString = activity.getString(R.string.Email_Application_Selling_1);
            String applicationGoogleAddressString = activity.getString(R.string.Email_Application_Selling_2);

            String promoString = activity.getString(R.string.Email_Application_Promo_Header);

            String appDeepLink = createDynamicLink(wallpaper);

            String emailBodyString = new StringBuilder()
            .append(emailBodyTopString)
            .append("\n")
            .append(saveInstructionString)
            .append(" ")
            .append(saveInstructionGoogleAppString)
            .append(": \n")
            .append(appDeepLink)
            .append("\n")
            .append(applicationSellingString)
            .append(" ")
            .append(applicationGoogleAddressString)
            .append(": ")
            .append("https://m1.share-host.example/app")
            .append("\n")
            .append(promoString)
            .toString();

            String emailSubjectString = activity.getString(R.string.Email_Subject);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBodyString);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubjectString);
            activity.startActivity(Intent.createChooser(emailIntent, "Share by..."));
        }
    }

    /**
     * Builds the body as HTML and converts it with Html.fromHtml, so mail apps receive styled text
     * with working links.
     */
    void sendWallPaperByEmail(Activity activity, File imageFileOrNull){

        if ( this.wallpaper != null ) {

            String emailBodyTopString = activity.getString(R.string.Email_Body_Top_String).replace(':', '.');

            String saveInstructionString = activity.getString(R.string.Email_Save_Instructions_1);
            String saveInstructionGoogleAppString = activity.getString(R.string.Email_Save_Instructions_2);

            String applicationSellingString = activity.getString(R.string.Email_Application_Selling_1);
            String applicationGoogleAddressString = activity.getString(R.string.Email_Application_Selling_2);

            String promoString = activity.getString(R.string.Email_Application_Promo_Header);

            String appDeepLink = createDynamicLink(this.wallpaper);

            // The placeholders take, in order: top text, save instruction, link href, link text,
            // selling text, app URL, address text and promo.
            String emailBodyString = String.format("%s<br /><hr /><p style='font-style:italic'> %s <a href='%s'>%s</a>.</p><hr />%s <a href='%s'>%s</a>.<br />%s", emailBodyTopString, saveInstructionString, appDeepLink, saveInstructionGoogleAppString, applicationSellingString, "https://m1.share-host.example/app", applicationGoogleAddressString, promoString);

            LogUtils.e("Email Body: " + emailBodyString);

            String emailSubjectString = activity.getString(R.string.Email_Subject);

            // A mailto URI with an empty address limits the chooser to email apps, and the empty
            // EXTRA_EMAIL array leaves the recipient blank for the user to fill in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});

            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBodyString));

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubjectString);

            // The file is attached only if it exists. deleteOnExit removes it only when the VM
            // exits, not after sending, so the mail app can still read it.
            if ( imageFileOrNull != null && imageFileOrNull.exists() ) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileOrNull));
                imageFileOrNull.deleteOnExit();
            }

            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));

        }
    }

    /**
     * Called from the download success listener. Any existing file with the same name is deleted
     * before writing. If writing throws an IOException, the email is still sent, just without an
     * attachment.
     */
    public void saveImageAndSendByEmail(byte[] imageByteArray){

        final Activity activity = this.activityReference.get();
        if ( activity != null ) {
            FileOutputStream fos = null;

            try {
                final String imageFileName = DiskCacheHelper.getImageFileName(this.wallpaper);
                File cacheDir = activity.getExternalCacheDir();
                File file = new File(cacheDir, imageFileName);

                if ( file.exists() ){
                    file.delete();
                }

                fos = new FileOutputStream(file);

                fos.write(imageByteArray);
                fos.close();
                // Clearing fos after a successful close means the finally block closes the stream
                // only when writing failed partway.
                fos = null;

                sendWallPaperByEmail(activity, file);

            } catch ( final java.io.IOException exception ) {
                KMLog.error(ShareWallpaperRunnable.class.getSimpleName(), "caught error: ", exception);
                sendWallPaperByEmail(activity, null);
            } finally {

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (java.io.IOException exception) {
                        KMLog.warning(ShareWallpaperRunnable.class.getSimpleName(), "caught error: ", exception);
                    }
                }

            }
        }
    }

    /**
     * The running check is made both before posting and again inside the posted runnable, because
     * the activity may stop in between. The two true arguments make the dialog indeterminate and
     * cancelable; cancelling it does not stop the request.
     */
    void showProgressView(final Activity activity){
        if ( KMActivityHelper.isActivityRunning(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (KMActivityHelper.isActivityRunning(activity)) {
                        progressDialog = ProgressDialog.show(
                        activity,
                        null,
                        activity.getString(R.string.Downloading_Data),
                        true,
                        true);
                    }
                }
            });
        }
    }

    /**
     * Both show and hide go through runOnUiThread, so the dismiss here sees the dialog that an
     * earlier show created.
     */
    void hideProgressView(Activity activity){

        if ( activity != null ){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( progressDialog != null && progressDialog.isShowing()){
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (IllegalArgumentException illegalArgumentException){
                            KMLog.printThrowableError(ShareWallpaperRunnable.class.getSimpleName(), illegalArgumentException);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Shows a dialog with a wallpaper's attribution details and pixel size. Attribution comes from a
 * JSON request started through SharedManager, while a background thread reads only the image
 * header from the download URL to get width and height. setupViews fills in whatever is already
 * cached and starts both loads; changeWallPaper clears the cached results and restarts the loads
 * when the dialog is visible. Callbacks compare the wallpaper id they started with against the
 * current one. show, dismiss and cancel post InformationDialogEvent on the default EventBus.
 */
package com.cyneto.wallpapers.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMWebViewActivity;
import com.cyneto.wallpapers.data.KMWallpaperAttributionInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.utils.SharedManager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageInformationFragment extends QuickActionDialogFragment implements View.OnClickListener {
    @BindView(R.id.btnReport)
    ImageButton btnReport;

    @BindView(R.id.progressBar)
    CircularProgressBar progressBar;

    @BindView(R.id.tvUploadedBy)
    TextView tvUploadedBy;

    @BindView(R.id.tvNotes)
    TextView tvNotes;

    @BindView(R.id.tvAuthor)
    TextView tvAuthor;

    @BindView(R.id.tvTag)
    TextView tvTag;

    @BindView(R.id.tvCategory)
    TextView tvCategory;

    @BindView(R.id.tvImageId)
    TextView tvImageId;

    @BindView(R.id.tvImageHeight)
    TextView tvImageHeight;

    @BindView(R.id.tvImageWidth)
    TextView tvImageWidth;

    private Wallpaper wallpaper;
    /**
     * Parsed attribution for the current wallpaper; it stays null until a response parses and is
     * reset by changeWallPaper.
     */
    private KMWallpaperAttributionInfo attributionInfo;
    /**
     * Last measured size. It is not cleared with the view, so a recreated view can show it without
     * waiting.
     */
    private Point imageSize;
    private ImageSizeLoadingThread imageSizeLoadingThread;

    /**
     * Non-null while a request for the current wallpaper is in flight, which stops
     * requestWallpaperContributionInfoIfNecessary from starting a duplicate.
     */
    private JsonObjectRequest contributionInfoRequest = null;

    @Override
    protected int getArrowImageViewId() {
        return 0;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_photo_information;
    }

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * Posted on the default EventBus when this dialog is shown, dismissed or cancelled; the
     * constructor overwrites the field's default.
     */
    public static class InformationDialogEvent {
        public enum EventType {
            Dismiss, Show
        }

        public EventType eventType = EventType.Dismiss;

        public InformationDialogEvent(EventType eventType) {
            this.eventType = eventType;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public static ImageInformationFragment newInstance(Wallpaper wallpaper) {
        ImageInformationFragment imageInformationFragment = new ImageInformationFragment();
        imageInformationFragment.wallpaper = wallpaper;
        return imageInformationFragment;
    }

    /**
     * Clearing contributionInfoRequest lets a new request start at once; the old request's
     * callbacks then see a different wallpaper id and change nothing. When the dialog is not
     * visible, loading waits for setupViews on the next view creation.
     */
    public void changeWallPaper(Wallpaper wallpaper) {
        this.wallpaper = wallpaper;

        this.attributionInfo = null;
        this.contributionInfoRequest = null;
        this.imageSize = null;

        if (this.isVisible()) {
            requestWallpaperContributionInfoIfNecessary();
            startImageSizeLoadingThread();
        }
    }


    private void setupViews(View rootView) {
        // report button
        btnReport.setOnClickListener(this);
        rootView.findViewById(R.id.viewReport).setOnClickListener(this);

        if (imageSize != null) {
            setImageSize(imageSize);
        }

        setImageInformation();
        requestWallpaperContributionInfoIfNecessary();
        startImageSizeLoadingThread();
    }

    private void startImageSizeLoadingThread() {
        // The old thread is only flagged. It checks the flag before opening the connection and
        // after decoding, so a read already in progress still runs to the end, but its result is
        // dropped.
        if (imageSizeLoadingThread != null) {
            imageSizeLoadingThread.isCanceled = true;
            imageSizeLoadingThread = null;
        }

        imageSizeLoadingThread = new ImageSizeLoadingThread();
        imageSizeLoadingThread.start();
    }

    public void requestWallpaperContributionInfoIfNecessary() {
        // Runs only when nothing is cached, there is a wallpaper, and no request is pending.
        // Example: a second call while the first request is in flight returns at once.
        if (attributionInfo == null && wallpaper != null && contributionInfoRequest == null) {
            final HashMap<String, String> parameterPairList = getWinfoParameterPairList(getContext(), wallpaper);
            final String requestURLString = RequestHelper.getURLString("https://m1.wallpapers-gallery.example/gallery/winfo.json", parameterPairList);
            // Sets every text to N/A, including the size fields. A size shown just before in
            // setupViews therefore reads N/A until the size thread reports again.
            resetInformation();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Captured so both callbacks can tell whether the wallpaper changed while the request
            // ran.
            final int imageId = wallpaper.getId();
            contributionInfoRequest = new JsonObjectRequest(Request.Method.GET, requestURLString, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A stale response is ignored entirely. On a JSON parse failure,
                    // attributionInfo stays null and the request field is cleared, so a later call
                    // can try again.
                    if (imageId == wallpaper.getId()) {
                        try {
                            attributionInfo = new KMWallpaperAttributionInfo(response);
                            setImageInformation();
                        } catch (JSONException e) {
                        }
                        contributionInfoRequest = null;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // As for a response, a stale failure leaves the newer request's state alone.
                    if (imageId == wallpaper.getId()) {
                        contributionInfoRequest = null;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            });

            SharedManager.getInstance().startRequestAndEnableCaching(getContext(), contributionInfoRequest);
        }
    }

    /**
     * Adds to the common parameters: sc set to the wallpaper's host content ID, p set to its id
     * only when that ID is 3, and d set to 6. Example: host 3 and id 42 give sc=3, p=42, d=6; host
     * 1 gives sc=1, d=6. A null wallpaper leaves only the common parameters.
     */
    public static HashMap<String, String> getWinfoParameterPairList(Context context, Wallpaper wallpaper) {
        HashMap<String, String> parameterPairList = RequestHelper.getCommonParameterPairList(context);

        if (wallpaper != null) {
            int imageSourceContentServerID = wallpaper.getHostContentID();

            parameterPairList.put("sc", Integer.toString(imageSourceContentServerID));
            boolean isKappboomImage = imageSourceContentServerID == 3;

            if (isKappboomImage) {
                parameterPairList.put("p", Integer.toString(wallpaper.getId()));
            }

            parameterPairList.put("d", "6");

        }

        return parameterPairList;
    }

    private void setImageInformation() {
        // Without attribution, the fields keep their previous text, which is N/A after
        // resetInformation.
        if (attributionInfo != null) {
            setTextAvoidNull(tvUploadedBy, attributionInfo.uploadedByString);
            setTextAvoidNull(tvNotes, attributionInfo.notesString);
            setTextAvoidNull(tvAuthor, attributionInfo.authorString);
            setTextAvoidNull(tvTag, attributionInfo.tags);
        }
    }

    private void resetInformation() {
        setTextAvoidNull(tvUploadedBy, null);
        setTextAvoidNull(tvNotes, null);
        setTextAvoidNull(tvAuthor, null);
        setTextAvoidNull(tvTag, null);
        setTextAvoidNull(tvImageHeight, null);
        setTextAvoidNull(tvImageWidth, null);
    }

    /**
     * Null or empty text becomes N/A; a null view is skipped.
     */
    private void setTextAvoidNull(TextView textView, String text) {
        if (textView != null) {
            textView.setText(!TextUtils.isEmpty(text) ? text : "N/A");
        }
    }

    /**
     * The size is stored even when the views are missing, and is shown as pixel strings. Example:
     * a 1080 by 1920 image gives width 1080px and height 1920px.
     */
    private void setImageSize(Point imageSize) {
        this.imageSize = imageSize;

        if (tvImageHeight != null && tvImageWidth != null && this.imageSize != null) {
            String widthDimensionString = String.format("%dpx", this.imageSize.x);
            String heightDimensionString = String.format("%dpx", this.imageSize.y);
            tvImageHeight.setText(heightDimensionString);
            tvImageWidth.setText(widthDimensionString);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewReport:
            case R.id.btnReport:
                onReportClicked();
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Posted after super.show. dismiss and onCancel both post Dismiss, so listeners hear of
        // either way of closing.
        EventBus.getDefault().post(new InformationDialogEvent(InformationDialogEvent.EventType.Show));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().post(new InformationDialogEvent(InformationDialogEvent.EventType.Dismiss));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        EventBus.getDefault().post(new InformationDialogEvent(InformationDialogEvent.EventType.Dismiss));
    }

    private void onReportClicked() {
        // The wallpaper id is appended right after the already percent-encoded prefix, so it
        // becomes the last part of that encoded link. The URL is then opened with
        // KMWebViewActivity.showWebView.
        final String contactEmailURLString = String.format("http://m.wallpapers-gallery.example/gallery/r?t=e&r_url=%s%d",
                "mailto%3Awallpapers%40wallpapers-gallery.example%3Fsubject%3D%26body%3DReference+ID%3A",
                wallpaper.getId());

        KMWebViewActivity.showWebView(getActivity(), contactEmailURLString);
    }

    /**
     * Reads the wallpaper field when it runs, not when it was created, so it measures whichever
     * wallpaper is current at that moment.
     */
    private class ImageSizeLoadingThread extends Thread {
        private volatile boolean isCanceled = false;

        @Override
        public void run() {
            super.run();
            if (!isCanceled) {
                try {
                    URL url = new URL(wallpaper.getDownload());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight from the header without
                    // allocating pixels. If decoding fails they are set to -1, which then shows as
                    // -1px.
                    options.inJustDecodeBounds = true;

                    InputStream inputStream = url.openConnection().getInputStream();
                    try {
                        BitmapFactory.decodeStream(inputStream, null, options);
                    } finally {
                        // Closed in finally so that a decode exception does not leave the
                        // connection's stream open.
                        inputStream.close();
                    }
                    if (!isCanceled) {
                        // The field is written here on the background thread; the runnable reads
                        // it again on the UI thread.
                        imageSize = new Point(options.outWidth, options.outHeight);
                        // With no activity, the size is only kept in the field, to be shown by a
                        // later setupViews.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setImageSize(imageSize);
                                }
                            });
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();

                } catch (OutOfMemoryError ooem) {
                    ooem.printStackTrace();
                }
            }
        }
    }
}

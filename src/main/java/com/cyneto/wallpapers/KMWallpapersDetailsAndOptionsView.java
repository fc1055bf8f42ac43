/*
 * Shows one wallpaper fullscreen inside a zoomable landing page and handles the actions around it:
 * moving between wallpapers, sharing, saving, favoriting and sending to a watch.
 * createWallpaperDetailsAndOptionsView inflates the layout and calls setupSubviews, which builds
 * the ZoomPanLayout → KMScalingLayout → content hierarchy and registers this view as the click and
 * gesture listener. startOrResumeDetailsAndOptionsView stores the host delegate and calls
 * startLandingPageAndUpdateSubviews, which shows a thumbnail or placeholder, then loads the full
 * image through Volley; attribution details are fetched only when the user taps the link. The
 * current wallpaper, its array index and the in-flight request handles are shared state that each
 * new page cancels or replaces, and most UI updates are posted to the main thread through
 * SharedManager. cleanUpResourcesForReuse prepares the view for another wallpaper, and destroyView
 * tears it down.
 */
package com.cyneto.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyneto.wallpapers.cache.DiskCacheHelper;
import com.cyneto.wallpapers.cropimage.KMCropRotateAndSaveWallpaperActivity;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.DeepLinkWallpaper;
import com.cyneto.wallpapers.data.KMBannerAdManager;
import com.cyneto.wallpapers.data.KMConfigurationInfo;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.data.KMURLSpan;
import com.cyneto.wallpapers.data.KMWallpaperAttributionInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.ByteArrayRequest;
import com.cyneto.wallpapers.helpers.GAITrackerWrapper;
import com.cyneto.wallpapers.helpers.KMActivityHelper;
import com.cyneto.wallpapers.helpers.KMAdWhirlBannerPosition;
import com.cyneto.wallpapers.helpers.KMCalculationHelper;
import com.cyneto.wallpapers.helpers.KMFullscreenToolbarPosition;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.utils.KMFacebookShareManager;
import com.cyneto.wallpapers.utils.KMGoogleClientManager;
import com.cyneto.wallpapers.helpers.KMSendImageToWatchRequest;
import com.cyneto.wallpapers.helpers.KMTextViewHelper;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.utils.AlertAdapter;
import com.cyneto.wallpapers.utils.ShareWallpaperRunnable;
import com.cyneto.wallpapers.utils.TwitterAdapter;
import com.cyneto.wallpapers.view.KMScalingLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.qozix.layouts.FixedLayout;
import com.qozix.layouts.ZoomPanLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fullscreen View, gallery info navigation, sharing, saving, favorites, sending to watch
 */

public class KMWallpapersDetailsAndOptionsView extends RelativeLayout implements
        View.OnClickListener, KMFacebookShareManager.FacebookShareDelegate, KMGalleryInfo.KMGalleryInfoDelegate,
        KMGoogleClientManager.KMGoogleClientManagerDelegate, KMSendImageToWatchRequest.KMSendImageToWatchRequestDelegate,
        ZoomPanLayout.GestureListener, ZoomPanLayout.ZoomPanListener {

    /**
     * Implemented by the host that shows this view. dismissDetailsAndOptionsView is called from
     * pauseBannerAdAndDismissView when the user leaves, and getActivity is the first source this
     * class's getActivity() consults before falling back to the view's own context. The view holds
     * the delegate only through a WeakReference, so it never keeps the host alive.
     */
    public interface KMWallpapersDetailsAndOptionsViewDelegate {
        void dismissDetailsAndOptionsView();

        Activity getActivity();
    }

    public static final String WALLPAPER_KEY = "Wallpaper";
    public static final String SELECTED_WALLPAPER_ARRAY_INDEX_KEY = "CurrentWallpaperArrayIndex";
    /**
     * Request code passed to startActivityForResult when the crop-and-save screen is opened from
     * displaySetWallpaperAlert; the host activity receives that screen's result under this code.
     */
    public static final int REQUEST_CODE_CROP_IMAGE_ACTIVITY = 4097;

    /**
     * Single dialog shared by the save and send-to-watch flows. showProgressDialog creates it
     * lazily and later calls only change its message, and dismissProgressDialog sets it back to
     * null after dismissing it, so the next flow builds a fresh one.
     */
    protected ProgressDialog progressDialog = null;

    /* in-class constants */
    static final int MIN_URL_LENGTH = 4;
    /**
     * loadPlaceholderImage keeps the divisor returned by KMCalculationHelper.GCD only if it is at
     * least this value; a smaller divisor is replaced by the shorter side divided by
     * PLACE_HOLDER_IMAGE_FRACTION_DIVIDER_INTEGER, never going below 1.
     */
    static final int MIN_GREATEST_COMMON_DIVIDER_THRESHOLD = 10;
    static final int PLACE_HOLDER_IMAGE_FRACTION_DIVIDER_INTEGER = 10;

    /**
     * Large spinner shown over the landing page parent while a new gallery chunk is fetched.
     * displayInfoRequestProgressBar creates it, and dismissInfoRequestProgressBar removes it and
     * nulls it when the gallery info callbacks arrive.
     */
    protected ProgressBar loadingInfoRequestProgressBar = null;
    /**
     * Spinner centered in the wallpaper frame while the full image downloads; it is only shown
     * when no thumbnail was available to display first.
     */
    protected ProgressBar loadingImageProgressBar = null;
    /**
     * Small spinners placed in the width and height fields until the full image reports its pixel
     * size; they are removed together with the download spinner.
     */
    protected ProgressBar loadingImageWidthProgressBar = null;
    protected ProgressBar loadingImageHeightProgressBar = null;

    /**
     * Four spinners, one per attribution field, shown together while the contribution info request
     * runs and removed and nulled together when it ends, so each display call creates new
     * instances.
     */
    protected ProgressBar loadingUploadByProgressBar = null;
    protected ProgressBar loadingAuthorProgressBar = null;
    protected ProgressBar loadingNotesProgressBar = null;
    protected ProgressBar loadingAttributionProgressBar = null;

    /**
     * The landing page content is laid out at this multiple of the screen width. With the initial
     * zoom of 0.5 it then spans exactly one screen width; on a 1080-pixel-wide display the content
     * is 2160 pixels wide and 1080 on screen.
     */
    static final float CONTENT_SIZE_RATIO = 2.0f;

    /* views */
    private ImageView wallpaperImageView;
    /**
     * Text views of the landing page, found on first use by their getters and cached here; they
     * stay null until a lookup finds a TextView.
     */
    private TextView reportLinkTextView;
    private TextView contactEmailTextView;
    private TextView reviewPromptTextView;
    private TextView legalNoticeTextView;
    private TextView uploadByFieldTextView;
    private TextView authorFieldTextView;
    private TextView notesFieldTextView;
    private TextView attributionFieldTextView;
    /**
     * Toolbar share button and the sub menu it toggles; the button's selected state is cleared
     * whenever the sub menu is hidden.
     */
    private View shareButton;
    private View shareSubMenu;

    /* models */
    protected int currentWallpaperArrayIndex;
    /**
     * Wallpaper currently displayed. Together with currentWallpaperArrayIndex it decides in
     * startLandingPageAndUpdateSubviews whether the page must be rebuilt. cleanUpResourcesForReuse
     * sets it to null, so the next start always rebuilds.
     */
    protected Wallpaper wallpaper;

    /**
     * Parsed attribution for the current wallpaper, filled from the contribution info response.
     * Null means not yet loaded: this both allows a new request and keeps the "tap here" link
     * showing in the attribution fields.
     */
    protected KMWallpaperAttributionInfo attributionInfo;

    /**
     * Weak reference to the host. It is replaced only when a non-null delegate is passed to
     * startOrResumeDetailsAndOptionsView.
     */
    WeakReference<KMWallpapersDetailsAndOptionsViewDelegate> delegateReference;

    /**
     * Inflated landing page content. It sits inside landingPageContentScaleView, which sits inside
     * the ZoomPanLayout landingPageScrollView; the scale view is kept at the scroll view's zoom
     * factor by the zoom callbacks.
     */
    View landingPageContentView;
    ZoomPanLayout landingPageScrollView;
    KMScalingLayout landingPageContentScaleView;

    /**
     * Handle to the in-flight full image load, kept so cancelImageRequests can cancel it when the
     * page changes or is recycled. It is nulled once the load succeeds with a bitmap or fails.
     */
    ImageLoader.ImageContainer largeImageRequestContainer = null;
    /**
     * Current send-to-watch request, kept so cleanUpSendImageToWatchRequest can detach it after
     * success, failure or reuse.
     */
    KMSendImageToWatchRequest mSendImageToWatchRequest = null;
    /**
     * Pending attribution request. While it is non-null,
     * requestWallpaperContributionInfoIfNecessary will not start another one.
     */
    JsonObjectRequest contributionInfoRequest = null;

    /**
     * All four constructors only forward to RelativeLayout. Subviews are wired afterwards by
     * setupSubviews, which createWallpaperDetailsAndOptionsView calls after inflation.
     */
    public KMWallpapersDetailsAndOptionsView(Context context) {
        super(context);
    }

    public KMWallpapersDetailsAndOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KMWallpapersDetailsAndOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KMWallpapersDetailsAndOptionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the layout without attaching it to parentView and, only if the root view is this
     * class, wires its subviews. It returns null when activity or parentView is null, when no
     * inflater is available or when the layout root is another type. The caller must still add the
     * returned view to a parent itself.
     */
    public static KMWallpapersDetailsAndOptionsView createWallpaperDetailsAndOptionsView(Activity activity, ViewGroup parentView) {
        KMWallpapersDetailsAndOptionsView view = null;

        if (activity != null && parentView != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (inflater != null) {
                View tempView = inflater.inflate(R.layout.kmcw_wallpaper_details_and_options_layout, parentView, false);

                if (tempView instanceof KMWallpapersDetailsAndOptionsView) {
                    view = (KMWallpapersDetailsAndOptionsView) tempView;
                    view.setupSubviews(activity);
                }
            }
        }

        return view;
    }

    /**
     * Must run once after inflation. It registers this view as the click listener for every
     * toolbar button, then builds the zoomable landing page. The send-to-watch button is wired
     * only on API 18 (JELLY_BEAN_MR2) and later; on older versions it is hidden with GONE so it
     * takes no space.
     */
    void setupSubviews(Context context) {
        findViewById(R.id.kmcw_fullscreen_left_arrow).setOnClickListener(this);
        findViewById(R.id.kmcw_fullscreen_right_arrow).setOnClickListener(this);
        findViewById(R.id.kmcw_fullscreen_save).setOnClickListener(this);
        findViewById(R.id.kmcw_fullscreen_share_twetter).setOnClickListener(this);
        findViewById(R.id.kmcw_fullscreen_share_facebook).setOnClickListener(this);
        findViewById(R.id.kmcw_fullscreen_back).setOnClickListener(this);
        findViewById(R.id.kmcw_fullscreen_share_other_networks).setOnClickListener(this);
        findViewById(R.id.kmcw_fullscreen_toggle_favorite).setOnClickListener(this);
        View sendToWatchButton = findViewById(R.id.kmcw_fullscreen_watch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            sendToWatchButton.setOnClickListener(this);
        } else {
            sendToWatchButton.setVisibility(View.GONE);
        }

        shareButton = findViewById(R.id.kmcw_fullscreen_share_menu);
        shareButton.setOnClickListener(this);
        shareSubMenu = findViewById(R.id.kmcw_share_submenu);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (layoutInflater != null) {
            // zoom-pan layout hosting the landing page content
            landingPageScrollView = new ZoomPanLayout(context);
            landingPageContentView = layoutInflater.inflate(R.layout.kmcw_landing_page_content, landingPageScrollView, false);
            // Sets the zoom area's base size from the screen width before any image is loaded; the
            // size is recomputed later each time the displayed image changes the content height.
            adjustContentViewSize(landingPageScrollView, landingPageContentView, getResources());
            landingPageScrollView.setScaleToFit(false);
            // Zoom ranges from 0.5, where the double-width content fits the screen width, up to
            // 1.0, its natural size. 0.5 is also the starting value that
            // resetScrollOffsetAndZoomScale restores for each new wallpaper.
            landingPageScrollView.setScaleLimits(0.5, 1.0);
            landingPageScrollView.setScale(0.5);

            ViewGroup parentView = (ViewGroup) findViewById(R.id.kmcw_wallpaper_details_webview_parent_layout);
            // Inserted at index 0 so the zoom area is drawn beneath the parent's other children,
            // which are drawn after it.
            parentView.addView(landingPageScrollView, 0, new FixedLayout.LayoutParams(FixedLayout.LayoutParams.MATCH_PARENT, FixedLayout.LayoutParams.MATCH_PARENT));

            landingPageContentScaleView = new KMScalingLayout(context);
            // The scaling layout starts at the same 0.5 as the ZoomPanLayout; onScaleChanged and
            // onZoomComplete keep the two in step afterwards.
            landingPageContentScaleView.setScale(0.5);
            landingPageContentScaleView.addView(landingPageContentView);
            landingPageScrollView.addView(landingPageContentScaleView);

            landingPageScrollView.addZoomPanListener(this);
            landingPageScrollView.addGestureListener(this);

            // The landing page share buttons go through the same onClick switch as the toolbar
            // buttons, sharing their cases.
            landingPageContentView.findViewById(R.id.kmcw_landing_page_share_facebook).setOnClickListener(this);
            landingPageContentView.findViewById(R.id.kmcw_landing_page_share_twitter).setOnClickListener(this);
            landingPageContentView.findViewById(R.id.kmcw_landing_page_share_google_plus).setOnClickListener(this);
            landingPageContentView.findViewById(R.id.kmcw_landing_page_share_pinterest).setOnClickListener(this);

            wallpaperImageView = (ImageView) landingPageContentView.findViewById(R.id.kmcw_landing_page_wallpaper_view);

            // The review prompt does not depend on the wallpaper, so it is built once here rather
            // than on each page change.
            setReviewPromptText();
        }
    }

    /* TextView GETTERS */

    TextView getReportLinkTextView() {
        // Lazy lookup used by all eight getters. The first successful findViewById result is
        // cached in the field. If the id is missing or the view is not a TextView, null is
        // returned and the lookup is tried again on the next call.
        if (reportLinkTextView == null) {
            View view = findViewById(R.id.kmcw_landing_page_report_link_text);
            if (view instanceof TextView) {
                reportLinkTextView = (TextView) view;
            }
        }
        return reportLinkTextView;
    }

    TextView getContactEmailTextView() {
        if (contactEmailTextView == null) {
            View view = findViewById(R.id.kmcw_landing_page_contact_email_text);
            if (view instanceof TextView) {
                contactEmailTextView = (TextView) view;
            }
        }
        return contactEmailTextView;
    }

    TextView getReviewPromptTextView() {
        if (reviewPromptTextView == null) {
            View view = findViewById(R.id.kmcw_landing_page_review_text);
            if (view instanceof TextView) {
                reviewPromptTextView = (TextView) view;
            }
        }
        return reviewPromptTextView;
    }

    TextView getLegalNoticeTextView() {
        if (legalNoticeTextView == null) {
            View view = findViewById(R.id.kmcw_landing_page_legal_text);
            if (view instanceof TextView) {
                legalNoticeTextView = (TextView) view;
            }
        }
        return legalNoticeTextView;
    }

    TextView getUploadByFieldTextView() {
        if (uploadByFieldTextView == null) {
            View view = findViewById(R.id.kmcw_landing_page_field_upload_by_text);
            if (view instanceof TextView) {
                uploadByFieldTextView = (TextView) view;
            }
        }
        return uploadByFieldTextView;
    }

    TextView getAuthorFieldTextView() {
        if (authorFieldTextView == null) {
            View view = findViewById(R.id.kmcw_landing_page_field_author_text);
            if (view instanceof TextView) {
                authorFieldTextView = (TextView) view;
            }
        }
        return authorFieldTextView;
    }

    TextView getNotesFieldTextView() {
        if (notesFieldTextView == null) {
            View view = findViewById(R.id.kmcw_landing_page_field_notes_text);
            if (view instanceof TextView) {
                notesFieldTextView = (TextView) view;
            }
        }
        return notesFieldTextView;
    }

    TextView getAttributionFieldTextView() {
        if (attributionFieldTextView == null) {
            View view = findViewById(R.id.kmcw_landing_page_field_attribution_text);
            if (view instanceof TextView) {
                attributionFieldTextView = (TextView) view;
            }
        }
        return attributionFieldTextView;
    }

    /* Utils */
    void setContactEmailText(int wallpaperID) {
        // Links the whole contact label to a redirect URL built from a fixed percent-encoded
        // prefix with the wallpaper ID appended by %d, so for ID 42 the URL ends in 42. KMURLSpan
        // handles the tap, which onTap forwards from the zoom layout.
        TextView contactEmailTextView = getContactEmailTextView();
        Resources resources = getResources();

        if (contactEmailTextView != null && resources != null) {
            String contactEmailURLString = String.format("http://m.vendor.example/gallery/r?t=e&r_url=%s%d",
                    "mailto%3Awallpapers%40vendor.example%3Fsubject%3D%26body%3DReference+ID%3A",
                    wallpaperID);

            KMURLSpan contactEmailKMURLSpan = new KMURLSpan(contactEmailURLString);

            String reportPromptText = resources.getString(R.string.Landing_Page_Contact_Email_Name);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(reportPromptText);
            stringBuilder.setSpan(contactEmailKMURLSpan, 0, reportPromptText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contactEmailTextView.setText(stringBuilder);
        }
    }

    void setReviewPromptText() {
        TextView reviewTextView = getReviewPromptTextView();
        Resources resources = getResources();

        if (reviewTextView != null && resources != null) {
            String reviewText1 = resources.getString(R.string.Landing_Page_Review1);
            String reviewText2 = resources.getString(R.string.Landing_Page_Review2);
            String reviewText3 = resources.getString(R.string.Landing_Page_Review3);

            // This link opens the app's store page through KMActivityHelper instead of following a
            // URL.
            ClickableSpan appReviewKMURLSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    KMActivityHelper.showAppMarketPageOrShowAppStoreWebPage(getContext());
                }
            };

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(reviewText1);
            stringBuilder.append(" ");
            // Only reviewText2 becomes the link. If reviewText1 is "Enjoy?" (6 characters), the
            // space makes the link start at index 7 and end at 7 plus the length of reviewText2.
            int appReviewLinkStartIndex = stringBuilder.length();
            stringBuilder.append(reviewText2);
            int appReviewLinkEndIndex = stringBuilder.length();

            // The span is set before the trailing text is appended. SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // it from growing over the space and reviewText3 that are then added at its end.
            stringBuilder.setSpan(appReviewKMURLSpan, appReviewLinkStartIndex, appReviewLinkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            stringBuilder.append(" ");
            stringBuilder.append(reviewText3);

            reviewTextView.setText(stringBuilder);
        }
    }

    /**
     * Formats the legal template with the terms-of-service text, then adds two links by searching
     * the result: one on a fixed marker literal for the legal contact redirect (again ending in
     * the wallpaper ID), and one on the terms-of-service text. The translated template must
     * contain the marker literal verbatim for the first link to land on it.
     */
    void setLegalText(int wallpaperID) {
        TextView legalTextView = getLegalNoticeTextView();
        Resources resources = getResources();

        if (legalTextView != null && resources != null) {

            String legalStringFormat = resources.getString(R.string.Landing_Page_Legal_String_Format);
            String tosText = resources.getString(R.string.Landing_Page_TOS);

            String finalLegalString = String.format(legalStringFormat, tosText);

            String contactLegalEmailURLString = String.format("http://m.vendor.example/gallery/r?t=e&r_url=%s%d",
                    "mailto%3Alegal%40vendor.example%3Fsubject%3D%26body%3DReference+ID%3A",
                    wallpaperID);
            KMURLSpan contactLegalMailLinkSpan = new KMURLSpan(contactLegalEmailURLString);

            KMURLSpan tosLinkSpan = new KMURLSpan("http://www.vendor.example/tos.html");

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(finalLegalString);

            int contactLegalMailLinkStartIndex = finalLegalString.indexOf("legal-at-vendor.example");
            int contactLegalMailLinkEndIndex = contactLegalMailLinkStartIndex + "legal-at-vendor.example".length();

            stringBuilder.setSpan(contactLegalMailLinkSpan,
                    contactLegalMailLinkStartIndex,
                    contactLegalMailLinkEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // indexOf finds the first occurrence, so if the terms wording also appears earlier in
            // the formatted string, the link is placed there.
            int tosLinkStartIndex = finalLegalString.indexOf(tosText);
            int tosLinkEndIndex = tosLinkStartIndex + tosText.length();

            stringBuilder.setSpan(tosLinkSpan,
                    tosLinkStartIndex,
                    tosLinkEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            legalTextView.setText(stringBuilder);
        }
    }

    /**
     * Passing null clears the width and height values while a new image loads;
     * setImageSizeLabelTexts fills them again once the full image arrives.
     */
    void resetImageSizeLabelTexts() {
        if (landingPageContentView != null) {
            KMTextViewHelper.setTextInsideTextView(null, landingPageContentView, R.id.kmcw_landing_page_field_width_text);
            KMTextViewHelper.setTextInsideTextView(null, landingPageContentView, R.id.kmcw_landing_page_field_height_text);
        }
    }

    /**
     * Posted to the main thread through SharedManager, so it can be called from any thread. width
     * and height are the downloaded image's own size, shown as "4000px" and "3000px" for a
     * 4000x3000 image even when the displayed bitmap was scaled down.
     */
    void setImageSizeLabelTexts(final int width, final int height) {
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (landingPageContentView != null) {
                    String widthDimensionString = String.format("%dpx", width);
                    String heightDimensionString = String.format("%dpx", height);

                    KMTextViewHelper.setTextInsideTextView(widthDimensionString, landingPageContentView, R.id.kmcw_landing_page_field_width_text);
                    KMTextViewHelper.setTextInsideTextView(heightDimensionString, landingPageContentView, R.id.kmcw_landing_page_field_height_text);
                    landingPageContentView.invalidate();
                }
            }
        });
    }

    /**
     * Fills every attribution field with the same "tap here" link. Tapping it, routed through
     * onTap, calls requestWallpaperContributionInfoIfNecessary. This is the initial state for each
     * wallpaper and also the fallback after a failed or unparsable response, so the user can try
     * again.
     */
    void resetAttributionTexts() {
        Resources resources = getResources();

        if (resources != null) {
            ClickableSpan winfoLinkSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    requestWallpaperContributionInfoIfNecessary();
                }
            };

            String seeMoreString = resources.getString(R.string.Tap_Here_To_See);

            SpannableString seeMoreLinkString = new SpannableString(seeMoreString);
            seeMoreLinkString.setSpan(winfoLinkSpan, 0, seeMoreLinkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            setAttributionTexts(seeMoreLinkString);
        }
    }

    /**
     * Writes the same text into all four attribution fields on the main thread. The request passes
     * null so the fields are blank beneath their spinners while it runs.
     */
    void setAttributionTexts(final CharSequence text) {
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (landingPageContentView != null) {
                    TextView uploadByTextView = getUploadByFieldTextView();
                    TextView authorTextView = getAuthorFieldTextView();
                    TextView notesTextView = getNotesFieldTextView();
                    TextView attributionTextView = getAttributionFieldTextView();

                    KMTextViewHelper.setTextInsideTextView(text, uploadByTextView);
                    KMTextViewHelper.setTextInsideTextView(text, authorTextView);
                    KMTextViewHelper.setTextInsideTextView(text, notesTextView);
                    KMTextViewHelper.setTextInsideTextView(text, attributionTextView);

                    landingPageContentView.invalidate();
                }
            }
        });
    }

    /**
     * Builds the four fields from attributionInfo on the main thread. The field is read when the
     * runnable runs, so if a page change has set it to null by then, nothing is written. Only the
     * attribution name becomes a link, and only when its URL is longer than MIN_URL_LENGTH: a
     * 4-character URL leaves plain text.
     */
    void setAttributionTextsWithCurrentAttributionInfo() {
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (attributionInfo != null && landingPageContentView != null) {
                    SpannableString attributionLinkString = new SpannableString(attributionInfo.attributionNameString);

                    boolean shouldHaveAttributionURLSpan = attributionInfo.attributionURLString != null && attributionInfo.attributionURLString.length() > MIN_URL_LENGTH;
                    if (shouldHaveAttributionURLSpan) {
                        KMURLSpan attributionURLSpan = new KMURLSpan(attributionInfo.attributionURLString);
                        attributionLinkString.setSpan(attributionURLSpan, 0, attributionLinkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    TextView uploadByTextView = getUploadByFieldTextView();
                    TextView authorTextView = getAuthorFieldTextView();
                    TextView notesTextView = getNotesFieldTextView();
                    TextView attributionTextView = getAttributionFieldTextView();

                    KMTextViewHelper.setTextInsideTextView(attributionInfo.uploadedByString, uploadByTextView);
                    KMTextViewHelper.setTextInsideTextView(attributionInfo.authorString, authorTextView);
                    KMTextViewHelper.setTextInsideTextView(attributionInfo.notesString, notesTextView);
                    KMTextViewHelper.setTextInsideTextView(attributionLinkString, attributionTextView);

                    landingPageContentView.invalidate();
                }
            }
        });
    }

    /**
     * Returns the landing page to its starting view for a new wallpaper: scale 0.5 and scrolled to
     * the top-left. Each step is skipped when already in place; the scroll reset is triggered by a
     * non-zero vertical offset.
     */
    void resetScrollOffsetAndZoomScale() {
        if (landingPageScrollView != null) {
            if (landingPageScrollView.getScale() != 0.5) {
                landingPageScrollView.setScale(0.5);
            }

            if (landingPageScrollView.getScrollY() != 0) {
                landingPageScrollView.scrollToPoint(new Point(0, 0));
            }
        }
    }

    /* LAYOUT */
    static float getRecommendContentWidth(Resources resources) {
        // Read from the display metrics on every call, so a rotation's new width is used; a
        // 1080-pixel width gives 2160.
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.widthPixels * CONTENT_SIZE_RATIO;
    }

    /**
     * Measures the content view at exactly contentWidth and returns its measured height, so the
     * result follows whatever the content currently holds, such as the image's aspect ratio and
     * the text lengths.
     */
    static float getRecommendContentHeight(View landingPageContentView, float contentWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) contentWidth, View.MeasureSpec.EXACTLY);
        landingPageContentView.measure(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);
        return landingPageContentView.getMeasuredHeight();
    }

    /**
     * Applies one size to both the ZoomPanLayout's base size and the content's FixedLayout params,
     * so the pannable area matches the content. Float values are truncated to int.
     */
    static void adjustContentViewSize(ZoomPanLayout landingPageScrollView, View landingPageContentView,
                                      float contentWidth, float contentHeight) {
        landingPageScrollView.setSize((int) contentWidth, (int) contentHeight);
        FixedLayout.LayoutParams scalingLayoutParams = new FixedLayout.LayoutParams((int) contentWidth, (int) contentHeight);
        landingPageContentView.setLayoutParams(scalingLayoutParams);
    }

    /**
     * Recomputes the recommended size and applies it only when it differs from the scroll view's
     * base size, avoiding a relayout when nothing changed. It is called at setup, after the
     * thumbnail or placeholder is shown and after the full image arrives, because each of these
     * can change the measured height.
     */
    static void adjustContentViewSize(ZoomPanLayout landingPageScrollView, View landingPageContentView, Resources resources) {
        float contentWidth = getRecommendContentWidth(resources);
        float contentHeight = getRecommendContentHeight(landingPageContentView, contentWidth);

        boolean isSizeDifferent = landingPageScrollView.getBaseWidth() != contentWidth || landingPageScrollView.getBaseHeight() != contentHeight;

        if (isSizeDifferent) {
            adjustContentViewSize(landingPageScrollView, landingPageContentView, contentWidth, contentHeight);
        }
    }

    /* START AND STOP */

    void startOrResumeDetailsAndOptionsView(Wallpaper newWallpaper, int newCurrentWallpaperArrayIndex, KMWallpapersDetailsAndOptionsViewDelegate delegate) {
        // Entry point for showing a wallpaper. A null delegate keeps the previous reference, so
        // resuming without one still reaches the old host. The screen is tracked on every call,
        // even when the wallpaper is unchanged and no rebuild happens.
        if (delegate != null) {
            delegateReference = new WeakReference<>(delegate);
        }

        startLandingPageAndUpdateSubviews(newWallpaper, newCurrentWallpaperArrayIndex);

        //track screen
        GAITrackerWrapper.trackScreen(getContext(), "CW Fullscreen View");
    }

    /**
     * Refreshes the ad on every call but rebuilds the page only when the wallpaper object or index
     * differs from the current ones. The comparison is by reference, so an equal but distinct
     * Wallpaper instance still rebuilds. The rebuild is skipped when resources are unavailable;
     * the fields are stored before the null check, so a null wallpaper clears the current one
     * without touching the views.
     */
    void startLandingPageAndUpdateSubviews(Wallpaper newWallpaper, int newCurrentWallpaperArrayIndex) {
        refreshAdView();

        Resources resources = getResources();

        boolean hasDifferentLandingPage = wallpaper != newWallpaper || currentWallpaperArrayIndex != newCurrentWallpaperArrayIndex;

        if (hasDifferentLandingPage && resources != null) {
            wallpaper = newWallpaper;
            currentWallpaperArrayIndex = newCurrentWallpaperArrayIndex;

            if (wallpaper != null) {
                View favoriteView = findViewById(R.id.kmcw_fullscreen_toggle_favorite);
                // The favorite button's selected state mirrors SharedManager's stored favorites,
                // and toggleFavoritesButton relies on that state to decide between adding and
                // removing.
                boolean isWallpaperFavorited = SharedManager.getInstance().isWallpaperFavorited(wallpaper, getContext());
                favoriteView.setSelected(isWallpaperFavorited);

                TextView reportLinkTextView = getReportLinkTextView();
                TextView contactEmailTextView = getContactEmailTextView();

                // A host content ID of 3 selects the layout with the contact link, the legal text
                // with links carrying the wallpaper ID, and a report text. Any other ID clears the
                // report and contact texts and shows a single alternative legal string.
                boolean isViewingKappboomImages = wallpaper.getHostContentID() == 3;
                if (isViewingKappboomImages) {
                    int primaryID = wallpaper.getId();
                    setContactEmailText(primaryID);
                    setLegalText(primaryID);

                    String reportLinkString = resources.getString(R.string.Landing_Page_Report_Broken_Link);
                    KMTextViewHelper.setTextInsideTextView(reportLinkString, reportLinkTextView);
                } else {
                    String picasaFlickrLegalString = resources.getString(R.string.Landing_Page_Picasa_Flickr_Legal_String);
                    TextView legalTextView = getLegalNoticeTextView();

                    KMTextViewHelper.setTextInsideTextView(null, reportLinkTextView);
                    KMTextViewHelper.setTextInsideTextView(null, contactEmailTextView);
                    KMTextViewHelper.setTextInsideTextView(picasaFlickrLegalString, legalTextView);
                }

                // make Picasa & Flickr information more compact:
                float reportLinkViewTopMargin = 0;
                // For host content ID 3, the report link gets a 27dp top margin and the contact
                // email a 60dp bottom margin; otherwise both are 0. The report link's 20dp bottom
                // margin applies in both cases.
                float reportLinkViewBottomMargin = resources.getDimension(R.dimen.km_20dp);
                float contactEmailViewBottomMargin = 0;

                if (isViewingKappboomImages) {
                    reportLinkViewTopMargin = resources.getDimension(R.dimen.km_27dp);
                    contactEmailViewBottomMargin = resources.getDimension(R.dimen.km_60dp);
                }

                ViewHelper.updateViewMargin(reportLinkTextView, 0, (int) reportLinkViewTopMargin, 0, (int) reportLinkViewBottomMargin);
                ViewHelper.updateViewMargin(contactEmailTextView, 0, 0, 0, (int) contactEmailViewBottomMargin);

                // Cleared before resetAttributionTexts so the "tap here" link can request info for
                // the new wallpaper. requestWallpaperContributionInfoIfNecessary does nothing
                // while this is non-null, nor while the previous wallpaper's request is pending,
                // so that one is cancelled and cannot fill the new page with its attribution.
                attributionInfo = null;
                if (contributionInfoRequest != null) {
                    contributionInfoRequest.cancel();
                    contributionInfoRequest = null;
                    dismissAttributionProgressBars();
                }

                //temporarily show placeholder text and progress bars for attribution section
                resetImageSizeLabelTexts();
                resetAttributionTexts();
                resetScrollOffsetAndZoomScale();

                // Cancels the previous wallpaper's full image load before starting a new one, so
                // its late response cannot overwrite this page's image or size labels.
                cancelImageRequests();

                // Starts with the grid thumbnail when one is available (never for deep-link
                // wallpapers), otherwise with a blank placeholder, and then requests the full
                // image in the background.
                Drawable thumbnailDrawableOrNull = getThumbnailImageDrawable(wallpaper, currentWallpaperArrayIndex, getActivity());
                loadInitialLandingPageImageView(thumbnailDrawableOrNull);

                displayImageResolutionFieldsProgressBar();
                // The central download spinner appears only when there is no thumbnail; the width
                // and height spinners always appear until the full image reports its size.
                if (thumbnailDrawableOrNull == null) {
                    displayImageDownloadProgressBar();
                }
                requestLargeImageAndUpdateImageView();

                // Requests the interstitial for the opened-fullscreen position on each rebuild,
                // including arrow navigation.
                KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_OPENED_FULLSCREEN.value);
            }
        }
    }

    /* Request [Large Image] */
    static Drawable getThumbnailImageDrawable(Wallpaper wallpaper, int currentWallpaperArrayIndex, Activity activity) {
        // Deep-link wallpapers have no entry in the thumbnail grid, so null is returned for them,
        // and the caller falls back to the placeholder and download spinner.
        boolean isViewingDeepLinkWallpaper = wallpaper instanceof DeepLinkWallpaper;

        return isViewingDeepLinkWallpaper ? null : KMActivityHelper.getThumbnailImageDrawableOrNull(currentWallpaperArrayIndex, activity);
    }

    /**
     * Shows the thumbnail or a placeholder, then resizes the content, because the new drawable can
     * change the measured height of the landing page.
     */
    void loadInitialLandingPageImageView(Drawable thumbnailDrawableOrNull) {
        if (thumbnailDrawableOrNull != null) {
            wallpaperImageView.setImageDrawable(thumbnailDrawableOrNull);
        } else {
            loadPlaceholderImage();
        }

        adjustContentViewSize(landingPageScrollView, landingPageContentView, getResources());
    }

    /**
     * Fills the image view with a small ALPHA_8 bitmap that has roughly the view's aspect ratio,
     * so the frame keeps a sensible shape without allocating a full-size bitmap. It is also used
     * by cleanUpResourcesForReuse to drop the previous image.
     */
    void loadPlaceholderImage() {
        if (wallpaperImageView != null) {
            int width = wallpaperImageView.getWidth();
            int height = wallpaperImageView.getHeight();

            // Before layout the view reports a size of 0; a 1:1 ratio is then assumed on HD
            // devices and 4:3 otherwise.
            if (width <= 0 || height <= 0) {
                if (SharedManager.getInstance().isHDDevice(getContext())) {
                    width = 1;
                    height = 1;
                } else {
                    width = 4;
                    height = 3;
                }
            }

            // try to create a divider
            int fraction = KMCalculationHelper.GCD(width, height);

            // Worked cases: if GCD returns 120 for a 1080x1920 view, the bitmap is 9x16. For
            // 1000x999 a divisor of 1 is below the threshold, so 999/10 = 99 is used and the
            // bitmap is 10x10. For the 4:3 fallback, 3/10 = 0 is raised to 1, so the bitmap stays
            // 4x3.
            if (fraction < MIN_GREATEST_COMMON_DIVIDER_THRESHOLD) {
                fraction = Math.min(width, height);
                fraction = fraction / PLACE_HOLDER_IMAGE_FRACTION_DIVIDER_INTEGER;

                if (fraction < 1) {
                    fraction = 1;
                }
            }

            int smallWidth = width / fraction;
            int smallHeight = height / fraction;

            if (smallWidth <= 0 || smallHeight <= 0) {
                smallWidth = 1;
                smallHeight = 1;
            }

            Bitmap placeholderBitmap = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ALPHA_8);
            wallpaperImageView.setImageBitmap(placeholderBitmap);
        }
    }

    /**
     * Loads wallpaper.getDownload() through the shared large-image ImageLoader and keeps the
     * container so the load can be cancelled. Volley's ImageLoader can call onResponse immediately
     * with a null bitmap while the load is still pending; that call is ignored, and the spinners
     * stay until the real response.
     */
    void requestLargeImageAndUpdateImageView() {
        if (wallpaper != null) {
            ImageLoader largeImageLoader = SharedManager.getInstance().getLargeImageLoader(getContext());

            largeImageRequestContainer = largeImageLoader.get(wallpaper.getDownload(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap largeImage = response.getBitmap();

                    if (largeImage != null && wallpaperImageView != null) {
                        dismissImageDownloadProgressBar();

                        float originalWidth = largeImage.getWidth();
                        float originalHeight = largeImage.getHeight();

                        Resources resources = getResources();
                        // Images wider than the largest device dimension are scaled down, keeping
                        // the aspect ratio. With 4000x3000 and a largest dimension of 1920,
                        // desiredHeight = 1920 × 3000 / 4000 = 1440, giving a 1920x1440 bitmap.
                        // The originalWidth > 0 check prevents a division by zero.
                        float largestWidth = KMCalculationHelper.getLargestDeviceDimension(resources);
                        boolean isImageTooLarge = originalWidth > largestWidth;

                        if (isImageTooLarge && originalWidth > 0) {
                            float desiredHeight = largestWidth * originalHeight / originalWidth;
                            int scaledWidth = (int) largestWidth;
                            int scaledHeight = (int) desiredHeight;

                            // If scaling runs out of memory, the error is logged and the unscaled
                            // bitmap is shown instead.
                            try {
                                largeImage = Bitmap.createScaledBitmap(largeImage, scaledWidth, scaledHeight, false);
                            } catch (OutOfMemoryError e) {
                                KMLog.printThrowableError(KMWallpapersDetailsAndOptionsView.class.getSimpleName(), e);
                            }
                        }

                        wallpaperImageView.setImageBitmap(largeImage);
                        largeImageRequestContainer = null;
                        // The labels use the sizes captured before scaling, so they report the
                        // source image, not the displayed bitmap; the content is then resized for
                        // the new image height.
                        setImageSizeLabelTexts((int) originalWidth, (int) originalHeight);
                        adjustContentViewSize(landingPageScrollView, landingPageContentView, getResources());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the spinners are removed. The thumbnail or placeholder stays
                    // and the size labels remain blank.
                    dismissImageDownloadProgressBar();
                    largeImageRequestContainer = null;
                }
            });
        }
    }

    /**
     * Cancelling through the container keeps a late response from reaching this view's listener;
     * the handle is cleared so a second call does nothing.
     */
    void cancelImageRequests() {
        if (largeImageRequestContainer != null) {
            largeImageRequestContainer.cancelRequest();
            largeImageRequestContainer = null;
        }
    }

    /**
     * Adds "sc" with the host content ID to the common request parameters and, only for host
     * content ID 3, "p" with the wallpaper ID. For example, ID 3 with wallpaper 42 adds sc=3 and
     * p=42, while ID 5 adds only sc=5. A null wallpaper returns the common parameters alone.
     */
    static HashMap<String, String> getWinfoParameterPairList(Context context, Wallpaper wallpaper) {
        HashMap<String, String> parameterPairList = RequestHelper.getCommonParameterPairList(context);

        if (wallpaper != null) {
            int imageSourceContentServerID = wallpaper.getHostContentID();
            parameterPairList.put("sc", Integer.toString(imageSourceContentServerID));

            boolean isKappboomContent = imageSourceContentServerID == 3;

            if (isKappboomContent) {
                parameterPairList.put("p", Integer.toString(wallpaper.getId()));
            }
        }

        return parameterPairList;
    }

    /**
     * Starts an attribution request only when nothing is loaded yet, a wallpaper is shown and no
     * request is pending, so repeated taps on the link do not stack requests. The spinners and
     * blanked fields mark the wait, and the response or error restores either the details or the
     * link.
     */
    public void requestWallpaperContributionInfoIfNecessary() {
        boolean isContributionInfoNull = attributionInfo == null;
        if (isContributionInfoNull && wallpaper != null && contributionInfoRequest == null) {
            HashMap<String, String> parameterPairList = getWinfoParameterPairList(getContext(), wallpaper);
            String requestURLString = RequestHelper.getURLString("http://m.vendor.example/gallery/winfo.json", parameterPairList);

            displayAttributionProgressBars();

            setAttributionTexts(null);

            contributionInfoRequest = new JsonObjectRequest(Request.Method.GET, requestURLString, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // If the JSON does not parse, attributionInfo stays null and the
                                // "tap here" link is put back, as on a network error.
                                attributionInfo = new KMWallpaperAttributionInfo(response);
                                setAttributionTextsWithCurrentAttributionInfo();
                            } catch (JSONException e) {
                                KMLog.printThrowableError(KMWallpapersDetailsAndOptionsView.class.getSimpleName(),
                                        e);
                                resetAttributionTexts();
                            }

                            // Runs after both the success and the parse-failure branches: the
                            // spinners go, and the handle is cleared, so the guard above allows a
                            // retry whenever attributionInfo is still null.
                            dismissAttributionProgressBars();
                            contributionInfoRequest = null;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the link is put back so the user can tap it
                            // again; the handle is cleared for the same reason.
                            resetAttributionTexts();

                            dismissAttributionProgressBars();
                            contributionInfoRequest = null;
                        }
                    }
            );

            SharedManager.getInstance().startRequestAndEnableCaching(getContext(), contributionInfoRequest);
        }
    }

    /**
     * Shared by both arrows, which pass the current index plus or minus 1. If the shared gallery
     * has a wallpaper at that index, the page is rebuilt on the main thread and the scroll
     * interstitial is requested. In either case the gallery chunk for the target index is checked,
     * so stepping past the loaded end starts a fetch.
     */
    void displayWallpaperRefreshAdViewCheckAndFetchNextInfoChunkAndShowInterstitial(int nextWallpaperArrayIndex) {
        Wallpaper newWallpaper = getWallpaperAtArrayIndexOrNull(nextWallpaperArrayIndex);
        boolean isOkToDisplay = newWallpaper != null;
        if (isOkToDisplay) {
            SharedManager.executeRunnableOnMainThread(new Runnable() {
                @Override
                public void run() {
                    startLandingPageAndUpdateSubviews(newWallpaper, nextWallpaperArrayIndex);
                }
            });

            KMInterstitialManager.fetchAndDisplayInterstitialAfterScrollToNewFullscreenPage();
        }

        // Converts the array index to a page index with ceil(index / 9.0): index 9 gives 1, index
        // 10 gives 2, and index 0, or -1 from the left arrow at the start, gives 0.
        int newPageIndex = (int) Math.ceil(nextWallpaperArrayIndex / 9.0);
        checkAndRequestWallpaperIfNecessary(newPageIndex);
    }

    /**
     * Looks the index up in SharedManager's shared gallery info; returns null when there is no
     * gallery info or the gallery has nothing at that index, which makes the arrow do nothing
     * visible.
     */
    static Wallpaper getWallpaperAtArrayIndexOrNull(int wallpaperArrayIndex) {
        Wallpaper newWallpaper = null;

        KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (galleryInfo != null) {
            newWallpaper = galleryInfo.getWallpaperOrNullAtArrayIndex(wallpaperArrayIndex);
        }

        return newWallpaper;
    }

    /* Screen & user events */

    void refreshAdView() {
        // Refreshes the fullscreen banner and then places it relative to the toolbar according to
        // the current configuration.
        KMBannerAdManager.refreshBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpapersFullscreen, getActivity());
        addOrMoveBannerViewToolbarAndAdView();
    }

    /**
     * Orders the toolbar, optional divider and banner inside the bottom menu using two
     * configuration values. An existing divider is reused and resized; otherwise one is created.
     * When the divider is disabled it is removed from the menu.
     */
    void addOrMoveBannerViewToolbarAndAdView() {
        View bottomMenuView = findViewById(R.id.wallpaper_detail_bottom_menu_layout);
        if (bottomMenuView instanceof LinearLayout) {
            LinearLayout bottomMenuViewGroup = (LinearLayout) bottomMenuView;

            View dividerView = bottomMenuViewGroup.findViewById(R.id.kmcw_banner_divider_view_id);
            View toolbarView = bottomMenuViewGroup.findViewById(R.id.kmcw_fullscreen_toolbar);
            int toolbarViewOrderIndex = bottomMenuViewGroup.indexOfChild(toolbarView);

            boolean fullscreenDividerEnabled = ConfigurationManager.getInstance().
                    getConfigurationInfoOrDefaultInfo().fullscreenDividerEnabled;

            int fullscreenToolbarPosition = ConfigurationManager.getInstance().
                    getConfigurationInfoOrDefaultInfo().fullscreenToolbarPosition;

            // Above-banner order is toolbar, divider, ad. With the toolbar at index 0, the divider
            // is inserted at 1 and the ad at one past the index that addViewToParentView reports
            // for the divider; without the divider the ad goes directly to 1.
            if (fullscreenToolbarPosition == KMFullscreenToolbarPosition.AboveBanner.value) {
                int adViewOrderIndex;

                if (fullscreenDividerEnabled) {
                    if (dividerView == null) {
                        dividerView = ViewHelper.getBannerDividerView(getContext());
                    } else {
                        ViewHelper.updateBannerDividerViewHeight(dividerView, getContext());
                    }

                    int dividerViewOrderIndex = toolbarViewOrderIndex + 1;
                    int newDividerViewOrderIndex = ViewHelper.addViewToParentView(dividerView, bottomMenuViewGroup, dividerViewOrderIndex);
                    adViewOrderIndex = newDividerViewOrderIndex + 1;
                } else {
                    if (dividerView != null) {
                        ViewHelper.removeFromSuperView(dividerView);
                    }

                    adViewOrderIndex = toolbarViewOrderIndex + 1;
                }

                KMBannerAdManager.addBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpapersFullscreen, bottomMenuViewGroup, getActivity(), adViewOrderIndex);
            } else {
                // Otherwise the ad is given the toolbar's current index and the divider the index
                // after it, so both are placed ahead of the toolbar.
                int adViewOrderIndex = toolbarViewOrderIndex;

                KMBannerAdManager.addBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpapersFullscreen, bottomMenuViewGroup, getActivity(), adViewOrderIndex);

                if (fullscreenDividerEnabled) {
                    if (dividerView == null) {
                        dividerView = ViewHelper.getBannerDividerView(getContext());
                    } else {
                        ViewHelper.updateBannerDividerViewHeight(dividerView, getContext());
                    }

                    int dividerViewOrderIndex = adViewOrderIndex + 1;
                    ViewHelper.addViewToParentView(dividerView, bottomMenuViewGroup, dividerViewOrderIndex);
                } else {
                    ViewHelper.removeFromSuperView(dividerView);
                }
            }
        }
    }

    /**
     * A rotation changes the display width, so the content size is recomputed as in
     * adjustContentViewSize. Only when it changed are the image frame padding and the share area
     * margin re-read from resources, so configuration-specific dimension values apply. Padding is
     * rewritten only when a side differs, comparing int pixels with float dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (landingPageScrollView != null && landingPageContentView != null) {
            Resources resources = getResources();

            if (resources != null) {
                float contentWidth = getRecommendContentWidth(resources);
                float contentHeight = getRecommendContentHeight(landingPageContentView, contentWidth);

                boolean isSizeDifferent = landingPageScrollView.getBaseWidth() != contentWidth
                        || landingPageScrollView.getBaseHeight() != contentHeight;

                if (isSizeDifferent) {
                    adjustContentViewSize(landingPageScrollView, landingPageContentView, contentWidth, contentHeight);

                    View imageFrameView = landingPageContentView.findViewById(R.id.kmcw_landing_page_image_frame);
                    if (imageFrameView != null) {
                        float padding = resources.getDimension(R.dimen.km_landing_page_frame_padding);
                        float paddingBottom = resources.getDimension(R.dimen.km_landing_page_frame_padding_bottom);

                        boolean isPaddingDifferent = imageFrameView.getPaddingBottom() != paddingBottom
                                || imageFrameView.getPaddingTop() != padding
                                || imageFrameView.getPaddingLeft() != padding
                                || imageFrameView.getPaddingRight() != padding;

                        if (isPaddingDifferent) {
                            imageFrameView.setPadding((int) padding, (int) padding, (int) padding, (int) paddingBottom);
                            imageFrameView.invalidate();
                        }
                    }

                    float shareParentViewTopMargin = resources.getDimension(R.dimen.km_landing_page_frame_padding_bottom);
                    View shareParentView = landingPageContentView.findViewById(R.id.kmcw_landing_page_share_parent_layout);

                    ViewHelper.updateViewMargin(shareParentView, 0, (int) shareParentViewTopMargin, 0, 0);
                }
            }
        }
    }

    /**
     * Single dispatcher for the toolbar and landing page buttons; the landing page and toolbar
     * variants of a share action share a case. The google_plus, pinterest and other-networks ids
     * all use the generic ShareWallpaperRunnable and are tracked under the same event label.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.kmcw_landing_page_share_facebook:
            case R.id.kmcw_fullscreen_share_facebook:
                KMFacebookShareManager.getInstance().postToFacebook(this);
                hideShareSubMenu();

                //track event
                GAITrackerWrapper.trackEvent(getContext(), "Social Sharing", "Tapped on Facebook share.", null, null);
                break;
            case R.id.kmcw_landing_page_share_twitter:
            case R.id.kmcw_fullscreen_share_twetter:
                shareCurrentWallpaperOnTwitter();
                hideShareSubMenu();

                //track event
                GAITrackerWrapper.trackEvent(getContext(), "Social Sharing", "Tapped on Twitter share.", null, null);
                break;
            case R.id.kmcw_landing_page_share_google_plus:
            case R.id.kmcw_landing_page_share_pinterest:
            case R.id.kmcw_fullscreen_share_other_networks:
                Activity activity = getActivity();
                if (activity != null) {
                    // Runs through SharedManager's executor with a weak activity reference, and
                    // only when an activity is available; otherwise the sub menu stays open and
                    // nothing is tracked.
                    ShareWallpaperRunnable shareWallpaperRunnable = new ShareWallpaperRunnable(new WeakReference<>(activity), wallpaper);
                    SharedManager.executeRunnable(shareWallpaperRunnable);
                    hideShareSubMenu();

                    //track event
                    GAITrackerWrapper.trackEvent(getContext(), "Social Sharing", "Tapped on email share.", null, null);
                }
                break;
            case R.id.kmcw_fullscreen_left_arrow:
                displayWallpaperRefreshAdViewCheckAndFetchNextInfoChunkAndShowInterstitial(currentWallpaperArrayIndex - 1);
                break;
            case R.id.kmcw_fullscreen_save:
                displaySetWallpaperAlert();

                //track event
                GAITrackerWrapper.trackEvent(getContext(), "CW Fullscreen View", "Save image", null, null);
                break;
            case R.id.kmcw_fullscreen_share_menu:
                showOrHideShareSubMenu();
                break;
            case R.id.kmcw_fullscreen_toggle_favorite:
                toggleFavoritesButton(view);
                break;
            case R.id.kmcw_fullscreen_watch:
                attemptToConnectGoogleApiClientBeforeSendingImageToWatch();
                break;
            case R.id.kmcw_fullscreen_right_arrow:
                displayWallpaperRefreshAdViewCheckAndFetchNextInfoChunkAndShowInterstitial(currentWallpaperArrayIndex + 1);
                break;
            case R.id.kmcw_fullscreen_back:
                pauseBannerAdAndDismissView();
                break;
        }
    }

    /**
     * view.isSelected() is read before it is flipped, so isFavoriteSelected holds the old state:
     * selected means remove and unselected means add. Adding also stores
     * SharedManager.currentSearchHostNumber with the favorite and asks the Facebook share manager
     * to post a like action.
     */
    void toggleFavoritesButton(View view) {
        boolean isFavoriteSelected = view.isSelected();
        view.setSelected(!isFavoriteSelected);

        int messageStringID;

        if (isFavoriteSelected) {
            SharedManager.getInstance().removeWallpaperFromFavoritedMap(wallpaper, getContext());
            messageStringID = R.string.Removed_from_Favorites;

            //track event
            GAITrackerWrapper.trackEvent(getContext(), "CW Fullscreen View", "Remove from favorites", null, null);
        } else {
            SharedManager.getInstance().addWallpaperToFavoritedMap(wallpaper, getContext(), SharedManager.currentSearchHostNumber);
            messageStringID = R.string.Added_to_Favorites;
            KMFacebookShareManager.getInstance().startToPostFacebookLikeActionIfNotDuplicated(this);

            //track event
            GAITrackerWrapper.trackEvent(getContext(), "CW Fullscreen View", "Add to favorites", null, null);
        }

        Toast overlay = SharedManager.getSharedToast(getContext(), messageStringID, Toast.LENGTH_SHORT);
        // The toast sits at the top, offset by a quarter of SharedManager.metricHeight; a height
        // of 1920 gives a 480-pixel offset.
        int yOffset = SharedManager.metricHeight / 4;
        overlay.setGravity(Gravity.TOP, 0, yOffset);
        overlay.show();
    }

    /**
     * Opening the menu can immediately start a share when the configuration enables it. The
     * Facebook setting is checked first, so Twitter auto-sharing runs only when Facebook
     * auto-sharing is off. The tracking event fires on both opening and closing.
     */
    void showOrHideShareSubMenu() {
        if (shareSubMenu.getVisibility() != View.VISIBLE) {
            shareSubMenu.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            shareSubMenu.setVisibility(View.VISIBLE);

            KMConfigurationInfo configurationInfo = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();
            if (configurationInfo != null) {
                if (configurationInfo.isShareViewAutoFacebookEnabled) {
                    KMFacebookShareManager.getInstance().postToFacebook(this);
                } else if (configurationInfo.isShareViewAutoTwitterEnabled) {
                    shareCurrentWallpaperOnTwitter();
                }
            }
        } else {
            hideShareSubMenu();
        }

        //track event
        GAITrackerWrapper.trackEvent(getContext(), "PC Fullscreen View", "Share pie chart", null, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share menu and consumes the key. With the menu closed it asks
        // the host to dismiss the view and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareSubMenu.getVisibility() == View.VISIBLE) {
                shareSubMenu.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
                shareSubMenu.setVisibility(View.GONE);
                shareButton.setSelected(false);

                return true;
            } else {
                pauseBannerAdAndDismissView();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /* Life cycle */
    public void cleanUpResourcesForReuse() {
        // Prepares the view to show another wallpaper: cancels the image, attribution and watch
        // requests, dismisses any dialog and unregisters from the gallery info and the Facebook
        // share manager. Clearing wallpaper makes the next startLandingPageAndUpdateSubviews
        // rebuild even for the same wallpaper and index, and the placeholder replaces the old
        // image.
        cancelImageRequests();
        dismissProgressDialog();

        KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (galleryInfo != null) {
            galleryInfo.unregisterDelegateIfNecessary(this);
        }
        KMFacebookShareManager.getInstance().unregisterDelegateIfNecessary(this);

        cleanUpSendImageToWatchRequest();

        if (contributionInfoRequest != null) {
            contributionInfoRequest.cancel();
            contributionInfoRequest = null;
        }

        wallpaper = null;
        loadPlaceholderImage();
    }

    /**
     * Final teardown: detaches the zoom-pan listeners, empties the bottom menu (toolbar, divider
     * and banner) and removes every child of this layout.
     */
    public void destroyView() {
        if (landingPageScrollView != null) {
            landingPageScrollView.removeZoomPanListener(this);
            landingPageScrollView.removeGestureListener(this);
        }

        View bottomMenuView = findViewById(R.id.wallpaper_detail_bottom_menu_layout);
        if (bottomMenuView instanceof LinearLayout) {
            LinearLayout bottomMenuViewGroup = (LinearLayout) bottomMenuView;
            bottomMenuViewGroup.removeAllViews();
        }

        removeAllViews();
    }

    /**
     * Requests the closed-fullscreen interstitial first and then asks the host to dismiss. If the
     * delegate has been collected, the interstitial is still requested but nothing is dismissed.
     */
    protected void pauseBannerAdAndDismissView() {
        KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_CLOSED_FULLSCREEN.value);

        if (delegateReference != null) {
            KMWallpapersDetailsAndOptionsViewDelegate delegate = delegateReference.get();
            if (delegate != null) {
                delegate.dismissDetailsAndOptionsView();
            }
        }
    }

    /* OPTIONS */

    // SEND TO WATCH
    void attemptToConnectGoogleApiClientBeforeSendingImageToWatch() {
        // Shows the waiting dialog and registers this view with the shared Google client manager.
        // If the client is already connected, the image is sent at once; otherwise the connection
        // result arrives through didConnectToGoogleApiClient or
        // didFailConnectingToGoogleApiClient.
        if (wallpaper != null) {
            showProgressDialog(R.string.Waiting_for_Watch);

            KMGoogleClientManager googleClientManager = KMGoogleClientManager.getSharedInstance();
            googleClientManager.setDelegateReference(this);

            GoogleApiClient googleApiClient = googleClientManager.getGoogleClient(getContext());

            if (googleApiClient.isConnected()) {
                fetchImageAndSendToWatch(googleApiClient);
            } else {
                googleClientManager.connectGoogleClientIfNecessary(getContext());
            }
        }
    }

    @Override
    public void didConnectToGoogleApiClient(GoogleApiClient googleApiClient) {
        // Connection succeeded, so the flow continues exactly as in the already-connected case.
        fetchImageAndSendToWatch(googleApiClient);
    }

    @Override
    public void didFailConnectingToGoogleApiClient() {
        // Connection failed before any request existed, so only the dialog needs closing.
        dismissProgressDialog();
    }

    /**
     * Sends the thumbnail URL, not the full download, through a new KMSendImageToWatchRequest with
     * this view as its delegate. The request is kept so cleanUpSendImageToWatchRequest can detach
     * it later.
     */
    public void fetchImageAndSendToWatch(GoogleApiClient googleApiClient) {
        if (wallpaper != null) {
            String imageUrlString = wallpaper.getThumbnail();
            mSendImageToWatchRequest = new KMSendImageToWatchRequest(imageUrlString, googleApiClient, getContext(), this);

            mSendImageToWatchRequest.attemptToSendingImageToWatch();
        }
    }

    @Override
    public void didSendImageToWatch() {
        // The success toast is posted to the main thread and placed like the favorites toast, a
        // quarter of the screen height from the top.
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                int yOffset = SharedManager.metricHeight / 4;
                Toast messageOverlay = SharedManager.getSharedToast(getContext(), R.string.Successful,
                        Toast.LENGTH_SHORT);
                messageOverlay.setGravity(Gravity.TOP, 0, yOffset);
                messageOverlay.show();
            }
        });

        //handle clean up and dismissing progress
        cleanUpSendImageToWatchRequestAndDismissProgress();
    }

    @Override
    public void didStartSendingImageToWearDevice() {
        // Changes the existing dialog's message once sending starts; it does nothing when no
        // dialog is open.
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.Sending_Image_To_Watch));
                }
            }
        });
    }

    /**
     * Each failure callback shows an alert and then clears the request and the dialog, like the
     * success path does.
     */
    @Override
    public void didFailToRequestImageToSendToWatch(VolleyError error) {
        AlertAdapter.showImageDownloadErrorAlert(getActivity(), error);
        cleanUpSendImageToWatchRequestAndDismissProgress();
    }

    @Override
    public void didFailToFindWearDevice() {
        AlertAdapter.showAlert(getActivity(), R.string.General_Error_Title, R.string.Google_Watch_Not_Connected);
        cleanUpSendImageToWatchRequestAndDismissProgress();
    }

    @Override
    public void didNotConnectGoogleClient() {
        AlertAdapter.showAlert(getActivity(), R.string.General_Error_Title, R.string.Google_Watch_Not_Connected);
        cleanUpSendImageToWatchRequestAndDismissProgress();
    }

    /**
     * Detaches the request by nulling its delegate and context references before dropping it; does
     * nothing when no request is active.
     */
    void cleanUpSendImageToWatchRequest() {
        if (mSendImageToWatchRequest != null) {
            mSendImageToWatchRequest.delegateReference = null;
            mSendImageToWatchRequest.contextReference = null;
            mSendImageToWatchRequest = null;
        }
    }

    void cleanUpSendImageToWatchRequestAndDismissProgress() {
        cleanUpSendImageToWatchRequest();
        dismissProgressDialog();
    }

    // SAVE IMAGE
    public void displaySetWallpaperAlert() {
        // Offers setting the wallpaper and saving it to the gallery. Exceptions thrown while
        // building or showing the dialog are swallowed here.
        try {
            final Activity activity = getActivity();

            if (activity != null) {
                boolean doesDeviceSupportSavingWallpaper = doesDeviceSupportSavingWallpaper(activity);

                // The list depends on WallpaperManager availability. With it, position 0 is "Set
                // as Wallpaper" and 1 is "Save to Gallery"; without it, the only item, at position
                // 0, is "Save to Gallery". That is why the click handler checks both the flag and
                // the position.
                String[] saveOptions = doesDeviceSupportSavingWallpaper ? new String[]{
                        activity.getString(R.string.Set_as_Wallpaper), activity.getString(R.string.Save_to_Gallery)
                } : new String[]{
                        activity.getString(R.string.Save_to_Gallery)
                };

                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.Save_Options_Title)
                        .setItems(saveOptions, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int itemPosition) {
                                boolean isShowingCroppingWallpaperScreen = doesDeviceSupportSavingWallpaper && itemPosition == 0;

                                showProgressDialog();

                                // The crop screen receives the Wallpaper through the intent and
                                // does the setting itself. The dialog shown just before is
                                // dismissed right after the launch, and the landing page image is
                                // reset to the thumbnail or placeholder on the main thread.
                                if (isShowingCroppingWallpaperScreen) {
                                    Intent intent = new Intent(activity, KMCropRotateAndSaveWallpaperActivity.class);
                                    intent.putExtra(KMCropRotateAndSaveWallpaperActivity.INTENT_DATA_WALLPAPER_INFO_KEY, wallpaper);

                                    activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_ACTIVITY);
                                    dismissProgressDialog();

                                    SharedManager.executeRunnableOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Drawable thumbnailDrawableOrNull = getThumbnailImageDrawable(wallpaper, currentWallpaperArrayIndex, getActivity());
                                            loadInitialLandingPageImageView(thumbnailDrawableOrNull);
                                        }
                                    });
                                } else {
                                    // The save path downloads and writes the file through
                                    // SharedManager.executeRunnable and then requests the
                                    // save-wallpaper interstitial; the progress dialog stays open
                                    // until the download answers.
                                    SharedManager.executeRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveWallpaperToGallery(wallpaper);

                                            KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_SAVE_WALLPAPER.value);
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, null)
                        .create();

                alertDialog.show();
            }
        } catch (Exception e) {
            // exceptions are ignored here
        }
    }

    /**
     * Downloads the full image bytes with a ByteArrayRequest on the shared request queue. The
     * progress dialog opened by the save option is dismissed on both response and error, and
     * writing the bytes is handed to SharedManager.executeRunnable separately from that dismissal.
     */
    protected void saveWallpaperToGallery(final Wallpaper wallpaper) {
        if (wallpaper != null) {
            String downloadImageURLString = wallpaper.getDownload();
            ByteArrayRequest imageDataRequest = new ByteArrayRequest(downloadImageURLString,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(final byte[] response) {
                            // A null body skips the write but still dismisses the dialog.
                            if (response != null) {
                                SharedManager.executeRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveWallpaperByteArrayToGallery(response, wallpaper);
                                    }
                                });
                            }

                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ViewHelper.showImageDownloadErrorAlert(getActivity(), error);
                    dismissProgressDialog();
                }
            });

            RequestQueue requestQueue = SharedManager.getInstance().getRequestQueue(getContext());
            requestQueue.add(imageDataRequest);
        }
    }

    /**
     * Writes the bytes into a "Cool Wallpapers" folder under the public Pictures directory, named
     * by DiskCacheHelper.getImageFileName, replacing any existing file with that name. Any
     * IOException is reported through an alert instead of being thrown.
     */
    protected void saveWallpaperByteArrayToGallery(byte[] imageByteArray, Wallpaper savingWallpaper) {
        try {
            File galleryDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File wallpaperGalleryDirectory = new File(galleryDirectory, "/Cool Wallpapers/");
            // The mkdirs result is not checked; if the folder is still missing, createNewFile
            // below throws an IOException that the outer catch turns into an alert.
            if (!wallpaperGalleryDirectory.exists()) {
                wallpaperGalleryDirectory.mkdirs();
            }

            String outputImageFileName = DiskCacheHelper.getImageFileName(savingWallpaper);
            File outputImageFile = new File(wallpaperGalleryDirectory, outputImageFileName);
            if (outputImageFile.exists()) {
                outputImageFile.delete();
            }
            outputImageFile.createNewFile();

            OutputStream outputStream = new FileOutputStream(outputImageFile);
            try {
                outputStream.write(imageByteArray);
            } finally {
                outputStream.close();
            }

            String outputImageFilePathName = outputImageFile.getAbsolutePath();

            // Set image taken date, time
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            // EXIF DateTime uses the colon-separated "yyyy:MM:dd HH:mm:ss" form, and Locale.US
            // keeps the digits ASCII. A failure writing EXIF is ignored, and the saved image stays
            // as written.
            String currentTimestampString = dateFormat.format(new Date());
            try {
                ExifInterface exif = new ExifInterface(outputImageFilePathName);
                exif.setAttribute(ExifInterface.TAG_DATETIME, currentTimestampString);
                exif.saveAttributes();
            } catch (IOException e) {
                // skip error
            }

            // Scanning registers the file with the media store so gallery apps list it. The
            // success alert is shown only once the scan completes.
            MediaScannerConnection.scanFile(getContext(), new String[]{outputImageFilePathName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    ViewHelper.showAlert(getActivity(), R.string.Successful, R.string.Save_Wallpaper_Success_Message);
                }
            });
        } catch (IOException e) {
            // MEDIA_SHARED means external storage is currently shared over USB, so a dedicated
            // message is shown; any other IOException gets the generic save error.
            if (Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
                KMLog.printThrowableError(getClass().getSimpleName(), e);
                ViewHelper.showAlert(getActivity(), R.string.Image_Download_Failure_Title, R.string.Save_Wallpaper_Usb_Not_Disconnect_Message);
            } else {
                KMLog.printThrowableError(getClass().getSimpleName(), e);
                ViewHelper.showAlert(getActivity(), R.string.Image_Download_Failure_Title, R.string.Save_Wallpaper_Error_Message);
            }
        }
    }

    /* Progressbars */

    public void checkAndRequestWallpaperIfNecessary(int pageIndex) {
        // Leaves the decision to KMThumbnailGalleryNavigationFragment, passing this view along
        // with the gallery's current update-array delegate reference. When a fetch is started, a
        // spinner and an interstitial follow; the spinner is removed by the newGalleryInfo
        // callbacks below.
        WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate> originalDelegateReference = null;

        KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (galleryInfo != null) {
            originalDelegateReference = galleryInfo.currentUpdateArrayDelegateReference;
        }

        boolean isRequestingGalleryInfo = KMThumbnailGalleryNavigationFragment.checkAndRequestWallpaperIfNecessary(
                getContext(), this, originalDelegateReference, pageIndex);

        if (isRequestingGalleryInfo) {
            displayInfoRequestProgressBar();

            KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_FETCH_NEW_FULLSCREEN_GALLERY_CHUNK.value);
        }
    }

    protected void showProgressDialog() {
        // Default message for the save flow; the watch flow passes its own string.
        showProgressDialog(R.string.Downloading_Data);
    }

    /**
     * Posted to the main thread and skipped unless the activity is running. The dialog is created
     * once as non-cancelable and indeterminate, and later calls only change its message, as the
     * watch flow does. A BadTokenException, raised when the window can no longer show dialogs, is
     * logged instead of crashing.
     */
    protected void showProgressDialog(final int stringResourceId) {
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (KMActivityHelper.isActivityRunning(getActivity())) {
                    try {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                        }

                        progressDialog.setMessage(getResources().getString(stringResourceId));
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    } catch (WindowManager.BadTokenException e) {
                        KMLog.warning(getClass().getSimpleName(), "caught exception: ", e);
                    } catch (Resources.NotFoundException e) {
                        KMLog.printThrowableError(getClass().getSimpleName(), e);
                    }
                }
            }
        });
    }

    protected void dismissProgressDialog() {
        // Runs on the main thread; the field is nulled only after an actual dismissal, and an
        // IllegalArgumentException from dismissing is logged rather than thrown.
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (IllegalArgumentException e) {
                    KMLog.warning(getClass().getSimpleName(), "caught exception: ", e);
                }
            }
        });
    }

    /**
     * The spinner is created once and reused until dismissed; it is added to the parent that also
     * holds the zoom area, and nothing happens before the landing page exists.
     */
    protected void displayInfoRequestProgressBar() {
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (landingPageContentView != null) {
                    if (loadingInfoRequestProgressBar == null) {
                        loadingInfoRequestProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
                        loadingInfoRequestProgressBar.setIndeterminate(true);
                    }

                    View parentView = findViewById(R.id.kmcw_wallpaper_details_webview_parent_layout);

                    ViewHelper.addProgressBar(loadingInfoRequestProgressBar, parentView);
                }
            }
        });
    }

    protected void dismissInfoRequestProgressBar() {
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewHelper.removeFromSuperView(loadingInfoRequestProgressBar);
                loadingInfoRequestProgressBar = null;
            }
        });
    }

    /**
     * Unlike most display methods here, this one is not posted to the main thread; it is called
     * from startLandingPageAndUpdateSubviews. The spinner is 100dp square and centered in the
     * wallpaper frame.
     */
    protected void displayImageDownloadProgressBar() {
        if (landingPageContentView != null) {
            if (loadingImageProgressBar == null) {
                loadingImageProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
                loadingImageProgressBar.setIndeterminate(true);

                Resources resources = getResources();
                if (resources != null) {
                    float progressBarDimension = resources.getDimension(R.dimen.km_100dp);
                    FrameLayout.LayoutParams imageViewParams =
                            new FrameLayout.LayoutParams((int) progressBarDimension, (int) progressBarDimension, Gravity.CENTER);

                    loadingImageProgressBar.setLayoutParams(imageViewParams);
                }
            }

            View parentView = landingPageContentView.findViewById(R.id.kmcw_landing_page_wallpaper_frame);

            if (parentView instanceof ViewGroup) {
                ViewHelper.addViewToParentView(loadingImageProgressBar, (ViewGroup) parentView);
            }
        }
    }

    /**
     * Adds one small spinner to the width field and one to the height field, reusing existing
     * instances until dismissImageDownloadProgressBar nulls them.
     */
    protected void displayImageResolutionFieldsProgressBar() {
        if (landingPageContentView != null) {
            if (loadingImageWidthProgressBar == null) {
                loadingImageWidthProgressBar = new ProgressBar(getContext());
                loadingImageWidthProgressBar.setIndeterminate(true);
            }

            View imageWidthParentView = landingPageContentView.findViewById(R.id.kmcw_landing_page_field_width_layout);
            ViewHelper.addProgressBar(loadingImageWidthProgressBar, imageWidthParentView);

            if (loadingImageHeightProgressBar == null) {
                loadingImageHeightProgressBar = new ProgressBar(getContext());
                loadingImageHeightProgressBar.setIndeterminate(true);
            }

            View imageHeightParentView = landingPageContentView.findViewById(R.id.kmcw_landing_page_field_height_layout);
            ViewHelper.addProgressBar(loadingImageHeightProgressBar, imageHeightParentView);

            landingPageContentView.invalidate();
        }
    }

    /**
     * Removes the download spinner and both size spinners together, then nulls them so the next
     * display call builds fresh ones. It is called both when the image arrives and when it fails.
     */
    protected void dismissImageDownloadProgressBar() {
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewHelper.removeFromSuperView(loadingImageProgressBar);
                loadingImageProgressBar = null;

                ViewHelper.removeFromSuperView(loadingImageWidthProgressBar);
                loadingImageWidthProgressBar = null;

                ViewHelper.removeFromSuperView(loadingImageHeightProgressBar);
                loadingImageHeightProgressBar = null;

                if (landingPageContentView != null) {
                    landingPageContentView.invalidate();
                }
            }
        });
    }

    /**
     * Adds one spinner to each of the four attribution fields on the main thread; paired with
     * setAttributionTexts(null) so the fields look empty while loading.
     */
    protected void displayAttributionProgressBars() {
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (landingPageContentView != null) {
                    if (loadingUploadByProgressBar == null) {
                        loadingUploadByProgressBar = new ProgressBar(getContext());
                        loadingUploadByProgressBar.setIndeterminate(true);
                    }

                    View parentView = landingPageContentView.findViewById(R.id.kmcw_landing_page_field_upload_by_layout);
                    ViewHelper.addProgressBar(loadingUploadByProgressBar, parentView);

                    if (loadingAuthorProgressBar == null) {
                        loadingAuthorProgressBar = new ProgressBar(getContext());
                        loadingAuthorProgressBar.setIndeterminate(true);
                    }

                    View authorParentView = landingPageContentView.findViewById(R.id.kmcw_landing_page_field_author_layout);
                    ViewHelper.addProgressBar(loadingAuthorProgressBar, authorParentView);

                    if (loadingNotesProgressBar == null) {
                        loadingNotesProgressBar = new ProgressBar(getContext());
                        loadingNotesProgressBar.setIndeterminate(true);
                    }

                    View notesParentView = landingPageContentView.findViewById(R.id.kmcw_landing_page_field_notes_layout);
                    ViewHelper.addProgressBar(loadingNotesProgressBar, notesParentView);

                    if (loadingAttributionProgressBar == null) {
                        loadingAttributionProgressBar = new ProgressBar(getContext());
                        loadingAttributionProgressBar.setIndeterminate(true);
                    }

                    View attributionParentView = landingPageContentView.findViewById(R.id.kmcw_landing_page_field_attribution_layout);
                    ViewHelper.addProgressBar(loadingAttributionProgressBar, attributionParentView);

                    landingPageContentView.invalidate();
                }
            }
        });
    }

    protected void dismissAttributionProgressBars() {
        // Removes and nulls all four attribution spinners in one main-thread pass, whichever way
        // the request ended.
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewHelper.removeFromSuperView(loadingUploadByProgressBar);
                loadingUploadByProgressBar = null;

                ViewHelper.removeFromSuperView(loadingAuthorProgressBar);
                loadingAuthorProgressBar = null;

                ViewHelper.removeFromSuperView(loadingNotesProgressBar);
                loadingNotesProgressBar = null;

                ViewHelper.removeFromSuperView(loadingAttributionProgressBar);
                loadingAttributionProgressBar = null;

                if (landingPageContentView != null) {
                    landingPageContentView.invalidate();
                }
            }
        });
    }

    /* Action Helper Methods, Check Methods & Utils */
    public void shareCurrentWallpaperOnTwitter() {
        // The message is the localized header, the wallpaper's description URL with
        // "&share=twitter" appended and a fixed store link, each followed by a newline;
        // TwitterAdapter posts it from the current activity. Nothing happens without a wallpaper
        // or resources.
        Resources resources = getResources();
        if (resources != null && wallpaper != null) {
            String topTwitterMessage = resources.getString(R.string.Cool_Wallpapers_Text_for_Twitter_Post_Android);
            String landingPageURLString = String.format("%s&share=twitter", wallpaper.getDescriptionDownload());
            String twitterMessage = String.format("%s\n %s\n %s\n", topTwitterMessage, landingPageURLString,
                    "https://itunes.apple.com/us/app/cool-wallpapers-hd-retina/idYOUR_APP_ID?mt=8");

            TwitterAdapter.postToTwitter(getActivity(), twitterMessage);
        }
    }

    public void hideShareSubMenu() {
        // Hides the sub menu with a fade-out and unselects the share button; it is called after
        // each share action, whether or not the menu was open.
        shareSubMenu.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        shareSubMenu.setVisibility(View.GONE);
        shareButton.setSelected(false);
    }

    /**
     * The Facebook share manager calls back for the activity to show its share view on and for the
     * wallpaper to share, which is always the one currently displayed.
     */
    @Override
    public Activity getActivityToDisplayShareView() {
        return getActivity();
    }

    @Override
    public Wallpaper getWallpaperModelToShare() {
        return wallpaper;
    }

    /**
     * Each gallery info callback removes the chunk spinner; the failure versions also show an
     * error alert, one of them with the server status code.
     */
    @Override
    public void newGalleryInfoRetrievedSuccessfully(KMGalleryInfo galleryInfo) {
        dismissInfoRequestProgressBar();
    }

    @Override
    public void newGalleryInfoRetrievalFailure(KMGalleryInfo galleryInfo) {
        dismissInfoRequestProgressBar();
        KMThumbnailGalleryNavigationFragment.showGeneralGalleryInfoRequestErrorAlert(this.getActivity());
    }

    @Override
    public void newGalleryInfoRetrievalFailure(KMGalleryInfo galleryInfo, int errorStatusCode) {
        dismissInfoRequestProgressBar();
        KMThumbnailGalleryNavigationFragment.showGalleryInfoRequestErrorAlert(this.getActivity(), errorStatusCode);
    }

    /**
     * Prefers the host delegate's activity and falls back to the view's context when that is an
     * Activity; returns null when neither is available, which callers check before showing dialogs
     * or sharing.
     */
    @Override
    public Activity getActivity() {
        Activity activityOrNull = null;

        if (delegateReference != null) {
            KMWallpapersDetailsAndOptionsViewDelegate delegate = delegateReference.get();
            if (delegate != null) {
                activityOrNull = delegate.getActivity();
            }
        }

        if (activityOrNull == null) {
            Context contextOrNull = getContext();
            if (contextOrNull instanceof Activity) {
                activityOrNull = (Activity) contextOrNull;
            }
        }

        return activityOrNull;
    }

    /**
     * Any Throwable while getting the WallpaperManager is logged and treated as unsupported, so
     * the save dialog then offers only "Save to Gallery".
     */
    public static boolean doesDeviceSupportSavingWallpaper(Context context) {
        boolean isWallpaperManagerAvailable = false;

        try {
            isWallpaperManagerAvailable = WallpaperManager.getInstance(context) != null;
        } catch (Throwable e) {
            KMLog.printThrowableError(KMWallpapersDetailsAndOptionsView.class.getSimpleName(), e);
        }

        return isWallpaperManagerAvailable;
    }

    /* Scroller & Handler */
    @Override
    public void onFingerDown(Point point) {

    }

    /**
     * The remaining gesture and zoom callbacks are required by the ZoomPanLayout listener
     * interfaces and do nothing; only onTap, onScaleChanged and onZoomComplete act.
     */
    @Override
    public void onFingerUp(Point point) {

    }

    @Override
    public void onScrollComplete(Point point) {

    }

    @Override
    public void onDrag(Point point) {

    }

    @Override
    public void onDoubleTap(Point point) {

    }

    /**
     * Link taps are routed manually. The tap point is divided by the current scale to get content
     * coordinates, so at scale 0.5 a tap at (540, 300) is tested at (1080, 600). The result is
     * passed to KMTextViewHelper.triggerURLLinkInsideTextView for each of the seven linked text
     * views.
     */
    @Override
    public void onTap(Point point) {
        if (landingPageScrollView != null) {
            double scale = landingPageScrollView.getScale();

            int scaledTouchX = (int) (point.x / scale);
            int scaledTouchY = (int) (point.y / scale);

            TextView contactEmailTextView = getContactEmailTextView();
            TextView reviewPromptTextView = getReviewPromptTextView();
            TextView legalTextView = getLegalNoticeTextView();

            TextView uploadByTextView = getUploadByFieldTextView();
            TextView authorTextView = getAuthorFieldTextView();
            TextView notesTextView = getNotesFieldTextView();
            TextView attributionTextView = getAttributionFieldTextView();

            KMTextViewHelper.triggerURLLinkInsideTextView(contactEmailTextView, scaledTouchX, scaledTouchY);
            KMTextViewHelper.triggerURLLinkInsideTextView(reviewPromptTextView, scaledTouchX, scaledTouchY);
            KMTextViewHelper.triggerURLLinkInsideTextView(legalTextView, scaledTouchX, scaledTouchY);

            KMTextViewHelper.triggerURLLinkInsideTextView(uploadByTextView, scaledTouchX, scaledTouchY);
            KMTextViewHelper.triggerURLLinkInsideTextView(authorTextView, scaledTouchX, scaledTouchY);
            KMTextViewHelper.triggerURLLinkInsideTextView(notesTextView, scaledTouchX, scaledTouchY);
            KMTextViewHelper.triggerURLLinkInsideTextView(attributionTextView, scaledTouchX, scaledTouchY);
        }
    }

    @Override
    public void onPinch(Point point) {

    }

    @Override
    public void onPinchStart(Point point) {

    }

    @Override
    public void onPinchComplete(Point point) {

    }

    @Override
    public void onFling(Point startPoint, Point finalPoint) {

    }

    @Override
    public void onFlingComplete(Point point) {

    }

    /**
     * Copies each scale change from the ZoomPanLayout into the KMScalingLayout so the content is
     * drawn at the zoom the pan area uses.
     */
    @Override
    public void onScaleChanged(double scale) {
        if (landingPageContentScaleView != null) {
            landingPageContentScaleView.setScale(scale);
        }
    }

    @Override
    public void onScrollChanged(int x, int y) {

    }

    @Override
    public void onZoomStart(double scale) {

    }

    /**
     * Applies the final scale once more when a zoom ends, so the content matches the settled zoom
     * factor.
     */
    @Override
    public void onZoomComplete(double scale) {
        if (landingPageContentScaleView != null) {
            landingPageContentScaleView.setScale(scale);
        }
    }

    @Override
    public void onZoomPanEvent() {

    }
}

/*
 * Shows one wallpaper on a page: a zoomable image, its like, download and share counts, and an
 * attribution panel that is filled on demand. A host calls setShowingDeepLink and then
 * setWallpaperInfo. The second call resets the panel and counts, then either loads the image
 * through Glide or, in deep-link mode, first fetches attribution JSON with Volley, whose
 * direct_download_url becomes the image source. The wallpaper, the index and the pending request
 * are shared state, and the asynchronous callbacks compare a captured wallpaper id with the
 * current one to drop stale results. Clicks on the count views and the arrival of the full-size
 * image go out as EventBus posts.
 */
package com.cyneto.wallpapers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.cyneto.wallpapers.data.DeepLinkWallpaper;
import com.cyneto.wallpapers.data.FakeSocialAction;
import com.cyneto.wallpapers.data.KMWallpaperAttributionInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.fragment.ImageInformationFragment;
import com.cyneto.wallpapers.helpers.AppIndexingManager;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.utils.SharedManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ImageDetailView extends RelativeLayout {

    public static final int REQUEST_CODE_CROP_IMAGE_ACTIVITY = 0x1001;
    /**
     * Upper zoom bound; a double tap toggles the scale between 1 and this value.
     */
    private final int MAX_SCALE_VALUE = 2;
    @BindView(R.id.ivImageView) KMScaleAspectFillImageView ivImageView;
    @BindView(R.id.progressBar) CircularProgressBar progressBar;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.tvImageId) TextView tvImageId;
    @BindView(R.id.tvCategory) TextView tvCategory;
    @BindView(R.id.tvUploadedBy) TextView tvUploadedBy;
    @BindView(R.id.tvImageWidth) TextView tvImageWidth;
    @BindView(R.id.tvImageHeight) TextView tvImageHeight;
    @BindView(R.id.tvAuthor) TextView tvAuthor;
    @BindView(R.id.tvNotes) TextView tvNotes;
    @BindView(R.id.tvTag) TextView tvTag;
    @BindView(R.id.imageInformationProgressBar) CircularProgressBar imageInformationProgressBar;
    @BindView(R.id.adViewLargeContainer) FrameLayout adViewContainer;

    @BindView(R.id.tvLikes) TextView tvLikes;
    @BindView(R.id.imageLikeFake) ImageButton imageLikeFake;
    @BindView(R.id.tvDownload) TextView tvDownloads;
    @BindView(R.id.tvShare) TextView tvShares;

    /**
     * Pixel size of the last full-size bitmap, which is also shown in the width and height labels.
     */
    Point imageSize;
    private int mScreenWidth = 0;
    /**
     * Glide target of the load in flight, kept so that the next load can cancel it.
     */
    private Target mTarget;
    private Wallpaper wallpaper;
    /**
     * Page position of the current wallpaper, sent unchanged in DownloadEvent.
     */
    private int mIndex;
    /**
     * When true, the image URL comes from the attribution response rather than from the wallpaper
     * itself. It must be set before setWallpaperInfo to take effect for that wallpaper.
     */
    private boolean isShowingDeepLink = false;
    /**
     * Soft, so the bitmap handed to ImageFullyLoadEvent subscribers can still be reclaimed under
     * memory pressure.
     */
    private SoftReference<Bitmap> bitmapSoftReference;
    /**
     * Non-null while an attribution request is pending, which blocks a second request for the same
     * wallpaper.
     */
    private JsonObjectRequest contributionInfoRequest = null;
    /**
     * Parsed attribution response. Once it is set, no further request is made until the wallpaper
     * changes.
     */
    private KMWallpaperAttributionInfo attributionInfo;

    public ImageDetailView(Context context) {
        super(context);
        initView();
    }

    public ImageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates the layout into this view and binds the fields. Binding must precede every later
     * step here, because each of them touches bound views.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_detail_option_view, this, true);
        ButterKnife.bind(this);
        mScreenWidth = KMWallpaperApplication.getInstance().mScreenWidth;
        setupZoomablePhoto();
        resetInformation();
        displayFakeNumber();
        if (wallpaper != null) {
            if (!isShowingDeepLink) {
                loadCurrentImageView();
            } else {
                requestWallpaperContributionInfoIfNecessary();
            }
        }
    }

    /**
     * Switches the page to another wallpaper and index, clearing the image and the panel before
     * starting the new load or attribution request. The load only starts while the views are
     * bound.
     */
    public void setWallpaperInfo(Wallpaper newWallpaper, int newIndex) {
        // Compares by reference, so an equal but different Wallpaper object still reloads. A rebind
        // of the same wallpaper only shows its current counts.
        if (mIndex == newIndex && wallpaper == newWallpaper) {
            if (tvLikes != null) displayFakeNumber();
            return;
        }
        this.mIndex = newIndex;
        this.wallpaper = newWallpaper;
        // A recycled page starts without the previous wallpaper's attribution or pending request.
        attributionInfo = null;
        contributionInfoRequest = null;
        if (ivImageView != null) {
            ivImageView.setImageBitmap(null);
            resetInformation();
            displayFakeNumber();
            if (!isShowingDeepLink)
                loadCurrentImageView();
            else {
                requestWallpaperContributionInfoIfNecessary();
            }
        }
    }

    public void setShowingDeepLink(boolean isShowingDeepLink) {
        this.isShowingDeepLink = isShowingDeepLink;
    }

    /**
     * Reads the counts for the wallpaper id from the shared FakeSocialAction and shows them as
     * plain numbers. The like button's selected state mirrors whether the wallpaper is among the
     * favorites.
     */
    private void displayFakeNumber() {
        if (wallpaper != null) {
            FakeSocialAction fakeSocialAction = SharedManager.getInstance().fakeSocialAction;
            tvLikes.setText(fakeSocialAction.getFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Like) + "");
            tvDownloads.setText(fakeSocialAction.getFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Download) + "");
            tvShares.setText(fakeSocialAction.getFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Share) + "");
            imageLikeFake.setSelected(SharedManager.getInstance().isWallpaperFavorited(wallpaper, getContext()));
        }
    }

    /**
     * Sets the image height to the screen width, which gives a square frame, and limits zoom to
     * between 1 and MAX_SCALE_VALUE.
     */
    private void setupZoomablePhoto() {
        KMWallpaperApplication kmWallpaperApplication = KMWallpaperApplication.getInstance();
        if (kmWallpaperApplication != null) {
            ivImageView.getLayoutParams().height = kmWallpaperApplication.mScreenWidth;
        }
        ivImageView.setMaximumScale(MAX_SCALE_VALUE);
        ivImageView.setMinimumScale(1);
        ivImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (ivImageView.getScale() < MAX_SCALE_VALUE) {
                    ivImageView.setScale(MAX_SCALE_VALUE, e.getX(), e.getY(), true);
                } else {
                    ivImageView.setScale(1);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * Posts to the view's message queue, so callers such as the image-load callbacks can change
     * the visibility, and the change lands after the current pass.
     */
    private void showHideProgressBar(final int visible) {
        post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(visible);
            }
        });
    }

    /**
     * Does nothing until a wallpaper is set and the views are bound.
     */
    private void loadCurrentImageView() {
        if (wallpaper == null || ivImageView == null) return;
        showHideProgressBar(VISIBLE);
        loadLargeImage();
    }

    /**
     * Glide.clear cancels the earlier request, so its late result cannot replace the new
     * wallpaper's image.
     */
    private void loadLargeImage() {
        if (mTarget != null) {
            Glide.clear(mTarget);
            mTarget = null;
        }
        // The thumbnail request shows a low-resolution image first. SOURCE disk caching keeps the
        // original downloaded data.
        mTarget = Glide.with(getContext())
                .load(wallpaper.getDownload())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(Glide.with(getContext()).load(wallpaper.getThumbnail()).asBitmap())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource.getHeight() > 1000) {
                            showHideProgressBar(GONE);
                            bitmapSoftReference = new SoftReference<>(resource);
                            imageSize = new Point(resource.getWidth(), resource.getHeight());
                            setImageSize(imageSize);
                            EventBus.getDefault().post(new ImageFullyLoadEvent(wallpaper, bitmapSoftReference));
                        }
                        ivImageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Skips when attribution is already known, when no wallpaper is set or when a request is
     * pending. The wallpaper id is captured so that callbacks arriving after setWallpaperInfo has
     * switched wallpapers are ignored.
     */
    private void requestWallpaperContributionInfoIfNecessary() {
        if (attributionInfo != null || wallpaper == null || contributionInfoRequest != null)
            return;
        HashMap<String, String> parameterPairList = ImageInformationFragment.getWinfoParameterPairList(getContext(), wallpaper);
        String requestURLString = RequestHelper.getURLString("https://m1.gallery-host.example/gallery/winfo.json", parameterPairList);
        if (imageInformationProgressBar != null)
            imageInformationProgressBar.setVisibility(VISIBLE);
        final int imageId = wallpaper.getId();
        contributionInfoRequest = new JsonObjectRequest(Request.Method.GET, requestURLString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A stale response for an earlier wallpaper; setWallpaperInfo has already cleared
                // the request field.
                if (imageId != wallpaper.getId()) return;
                try {
                    attributionInfo = new KMWallpaperAttributionInfo(response);
                    setImageInformation();
                    // In deep-link mode the response supplies the image. Its direct URL serves as
                    // both the download and the thumbnail, a missing tag is filled from the
                    // attribution tags, the image load starts, and the tap listeners are removed
                    // because the information is already shown. The tag is passed to app indexing
                    // as both title and description.
                    if (isShowingDeepLink && response.has("direct_download_url")) {
                        String download = response.getString("direct_download_url");
                        wallpaper.setDownload(download);
                        wallpaper.setThumbnail(download);
                        if (TextUtils.isEmpty(wallpaper.getTag()))
                            wallpaper.setTag(attributionInfo.tags);
                        loadCurrentImageView();
                        removeCallBackInInforViews();
                        String scheme = "https";
                        if (wallpaper instanceof DeepLinkWallpaper)
                            scheme = ((DeepLinkWallpaper) wallpaper).getScheme();
                        AppIndexingManager.getInstance(getContext()).
                                startIndexing(wallpaper.getTag(), wallpaper.getTag(), wallpaper.getId() + "", scheme);
                    }
                } catch (Exception ignored) {
                }
                // Cleared whether or not parsing succeeded, so that a later call can issue a new
                // request.
                contributionInfoRequest = null;
                if (imageInformationProgressBar != null)
                    imageInformationProgressBar.setVisibility(GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure for an earlier wallpaper leaves the newer request's state alone.
                if (imageId != wallpaper.getId()) return;
                contributionInfoRequest = null;
                if (imageInformationProgressBar != null)
                    imageInformationProgressBar.setVisibility(GONE);
            }
        });

        SharedManager.getInstance().startRequestAndEnableCaching(getContext(), contributionInfoRequest);
    }

    /**
     * Fills the four attribution labels; null or empty values show as blank.
     */
    private void setImageInformation() {
        if (attributionInfo != null) {
            setTextAvoidNull(tvUploadedBy, attributionInfo.uploadedByString);
            setTextAvoidNull(tvNotes, attributionInfo.notesString);
            setTextAvoidNull(tvAuthor, attributionInfo.authorString);
            setTextAvoidNull(tvTag, attributionInfo.tags);
        }
    }

    /**
     * Returns the panel to its initial state: prompts in the attribution labels, "2048px" in both
     * size labels until setImageSize replaces them, and a hidden spinner. It returns early while
     * the views are unbound.
     */
    private void resetInformation() {
        if (tvUploadedBy == null || tvNotes == null || tvAuthor == null || tvTag == null)
            return;
        String tapToSeeDefaultString = getContext().getString(R.string.Tap_Here_To_See);
        setTextAvoidNull(tvUploadedBy, tapToSeeDefaultString);
        setTextAvoidNull(tvNotes, tapToSeeDefaultString);
        setTextAvoidNull(tvAuthor, tapToSeeDefaultString);
        setTextAvoidNull(tvTag, tapToSeeDefaultString);
        setTextAvoidNull(tvImageHeight, "2048px");
        setTextAvoidNull(tvImageWidth, "2048px");

        imageInformationProgressBar.setVisibility(GONE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextAvoidNull(tvUploadedBy, null);
                setTextAvoidNull(tvNotes, null);
                setTextAvoidNull(tvAuthor, null);
                setTextAvoidNull(tvTag, null);
                removeCallBackInInforViews();
                requestWallpaperContributionInfoIfNecessary();
                FirebaseAnalytics.getInstance(getContext()).logEvent("Show_Image_Detail_Information", null);
            }
        };
        tvUploadedBy.setOnClickListener(onClickListener);
        tvNotes.setOnClickListener(onClickListener);
        tvAuthor.setOnClickListener(onClickListener);
        tvTag.setOnClickListener(onClickListener);

        // Posted so that the scroll happens after the new content is laid out, which returns the
        // panel to the top for the new wallpaper.
        if (scrollView != null)
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null)
                        scrollView.smoothScrollTo(0, 0);
                }
            });
    }

    /**
     * Detaches the tap listeners once attribution has been requested or is shown.
     */
    private void removeCallBackInInforViews() {
        if (tvUploadedBy == null || tvNotes == null || tvAuthor == null || tvTag == null)
            return;
        tvUploadedBy.setOnClickListener(null);
        tvNotes.setOnClickListener(null);
        tvAuthor.setOnClickListener(null);
        tvTag.setOnClickListener(null);
    }

    /**
     * Null or empty text becomes "", and a null, unbound view is skipped.
     */
    private void setTextAvoidNull(TextView textView, String text) {
        if (textView != null) {
            textView.setText(!TextUtils.isEmpty(text) ? text : "");
        }
    }

    /**
     * Stores the size even when the labels are unbound, then formats each side as "<n>px". For
     * example, a 1920x1080 bitmap shows "1920px" wide and "1080px" high.
     */
    private void setImageSize(Point imageSize) {
        this.imageSize = imageSize;
        if (tvImageHeight == null || tvImageWidth == null || this.imageSize == null) return;
        String widthDimensionString = String.format("%dpx", this.imageSize.x);
        String heightDimensionString = String.format("%dpx", this.imageSize.y);
        tvImageHeight.setText(heightDimensionString);
        tvImageWidth.setText(widthDimensionString);
    }

    /**
     * Handles the three count views wired in ImageDetailView_ViewBinding. Like posts its action
     * and then toggles the favorite, share only posts its action, and download posts a
     * DownloadEvent.
     */
    @OnClick({R.id.viewLikeFake,
            R.id.viewDownloadFake,
            R.id.viewShareFake})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewLikeFake:
                EventBus.getDefault().post(FakeSocialAction.FakeAction.Like);
                onFavoriteClick();
                break;
            case R.id.viewDownloadFake:
                onDownloadClick();
                break;
            case R.id.viewShareFake:
                EventBus.getDefault().post(FakeSocialAction.FakeAction.Share);
                break;
        }
    }

    /**
     * Carries only the page index, so the subscriber must map it to a wallpaper.
     */
    private void onDownloadClick() {
        DownloadEvent downloadEvent = new DownloadEvent(mIndex);
        EventBus.getDefault().post(downloadEvent);
    }

    /**
     * Toggles favorite membership and moves the like count down or up, calling changeFakeNumber
     * with false or true to match, then redraws the counts. The toast is anchored at the top and
     * offset by a quarter of metricHeight, for example 480px when the height is 1920.
     */
    private void onFavoriteClick() {
        int messageStringID;
        if (SharedManager.getInstance().isWallpaperFavorited(wallpaper, getContext())) {
            SharedManager.getInstance().removeWallpaperFromFavoritedMap(wallpaper, getContext());
            messageStringID = R.string.Removed_from_Favorites;
            FirebaseAnalytics.getInstance(getContext()).logEvent("Remove_From_Favorite", null);
            SharedManager.getInstance().fakeSocialAction.changeFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Like, false);
        } else {
            SharedManager.getInstance().addWallpaperToFavoritedMap(wallpaper, getContext(), SharedManager.currentSearchHostNumber);
            messageStringID = R.string.Added_to_Favorites;
            FirebaseAnalytics.getInstance(getContext()).logEvent("Add_Favorite", null);
            SharedManager.getInstance().fakeSocialAction.changeFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Like, true);
        }
        displayFakeNumber();
        Toast overlay = SharedManager.getSharedToast(getContext(), messageStringID, Toast.LENGTH_SHORT);
        int yOffset = SharedManager.metricHeight / 4;
        overlay.setGravity(Gravity.TOP, 0, yOffset);
        overlay.show();
    }

    /**
     * Posted when the full-size bitmap arrives. The soft reference may already be cleared by the
     * time a subscriber reads it.
     */
    public static class ImageFullyLoadEvent {
        public Wallpaper wallpaper;
        public SoftReference<Bitmap> bitmapSoftReference;

        public ImageFullyLoadEvent(Wallpaper wallpaper, SoftReference<Bitmap> bitmapSoftReference) {
            this.wallpaper = wallpaper;
            this.bitmapSoftReference = bitmapSoftReference;
        }
    }

    /**
     * position is the page index that was passed to setWallpaperInfo.
     */
    public static class DownloadEvent {
        public int position;

        public DownloadEvent(int position) {
            this.position = position;
        }
    }

}

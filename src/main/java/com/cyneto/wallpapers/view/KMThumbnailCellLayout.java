/*
 * Grid cell that loads one wallpaper's thumbnail into its child image view with Glide, fading it
 * in over a placeholder filled with the wallpaper's average colour. A circular spinner appears
 * only if a still-image load lasts past a delay. setWallpaper starts a load,
 * stopImageRequestAndResetSubviews cancels it when the cell is recycled, and showDefaulNoImageView
 * shows a fallback image. Child views are found by id on first use and cached. Spinner state is
 * shared between the isProgressShowing flag and a delayed runnable.
 */
package com.cyneto.wallpapers.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.cyneto.wallpapers.data.Wallpaper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class KMThumbnailCellLayout extends RelativeLayout {

    /**
     * Fade length in milliseconds, used both for Glide's crossfade and for the fallback image's
     * alpha animation.
     */
    public static final int FADE_IN_TIME = 500;

    static final int SHOW_PROGRESS_VIEW_DELAY_IN_MILLIS = 2000;

    /**
     * Current wallpaper; setWallpaper compares against it to skip reloading the same one.
     */
    public Wallpaper wallpaper;

    private ImageView thumbnailImageView;

    private CircularProgressBar thumbnailProgressBar;

    /**
     * Target of the latest Glide request, kept so that request can be cleared before a new load or
     * on recycle.
     */
    private Target mTarget;

    /**
     * Posted with a delay by setProgressBarVisibility and removed if loading ends first, so quick
     * loads never flash the spinner.
     */
    private Runnable mDelayLoadingProgress = new Runnable() {
        @Override
        public void run() {
            if (thumbnailProgressBar != null) {
                thumbnailProgressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * True from scheduling the delayed show until it is cancelled, which stops repeated VISIBLE
     * requests from stacking several posts.
     */
    private boolean isProgressShowing = false;

    public KMThumbnailCellLayout(Context context) {
        super(context);
    }

    public KMThumbnailCellLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public KMThumbnailCellLayout(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    public ImageView getImageView() {
        // The cached reference is dropped in stopImageRequestAndResetSubviews, so the next call
        // looks the view up again.
        if (thumbnailImageView == null) {
            thumbnailImageView = (ImageView) findViewById(R.id.kmcw_thumbnail_image_view);
        }
        return thumbnailImageView;
    }

    private ProgressBar getThumbnailProgressBarOrNull() {
        if (thumbnailProgressBar == null) {
            View progressBar = findViewById(R.id.kmcw_thumbnail_progress_bar);
            // The view is cached only if it is a CircularProgressBar; otherwise null is returned
            // and each call searches again.
            if (progressBar instanceof CircularProgressBar) {
                thumbnailProgressBar = (CircularProgressBar) progressBar;
            }
        }
        return thumbnailProgressBar;
    }

    /**
     * VISIBLE schedules the spinner to appear after the delay, at most once per pending show. Any
     * other value cancels a pending show and, if the spinner is already on screen, queues a
     * runnable that applies the given visibility.
     */
    void setProgressBarVisibility(final int visibility) {
        if (getThumbnailProgressBarOrNull() == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            if (!isProgressShowing) {
                postDelayed(mDelayLoadingProgress, SHOW_PROGRESS_VIEW_DELAY_IN_MILLIS);
                isProgressShowing = true;
            }
        } else {
            if (isProgressShowing) {
                isProgressShowing = false;
                removeCallbacks(mDelayLoadingProgress);
            }
            // A show that was still pending was already cancelled above, so only a spinner that
            // actually appeared needs hiding.
            if (thumbnailProgressBar.getVisibility() == View.VISIBLE) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (thumbnailProgressBar != null) {
                            thumbnailProgressBar.setVisibility(visibility);
                        }
                    }
                });
            }
        }
    }

    public void stopImageRequestAndResetSubviews() {
        // Used when recycling. Clearing the wallpaper makes a later setWallpaper with the same
        // wallpaper load again.
        setProgressBarVisibility(View.GONE);
        wallpaper = null;
        if (thumbnailImageView != null) {
            thumbnailImageView = null;
        }
        if (mTarget != null) {
            Glide.clear(mTarget);
        }
    }

    public void showDefaulNoImageView() {
        // Caches the image view before the posted runnable reads the field.
        getImageView();
        post(new Runnable() {
            @Override
            public void run() {
                if (thumbnailImageView != null) {
                    thumbnailImageView.setImageResource(R.drawable.no_image_found);
                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(FADE_IN_TIME);
                    thumbnailImageView.startAnimation(fadeInAnimation);
                }
            }
        });
        setProgressBarVisibility(View.GONE);
    }

    public void setWallpaper(final Wallpaper newWallpaper) {
        // A null wallpaper only clears the field and leaves any running request alone; an equal
        // wallpaper does nothing, so rebinding does not restart the load.
        if (newWallpaper == null) {
            wallpaper = newWallpaper;
        } else if (!newWallpaper.equals(wallpaper)) {
            wallpaper = newWallpaper;
            getImageView();

            if (thumbnailImageView != null) {
                if (mTarget != null) {
                    // Cancels the previous request so a late result cannot land in this recycled
                    // view.
                    Glide.clear(mTarget);
                }
                // The view's context is cast to Activity, and the application's screen width sets
                // the decode size below.
                KMWallpaperApplication kmWallpaperApplication = KMWallpaperApplication.getWallpaperApplicationOrNull((Activity) getContext());

                // Live wallpapers load as animated GIFs with no spinner or listener; still images
                // get the delayed spinner and a listener that hides it.
                if (wallpaper.isLiveWallpaper()) {
                    // Decodes to a square a third of the screen width, for example 360×360 on a
                    // 1080-pixel screen, and caches that resized result on disk.
                    mTarget = Glide.with(getContext())
                            .load(wallpaper.getThumbnail())
                            .asGif()
                            .placeholder(new ColorDrawable(wallpaper.getColorAverage()))
                            .crossFade(FADE_IN_TIME)
                            .override(kmWallpaperApplication.mScreenWidth / 3, kmWallpaperApplication.mScreenWidth / 3)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(thumbnailImageView);
                } else {
                    // The spinner is scheduled before the request, so a fast load cancels it
                    // before it appears.
                    setProgressBarVisibility(View.VISIBLE);
                    mTarget = Glide.with(getContext())
                            .load(wallpaper.getThumbnail())
                            .placeholder(new ColorDrawable(wallpaper.getColorAverage()))
                            .crossFade(FADE_IN_TIME)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                                    setProgressBarVisibility(View.GONE);
                                    // Returning false lets Glide carry on with its default
                                    // handling of the failure.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    setProgressBarVisibility(View.GONE);
                                    // Returning false lets Glide set the image and run the
                                    // crossfade itself.
                                    return false;
                                }
                            })
                            .override(kmWallpaperApplication.mScreenWidth / 3, kmWallpaperApplication.mScreenWidth / 3)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(thumbnailImageView);
                }
            }
        }
    }

}

package com.cyneto.wallpapers.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.KMThumbnailCellLayout;

public class KMActivityHelper {

    /**
     * False for a null, finishing or destroyed activity, so dialogs are only shown on a live one.
     */
    public static boolean isActivityRunning(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists from API 17 on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /**
     * Opens this app's page in the market app, or in the browser when no market app is installed.
     */
    public static void showAppMarketPageOrShowAppStoreWebPage(Context context) {
        if (context != null) {
            String packageName = context.getPackageName();
            try {
                startViewActivity(context, "market://details?id=" + packageName);
            } catch (ActivityNotFoundException marketException) {
                try {
                    startViewActivity(context, "https://play.google.com/store/apps/details?id=" + packageName);
                } catch (ActivityNotFoundException webException) {
                    KMLog.printThrowableError(KMActivityHelper.class.getSimpleName(), webException);
                }
            }
        }
    }

    static void startViewActivity(Context context, String uriString) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        // A context that is not an activity can only start activities in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The drawable a gallery cell of this activity currently shows for the wallpaper at the array
     * index, or null when no cell on screen shows it.
     */
    public static Drawable getThumbnailImageDrawableOrNull(int wallpaperArrayIndex, Activity activity) {
        Drawable thumbnailDrawable = null;
        KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (activity != null && activity.getWindow() != null && galleryInfo != null) {
            Wallpaper wallpaper = galleryInfo.getWallpaperOrNullAtArrayIndex(wallpaperArrayIndex);
            KMThumbnailCellLayout cellLayout = findCellShowingWallpaperOrNull(activity.getWindow().getDecorView(), wallpaper);
            if (cellLayout != null) {
                ImageView imageView = cellLayout.getImageView();
                thumbnailDrawable = imageView != null ? imageView.getDrawable() : null;
            }
        }
        return thumbnailDrawable;
    }

    static KMThumbnailCellLayout findCellShowingWallpaperOrNull(View view, Wallpaper wallpaper) {
        if (wallpaper == null) {
            return null;
        }
        if (view instanceof KMThumbnailCellLayout && ((KMThumbnailCellLayout) view).wallpaper == wallpaper) {
            return (KMThumbnailCellLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                KMThumbnailCellLayout cellLayout = findCellShowingWallpaperOrNull(viewGroup.getChildAt(i), wallpaper);
                if (cellLayout != null) {
                    return cellLayout;
                }
            }
        }
        return null;
    }
}

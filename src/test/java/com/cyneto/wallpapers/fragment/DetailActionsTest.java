package com.cyneto.wallpapers.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.cropimage.KMCropRotateAndSaveWallpaperActivity;
import com.cyneto.wallpapers.utils.SharedManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActionsTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void explore() throws Exception {
        KMPSRootViewActivity activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();
        for (int i = 0; i < 100 && (SharedManager.getInstance().galleryInfo == null || SharedManager.getInstance().galleryInfo.currentWallpaperList == null); i++) {
            Start.runFor(100);
        }
        System.out.println("metrics " + SharedManager.metricWidth + "x" + SharedManager.metricHeight + " ext " + Environment.getExternalStorageState());
        activity.getKMThumbnailGalleryNavigationFragment().onItemClick(0);
        Start.runFor(3000);
        DetailViewPagerFragment detail = (DetailViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("detail " + detail + " children " + ((RecyclerView) detail.getView().findViewById(R.id.recyclerView)).getChildCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnDownload).performClick();
        Start.runFor(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + dialog);
        ((AlertDialog) dialog).getListView().performItemClick(null, 1, 1);
        Start.runFor(4000);
        System.out.println("scanned " + ShadowMediaScannerConnection.getSavedPaths());
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started " + next + " " + next.getExtras());
        }
        activity.findViewById(R.id.btnDownload).performClick();
        Start.runFor(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Start.runFor(200);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        System.out.println("crop " + crop);
        KMCropRotateAndSaveWallpaperActivity cropActivity = Robolectric.buildActivity(KMCropRotateAndSaveWallpaperActivity.class, crop).setup().get();
        Start.runFor(3000);
        cropActivity.findViewById(R.id.kmcwc_cropimage_save).performClick();
        Start.runFor(3000);
        Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        System.out.println("set " + (set == null ? null : set.getWidth() + "x" + set.getHeight() + " " + Integer.toHexString(set.getPixel(set.getWidth() / 2, set.getHeight() / 2))));
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " finishing " + cropActivity.isFinishing());
        while ((next = shadowOf(cropActivity).getNextStartedActivity()) != null) {
            System.out.println("crop started " + next + " " + next.getExtras());
        }
    }
}

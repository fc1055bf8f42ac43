/*
 * Drives the crop-and-rotate screen through Robolectric and checks the bitmap that ends up in
 * WallpaperHost.SystemWallpaper. It covers the set-as-wallpaper path started from the detail view,
 * each crop mode combined with rotation, and a set the system refuses. Each test opens the screen
 * with a Wallpaper intent and waits for its highlight view through waitForImage. It then taps
 * buttons through tap, so that work behind a progress dialog finishes, and reads the wallpaper's
 * size and pixels. Static state in WallpaperHost and SharedManager is shared between tests, so
 * reset must run before each one.
 */
package com.cyneto.wallpapers.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.adwhirl.AdWhirlLayout;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.WallpaperHost;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.utils.AlertAdapter;
import com.cyneto.wallpapers.utils.SharedManager;


import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12: set as wallpaper through the crop screen (WallpaperHost.SystemWallpaper stands for the system). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActionsTest {

    /**
     * The rule is class-wide, so one StubServer answers the app's requests for every test here,
     * including the image downloads the crop screen makes.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void reset() {
        // The bitmap and the refuse flag are static, so a bitmap or a refusal left by one test
        // would leak into the next; null lets a test tell that no wallpaper was set.
        WallpaperHost.SystemWallpaper.bitmap = null;
        WallpaperHost.SystemWallpaper.refuse = false;
        // These search fields are static too; an empty query, the default host button, order 0 and
        // the full list rather than favourites make the root activity load the same first list in
        // each test.
        SharedManager.cwCurrentSearchQuery = "";
        SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
        SharedManager.cwCurrentSearchOrder = 0;
        SharedManager.isViewingFavoriteList = false;
    }

    /**
     * The image loads asynchronously, and mMotionHighlightView exists only once it has arrived;
     * this polls for it up to 300 times, stepping 100 each time, and returns the activity either
     * way, leaving any failure to the caller's asserts.
     */
    private static KMCropRotateAndSaveWallpaperActivity waitForImage(KMCropRotateAndSaveWallpaperActivity crop) throws Exception {
        for (int i = 0; i < 300 && ((CropImageView) crop.findViewById(R.id.image)).mMotionHighlightView == null; i++) {
            Start.runFor(100);
        }
        return crop;
    }

    /**
     * The rectangle is in image pixels: for the 720x1280 image a full-width square is (0, 280,
     * 720, 1000). Call waitForImage first, otherwise mMotionHighlightView is null and this throws.
     */
    private static Rect box(KMCropRotateAndSaveWallpaperActivity crop) {
        return ((CropImageView) crop.findViewById(R.id.image)).mMotionHighlightView.getCropRect();
    }

    /** Wallpaper 101 of the server stand-in: 720x1280 in #43a047. */
    private static KMCropRotateAndSaveWallpaperActivity open101() throws Exception {
        // Only the id and the image URL are set; the crop screen receives the Wallpaper as a
        // serializable extra under INTENT_DATA_WALLPAPER_INFO_KEY.
        Wallpaper wallpaper = new Wallpaper(null, 101, "https://gallery-host.example/images/large/101.png", "", "", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KMCropRotateAndSaveWallpaperActivity.class)
                .putExtra(KMCropRotateAndSaveWallpaperActivity.INTENT_DATA_WALLPAPER_INFO_KEY, wallpaper);
        return waitForImage(Robolectric.buildActivity(KMCropRotateAndSaveWallpaperActivity.class, intent).setup().get());
    }

    /** Taps and waits for the work behind the progress dialog (rotating, saving). */
    private static void tap(View view) throws Exception {
        // The loop keeps stepping while the latest dialog is a ProgressDialog that is still
        // showing, at most 100 times.
        view.performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Start.runFor(100);
        }
        // One more step runs even when no progress dialog appeared, so the result of a click that
        // shows no dialog still gets time to happen.
        Start.runFor(100);
    }

    /** The wallpaper's pixel at (x, y) is about the colour (RGB_565 rounds each channel a little). */
    private static void assertPixel(int color, int x, int y) {
        // Each channel may be off by up to 8: a red of 0x43 (67) passes for any value from 59 to
        // 75. The pixel in hex is the failure message.
        int pixel = WallpaperHost.SystemWallpaper.bitmap.getPixel(x, y);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(color) - Color.red(pixel)) < 9
                && Math.abs(Color.green(color) - Color.green(pixel)) < 9 && Math.abs(Color.blue(color) - Color.blue(pixel)) < 9);
    }

    @Test
    public void setAsWallpaperFromTheDetailViewSetsTheCroppedImage() throws Exception {
        // The detail view has a wallpaper only once the first list has arrived, so the loop waits
        // for currentWallpaperList before a thumbnail is tapped.
        KMPSRootViewActivity activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();
        for (int i = 0; i < 100 && SharedManager.getInstance().galleryInfo.currentWallpaperList == null; i++) {
            Start.runFor(100);
        }
        // A tap on the first thumbnail.
        activity.getKMThumbnailGalleryNavigationFragment().onItemClick(0);
        Start.runFor(200);
        // With storage already granted, the download button goes straight to its options dialog
        // without asking for the permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(activity.findViewById(R.id.btnDownload));
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 sets the wallpaper by starting the crop activity for a result, which Robolectric
        // only records, so the test builds the crop screen from that recorded intent.
        options.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Wallpaper first = SharedManager.getInstance().galleryInfo.currentWallpaperList.get(0);
        assertEquals(first.getId(), ((Wallpaper) intent.getSerializableExtra(KMCropRotateAndSaveWallpaperActivity.INTENT_DATA_WALLPAPER_INFO_KEY)).getId());

        KMCropRotateAndSaveWallpaperActivity crop = Robolectric.buildActivity(KMCropRotateAndSaveWallpaperActivity.class, intent).setup().get();
        ViewGroup content = crop.findViewById(R.id.crop_rotate_content_layout);
        // The crop screen adds its AdWhirlLayout as the last child of the content layout.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdWhirlLayout);
        // Save before the image is there does nothing and leaves Save working.
        crop.findViewById(R.id.kmcwc_cropimage_save).performClick();
        waitForImage(crop);
        // The early Save must not close the screen, and the tap below proves that Save still works
        // after being ignored.
        assertFalse(crop.isFinishing());
        tap(crop.findViewById(R.id.kmcwc_cropimage_save));

        // The wallpaper is as tall as the screen, SharedManager.metricHeight, and its centre pixel
        // is compared with the average colour the list gives for that wallpaper.
        assertEquals(SharedManager.metricHeight, WallpaperHost.SystemWallpaper.bitmap.getHeight());
        assertPixel(first.getColorAverage(), WallpaperHost.SystemWallpaper.bitmap.getWidth() / 2, SharedManager.metricHeight / 2);
        // Success shows a toast with the Set_as_Wallpaper string and finishes the screen.
        assertEquals(activity.getString(R.string.Set_as_Wallpaper), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void cropModesAndRotationDecideTheWallpaperSize() throws Exception {
        // On the 320x470 screen the whole image (scrollable mode, the first) is narrower than the
        // screen: it gets the screen's ratio with black bars at the sides.
        KMCropRotateAndSaveWallpaperActivity crop = open101();
        tap(crop.findViewById(R.id.kmcwc_cropimage_save));
        // Worked: the image ratio is 720/1280 = 0.5625, the screen's is 320/470 ≈ 0.68, so the
        // image is narrower. The wallpaper keeps the screen's 320 width, and pixel (2, 235), at
        // the left edge halfway down, falls in a black bar.
        assertEquals(320, WallpaperHost.SystemWallpaper.bitmap.getWidth());
        assertPixel(Color.BLACK, 2, 235);

        // Square: the middle 720x720, scrolled over a 470x470 wallpaper.
        crop = open101();
        tap(crop.findViewById(R.id.kmcwc_cropimage_square_wallpaper_mode));
        // The 720x720 box is centred vertically: (1280 − 720) / 2 = 280 rows above it and below
        // it.
        assertEquals(new Rect(0, 280, 720, 1000), box(crop));
        tap(crop.findViewById(R.id.kmcwc_cropimage_save));
        // The 720 square is scaled to the 470 screen height, so the wallpaper is 470 wide.
        assertEquals(470, WallpaperHost.SystemWallpaper.bitmap.getWidth());

        // Device size: the box has the screen's ratio and fills the screen; scrolling is off.
        crop = open101();
        tap(crop.findViewById(R.id.kmcwc_cropimage_device_size_wallpaper_mode));
        // The scrollable check box is still returned in device-size mode, but it is disabled.
        assertFalse(crop.getScrollableCheckBoxOrNull().isEnabled());
        tap(crop.findViewById(R.id.kmcwc_cropimage_save));
        assertEquals(320, WallpaperHost.SystemWallpaper.bitmap.getWidth());
        // With the box filling the screen there are no bars, so the same edge pixel that was black
        // in scrollable mode now has the image's colour.
        assertPixel(Color.rgb(0x43, 0xa0, 0x47), 2, 235);

        // Turned, the image is 1280x720, wider than 4/3: the wallpaper is 4/3 of the height wide.
        crop = open101();
        tap(crop.findViewById(R.id.kmcwc_cropimage_rotate_right));
        // After one right turn, the whole 1280x720 image is the box.
        assertEquals(new Rect(0, 0, 1280, 720), box(crop));
        tap(crop.findViewById(R.id.kmcwc_cropimage_square_wallpaper_mode));
        // Square on the turned image centres horizontally: (1280 − 720) / 2 = 280 columns on the
        // left.
        assertEquals(new Rect(280, 0, 1000, 720), box(crop));
        tap(crop.findViewById(R.id.kmcwc_cropimage_scrollable_wallpaper_mode));
        // One turn right and two turns left leave the image turned once to the left, still
        // 1280x720, now back in scrollable mode.
        tap(crop.findViewById(R.id.kmcwc_cropimage_rotate_left));
        tap(crop.findViewById(R.id.kmcwc_cropimage_rotate_left));
        tap(crop.findViewById(R.id.kmcwc_cropimage_save));
        // Worked: 1280/720 ≈ 1.78 is over 4/3, so the width is 4/3 of the 470 height, 626.67,
        // which comes out as 626.
        assertEquals(626, WallpaperHost.SystemWallpaper.bitmap.getWidth());
    }

    @Test
    public void wallpaperTheSystemRefusesReportsTheErrorNotSuccess() throws Exception {
        // With refuse on, setting the wallpaper fails and no bitmap is stored.
        WallpaperHost.SystemWallpaper.refuse = true;
        KMCropRotateAndSaveWallpaperActivity crop = open101();
        tap(crop.findViewById(R.id.kmcwc_cropimage_save));
        Intent alert = shadowOf(crop).getNextStartedActivity();
        // The error is shown by starting AlertAdapter as an activity, with the message's string
        // resource in the "messageId" extra.
        assertEquals(AlertAdapter.class.getName(), alert.getComponent().getClassName());
        assertEquals(R.string.Set_Wallpaper_Error_Message, alert.getIntExtra("messageId", 0));
        assertNotEquals(crop.getString(R.string.Set_as_Wallpaper), ShadowToast.getTextOfLatestToast());
        assertNull(WallpaperHost.SystemWallpaper.bitmap);
        // The screen stays for another try, and Save works again.
        assertFalse(crop.isFinishing());
        // Clearing the flag on the same screen shows that the failure left it able to save and
        // finish.
        WallpaperHost.SystemWallpaper.refuse = false;
        tap(crop.findViewById(R.id.kmcwc_cropimage_save));
        assertEquals(SharedManager.metricHeight, WallpaperHost.SystemWallpaper.bitmap.getHeight());
        assertTrue(crop.isFinishing());
    }
}

/*
 * Exercises the detail view's save and share buttons on the first wallpaper of the list StubServer
 * returns. The @Before method builds the root activity, waits for the list, pauses Glide, opens
 * the first item and drains the activities started so far. Each test then taps buttons with tap
 * and waits with until or nextStarted for the resulting file or intent. saveToGallery clicks an
 * item in the latest dialog, so it must follow a tap that opened the save options.
 */
package com.cyneto.wallpapers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.cache.DiskCacheHelper;
import com.cyneto.wallpapers.cropimage.CropActionsTest;
import com.cyneto.wallpapers.data.FakeSocialAction;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** J13 save to gallery, J14-J17 the share buttons of the detail view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActionsTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private KMPSRootViewActivity activity;
    private Wallpaper shown;

    @Before
    public void openTheFirstWallpaper() throws Exception {
        SharedManager.cwCurrentSearchQuery = "";
        SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
        SharedManager.cwCurrentSearchOrder = 0;
        SharedManager.isViewingFavoriteList = false;
        activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();
        // The list arrives asynchronously, so the loop waits for it (up to 100 steps of 100)
        // before shown can be read.
        for (int i = 0; i < 100 && SharedManager.getInstance().galleryInfo.currentWallpaperList == null; i++) {
            Start.runFor(100);
        }
        // Glide is paused right after this so that the full image does not load and a first save
        // has to download the file; the save test resumes requests to cover the bitmap path.
        shown = SharedManager.getInstance().galleryInfo.currentWallpaperList.get(0);
        // Held until a test lets it go: the full image has not arrived yet.
        Glide.with(activity).pauseRequests();
        // A tap on the first thumbnail.
        activity.getKMThumbnailGalleryNavigationFragment().onItemClick(0);
        Start.runFor(200);
        // Opening the detail view also records other started activities (the splash); draining
        // them means nextStarted returns only what a test's taps start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the splash
        }
    }

    private static void tap(View view) throws Exception {
        view.performClick();
        // Unlike the crop tests' tap, this waits a fixed 200 and does not watch for a progress
        // dialog.
        Start.runFor(200);
    }

    /** "Save to Gallery", the second of the save options. */
    private static void saveToGallery() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    }

    /**
     * This until does not assert when it runs out; callers check the outcome themselves.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Start.runFor(100);
        }
    }

    /** The next activity the app starts, waiting while the network works. */
    private Intent nextStarted() throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static byte[] bytes(File file) throws Exception {
        // A file of one byte or less, or a missing one (length 0), gives two zero bytes, so checks
        // on [0] and [1] never throw while the file is still being written.
        return file.length() > 1 ? Files.readAllBytes(file.toPath()) : new byte[2];
    }

    @Test
    public void saveToGalleryAsksForStorageThenWritesTheImageIntoPictures() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        tap(activity.findViewById(R.id.btnDownload));
        // The first tap asks for storage with request code 15; the denial starts the alert
        // activity with permission_deny_message, and the second tap asks again.
        assertEquals(15, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(15, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(R.string.permission_deny_message, nextStarted().getIntExtra("messageId", 0));
        tap(activity.findViewById(R.id.btnDownload));
        // The shadow grant comes before the result callback, so the handler goes on to show the
        // save options.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(15, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        saveToGallery();

        // The file lands in Pictures/Cool Wallpapers and is named by DiskCacheHelper's rule: the
        // id plus the URL's extension.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cool Wallpapers/" + shown.getId() + ".png");
        until(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // The media scanner is told of the new file. The next check reads its first byte, 0x89,
        // the start of the PNG signature, showing the downloaded bytes were written unchanged.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        // Downloaded from the server: its PNG.
        assertEquals((byte) 0x89, bytes(saved)[0]);
        // EXIF datetime has the form yyyy:MM:dd HH:mm:ss, so a prefix of today's date shows the
        // save stamped the current time.
        String today = new SimpleDateFormat("yyyy:MM:dd", Locale.US).format(new Date());
        assertTrue(new ExifInterface(saved.getAbsolutePath()).getAttribute(ExifInterface.TAG_DATETIME).startsWith(today));

        // Once the full image is shown, saving again writes that bitmap as a JPEG.
        Glide.with(activity).resumeRequests();
        ImageView image = activity.findViewById(R.id.ivImageView);
        // A drawable taller than 1000 pixels is taken to be the full image rather than the
        // thumbnail.
        until(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicHeight() > 1000);
        tap(activity.findViewById(R.id.btnDownload));
        saveToGallery();
        // JPEG files begin with FF D8, so the same path now holds the shown bitmap encoded as a
        // JPEG.
        until(() -> bytes(saved)[0] == (byte) 0xff);
        assertEquals((byte) 0xd8, bytes(saved)[1]);
    }

    @Test
    public void imageFileNamesAreTheIdAndTheExtensionOfTheImageUrl() {
        // The extension comes from the URL path with the query dropped: .../7.png?s=1 gives 7.png,
        // while image?p=7 has no extension and falls back to .jpg.
        assertEquals("7.png", DiskCacheHelper.getImageFileName(new Wallpaper(null, 7, "https://gallery-host.example/images/large/7.png?s=1", "", "", false)));
        assertEquals("7.jpg", DiskCacheHelper.getImageFileName(new Wallpaper(null, 7, "https://gallery-host.example/image?p=7", "", "", false)));
        // With no wallpaper the name is digits only, plus .jpg.
        assertTrue(DiskCacheHelper.getImageFileName(null).matches("\\d+\\.jpg"));
    }

    @Test
    public void emailShareAttachesTheDownloadedImage() throws Exception {
        // External storage is marked mounted before the Gmail button fetches the image to attach.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(activity.findViewById(R.id.btnShare));
        tap(activity.findViewById(R.id.btnShareGmail));
        // The started intent wraps the email in EXTRA_INTENT: a SENDTO with a mailto URI, the
        // subject string, and a styled body whose first link points at the wallpaper's page.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(activity.getString(R.string.Email_Subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        Spanned body = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(body.getSpans(0, body.length(), URLSpan.class)[0].getURL().contains("gallery/l?p=" + shown.getId()));
        // The attachment URI's path names the downloaded file, id.png, and its first byte shows it
        // is the PNG.
        File attached = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(shown.getId() + ".png", attached.getName());
        assertEquals((byte) 0x89, bytes(attached)[0]);
    }

    @Test
    public void nativeShareSendsTheLinkAndCountsTheShare() throws Exception {
        // Share counts are kept per wallpaper in fakeSocialAction; reading the count first lets
        // the test expect exactly one more.
        int shares = SharedManager.getInstance().fakeSocialAction.getFakeNumber(shown.getId(), FakeSocialAction.FakeAction.Share);
        tap(activity.findViewById(R.id.btnShare));
        tap(activity.findViewById(R.id.btnShareAction));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The text carries a link= parameter with the share host's page for this id, and no image
        // is attached.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("link=https://m1.share-host.example/gallery/l?p=" + shown.getId()));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(shares + 1, SharedManager.getInstance().fakeSocialAction.getFakeNumber(shown.getId(), FakeSocialAction.FakeAction.Share));
    }

    @Test
    public void twitterShareSendsTheLandingPage() throws Exception {
        tap(activity.findViewById(R.id.btnShare));
        tap(activity.findViewById(R.id.btnShareTwitter));
        Intent tweet = nextStarted();
        // The intent targets the Twitter app's package directly, and its text is the wallpaper's
        // download description with &share=twitter appended.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains(shown.getDescriptionDownload() + "&share=twitter"));
    }

    @Test
    public void facebookButtonOnlyClosesTheShareMenu() throws Exception {
        View menu = activity.findViewById(R.id.viewShareSubMenu);
        tap(activity.findViewById(R.id.btnShare));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Facebook only hides the share menu (VISIBLE to GONE); even after 500 more, no activity
        // is started.
        tap(activity.findViewById(R.id.btnShareFacebook));
        assertEquals(View.GONE, menu.getVisibility());
        Start.runFor(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Runs the watch side of the app under Robolectric, together with the phone's send-to-watch path,
 * against a local server and an in-memory wearable data layer. Tests write `/image` data items
 * with `put`. `opened()` then pulls the activity intent the listener service started for that
 * change and hands it to a new or already running `KMWearWallpaperActivity`. The watch decodes
 * assets off the main thread, so `waitFor` alternates idling the main looper with short sleeps
 * until a probe such as `shown` or `pager` returns non-null. `Phone` acts as delegate for both the
 * client manager and the send request, and records each outcome in fields the test thread reads.
 */
package com.cyneto.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.wearable.view.GridViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyneto.wallpapers.adapters.ImageGridPagerAdapter;
import com.cyneto.wallpapers.helpers.KMSendImageToWatchRequest;
import com.cyneto.wallpapers.utils.KMGoogleClientManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchTest {

    /**
     * One server for the whole class. It is left running if it is already listening on port 443.
     * The send test downloads its thumbnail from it.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used only as the client argument for the `DataApi` and `MessageApi` calls below; no test
     * connects it.
     */
    private final GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();

    /**
     * Reaches the data layer's item map by its field name `items`. Without this, an `/image` item
     * from an earlier test would be shown by the next one.
     */
    @Before
    public void emptyDataLayer() {
        // The stand-in's items live as long as the sandbox.
        ReflectionHelpers.<Map<?, ?>>getField(Wearable.DataApi, "items").clear();
    }

    /** J39: started from its manifest entry with nothing received, the watch shows its tutorial and the clock. */
    @Test
    public void showsTutorialAndClockWithoutImages() throws Exception {
        Intent intent = new Intent().setClassName(app, KMWearWallpaperActivity.class.getName());
        // A non-null result means the manifest declares the activity, so the launch below matches
        // a start from its manifest entry with no received data.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        final Activity watch = Robolectric.buildActivity(KMWearWallpaperActivity.class, intent).setup().get();
        // The tutorial label may be added only after the watch finds no image, so it is polled
        // rather than looked up once.
        TextView tutorial = waitFor(() -> watch.findViewById(R.id.km_w_tutorial_label));
        assertEquals(app.getString(R.string.label_w_tutorial), tutorial.getText().toString());
        // The clock must read two digits, a colon and two digits, such as "09:05"; "9:05" would
        // fail.
        assertTrue(((TextView) watch.findViewById(R.id.km_w_clock_label)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertNull(pager(watch));
    }

    /** J39: a data change or a start_activity message opens the watch app, which shows the newest image. */
    @Test
    public void dataChangeOrStartMessageOpensWatchShowingTheNewestImage() throws Exception {
        // The item is written before any activity exists; `opened()` then collects the start
        // intent the listener service fired for this change.
        put(image(0xffff0000));
        ActivityController<KMWearWallpaperActivity> watch =
                Robolectric.buildActivity(KMWearWallpaperActivity.class, opened()).setup();
        // `shown` tests the centre pixel, so the wait ends only when the first colour is on the
        // current page, not when any image is.
        waitFor(() -> shown(watch.get(), 0xffff0000));
        assertNull(watch.get().findViewById(R.id.km_w_tutorial_label));

        // Writing `/image` again replaces the item. `newIntent` hands the new start intent to the
        // running activity, which must switch to the second colour.
        put(image(0xff0000ff));
        watch.newIntent(opened());
        waitFor(() -> shown(watch.get(), 0xff0000ff));

        // A message on any other path must start nothing; `idle()` lets its delivery run before
        // the check.
        Wearable.MessageApi.sendMessage(phone, "watch", "no_op_path", null);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        Wearable.MessageApi.sendMessage(phone, "watch", "start_activity", null);
        // `opened()` asserts the component and the `NEW_TASK` flag of the intent that
        // `start_activity` caused.
        assertNotNull(opened());
    }

    /** The pager keeps the five newest images, and one empty page before any. */
    @Test
    public void pagerKeepsTheFiveNewestImages() {
        ImageGridPagerAdapter adapter = new ImageGridPagerAdapter(app);
        // With no images the adapter still reports one column, the empty page.
        assertEquals(1, adapter.getColumnCount(0));
        Bitmap[] images = new Bitmap[6];
        for (int i = 0; i < images.length; i++) {
            images[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            adapter.appendImage(images[i]);
        }
        // Six appends leave five columns: the oldest, `images[0]`, is dropped, and `subList(1, 6)`
        // is `images[1]` to `images[5]` in append order.
        assertEquals(5, adapter.getColumnCount(0));
        assertEquals(Arrays.asList(images).subList(1, 6), adapter.getBitmapsArrayOrNull());
    }

    /** An item without its image asset shows nothing; an asset that is no image shows the tutorial. */
    @Test
    public void missingAssetShowsNothingAndBrokenOneTheTutorial() throws Exception {
        // Writes an `/image` item with no `bitmap_asset` key.
        put(null);
        ActivityController<KMWearWallpaperActivity> watch =
                Robolectric.buildActivity(KMWearWallpaperActivity.class, opened()).setup();
        // Gives the watch half a second. The root frame must then still have no child, neither
        // pager nor tutorial.
        Start.runFor(500);
        ViewGroup frame = watch.get().findViewById(R.id.km_w_root_frame_view);
        assertEquals(0, frame.getChildCount());

        // Three bytes do not decode as an image, so the watch falls back to its tutorial label as
        // the frame's single child.
        put(new byte[] {1, 2, 3});
        watch.newIntent(opened());
        waitFor(() -> watch.get().findViewById(R.id.km_w_tutorial_label));
        assertEquals(1, frame.getChildCount());
        assertNull(pager(watch.get()));
    }

    /**
     * J44: the phone sends a wallpaper's thumbnail from the server as the old fullscreen view's watch
     * button does; after the request's fixed wait it reaches the watch, which shows its centre square,
     * and the thread of that wait ends.
     */
    @Test
    public void phoneSendsWallpaperThatTheWatchShows() throws Exception {
        Phone sender = new Phone(Robolectric.buildActivity(Activity.class).setup().get(),
                "https://gallery-host.example/images/thumb/101.png");
        // If the shared client is already connected, the send starts at once; otherwise the
        // manager connects and calls `didConnectToGoogleApiClient` back.
        sender.attemptToConnectGoogleApiClientBeforeSendingImageToWatch();
        // The result becomes "sent" only after the request's fixed wait, hence the polling with
        // its 30-second limit.
        assertEquals("sent", waitFor(() -> sender.result));
        // Takes the intent the listener service started for the item the request wrote.
        KMWearWallpaperActivity watch = Robolectric.buildActivity(KMWearWallpaperActivity.class, opened()).setup().get();
        // A 160 by 160 result with this centre colour shows the watch cut the thumbnail's centre
        // square, not the whole image.
        Bitmap shown = waitFor(() -> shown(watch, 0xff43a047));
        assertEquals(160, shown.getWidth());
        assertEquals(160, shown.getHeight());
        // `waiter` is the thread that called `didStartSendingImageToWearDevice`; joining it for up
        // to 5 seconds and then checking `isAlive` proves the wait's thread ended.
        sender.waiter.join(5000);
        assertFalse(sender.waiter.isAlive());
    }

    /** A connection failure without resolution or dialog (16, API unavailable) crashes neither side; the phone hears of it. */
    @Test
    public void failureWithoutDialogCrashesNeitherSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The watch's manager is a separate class in the root package from the phone's `utils`
        // manager imported above.
        com.cyneto.wallpapers.KMGoogleClientManager watchManager = com.cyneto.wallpapers.KMGoogleClientManager.getSharedInstance();
        KMWearWallpaperActivity watch = Robolectric.buildActivity(KMWearWallpaperActivity.class).setup().get();
        watchManager.setDelegateReference(watch);
        // Passes the failure to the watch's manager with the watch activity as delegate; the test
        // only needs this not to throw.
        watchManager.onConnectionFailed(new ConnectionResult(16));
        // No thumbnail, because nothing is sent in this test.
        Phone sender = new Phone(activity, null);
        KMGoogleClientManager.getSharedInstance().setDelegateReference(sender);
        KMGoogleClientManager.getSharedInstance().onConnectionFailed(new ConnectionResult(16));
        // The phone's manager must report the failure through
        // `didFailConnectingToGoogleApiClient`, the only callback that sets this text.
        assertEquals("not connected", sender.result);
    }

    /** The phone side of the old fullscreen view's watch button (KMWallpapersDetailsAndOptionsView). */
    static class Phone implements KMGoogleClientManager.KMGoogleClientManagerDelegate,
            KMSendImageToWatchRequest.KMSendImageToWatchRequestDelegate {

        final Activity activity;
        final String thumbnail;
        /**
         * Volatile because the callbacks may write these fields on the request's or wait's threads
         * while the test thread polls them.
         */
        volatile String result;
        volatile Thread waiter;

        Phone(Activity activity, String thumbnail) {
            this.activity = activity;
            this.thumbnail = thumbnail;
        }

        /**
         * Registers this object as delegate before asking for the client, so the manager's
         * connection callback reaches it.
         */
        void attemptToConnectGoogleApiClientBeforeSendingImageToWatch() {
            KMGoogleClientManager manager = KMGoogleClientManager.getSharedInstance();
            manager.setDelegateReference(this);
            GoogleApiClient client = manager.getGoogleClient(activity);
            if (client.isConnected()) {
                didConnectToGoogleApiClient(client);
            } else {
                manager.connectGoogleClientIfNecessary(activity);
            }
        }

        @Override public Activity getActivity() { return activity; }
        @Override public void didConnectToGoogleApiClient(GoogleApiClient client) {
            new KMSendImageToWatchRequest(thumbnail, client, activity, this).attemptToSendingImageToWatch();
        }
        @Override public void didFailConnectingToGoogleApiClient() { result = "not connected"; }
        @Override public void didNotConnectGoogleClient() { result = "no client"; }
        @Override public void didFailToFindWearDevice() { result = "no watch"; }
        /**
         * Keeps the thread the send runs on, so the test can later check that it finished.
         */
        @Override public void didStartSendingImageToWearDevice() { waiter = Thread.currentThread(); }
        @Override public void didFailToRequestImageToSendToWatch(VolleyError error) { result = "download failed"; }
        @Override public void didSendImageToWatch() { result = "sent"; }
    }

    private void put(byte[] asset) {
        // The path `/image` and key `bitmap_asset` must match what the watch reads; a null asset
        // leaves the key out.
        PutDataMapRequest request = PutDataMapRequest.create("/image");
        if (asset != null) {
            request.getDataMap().putAsset("bitmap_asset", Asset.createFromBytes(asset));
        }
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
    }

    private static byte[] image(int colour) {
        // A 40 by 40 bitmap of one colour, so its centre pixel, at (20, 20), holds that colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The activity the listener service started for the last event, as the system hands it on. */
    private Intent opened() {
        // Idles first so the queued data or message event reaches the listener service and its
        // start request is recorded. Without that, no intent would be waiting and `getComponent`
        // would fail.
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(KMWearWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    private static GridViewPager pager(Activity watch) {
        ViewGroup frame = watch.findViewById(R.id.km_w_root_frame_view);
        // Returns the pager only when it is the frame's first child; an empty frame or a tutorial
        // label gives null.
        return frame.getChildCount() > 0 && frame.getChildAt(0) instanceof GridViewPager ? (GridViewPager) frame.getChildAt(0) : null;
    }

    /** The image on the pager's current page when it has the wanted colour, else null. */
    private static Bitmap shown(Activity watch, int colour) {
        GridViewPager pager = pager(watch);
        // Reads the pager's first child as the `ImageView` of the current page; an empty pager
        // gives null.
        Bitmap shown = pager == null || pager.getChildCount() == 0 ? null
                : ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        // Samples the centre pixel, for example (80, 80) on a 160 by 160 image, so a border or
        // padding colour cannot match.
        return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == colour ? shown : null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including ones that background threads
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run while the watch's reader thread (or the phone's fixed wait) works. */
    private static <T> T waitFor(Callable<T> found) throws Exception {
        // 600 rounds with a 50 ms sleep make about 30 seconds, which is the limit the error
        // message names.
        for (int i = 0; i < 600; i++) {
            idle();
            T value = found.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing came in 30 s");
    }
}

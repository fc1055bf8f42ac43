package com.cyneto.wallpapers;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.fragment.GallerySearchTest;
import com.cyneto.wallpapers.helpers.ClientConstants;
import com.cyneto.wallpapers.helpers.banner_ads.KMBannerAdsLoader;
import com.cyneto.wallpapers.helpers.native_ads_advance.KMNativeAdsLoader;
import com.cyneto.wallpapers.utils.KMInterstitialManager;
import com.cyneto.wallpapers.utils.KMInterstitialManager.KMInterstitialAdPosition;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J24: the interstitial engine, from the served ads info through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * Starts the phone app with no ads state left from earlier tests, and waits for its gallery and
     * the ads info the server stand-in serves.
     */
    static KMPSRootViewActivity startApp() throws Exception {
        new File(ClientConstants.getAdsInfoFileName()).delete();
        ReflectionHelpers.setStaticField(KMAdsManager.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(KMInterstitialManager.class, "_instance", null);
        KMBannerAdsLoader.releaseMemory();
        KMNativeAdsLoader.releaseMemory();
        GallerySearchTest.newProcess();
        KMPSRootViewActivity activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();
        for (int i = 0; i < 100 && (KMAdsManager.getInterstitialConfiguration() == null || SharedManager.getInstance().galleryInfo == null
                || SharedManager.getInstance().galleryInfo.currentWallpaperList == null); i++) {
            Start.runFor(100);
        }
        layOut(activity);
        return activity;
    }

    static void layOut(KMPSRootViewActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Hands the app an ads info answer as the server's would arrive. */
    static void serveAdsInfo(String json) throws Exception {
        KMAdsManager.getSharedManager().onResponse(new JSONObject(json));
    }

    /**
     * An ads info answer with only an interstitial block and no spacing between displays; a network
     * is {"network_id", "ration"}.
     */
    static String interstitialInfo(String networks, String backfill, int requestInterval, int positionMask) {
        return "{\"interstitial\": {\"network_info_array\": [" + networks + "], \"backfill_queue\": [" + backfill
                + "], \"request_interval_threshold\": " + requestInterval + ", \"position_bit_mask\": " + positionMask
                + ", \"display_interval_threshold\": 0}}";
    }

    static String network(int id, int ration) {
        return "{\"network_id\": " + id + ", \"network_key\": \"key\", \"ration\": " + ration + "}";
    }

    /** The log tags of the ad stand-ins that have shown an interstitial, in order. */
    static List<String> shown() {
        List<String> networks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("interstitial shown".equals(item.msg)) {
                networks.add(item.tag);
            }
        }
        return networks;
    }

    private static void requestAt(KMInterstitialAdPosition position) {
        KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(position.value);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingAWallpaperShowsOneInterstitial() throws Exception {
        KMPSRootViewActivity activity = startApp();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Start.runFor(1000);
        assertEquals(1, shown().size());
    }

    @Test
    public void weightedChoiceSkipsRationZeroAndAllZeroRationsGoToTheBackfill() throws Exception {
        startApp();
        serveAdsInfo(interstitialInfo(network(1, 0) + "," + network(20, 5), "", 0, 31));
        requestAt(KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD);
        serveAdsInfo(interstitialInfo(network(1, 0) + "," + network(5, 0), "5", 0, 31));
        requestAt(KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD);
        assertEquals(Arrays.asList("FacebookAds", "MoPub"), shown());
    }

    @Test
    public void unknownAndUnsupportedNetworksFallThroughTheBackfillInOrderAndASlotIsFreedWhenItsAdCloses() throws Exception {
        startApp();
        // Nexage (3) has no fetcher and 99 is not configured: DFP (18) is next, and again once its ad closed.
        String networks = network(3, 10) + "," + network(18, 0) + "," + network(4, 0);
        serveAdsInfo(interstitialInfo(networks, "99, 18, 4", 0, 31));
        requestAt(KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD);
        requestAt(KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD);
        serveAdsInfo(interstitialInfo(networks, "99, 4, 18", 0, 31));
        requestAt(KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD);
        requestAt(KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD);
        assertEquals(Arrays.asList("GoogleAds", "GoogleAds", "MillennialMedia", "MillennialMedia"), shown());
    }

    @Test
    public void onlyMaskedPositionsRequestAndOnlyExitSkipsTheRequestInterval() throws Exception {
        startApp();
        int mask = KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD.value | KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value;
        serveAdsInfo(interstitialInfo(network(1, 10), "", 30, mask));
        requestAt(KMInterstitialAdPosition.POSITION_SAVE_WALLPAPER);
        assertEquals(0, shown().size());
        requestAt(KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD);
        requestAt(KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD);
        assertEquals(1, shown().size());
        requestAt(KMInterstitialAdPosition.POSITION_EXIT_APPLICATION);
        assertEquals(2, shown().size());
    }

    /** The grid's pages count as gallery scrolls: the eighth page it comes to shows an interstitial. */
    @Test
    public void theEighthGalleryPageScrolledToShowsAnInterstitial() throws Exception {
        KMPSRootViewActivity activity = startApp();
        serveAdsInfo(interstitialInfo(network(1, 10), "", 0, KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_GALLERY_PAGE.value));
        for (int page : new int[] {1, 2, 3, 4, 3, 2, 1, 0}) {
            assertEquals(0, shown().size());
            RatingTest.scrollToPage(activity, (RecyclerView) activity.findViewById(R.id.recyclerView), page);
        }
        assertEquals(1, shown().size());
    }

    /**
     * A PlayHaven ad is preloaded, then its content shown; the ad shown at the eighth gallery page
     * starts the count again, so the ninth page asks for none.
     */
    @Test
    public void playHavenContentIsShownAndAnAdRestartsTheGalleryPageCount() throws Exception {
        KMPSRootViewActivity activity = startApp();
        serveAdsInfo(interstitialInfo(network(14, 10), "", 0, KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_GALLERY_PAGE.value));
        for (int page : new int[] {1, 2, 3, 4, 3, 2, 1, 0, 1}) {
            RatingTest.scrollToPage(activity, (RecyclerView) activity.findViewById(R.id.recyclerView), page);
        }
        assertEquals(1, ShadowLog.getLogsForTag("PlayHaven").stream().filter(log -> log.msg.startsWith("content shown")).count());
    }

    /** Cached ads expire after the inactivity time served, or after five minutes when none is. */
    @Test
    public void cachedAdsExpireAfterTheServedOrTheDefaultInactivityTime() throws Exception {
        startApp();
        serveAdsInfo(interstitialInfo(network(1, 10), "", 0, 31));
        assertEquals(300, KMAdsManager.getInterstitialConfiguration().inactiveCacheExpirationTime);
        serveAdsInfo(interstitialInfo(network(1, 10), "", 0, 31).replace("}}", ", \"inactivity_cache_expiration\": 600}}"));
        assertEquals(600, KMAdsManager.getInterstitialConfiguration().inactiveCacheExpirationTime);
    }

    /** J23: the toolbar's trigger button asks first, then shows an ad whenever asked. */
    @Test
    public void triggerAdsButtonShowsAnInterstitialOnEachConfirmation() throws Exception {
        KMPSRootViewActivity activity = startApp();
        for (int i = 1; i <= 2; i++) {
            activity.findViewById(R.id.viewTriggerAds).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Start.runFor(300);
            assertEquals(i, shown().size());
        }
    }
}

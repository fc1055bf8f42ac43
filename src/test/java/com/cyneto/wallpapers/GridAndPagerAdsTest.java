/*
 * Robolectric tests check which views fill the ad slots of the wallpaper grid and of the
 * fullscreen pager. The first test starts the app through InterstitialAdsTest.startApp, scrolls a
 * RecyclerView to an ad position, lays the window out and searches that slot's view tree for an
 * "Ad" label. The other tests build ads info JSON with small string helpers and pass it to fill,
 * which clears the static loader memory, serves the info, then records the class of the first
 * child each newly inflated slot receives. The expected order of those classes shows which network
 * the loader chose for each slot.
 */
package com.cyneto.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.fragment.DetailViewPagerFragment;
import com.cyneto.wallpapers.helpers.ads_helper.AdsShowType;
import com.cyneto.wallpapers.helpers.banner_ads.KMBannerAdsLoader;
import com.cyneto.wallpapers.helpers.native_ads_advance.KMNativeAdsLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J25: banner and native ads in the slots of the grid and the fullscreen pager. */
@RunWith(RobolectricTestRunner.class)
public class GridAndPagerAdsTest {

    /**
     * One StubServer is shared by every test in the class as a class rule.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * Searches depth first and returns true at the first TextView whose text is exactly "Ad". A
     * TextView is judged by its text alone and is not searched further, and a leaf that is neither
     * kind returns false.
     */
    static boolean showsAd(View view) {
        if (view instanceof TextView) {
            return "Ad".contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsAd(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays the window out twice with 500 ms of run time between, so content that arrives after the
     * scroll gets a size. If the position is not laid out, findViewHolderForAdapterPosition
     * returns null and the call throws NullPointerException.
     */
    private static View slotAt(KMPSRootViewActivity activity, RecyclerView list, int position) throws Exception {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        InterstitialAdsTest.layOut(activity);
        Start.runFor(500);
        InterstitialAdsTest.layOut(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void servedBannerFillsTheAdSlotOfTheGridAndOfThePager() throws Exception {
        KMPSRootViewActivity activity = InterstitialAdsTest.startApp();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The second slot: the first may have been bound before the ads info chose the banner loader.
        View gridSlot = slotAt(activity, grid, 25);
        // A size above zero shows the slot really takes space, not just that an "Ad" label exists
        // somewhere in it.
        assertTrue(gridSlot.getHeight() > 0 && showsAd(gridSlot));

        // The wallpaper after the slot opens the pager beside the pager's own slot at 25.
        grid.findViewHolderForAdapterPosition(26).itemView.performClick();
        Start.runFor(500);
        // The cast throws if the click left a different fragment in the container.
        DetailViewPagerFragment detail = (DetailViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View pagerSlot = slotAt(activity, (RecyclerView) detail.getView().findViewById(R.id.recyclerView), 25);
        assertTrue(pagerSlot.getWidth() > 0 && showsAd(pagerSlot));
    }

    /** Serves the ads info to fresh loaders, then fills grid ad slots one after another. */
    private static List<Class<?>> fill(KMPSRootViewActivity activity, String adsInfo, int slots) throws Exception {
        // Releasing both loaders first means the ads info about to be served decides the choice,
        // not a loader left from an earlier call.
        KMBannerAdsLoader.releaseMemory();
        KMNativeAdsLoader.releaseMemory();
        InterstitialAdsTest.serveAdsInfo(adsInfo);
        ShadowLooper.idleMainLooper();
        List<Class<?>> filledBy = new ArrayList<>();
        for (int i = 0; i < slots; i++) {
            // The grid is passed only so layout params are built. With attachToRoot false, the
            // slot never joins the grid.
            ViewGroup slot = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ad_container_view, (ViewGroup) activity.findViewById(R.id.recyclerView), false);
            KMAdsManager.getAdsLoader().loadAds(slot, AdsShowType.Gallery);
            ShadowLooper.idleMainLooper();
            // A slot with no child is recorded as null, so an unfilled slot fails the equality
            // check.
            filledBy.add(slot.getChildCount() == 0 ? null : slot.getChildAt(0).getClass());
        }
        return filledBy;
    }

    private static String banners(String rations) {
        // The tests pair 1 here with banner rations and 0 in natives with native network info.
        return "{\"should_use_native_ads\": 1, \"banner_info\": {\"rations\": [" + rations + "]}}";
    }

    private static String banner(String name, int priority) {
        return "{\"nname\": \"" + name + "\", \"key\": \"key\", \"priority\": " + priority + "}";
    }

    @Test
    public void bannersComeFromTheFirstNetworkByPriorityThatTheAppKnows() throws Exception {
        KMPSRootViewActivity activity = InterstitialAdsTest.startApp();
        // Priorities are admob 2, unknown 0 and mopub 1. The expected MoPubView means the lowest
        // number among known names wins, and "unknown" is passed over despite having 0.
        assertEquals(Arrays.asList(MoPubView.class),
                fill(activity, banners(banner("admob", 2) + "," + banner("unknown", 0) + "," + banner("mopub", 1)), 1));
        assertEquals(Arrays.asList(com.google.android.gms.ads.AdView.class), fill(activity, banners(banner("admob", 1)), 1));
        assertEquals(Arrays.asList(com.facebook.ads.AdView.class), fill(activity, banners(banner("audience-facebook", 1)), 1));
    }

    private static String natives(String networks, String backfill) {
        return "{\"should_use_native_ads\": 0, \"native\": {\"network_info_array\": [" + networks + "], \"backfill_queue\": [" + backfill + "]}}";
    }

    private static String nativeNetwork(int id, String name, int ration) {
        return "{\"network_id\": " + id + ", \"network_key\": \"key\", \"network_name\": \"" + name + "\", \"ration\": " + ration + "}";
    }

    @Test
    public void nativeNetworksTakeTurnsByRationsOverTheirGcdAndANetworkWithoutAdsGoesToTheBackfill() throws Exception {
        KMPSRootViewActivity activity = InterstitialAdsTest.startApp();
        // Rations 4, 2, 2, 2 count as 2, 1, 1, 1; "google" has no ads, so its turn goes to backfill id 2.
        String networks = nativeNetwork(1, "google-adx-native-advanced", 4) + "," + nativeNetwork(2, "mopub", 2) + ","
                + nativeNetwork(3, "facebook", 2) + "," + nativeNetwork(4, "google", 2);
        // The slots map to classes in order: the first two slots go to id 1
        // (NativeAppInstallAdView), then mopub (TextView), then facebook (LinearLayout), then the
        // google turn is served by backfill mopub (TextView again).
        assertEquals(Arrays.asList(NativeAppInstallAdView.class, NativeAppInstallAdView.class, TextView.class, LinearLayout.class, TextView.class),
                fill(activity, natives(networks, "2"), 5));
        // With no positive ration the first network serves.
        assertEquals(Arrays.asList(LinearLayout.class),
                fill(activity, natives(nativeNetwork(3, "facebook", 0) + "," + nativeNetwork(2, "mopub", 0), ""), 1));
    }
}

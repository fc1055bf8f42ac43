package com.cyneto.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.util.KMMoPubKeyAdSizeHelper;
import com.cyneto.wallpapers.KMInterstitialManager.KMInterstitialAdPosition;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.KMKeyAdSizeInfo;
import com.cyneto.wallpapers.utils.KMFacebookShareManager;
import com.cyneto.wallpapers.utils.SharedManager;
import com.facebook.Session;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The old interstitial engine (J45) and the banner key rule of the AdWhirl adapters (J47). */
@RunWith(RobolectricTestRunner.class)
public class OldAppAdsTest {

    Activity activity;
    KMInterstitialManager interstitials = KMInterstitialManager.getInstance();

    /** The engine is a process singleton: it starts here as at a fresh launch, on this activity. */
    @Before
    public void freshEngine() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        interstitials.activitySoftReferenceToDisplay = new SoftReference<>(activity);
        interstitials.clearCachedInterstitialQueue();
        interstitials.admobInterstitialReference = null;
    }

    /** Ads info with one network (AdMob) and no spacing between requests or displays. */
    static void adsInfoWithSplashWindow(int seconds) throws Exception {
        KMAdsManager.getSharedManager().onResponse(new JSONObject("{\"interstitial\": {"
                + "\"network_info_array\": [{\"network_id\": 1, \"network_key\": \"splash|other\", \"ration\": 100,"
                + " \"request_interval_threshold\": 0, \"display_interval_threshold\": 0}],"
                + "\"position_bit_mask\": 31, \"request_interval_threshold\": 0, \"display_interval_threshold\": 0,"
                + "\"interstitial_request_expiration\": " + seconds + ", \"backfill_queue\": []}}"));
    }

    static int shownInterstitials() {
        return (int) ShadowLog.getLogsForTag("GoogleAds").stream().filter(log -> log.msg.equals("interstitial shown")).count();
    }

    static void atPosition(KMInterstitialAdPosition position) {
        KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(position.value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J45: an ad loaded for one position waits in the cache and is shown at the next one. */
    @Test
    public void loadedAdIsCachedAndShownAtTheNextPosition() throws Exception {
        adsInfoWithSplashWindow(10);
        atPosition(KMInterstitialAdPosition.POSITION_OPENED_FULLSCREEN);
        assertEquals(0, shownInterstitials());
        assertEquals(1, interstitials.cachedInterstitialQueue.size());

        atPosition(KMInterstitialAdPosition.POSITION_CLOSED_FULLSCREEN);
        assertEquals(1, shownInterstitials());
    }

    /** The splash ad shows as it arrives within the request expiration; after it, it is cached. */
    @Test
    public void splashAdShowsOnlyWithinItsExpiration() throws Exception {
        adsInfoWithSplashWindow(10);
        atPosition(KMInterstitialAdPosition.POSITION_SPLASH_SCREEN);
        assertEquals(1, shownInterstitials());
        assertEquals(0, interstitials.cachedInterstitialQueue.size());

        adsInfoWithSplashWindow(0);
        atPosition(KMInterstitialAdPosition.POSITION_SPLASH_SCREEN);
        assertEquals(1, shownInterstitials());
        assertEquals(1, interstitials.cachedInterstitialQueue.size());
    }

    /** The MoPub banner unit is the widest one the screen holds; none when even a banner is too wide. */
    @Test
    @Config(qualifiers = "w320dp-h480dp")
    public void moPubKeyFollowsTheScreenWidth() {
        LinkedList<KMKeyAdSizeInfo> keys = new LinkedList<>(Arrays.asList(
                new KMKeyAdSizeInfo(320, 50, "banner"), new KMKeyAdSizeInfo(728, 90, "leaderboard")));
        assertEquals("banner", keyForScreen(keys));
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        assertEquals("leaderboard", keyForScreen(keys));
        RuntimeEnvironment.setQualifiers("w300dp-h480dp");
        assertNull(keyForScreen(keys));
    }

    /** J47: the DFP banner the AdWhirl layout shows is destroyed with the layout: a later load shows nothing. */
    @Test
    public void bannerOfTheAdWhirlLayoutIsDestroyedWithIt() {
        AdWhirlLayout layout = new AdWhirlLayout(activity, "key");
        shadowOf(Looper.getMainLooper()).idle();
        PublisherAdView banner = (PublisherAdView) layout.getChildAt(0);
        layout.destroyAdLayout();
        banner.loadAd(new PublisherAdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());
    }

    /** Confirming the exit logs out of Facebook, also when no share is running. */
    @Test
    public void logOutClosesTheFacebookSessionWithNoShareRunning() {
        Session session = new Session.Builder(activity).build();
        Session.setActiveSession(session);
        session.openForPublish(new Session.OpenRequest(activity));
        shadowOf(Looper.getMainLooper()).idle();
        KMFacebookShareManager.getInstance().delegateReference = null;
        KMFacebookShareManager.getInstance().logOutFacebook();
        assertFalse(session.isOpened());
        Session.setActiveSession(null);
    }

    static String keyForScreen(LinkedList<KMKeyAdSizeInfo> keys) {
        SharedManager.getInstance().setup(RuntimeEnvironment.getApplication());
        return KMMoPubKeyAdSizeHelper.getMoPubAppKeyOrNull(RuntimeEnvironment.getApplication(), keys);
    }
}

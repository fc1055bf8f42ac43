/*
 * Checks the phone app's background work against StubServer. It covers configuration and ads info
 * fetched and cached when the root activity starts, the time-to-live rule for fetching again, and
 * how cached and malformed answers are handled. It also covers the category, colour and tag
 * downloads behind their dialogs, the indexing of loaded wallpapers, and the removal of old image
 * cache folders. Most tests start KMPSRootViewActivity through start and then poll with until.
 * ConfigurationManager, KMAdsManager and SharedManager are singletons whose state carries across
 * tests, so each test sets the parts it depends on.
 */
package com.cyneto.wallpapers.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.cache.DiskCacheHelper;
import com.cyneto.wallpapers.helpers.AppIndexingManager;
import com.cyneto.wallpapers.helpers.ClientConstants;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J27-J31 and J34: what the phone app downloads, caches and indexes in the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {

    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * Polls up to 100 times, stepping Start.runFor(100) between checks, then asserts the
     * condition, so a timeout fails here rather than at a later, less clear assert.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Start.runFor(100);
        }
        assertTrue(condition.call());
    }

    /**
     * Resets the static search fields (empty query, default host button, order 0, not favourites)
     * before building the activity, so every test gets the same first list from the server.
     */
    private static KMPSRootViewActivity start() {
        SharedManager.cwCurrentSearchQuery = "";
        SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
        SharedManager.cwCurrentSearchOrder = 0;
        SharedManager.isViewingFavoriteList = false;
        return Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();
    }

    private static String serverFile(String name) throws Exception {
        // Reads a JSON answer from stubs/data, relative to the working directory, so that a test
        // can feed the same text straight to onResponse.
        return new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8);
    }

    @Test
    public void configurationAndAdsInfoAreDownloadedOnResumeAndCached() throws Exception {
        // Expired, as on a first start.
        ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo().timeToLive = 0;
        // Because timeToLive was set to 0 just above, the current configuration counts as expired,
        // and starting the activity fetches both files.
        start();
        File config = new File(ClientConstants.getKMConfigurationFileName());
        File adsInfo = new File(ClientConstants.getAdsInfoFileName());
        // File.length() is 0 for a missing file as well as an empty one, so the wait ends only
        // once both files have content.
        until(() -> config.length() > 0 && adsInfo.length() > 0);

        assertEquals("ms-app-pub-0000000000000000", ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo().searchAdsPublisherIDString);
        // The parsed ads info is checked through its interstitial block, which holds 3 network
        // entries in the server's answer.
        assertEquals(3, KMAdsManager.getInterstitialConfiguration().networkInfoArray.size());
    }

    @Test
    public void configurationIsRefreshedOnlyOnceItsTimeToLiveIsOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager manager = ConfigurationManager.getInstance();
        // Worked: with a time to live of 300 and a last fetch 310000 ms ago, 310 s is past 300 s,
        // so this call fetches and writes the cache file.
        manager.getConfigurationInfoOrDefaultInfo().timeToLive = 300;
        File config = new File(ClientConstants.getKMConfigurationFileName());

        manager.lastTimeMillisFetchedConfiguration = System.currentTimeMillis() - 310000;
        manager.attemptToRefreshConfigInfoIfExpire(app);
        until(() -> config.length() > 0);

        // The file is deleted first so that its absence afterwards proves no second fetch wrote
        // it: 290 s is under 300 s, so nothing should be fetched.
        config.delete();
        manager.lastTimeMillisFetchedConfiguration = System.currentTimeMillis() - 290000;
        manager.attemptToRefreshConfigInfoIfExpire(app);
        Start.runFor(1000);
        assertFalse(config.exists());
    }

    @Test
    public void goodAnswersReadBackFromTheCacheAndOnesThatDoNotParseAreDropped() throws Exception {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        File config = new File(ClientConstants.getKMConfigurationFileName());
        File adsInfo = new File(ClientConstants.getAdsInfoFileName());
        // Handing the answers straight to onResponse skips the network; both managers write them
        // to their cache files, which getPreviousConfiguration and getPreviousAdsInfoOrNull read
        // back (threshold 8, network id 1).
        manager.onResponse(new JSONObject(serverFile("config.json")));
        KMAdsManager.getSharedManager().onResponse(new JSONObject(serverFile("adsinfo.json")));
        until(() -> config.length() > 0 && adsInfo.length() > 0);
        assertEquals(8, manager.getPreviousConfiguration().searchAdsPageThreshold);
        assertEquals(1, KMAdsManager.getPreviousAdsInfoOrNull().nativeAdInfo.networkInfoArray.get(0).networkId);

        // Flags are ints and a block is an object: such answers change nothing.
        KMConfigurationInfo before = manager.getConfigurationInfoOrDefaultInfo();
        KMAdsInfo adsBefore = KMAdsManager.getCurrentAdsInfoOrDefaultInfo();
        String cached = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // These answers use a boolean where an int flag is expected and a number where the native
        // block should be an object; the assertSame checks show the current objects are kept, and
        // the text comparison shows the cache was not rewritten.
        manager.onResponse(new JSONObject("{\"search_ads_enabled\": true}"));
        KMAdsManager.getSharedManager().onResponse(new JSONObject("{\"native\": 5}"));
        Start.runFor(500);
        assertSame(before, manager.getConfigurationInfoOrDefaultInfo());
        assertSame(adsBefore, KMAdsManager.getCurrentAdsInfoOrDefaultInfo());
        assertEquals(cached, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));

        // A damaged cache file reads back as nothing.
        DiskCacheHelper.writeTextToFile("{\"time_to_live\":", config.getPath());
        DiskCacheHelper.writeTextToFile("[", adsInfo.getPath());
        // The truncated object and the lone bracket written just above fail JSON parsing, and both
        // readers return null rather than throwing.
        assertNull(manager.getPreviousConfiguration());
        assertNull(KMAdsManager.getPreviousAdsInfoOrNull());
    }

    @Test
    public void categoryListIsDownloadedWhenTheCategoryDialogOpens() throws Exception {
        // A new, empty store makes the download observable: categoriesInfoList stays null until
        // the answer arrives.
        SharedManager.getInstance().categoryInfoStore = new KMCategoryInfoStore();
        KMPSRootViewActivity activity = start();
        activity.findViewById(R.id.nav_categories).performClick();
        until(() -> SharedManager.getInstance().categoryInfoStore.categoriesInfoList != null);
        assertEquals("Nature", SharedManager.getInstance().categoryInfoStore.categoriesInfoList.get(0).getName());
        // One more step gives the dialog time to show the downloaded list before its rows are
        // counted: 2 fixed rows plus 9 categories make 11.
        Start.runFor(100);
        // Show All, Favourites and the server's 9 categories.
        assertEquals(11, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvListCategories)).getCount());
    }

    @Test
    public void colorsAndTagsAreDownloadedForTheSearchDialog() throws Exception {
        // A new store starts with getTags() null, so the wait ends only when the download has
        // filled it: Show All plus 23 tags make 24.
        SharedManager.getInstance().colorTagsInfo = new KMColorTagsInfoStore();
        KMPSRootViewActivity activity = start();
        activity.findViewById(R.id.nav_search).performClick();
        until(() -> SharedManager.getInstance().colorTagsInfo.getTags() != null);
        // Show All first, then the server's 23 tags; 12 colours.
        assertEquals(activity.getString(R.string.Show_All), SharedManager.getInstance().colorTagsInfo.getTags().get(0));
        assertEquals(24, SharedManager.getInstance().colorTagsInfo.getTags().size());
        assertEquals(12, SharedManager.getInstance().colorTagsInfo.getColors().size());
    }

    @Test
    public void loadedWallpapersAreIndexedWithTheirDeepLinks() throws Exception {
        // A fresh process: nothing loaded or indexed yet.
        SharedManager.getInstance().galleryInfo = null;
        // Clearing galleryInfo and ending all indexing actions make the start load and index the
        // list anew.
        AppIndexingManager.getInstance(RuntimeEnvironment.getApplication()).endAllIndexingActions();
        start();
        // The wait is for at least 72 lines under the AppIndex tag, and one of them must end with
        // the deep link of wallpaper 119.
        until(() -> ShadowLog.getLogsForTag("AppIndex").size() >= 72);
        assertTrue(ShadowLog.getLogsForTag("AppIndex").stream().anyMatch(log -> log.msg.endsWith("https://m1.sample-host.example/gallery/l?p=119")));
    }

    @Test
    public void deprecatedImageCachesAreDeletedAtStart() throws Exception {
        File cache = new File(ClientConstants.getCacheDirectoryPath());
        // Each folder gets one file so that it exists and is not empty; the images and thumbnails
        // folders must go, while "other" must stay.
        File image = new File(cache, "images/large/1.jpg");
        File thumbnail = new File(cache, "thumbnails/1.jpg");
        File kept = new File(cache, "other/1.jpg");
        for (File file : new File[]{image, thumbnail, kept}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        start();
        // The whole folders must be gone, not only the files in them.
        until(() -> !new File(cache, "images").exists() && !new File(cache, "thumbnails").exists());
        assertTrue(kept.exists());
    }
}

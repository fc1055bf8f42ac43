/*
 * Checks the phone app's rating prompt with the StubServer class rule. The install time is set
 * three minutes back, and four pages are browsed with a wallpaper opened and closed on each. The
 * fifth close must show the prompt, whose positive button opens the store page, and a further
 * close must not show it again. scrollToPage is shared with SearchAdsTest.
 */
package com.cyneto.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsConfig;
import com.cyneto.wallpapers.utils.SharedManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J22: the rating prompt when a wallpaper closes. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @ClassRule
    public static StubServer server = new StubServer();

    /** Brings a page of the grid (9 wallpapers, an ad cell after every NUMBER_SHOW_ADS) to its top. */
    static void scrollToPage(KMPSRootViewActivity activity, RecyclerView grid, int page) throws Exception {
        // Nine wallpapers per page, and the grid position adds one ad cell per NUMBER_SHOW_ADS
        // wallpapers before it. For page 2 that is wallpaper 18, at position 18 + 18 /
        // NUMBER_SHOW_ADS.
        int wallpaper = 9 * page;
        ((GridLayoutManager) grid.getLayoutManager()).scrollToPositionWithOffset(wallpaper + wallpaper / KMAdsConfig.NUMBER_SHOW_ADS, 0);
        InterstitialAdsTest.layOut(activity);
        Start.runFor(300);
    }

    /**
     * Opens the first visible cell of the grid, lets it show, then closes it with back; each step
     * gets 300 ms of looper time.
     */
    private static void openAndCloseAWallpaper(KMPSRootViewActivity activity) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Start.runFor(300);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Start.runFor(300);
    }

    @Test
    public void closingAWallpaperAfterFourPagesAndTwoMinutesAsksOnceToRateTheApp() throws Exception {
        // Installed three minutes ago, past the two minutes the prompt waits for.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedManager.OLD_SHARED_PREFERENCES_KEY, 0).edit()
                .putLong("APP_INSTALL_TIMESTAMP_KEY", System.currentTimeMillis() - 3 * 60 * 1000L).commit();
        KMPSRootViewActivity activity = InterstitialAdsTest.startApp();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        for (int page = 1; page <= 4; page++) {
            openAndCloseAWallpaper(activity);
            // No prompt on any close made before page 4 has been scrolled to.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            scrollToPage(activity, grid, page);
        }
        // Drains every started activity, so the next one read is the store intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        openAndCloseAWallpaper(activity);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Rate_Us_Alert_Title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.runFor(100);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        // Cleared, so a second prompt would show up as a new latest dialog.
        ShadowAlertDialog.reset();
        openAndCloseAWallpaper(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

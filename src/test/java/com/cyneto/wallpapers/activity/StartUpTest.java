/*
 * Checks process and main-screen start-up under Robolectric. The application's region receiver
 * reads the network country on timezone or connectivity broadcasts and adds or drops a locale in
 * the common request parameters. The main activity must start its splash activity, set up its
 * toolbar, drawer and gallery fragment, store an install timestamp, and show a toast only on the
 * first run. A left panel fragment is added only when the package manager can resolve a
 * live-wallpaper chooser, which the last test registers through the shadow package manager.
 */
package com.cyneto.wallpapers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.fragment.GallerySearchTest;
import com.cyneto.wallpapers.fragment.KMLeftPanelFragment;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.helpers.ServerConstants;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.HackyDrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 process start and J2 the main screen's start-up. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void regionReceiverAddsTheChinaLocaleToRequests() throws Exception {
        // Waits up to about 2 seconds, in 20 ms steps, until a receiver for the timezone action is
        // registered; sending earlier would reach no one.
        KMWallpaperApplication app = (KMWallpaperApplication) RuntimeEnvironment.getApplication();
        // The application registers its receiver from a background thread.
        for (int i = 0; i < 100 && !hasReceiverFor(app, Intent.ACTION_TIMEZONE_CHANGED); i++) {
            Thread.sleep(20);
        }
        // With country "cn" the receiver must put the locale "CN" into the parameters.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("cn");
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CN", RequestHelper.getCommonParameterPairList(app).get(ServerConstants.COMMON_REQUEST_LOCALE_KEY));

        // A connectivity broadcast re-reads the country too; with "us" the locale key is removed.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RequestHelper.getCommonParameterPairList(app).containsKey(ServerConstants.COMMON_REQUEST_LOCALE_KEY));
    }

    private static boolean hasReceiverFor(KMWallpaperApplication app, String action) {
        for (Object wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Robolectric keeps each registered receiver in a wrapper that holds its filter.
            IntentFilter filter = ((org.robolectric.shadows.ShadowApplication.Wrapper) wrapper).getIntentFilter();
            if (filter.hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mainScreenStartsWithToolbarDrawerSplashAndOneFirstRunToast() throws Exception {
        GallerySearchTest.newProcess();
        KMPSRootViewActivity activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();

        Intent started;
        // Skips other activities the main screen started until the splash; this assumes the splash
        // start is among them.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (!Loader.class.getName().equals(started.getComponent().getClassName()));
        Loader splash = Robolectric.buildActivity(Loader.class, started).setup().get();
        // Advances the looper clock by 2 seconds, which must be enough for the splash to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof HackyDrawerLayout);
        assertNotNull(activity.getKMThumbnailGalleryNavigationFragment());
        // The first start stores an install timestamp in the shared preferences.
        assertTrue(SharedManager.getInstance().getSharedPreferences(activity).contains("APP_INSTALL_TIMESTAMP_KEY"));
        // No live wallpaper chooser here, so no left panel.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.kmcw_left_navigation_container));
        assertEquals(1, ShadowToast.shownToastCount());

        // The toast shows on the first run only.
        Robolectric.buildActivity(KMPSRootViewActivity.class).setup();
        // A second main screen in the same process must not show the toast again.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void leftPanelIsAddedWhenTheLiveWallpaperChooserExists() throws Exception {
        ComponentName chooser = new ComponentName("com.example.chooser", "com.example.chooser.Chooser");
        // The default category lets implicit-intent lookups for the chooser action match this
        // activity.
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, filter);

        KMPSRootViewActivity activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();

        // With the chooser resolvable, the left navigation container holds a
        // `KMLeftPanelFragment`.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.kmcw_left_navigation_container) instanceof KMLeftPanelFragment);
    }
}

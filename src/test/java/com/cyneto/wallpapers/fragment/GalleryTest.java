/*
 * Drives the gallery fragment of KMPSRootViewActivity against the StubServer rule. Each test
 * starts the activity, waits until SharedManager's gallery info holds wallpapers, then checks the
 * grid, the paging decision or the alert a search raises. Wallpapers are read from SharedManager's
 * galleryInfo rather than from the fragment, so the waits and assertions see whatever list the app
 * last stored there. Alerts are found among the activities the app started, so lastAlert is called
 * once before a search to drain older intents.
 */
package com.cyneto.wallpapers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.adapters.GalleryImagesAdapter;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.utils.AlertAdapter;
import com.cyneto.wallpapers.utils.SharedManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3: the gallery grid from the server, its paging, and the answers it handles. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * A class rule, so one server is started around the whole class and serves every test in it.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    private KMPSRootViewActivity activity;
    private KMThumbnailGalleryNavigationFragment gallery;

    @Before
    public void startApp() throws Exception {
        GallerySearchTest.newProcess();
        activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();
        gallery = activity.getKMThumbnailGalleryNavigationFragment();
        // Waits for at least one wallpaper so each test begins with the first batch in place, or
        // gives up at the poll limit.
        waitForWallpapers(1);
    }

    /**
     * Null until the app has stored gallery info; after that, the list the app currently holds.
     */
    private static List<Wallpaper> wallpapers() {
        KMGalleryInfo info = SharedManager.getInstance().galleryInfo;
        return info == null ? null : info.currentWallpaperList;
    }

    private static void waitForWallpapers(int count) throws Exception {
        // Polls at most 100 times, each round running Start.runFor(100). It returns quietly when
        // the count is never reached, leaving the test's own asserts to fail.
        for (int i = 0; i < 100 && (wallpapers() == null || wallpapers().size() < count); i++) {
            Start.runFor(100);
        }
    }

    /**
     * Measures and lays out the whole window at exactly 480 by 800 so the grid creates child
     * views; calling it again after scrollToPosition lets the scroll take effect.
     */
    private void layOut() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The intent of the last alert the app asked for, or null. */
    private Intent lastAlert() {
        Intent intent, alert = null;
        // Drains every started-activity intent and keeps the last one aimed at AlertAdapter, so a
        // second call sees only alerts started since the first.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (AlertAdapter.class.getName().equals(intent.getComponent().getClassName())) {
                alert = intent;
            }
        }
        return alert;
    }

    @Test
    public void gridShowsTheMostPopularWallpapersAndScrollingToTheEndAppendsTheNextBatch() throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        layOut();
        GalleryImagesAdapter adapter = (GalleryImagesAdapter) grid.getAdapter();
        // First batch: 72 wallpapers, the first with id 119.
        assertEquals(72, wallpapers().size());
        assertEquals(119, adapter.getItem(0).getId());
        assertTrue(grid.getChildCount() > 0);

        // Scrolling to the last item and laying out again is what asks for the next batch, which
        // then takes the list to 90.
        grid.scrollToPosition(adapter.getItemCount() - 1);
        layOut();
        waitForWallpapers(90);

        assertEquals(90, wallpapers().size());
        // Index 72 is the first wallpaper of the second batch, id 174.
        assertEquals(174, wallpapers().get(72).getId());
        // The adapter counts one extra item per 12 wallpapers: 90 / 12 is 7 in integer division,
        // so 90 wallpapers give 97 items.
        assertEquals(90 + 90 / 12, adapter.getItemCount());
    }

    @Test
    public void batchIsRequestedOnlyWhenItsFirstPageIsMissing() throws Exception {
        // The fragment is passed as its own update delegate, wrapped in the WeakReference the
        // method takes.
        WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate> delegate = new WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate>(gallery);
        // Pages 0-7 are loaded: page 3 needs nothing, page 7 needs the batch at page 8.
        assertFalse(KMThumbnailGalleryNavigationFragment.checkAndRequestWallpaperIfNecessary(activity, gallery, delegate, 3));
        assertTrue(KMThumbnailGalleryNavigationFragment.checkAndRequestWallpaperIfNecessary(activity, gallery, delegate, 7));
        waitForWallpapers(90);
        // Past the end of the catalog the batch at page 8 is there already: nothing more is asked.
        assertFalse(KMThumbnailGalleryNavigationFragment.checkAndRequestWallpaperIfNecessary(activity, gallery, delegate, 10));
        // With 90 wallpapers loaded, the method maps page 13 to page offset 8.
        assertEquals(8, KMThumbnailGalleryNavigationFragment.getPageOffsetAtInfoArrayIndexZero(13));
    }

    @Test
    public void searchWithoutMatchesShowsNoImageFound() throws Exception {
        lastAlert();
        gallery.didSearchQuery("nothing-like-this", R.id.kmcw_kappboom_image_btn, false);
        Start.runFor(1500);
        // The alert carries its string resource in the messageId extra; getIntExtra gives 0 when
        // the extra is absent.
        assertEquals(R.string.No_Image_Found_Message, lastAlert().getIntExtra("messageId", 0));
    }

    @Test
    public void searchTheServerCannotRunShowsTheInvalidSearchAlert() throws Exception {
        lastAlert();
        // The server stand-in refuses a search text longer than 200 characters with {"s": 1}.
        gallery.didSearchQuery(new String(new char[201]).replace('\0', 'x'), R.id.kmcw_picassa_image_btn, false);
        Start.runFor(1500);
        assertEquals(R.string.Invalid_Search_Error_Message, lastAlert().getIntExtra("messageId", 0));
    }
}

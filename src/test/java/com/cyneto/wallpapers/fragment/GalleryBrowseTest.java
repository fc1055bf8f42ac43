/*
 * Robolectric tests of browsing in the running app: the categories dialog, favourites saved across
 * a simulated restart and moved from a deprecated preferences file, the order in which back closes
 * things, hiding the toolbar on scroll, and the left drawer. They use the same reset, build and
 * wait steps as the other gallery tests; start() builds a fresh activity and waits for its
 * gallery, and it is called again mid-test after newProcess so that only what was persisted
 * carries over. pickCategoryRow drives the toolbar's categories dialog and returns the gallery the
 * chosen row loads.
 */
package com.cyneto.wallpapers.fragment;

import static com.cyneto.wallpapers.fragment.GallerySearchTest.frames;
import static com.cyneto.wallpapers.fragment.GallerySearchTest.settle;
import static com.cyneto.wallpapers.fragment.GallerySearchTest.toolbarButton;
import static com.cyneto.wallpapers.fragment.GallerySearchTest.waitForGallery;
import static com.cyneto.wallpapers.fragment.GallerySearchTest.wallpapers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.utils.AlertAdapter;
import com.cyneto.wallpapers.utils.SharedManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7 the category dialog, J8 favourites, J19 back and exit, J20 toolbar and drawer toggle, J21 the left drawer. */
@RunWith(RobolectricTestRunner.class)
public class GalleryBrowseTest {

    /**
     * As a JUnit class rule, one server serves every test in this class.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    private KMPSRootViewActivity activity;

    @Before
    public void startApp() throws Exception {
        // Reset comes first so the activity built by start() sees default shared state.
        GallerySearchTest.newProcess();
        activity = start();
    }

    @After
    public void cleanUp() throws Exception {
        GallerySearchTest.newProcess();
    }

    /**
     * Builds, creates, starts and resumes a new activity; tests call it again to act as a
     * relaunch.
     */
    private static KMPSRootViewActivity start() throws Exception {
        KMPSRootViewActivity activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();
        waitForGallery();
        return activity;
    }

    /** Opens the category dialog from the toolbar and taps its row. */
    private List<Wallpaper> pickCategoryRow(int row) throws Exception {
        // toolbarButton is used because the gallery layout has hidden buttons with the same ids.
        toolbarButton(activity, R.id.nav_categories).performClick();
        settle();
        ListView rows = null;
        // The dialog and its rows appear only after the categories load, so the list is looked up
        // again on each of up to 100 polls until it has a child at the wanted row; if none
        // arrives, rows can be null or too short and the click below fails.
        for (int i = 0; i < 100 && (rows == null || rows.getChildCount() <= row); i++) {
            Start.runFor(100);
            rows = ShadowDialog.getLatestDialog().findViewById(R.id.lvListCategories);
        }
        // The row number is passed as both position and id of the click.
        rows.performItemClick(rows.getChildAt(row), row, row);
        // The tapped row starts a new gallery load, and this waits for it.
        return waitForGallery();
    }

    /**
     * No scrolling is done, so cell must already be laid out in the grid.
     */
    private void openAndTapInDetail(int cell, int button) throws Exception {
        RecyclerView grid = activity.getKMThumbnailGalleryNavigationFragment().getView().findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        settle();
        detail().getView().findViewById(button).performClick();
        settle();
        // Closing the pager leaves the grid showing for the next step.
        detail().getView().findViewById(R.id.btnClose).performClick();
        settle();
    }

    private DetailViewPagerFragment detail() {
        return (DetailViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The framework acts on back when the key is released after a tracked press, so both the down
     * and the up event are sent.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void categoryDialogShowsOneCategoryAndShowAll() throws Exception {
        // Row 0 is Show All, row 1 the favourites, and row 2 the first category, which is why the
        // query below is compared with category 0's name.
        List<Wallpaper> category = pickCategoryRow(2);
        String name = SharedManager.getInstance().categoryInfoStore.categoriesInfoList.get(0).getName();
        assertEquals(name, SharedManager.cwCurrentSearchQuery);
        assertTrue(SharedManager.isViewingCategoryList);
        // A category gives part of the 72 wallpapers, never none or all of them.
        assertTrue(category.size() > 0 && category.size() < 72);

        // Show All reloads the full 72 and clears the search query.
        assertEquals(72, pickCategoryRow(0).size());
        assertEquals("", SharedManager.cwCurrentSearchQuery);
    }

    @Test
    public void favouriteAddedInTheDetailViewIsListedAfterARestartAndRemoved() throws Exception {
        // The id is kept because after the restart the list will be rebuilt from preferences and
        // compared by id.
        int id = wallpapers().get(0).getId();
        openAndTapInDetail(0, R.id.btnFavorite);
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());

        // Static state is cleared and a new activity built, so the favourite can only come back
        // from what was saved.
        GallerySearchTest.newProcess();
        activity = start();
        List<Wallpaper> favourites = pickCategoryRow(1);
        assertEquals(1, favourites.size());
        assertEquals(id, favourites.get(0).getId());
        assertEquals("Favorites", ShadowToast.getTextOfLatestToast());

        openAndTapInDetail(0, R.id.btnFavorite);
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
        // Removing the only favourite leaves the favourites gallery empty.
        assertTrue(wallpapers().isEmpty());
        Intent alert = shadowOf(activity).getNextStartedActivity();
        // Skips earlier started activities until the one for AlertAdapter; this relies on one
        // having been started, since getNextStartedActivity gives null once the queue is empty.
        while (!AlertAdapter.class.getName().equals(alert.getComponent().getClassName())) {
            alert = shadowOf(activity).getNextStartedActivity();
        }
        // 0 is only the default returned when the extra is missing.
        assertEquals(R.string.Explain_Favorites_List_Message, alert.getIntExtra("messageId", 0));
    }

    @Test
    public void favouritesOfTheDeprecatedFileAreMovedAndStayNewestFirst() throws Exception {
        // Two favourites in the deprecated JSON form; entry 8 has ft 2000 and entry 7 has 1000,
        // and the checks below expect 8 first.
        String old = "{\"7\":{\"p\":7,\"d\":\"https://gallery-host.example/images/large/101.png\",\"i\":\"x\",\"l\":\"y\",\"ft\":1000},"
                + "\"8\":{\"p\":8,\"d\":\"https://gallery-host.example/images/large/102.png\",\"i\":\"x\",\"l\":\"y\",\"ft\":2000}}";
        // commit writes synchronously, so the data is in place before the favourites row is
        // opened.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedManager.DEPRECATED_SHARED_PREFERENCES_KEY, 0)
                .edit().putString("FAVORITES_WALLPAPER_JSON_ARRAY_KEY", old).commit();
        // Opening the favourites reads the deprecated file and lists its entries.
        List<Wallpaper> favourites = pickCategoryRow(1);
        assertEquals(8, favourites.get(0).getId());
        assertEquals(7, favourites.get(1).getId());

        // The next process finds them in the current file only.
        GallerySearchTest.newProcess();
        activity = start();
        // Both favourites are still found after the restart, while the deprecated file no longer
        // holds the key, so they must have been moved into the current file.
        assertEquals(2, pickCategoryRow(1).size());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(SharedManager.DEPRECATED_SHARED_PREFERENCES_KEY, 0)
                .contains("FAVORITES_WALLPAPER_JSON_ARRAY_KEY"));
    }

    @Test
    public void backClosesTheDrawerThenTheDetailViewThenAsksBeforeExit() throws Exception {
        // Opened without animation, so the drawer is fully open when back is pressed.
        activity.getDrawerLayout().openDrawer(GravityCompat.START, false);
        pressBack();
        // The drawer's closing animation progresses only while it is drawn, so frames are drawn
        // before its state is checked.
        frames(activity);
        assertFalse(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));

        RecyclerView grid = activity.getKMThumbnailGalleryNavigationFragment().getView().findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        // With the pager open, back closes it and leaves the activity running.
        pressBack();
        assertNull(detail());
        assertFalse(activity.isFinishing());

        // At the gallery, back shows a confirmation dialog instead of finishing.
        pressBack();
        assertFalse(activity.isFinishing());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Close_App_Message), shadowOf(exit).getMessage().toString());
        // Only the positive answer finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrollingHidesTheToolbarAndHomeOpensTheDrawerClosingTheSearchDialog() throws Exception {
        View showToolbar = activity.findViewById(R.id.btnShowToolBar);
        RecyclerView grid = activity.getKMThumbnailGalleryNavigationFragment().getView().findViewById(R.id.recyclerView);
        // Scrolling down 1500 pixels slides the toolbar up off screen and shows a button to bring
        // it back.
        grid.smoothScrollBy(0, 1500);
        settle();
        assertEquals(View.VISIBLE, showToolbar.getVisibility());
        assertTrue(activity.findViewById(R.id.toolbar).getTranslationY() < 0);
        // The button brings the toolbar back to translation 0 and hides itself.
        showToolbar.performClick();
        settle();
        assertEquals(View.GONE, showToolbar.getVisibility());
        assertEquals(0f, activity.findViewById(R.id.toolbar).getTranslationY(), 0f);

        // The search dialog is opened first so the test can check that opening the drawer
        // dismisses it.
        toolbarButton(activity, R.id.nav_search).performClick();
        settle();
        // Home is delivered straight to onOptionsItemSelected as a menu item with
        // android.R.id.home.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames(activity);
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        // No KMSearchFragment may be left in the fragment manager.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof KMSearchFragment);
        }
    }

    @Test
    public void leftDrawerOpensTheLiveWallpaperChooser() throws Exception {
        // The package manager is given an activity that answers the live-wallpaper chooser action,
        // so that intent resolves.
        ComponentName chooser = new ComponentName("com.example.chooser", "com.example.chooser.Chooser");
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        // The default category is needed for an implicit intent to match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        // A new activity is built after registering the chooser, so its drawer is set up while the
        // chooser can be resolved.
        activity = start();
        activity.getDrawerLayout().openDrawer(GravityCompat.START, false);
        settle();
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        ListView rows = activity.findViewById(android.R.id.list);
        assertEquals(activity.getString(R.string.App_Name), ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        // Row 0, titled with the app name, only closes the drawer.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        frames(activity);
        assertFalse(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));

        // Earlier starts are cleared so the next started activity read is the one row 1 launches.
        shadowOf(activity).clearNextStartedActivities();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Row 1 launches the system's live-wallpaper chooser action.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

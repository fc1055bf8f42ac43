/*
 * Robolectric tests of sorting and searching from the toolbar of the running app, plus the static
 * helpers that the other gallery test classes import: newProcess resets SharedManager and
 * EventBus, waitForGallery and wallpapers read the shared gallery list, settle and frames advance
 * the main looper, and toolbarButton finds toolbar buttons. Setup also waits until the loaded
 * configuration has search ads enabled. Each test drives the search dialog (KMSearchFragment) or a
 * toolbar button, waits for the gallery that results, and then checks the stored query, order or
 * host and the wallpapers found.
 */
package com.cyneto.wallpapers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.KMColorTagsInfoStore;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.TagTextView;
import com.wefika.flowlayout.FlowLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J4 sort order, J5 text search, J6 search by category, tag and colour, from the toolbar of the running app. The
 * server stand-in's configuration turns search ads on, so a search swaps in the search-results gallery (J26).
 */
@RunWith(RobolectricTestRunner.class)
public class GallerySearchTest {

    /**
     * As a JUnit class rule, one server serves every test in this class.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * The controller is kept so tests can pause, resume, send a new intent and save instance
     * state.
     */
    private ActivityController<KMPSRootViewActivity> controller;
    private KMPSRootViewActivity activity;

    @Before
    public void startApp() throws Exception {
        newProcess();
        controller = Robolectric.buildActivity(KMPSRootViewActivity.class).setup();
        activity = controller.get();
        waitForGallery();
        // The configuration loads on its own after the gallery, so this polls up to 100 times
        // until search ads are on, the state the tests expect.
        for (int i = 0; i < 100 && !ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo().isSearchAdsEnabled; i++) {
            Start.runFor(100);
        }
    }

    @After
    public void cleanUp() throws Exception {
        newProcess();
    }

    /**
     * Puts SharedManager back as a new process finds it: Robolectric keeps static state from test to test (and the
     * preferences and toast it holds would be an earlier test's).
     */
    public static void newProcess() throws Exception {
        // These static fields are private, so they are cleared by reflection; getDeclaredField
        // throws NoSuchFieldException, failing the test, if a name no longer matches. With a
        // static field the target argument is ignored, so null is passed.
        for (String name : new String[] {"instance", "sharedPreferences", "toastReference"}) {
            Field field = SharedManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The public statics go back to their defaults: empty query, order 0 (the order the first
        // gallery loads in, which the first test treats as popular), the kappboom host, no
        // favourites or category view, page offset 0.
        SharedManager.cwCurrentSearchQuery = "";
        SharedManager.cwCurrentSearchOrder = 0;
        SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
        SharedManager.isViewingFavoriteList = false;
        SharedManager.isViewingCategoryList = false;
        SharedManager.pageOffsetToShow = 0;
        // Its EventBus too: the screens of earlier tests are never destroyed and would still take events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Waits for the gallery that the last search started, and returns it. */
    static List<Wallpaper> waitForGallery() throws Exception {
        // Even when a list is already present the first advance always runs; the loop then polls
        // up to 100 times while the list is null or empty, and the result can still be null or
        // empty if nothing arrives.
        Start.runFor(200);
        for (int i = 0; i < 100 && (wallpapers() == null || wallpapers().isEmpty()); i++) {
            Start.runFor(100);
        }
        return wallpapers();
    }

    static List<Wallpaper> wallpapers() {
        // Null when no gallery is set, which the live-wallpaper search expects.
        return SharedManager.getInstance().galleryInfo == null ? null : SharedManager.getInstance().galleryInfo.currentWallpaperList;
    }

    /** Lets the main looper's clock run, so that layout passes and scroll animations take place. */
    static void settle() {
        // 20 steps of 50 ms give one second of main-looper time, so delayed posts such as
        // animation frames run at their times in between.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** As settle, drawing the screen on each frame as the display does (a drawer moves while it is drawn). */
    static void frames(Activity activity) {
        // An offscreen bitmap of 480 by 800 pixels serves only as a surface to draw on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A button of the toolbar (the gallery's own layout has hidden ones of the same ids). */
    static View toolbarButton(Activity activity, int id) {
        // Searching under the toolbar only avoids the hidden buttons in the gallery's layout.
        return activity.findViewById(R.id.toolbar).findViewById(id);
    }

    /**
     * Returns the first fragment of the given type, or fails the test with an AssertionError
     * naming the type.
     */
    private static <T> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Opens the dialog from the toolbar and returns the root view of the KMSearchFragment it adds.
     */
    private View searchDialog() throws Exception {
        toolbarButton(activity, R.id.nav_search).performClick();
        settle();
        return fragment(activity.getSupportFragmentManager().getFragments(), KMSearchFragment.class).getView();
    }

    /**
     * The host is a radio button id, such as R.id.kmcw_kappboom_image_btn, that chooses the search
     * provider.
     */
    private List<Wallpaper> search(String text, int host) throws Exception {
        View dialog = searchDialog();
        ((EditText) dialog.findViewById(R.id.edtSearchBox)).setText(text);
        ((RadioButton) dialog.findViewById(host)).performClick();
        dialog.findViewById(R.id.btnSearch).performClick();
        settle();
        return waitForGallery();
    }

    @Test
    public void newAndPopularReloadTheGalleryInTheirOrderAndLiveLoadsNothing() throws Exception {
        // The first id in the default order is kept to tell the orders apart.
        int popularFirst = wallpapers().get(0).getId();
        toolbarButton(activity, R.id.new_search).performClick();
        List<Wallpaper> newest = waitForGallery();
        // Newest sets the order to 1 and must give a different first wallpaper.
        assertEquals(1, SharedManager.cwCurrentSearchOrder);
        assertTrue(newest.get(0).getId() != popularFirst);
        assertEquals("Show All", ShadowToast.getTextOfLatestToast());

        toolbarButton(activity, R.id.popular_search).performClick();
        // Popular goes back to the order the app started with, so the first id returns.
        assertEquals(popularFirst, waitForGallery().get(0).getId());

        toolbarButton(activity, R.id.live_wallpaper_search).performClick();
        // A live-wallpaper search loads no images gallery; wallpapers() stays null.
        Start.runFor(1000);
        assertNull(wallpapers());
    }

    @Test
    public void twoTextSearchesTheSecondOnPicasaAfterItsDisclaimer() throws Exception {
        // Every result of a kappboom text search carries the typed word as its tag.
        for (Wallpaper w : search("forest", R.id.kmcw_kappboom_image_btn)) {
            assertEquals("forest", w.getTag());
        }

        View dialog = searchDialog();
        ((EditText) dialog.findViewById(R.id.edtSearchBox)).setText("cat");
        ((RadioButton) dialog.findViewById(R.id.kmcw_picassa_image_btn)).performClick();
        dialog.findViewById(R.id.btnSearch).performClick();
        // Read straight after the click with no looper time, so the disclaimer has to be shown
        // before any search is sent.
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Content_Provider_Disclaimer_Title), shadowOf(disclaimer).getTitle().toString());
        // Only after accepting the disclaimer does the search run, and the Picasa host is stored
        // for later.
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Wallpaper> cats = waitForGallery();
        assertEquals(R.id.kmcw_picassa_image_btn, SharedManager.currentSearchHostNumber);
        assertEquals("cat", cats.get(0).getTag());
        assertEquals("Searching for cat via Picasa", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchKeyOpensTheDialogAndTheSearchIntentSearches() throws Exception {
        // The search key path opens the same dialog; fragment() fails if it is missing.
        activity.onSearchRequested();
        settle();
        fragment(activity.getSupportFragmentManager().getFragments(), KMSearchFragment.class);

        // An ACTION_SEARCH intent delivered to the running activity searches for its query
        // directly.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "geometric"));
        assertEquals("geometric", waitForGallery().get(0).getTag());
    }

    @Test
    public void categoryTagAndColourTabsBuildOneSearch() throws Exception {
        View dialog = searchDialog();
        ViewPager tabs = dialog.findViewById(R.id.pager);
        // Polls until the categories grid has at least two cells, so cell 1 exists.
        for (int i = 0; i < 50 && ((RecyclerView) dialog.findViewById(R.id.my_recycler_view)).getChildCount() < 2; i++) {
            Start.runFor(100);
            settle();
        }
        // Cell 0 of the first page is Show All, cell 1 the first category.
        ((RecyclerView) dialog.findViewById(R.id.my_recycler_view)).getChildAt(1).performClick();
        // Tab 1 holds the tag chips and tab 2 the colours.
        settle();
        tabs.setCurrentItem(1);
        settle();
        FlowLayout chips = dialog.findViewById(R.id.flowLayout);
        // Chip 1 is picked; it must show as selected once tapped.
        TagTextView tag = (TagTextView) chips.getChildAt(1);
        tag.performClick();
        settle();
        assertTrue(tag.isSelected());
        tabs.setCurrentItem(2);
        settle();
        KMSearchFragment search = fragment(activity.getSupportFragmentManager().getFragments(), KMSearchFragment.class);
        // The colour grid is found through KMSearchColorFragment because the categories page uses
        // the same id, which the dialog view would return first.
        RecyclerView colours = fragment(search.getChildFragmentManager().getFragments(), KMSearchColorFragment.class)
                .getView().findViewById(R.id.my_recycler_view);
        colours.getChildAt(0).performClick();
        settle();

        dialog.findViewById(R.id.btnSearch).performClick();
        List<Wallpaper> found = waitForGallery();
        String category = SharedManager.getInstance().categoryInfoStore.categoriesInfoList.get(0).getName();
        String colour = SharedManager.getInstance().colorTagsInfo.getColors().get(0).getCode();
        // The three picks are joined with commas in the order category, tag, colour.
        assertEquals(category + "," + tag.getText() + "," + colour, SharedManager.cwCurrentSearchQuery);
        // Three filters together narrow the 72 wallpapers to some but not all.
        assertTrue(found.size() > 0 && found.size() < 72);
    }

    @Test
    public void tagsThatLoadWhileTheScreenIsPausedShowWhenItResumes() throws Exception {
        // The dialog opens while a load of the tags is under way.
        SharedManager.getInstance().colorTagsInfo = new KMColorTagsInfoStore() {
            // Returning true without starting anything leaves the dialog waiting on a load that
            // never finishes in this store.
            @Override
            public boolean loadColorsAndTagsIfNeed(Context context) {
                return true;
            }
        };
        View dialog = searchDialog();
        // The screen is paused before the real store loads, so the tags arrive while it is not
        // resumed.
        controller.pause();
        SharedManager.getInstance().colorTagsInfo = new KMColorTagsInfoStore();
        // A real store replaces the override and loads the tags; the loop polls until they are
        // set.
        SharedManager.getInstance().colorTagsInfo.loadColorsAndTagsIfNeed(activity);
        for (int i = 0; i < 50 && SharedManager.getInstance().colorTagsInfo.getTags() == null; i++) {
            Start.runFor(100);
        }
        // On resume the dialog must fill one chip per loaded tag.
        controller.resume();
        settle();
        FlowLayout chips = dialog.findViewById(R.id.flowLayout);
        assertEquals(SharedManager.getInstance().colorTagsInfo.getTags().size(), chips.getChildCount());
    }

    @Test
    public void categoryPageIsFilledAgainWhenTheSystemRestoresTheSearchDialog() throws Exception {
        View dialog = searchDialog();
        // Waits for the categories grid to fill before its state is saved.
        for (int i = 0; i < 50 && ((RecyclerView) dialog.findViewById(R.id.my_recycler_view)).getChildCount() < 2; i++) {
            Start.runFor(100);
            settle();
        }
        // The system restores the screen in a new process, where the categories load again.
        Bundle state = new Bundle();
        // Saves the screen as the system would, including the open search dialog.
        controller.saveInstanceState(state);
        // Static state is cleared as in a new process; the earlier activity is never destroyed,
        // and the EventBus reset keeps it from receiving events.
        newProcess();
        // The new activity is built from the saved state, so its fragments, nested dialog pages
        // included, are restored instead of created anew.
        controller = Robolectric.buildActivity(KMPSRootViewActivity.class).setup(state);
        // Categories load again in the new process; this polls until the list is set.
        for (int i = 0; i < 50 && SharedManager.getInstance().categoryInfoStore.categoriesInfoList == null; i++) {
            Start.runFor(100);
        }
        settle();
        KMSearchFragment search = fragment(controller.get().getSupportFragmentManager().getFragments(), KMSearchFragment.class);
        // The restored page lies two levels down: search dialog, categories tab, then categories
        // page.
        KmSearchCategoriesFragment categories = fragment(search.getChildFragmentManager().getFragments(), KmSearchCategoriesFragment.class);
        KMSearchCategoriesPageFragment page = fragment(categories.getChildFragmentManager().getFragments(), KMSearchCategoriesPageFragment.class);
        RecyclerView grid = page.getView().findViewById(R.id.my_recycler_view);
        // One cell more than the categories, for Show All in cell 0.
        assertEquals(SharedManager.getInstance().categoryInfoStore.categoriesInfoList.size() + 1, grid.getAdapter().getItemCount());
    }

    @Test
    public void typedTextIsEncodedOnceFirstAndAnEmptyVendorSearchIsNotSent() throws Exception {
        // The server decodes each term once more: "blue sky" finds the blue wallpapers.
        List<Wallpaper> blue = search("blue sky", R.id.kmcw_kappboom_image_btn);
        // The typed text is stored form-encoded once, with the space as +.
        assertEquals("blue+sky", SharedManager.cwCurrentSearchQuery);
        // Five wallpapers match, the first of them having average colour #1e88e5.
        assertEquals(5, blue.size());
        assertEquals(Color.parseColor("#1e88e5"), blue.get(0).getColorAverage());

        // Nothing typed or picked: Flickr is not asked, and no disclaimer shows.
        View dialog = searchDialog();
        ((RadioButton) dialog.findViewById(R.id.kmcw_flickr_image_btn)).performClick();
        // Flickr is chosen with an empty box and nothing picked.
        dialog.findViewById(R.id.btnSearch).performClick();
        settle();
        // The query is still the previous search's, so no new search was run.
        assertEquals("blue+sky", SharedManager.cwCurrentSearchQuery);
        // A null latest alert dialog shows that the Flickr disclaimer was never shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

/*
 * Drives the old root activity, KMPSRootViewActivity, under Robolectric with the StubServer class
 * rule answering its requests, the way a user would: clicks, key events, editor actions, new
 * search intents and touch events dispatched through the window. Before each test, startOldApp
 * feeds the configuration, resets the static search state in SharedManager and waits for the first
 * gallery page, because those statics outlast a test. Each test then polls with until, which idles
 * the main looper while answers arrive on other threads. It checks what is shown against
 * config.json and catalog.json, read from stubs/data.
 */
package com.cyneto.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.cyneto.wallpapers.activity.KMWebViewActivity;
import com.cyneto.wallpapers.activity.Loader;
import com.cyneto.wallpapers.adapters.CategoryListAdapter;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.KMBannerAdManager;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.helpers.KMAdWhirlBannerPosition;
import com.cyneto.wallpapers.utils.KMFacebookShareManager;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.KMThumbnailCellLayout;
import com.facebook.Session;
import com.google.android.gms.ads.search.SearchAdView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The old phone app's screens (root package), started as the system starts its root activity. */
@RunWith(RobolectricTestRunner.class)
public class OldAppTest {

    /**
     * Started once around the whole class, so every test in it talks to the same server instance.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * Kept so tests can hand the running activity new intents, as the search tests do with
     * ACTION_SEARCH.
     */
    ActivityController<KMPSRootViewActivity> controller;
    KMPSRootViewActivity activity;
    /**
     * The gallery fragment at start-up. After a search swaps fragments it can be stale, so code
     * that must see the shown one calls getKMThumbnailGalleryNavigationFragment again.
     */
    KMThumbnailGalleryNavigationFragment gallery;
    /**
     * The first activity the root activity started during setup, taken before the list of started
     * activities is cleared.
     */
    Intent splash;

    /**
     * Registered with the package manager in setup, and expected as the action of the intent the
     * left panel starts.
     */
    static final String LIVE_WALLPAPER_CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";

    /**
     * A phone with a live wallpaper chooser (so both side menus) and the server's configuration already
     * fetched (so no refresh races a test's own); the search state lives in statics that outlast a test.
     */
    @Before
    public void startOldApp() throws Exception {
        // Fed before the activity is built, so the configuration is already in
        // ConfigurationManager when setup runs; the Facebook test later feeds a changed copy the
        // same way.
        ConfigurationManager.getInstance().onResponse(serverConfig());
        // Order 0 is the one the gallery starts in; pressing New turns it to 1, which
        // galleryPagesThroughTheCatalog asserts.
        SharedManager.cwCurrentSearchQuery = "";
        SharedManager.cwCurrentSearchOrder = 0;
        SharedManager.isViewingFavoriteList = false;
        SharedManager.isViewingCategoryList = false;
        // The default search host; rightPanelSearchesAndListsCategories switches to the Picasa
        // button and waits for this static to follow.
        SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
        // Cleared so that a wait for the category list only ends once this test's own download has
        // filled it.
        SharedManager.getInstance().categoryInfoStore.categoriesInfoList = null;
        // A fake activity for the chooser action, so a package manager query for
        // LIVE_WALLPAPER_CHOOSER resolves; it has to be added before setup builds the activity.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "LiveWallpaperChooser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(LIVE_WALLPAPER_CHOOSER), chooser);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.cyneto.wallpapers.KMPSRootViewActivity");
        // setup() runs the activity through create, start, post-create, resume and visible, so its
        // views and fragments exist on return.
        controller = Robolectric.buildActivity(KMPSRootViewActivity.class, intent).setup();
        activity = controller.get();
        gallery = activity.getKMThumbnailGalleryNavigationFragment();
        // Taken now and then cleared, so later getNextStartedActivity calls in a test see only the
        // activities that test starts.
        splash = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        // Ten pages loaded and the first one shown; no test begins before the first page's data is
        // in.
        until(() -> pageText().equals("1/10"));
    }

    /** Idles the main looper while the server answers, until the condition holds (or 15 s pass). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of an idle and a 25 ms sleep, so about 15 s of sleeping plus idle time.
        // The sleep gives the network and image threads time to post their results to the main
        // looper.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle and check: a condition met during the final sleep still passes, and one
        // never met fails with an assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The page button of the gallery fragment shown now (a search can swap it), "" before it has a view. */
    String pageText() {
        // Looked up on each call, since a search replaces the fragment and the one from setup may
        // no longer have a view.
        View view = activity.getKMThumbnailGalleryNavigationFragment().getView();
        // An empty string instead of a NullPointerException lets until keep polling while the new
        // fragment's view is being created.
        return view == null ? "" : ((Button) view.findViewById(R.id.pageNumberButton)).getText().toString();
    }

    /**
     * Unlike pageText, this throws if the shown fragment has no view yet, so it is used only after
     * a wait has seen the view.
     */
    View galleryView(int id) {
        return activity.getKMThumbnailGalleryNavigationFragment().getView().findViewById(id);
    }

    /**
     * The singleton's gallery data, which the tests read instead of the views to know which
     * wallpaper sits at each array index.
     */
    static KMGalleryInfo galleryInfo() {
        return SharedManager.getInstance().galleryInfo;
    }

    /** J40 (and J47's gallery banner): pages of nine, next and previous, Popular and New, both side menus, back and exit. */
    @Test
    public void galleryPagesThroughTheCatalog() throws Exception {
        // The root activity starts the Loader splash on top of itself during setup.
        assertEquals(Loader.class.getName(), splash.getComponent().getClassName());
        // Cell 8 is the ninth and last cell of page 0 and holds array index 8: pages hold nine
        // wallpapers.
        View page = gallery.getThumbnailViewPagerAdapter().getCachedViewOrNull(0);
        KMThumbnailCellLayout lastCell = (KMThumbnailCellLayout) page.findViewById(R.id.kmcw_thumbnail_cell8);
        assertEquals(galleryInfo().getWallpaperOrNullAtArrayIndex(8), lastCell.wallpaper);

        galleryView(R.id.next).performClick();
        until(() -> pageText().equals("2/10"));
        // The pager is zero-based: page text 2/10 is item 1.
        assertEquals(1, gallery.lister.getCurrentItem());
        galleryView(R.id.previous).performClick();
        until(() -> pageText().equals("1/10"));

        // Remembered so the wait below ends only once the list has been replaced in the New order,
        // not while Popular still shows.
        int popularFirstId = galleryInfo().getWallpaperOrNullAtArrayIndex(0).getId();
        galleryView(R.id.new_search).performClick();
        // The toast comes at once on the click; the list only reloads after the server answers,
        // hence the wait.
        assertEquals("Show All", ShadowToast.getTextOfLatestToast());
        until(() -> galleryInfo().getWallpaperOrNullAtArrayIndex(0) != null
                && galleryInfo().getWallpaperOrNullAtArrayIndex(0).getId() != popularFirstId);
        assertEquals(1, SharedManager.cwCurrentSearchOrder);

        // The gallery banner is placed in the gallery's main layout. One child means an ad view
        // has been added to it.
        AdWhirlLayout banner = KMBannerAdManager.getSharedInstance(activity)
                .bannerAdLayoutForPosition(KMAdWhirlBannerPosition.CoolWallpapersGallery, activity);
        assertEquals(galleryView(R.id.layout_wallpaper_main), banner.getParent());
        until(() -> banner.getChildCount() == 1);

        // One key event is reused for each back press below. The presses close the left menu,
        // close the right menu, then ask to exit.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        galleryView(R.id.kmcw_gallery_left_panel_button).performClick();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        // Row 1 of the left panel opens the live wallpaper chooser registered in setup.
        activity.kmLeftPanelFragment.getListView().performItemClick(null, 1, 1);
        assertEquals(LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        galleryView(R.id.kmcw_gallery_right_panel_button).performClick();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        // Opening the right panel fills the category list that setup cleared.
        until(() -> SharedManager.getInstance().categoryInfoStore.categoriesInfoList != null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!activity.getSlidingMenu().isMenuShowing());
        // With no menu open, back shows the exit dialog; its positive button finishes the activity
        // once the looper runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The page field jumps to the page typed, clamped to 1..total; other input changes nothing. */
    @Test
    public void pageJumpIsClampedToTheGallery() throws Exception {
        // 40 is above the 10 pages, so it is clamped to page 10. Index 81 (9 pages × 9) is the
        // first wallpaper of that page, so the wait also covers its data.
        jumpTo("40");
        until(() -> pageText().equals("10/10") && galleryInfo().getWallpaperOrNullAtArrayIndex(81) != null);
        // pageOffsetToShow is zero-based: page 10 is offset 9.
        assertEquals(9, SharedManager.pageOffsetToShow);
        // 0 is below 1, so it is clamped to page 1, offset 0.
        jumpTo("0");
        until(() -> pageText().equals("1/10"));
        assertEquals(0, SharedManager.pageOffsetToShow);
        // Text that is not a number leaves the page as it was; this is checked at once, with no
        // wait, since nothing should load.
        jumpTo("two");
        assertEquals("1/10", pageText());
    }

    /** The page field's text is its 15sp dimension on a dense screen too. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void pageFieldTextHasItsSizeOnADenseScreen() throws Exception {
        // Opens the page field so its EditText exists and has been styled.
        galleryView(R.id.pageNumberButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getTextSize is in pixels, so on xhdpi (density 2) 15sp comes out near 30 px at the
        // default font scale; 0.5 px allows for rounding.
        assertEquals(activity.getResources().getDimension(R.dimen.km_15sp), gallery.pageNumberEditText.getTextSize(), 0.5f);
    }

    /** A search swaps in the search-results gallery and an empty one swaps it out: the window calls only the one shown. */
    @Test
    public void replacedGalleryStopsListeningToLayouts() throws Exception {
        // Delivered to the running activity as a new search intent; a non-empty query swaps in the
        // results gallery.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "forest"));
        until(() -> activity.getKMThumbnailGalleryNavigationFragment() instanceof KMSearchThumbnailGalleryNavigationFragment);
        KMThumbnailGalleryNavigationFragment results = activity.getKMThumbnailGalleryNavigationFragment();
        // An empty query swaps the plain gallery back. The wait ends only once the new view exists
        // and the results fragment's view is gone.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
        until(() -> activity.getKMThumbnailGalleryNavigationFragment().getView() != null && results.getView() == null);
        // The decor view's ViewTreeObserver keeps its global-layout listeners in a field whose
        // mData holds the list; it is read by reflection because there is no public getter.
        Object listeners = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
        // Exactly one listener, the gallery now shown: the results fragment removed itself when it
        // was replaced, and the new one registered.
        assertEquals(List.of(activity.getKMThumbnailGalleryNavigationFragment()), ReflectionHelpers.getField(listeners, "mData"));
    }

    /** J42: a tapped thumbnail opens the landing view: arrows, favourite, share menu, attribution, save, back. */
    @Test
    public void thumbnailOpensTheLandingAndOptionsView() throws Exception {
        // A real touch at the cell's centre rather than performClick, so the pager's and the
        // cell's touch handling is used.
        tap(gallery.getThumbnailViewPagerAdapter().getCachedViewOrNull(0).findViewById(R.id.kmcw_thumbnail_cell0));
        until(() -> gallery.isShowingDetailsAndOptionsView());
        KMWallpapersDetailsAndOptionsView details = gallery.wallpaperDetailsAndOptionsView;
        details.findViewById(R.id.kmcw_fullscreen_right_arrow).performClick();
        // Compared by identity: the arrows move to the wallpaper objects held at indexes 1 and 0
        // of the shared list.
        until(() -> details.wallpaper == galleryInfo().getWallpaperOrNullAtArrayIndex(1));
        details.findViewById(R.id.kmcw_fullscreen_left_arrow).performClick();
        until(() -> details.wallpaper == galleryInfo().getWallpaperOrNullAtArrayIndex(0));

        details.findViewById(R.id.kmcw_fullscreen_toggle_favorite).performClick();
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        // Checked in SharedManager too, not only through the toast, so the favourite is known to
        // be stored.
        assertTrue(SharedManager.getInstance().isWallpaperFavorited(details.wallpaper, activity));
        details.findViewById(R.id.kmcw_fullscreen_share_menu).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.kmcw_share_submenu).getVisibility());

        // "Tap here to see" as the finger finds it: where it is drawn (its place in the landing content times
        // the zoom-pan scale), through the window, then the double-tap timeout that makes it a tap.
        TextView author = (TextView) details.findViewById(R.id.kmcw_landing_page_field_author_text);
        int[] page = new int[2], field = new int[2];
        details.landingPageContentView.getLocationInWindow(page);
        author.getLocationInWindow(field);
        double scale = details.landingPageScrollView.getScale();
        // Example: content at (0, 100), field at (40, 300) in the window, no padding, scale 0.5.
        // Then x = 0 + (40 + 4) × 0.5 = 22 and y = 100 + (200 + lineHeight / 2) × 0.5. The 4 px
        // puts the finger just inside the text, and half a line height puts it in the middle of
        // the first line.
        tapAt((float) (page[0] + (field[0] - page[0] + author.getTotalPaddingLeft() + 4) * scale),
                (float) (page[1] + (field[1] - page[1] + author.getTotalPaddingTop() + author.getLineHeight() / 2) * scale));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        // The expected author comes from the catalog entry for the wallpaper shown, not from a
        // fixed name.
        JSONObject entry = catalogEntry(details.wallpaper.getId());
        until(() -> author.getText().toString().equals(entry.optString("author")));

        details.findViewById(R.id.kmcw_fullscreen_save).performClick();
        AlertDialog saveOptions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second item of the save options dialog.
        shadowOf(saveOptions).clickOnItem(1);
        // The expected file: the public Pictures directory, folder Cool Wallpapers, named by
        // wallpaper id.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Cool Wallpapers/" + details.wallpaper.getId() + ".png");
        until(saved::exists);
        // The contact text holds a clickable span. Its first span is clicked directly below, as a
        // tap on the link would do.
        TextView contact = (TextView) details.findViewById(R.id.kmcw_landing_page_contact_email_text);
        ((Spanned) contact.getText()).getSpans(0, contact.length(), ClickableSpan.class)[0].onClick(contact);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KMWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back leaves the details view for the gallery.
        details.findViewById(R.id.kmcw_fullscreen_back).performClick();
        until(() -> !gallery.isShowingDetailsAndOptionsView());
    }

    /** A page turned while the attribution loads: the answer for the page left stays off the next one. */
    @Test
    public void attributionOfThePageLeftStaysOffTheNextPage() throws Exception {
        tap(gallery.getThumbnailViewPagerAdapter().getCachedViewOrNull(0).findViewById(R.id.kmcw_thumbnail_cell0));
        until(() -> gallery.isShowingDetailsAndOptionsView());
        KMWallpapersDetailsAndOptionsView details = gallery.wallpaperDetailsAndOptionsView;
        // Starts a contribution request for wallpaper 0, then moves the view to wallpaper 1 before
        // the looper has run that request to its end.
        details.requestWallpaperContributionInfoIfNecessary();
        details.startLandingPageAndUpdateSubviews(galleryInfo().getWallpaperOrNullAtArrayIndex(1), 1);
        // The request field is null once that request has come back or been dropped.
        until(() -> details.contributionInfoRequest == null);
        TextView author = (TextView) details.findViewById(R.id.kmcw_landing_page_field_author_text);
        // Still the placeholder: the author of wallpaper 0 was not written onto wallpaper 1's
        // page.
        assertEquals(activity.getString(R.string.Tap_Here_To_See), author.getText().toString());
        // A fresh request for wallpaper 1 then fills in its own author, so the placeholder check
        // above did not just see a request that never returns.
        details.requestWallpaperContributionInfoIfNecessary();
        JSONObject entry = catalogEntry(details.wallpaper.getId());
        until(() -> author.getText().toString().equals(entry.optString("author")));
    }

    /** J41: the right panel: the category download (folder tap), a category, a host search behind its disclaimer, Show All. */
    @Test
    public void rightPanelSearchesAndListsCategories() throws Exception {
        KMCWRightSideFragment panel = activity.kmcwRightPanelFragment;
        CategoryListAdapter rows = panel.getCategoryListAdapterOrNull();
        // The folder in the panel's header starts the category download.
        panel.headerView.findViewById(R.id.kmcw_right_panel_category_folder_layout).performClick();
        until(() -> rows.getCount() > 0);
        List<Category> categories = SharedManager.getInstance().categoryInfoStore.categoriesInfoList;
        // There are two rows more than categories, and the last row is the last category. Below,
        // adapter rows 0 and 1 are used as Show All and the favourites.
        assertEquals(categories.size() + 2, rows.getCount());
        assertEquals(categories.get(categories.size() - 1), rows.getItem(rows.getCount() - 1));

        galleryView(R.id.kmcw_gallery_right_panel_button).performClick();
        ListView list = panel.getListView();
        // ListView positions count the header views, so the adapter's last row is at headers +
        // count - 1.
        int lastRow = list.getHeaderViewsCount() + rows.getCount() - 1;
        list.performItemClick(null, lastRow, list.getItemIdAtPosition(lastRow));
        String category = categories.get(categories.size() - 1).getName();
        // Waits for the row to be checked and for the gallery to hold wallpapers of that category.
        until(() -> lastRow == list.getCheckedItemPosition() && firstWallpaperMatches(category));

        ((RadioButton) panel.headerView.findViewById(R.id.kmcw_picassa_image_btn)).setChecked(true);
        // Checking the Picasa radio button above makes it the search host and shows this toast.
        assertEquals("Searching via Picasa", ShadowToast.getTextOfLatestToast());
        EditText query = (EditText) panel.headerView.findViewById(R.id.kmcw_search_query_text);
        query.setText("forest");
        // The search action on the query field shows a disclaimer first; the search only runs once
        // the disclaimer is accepted.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> R.id.kmcw_picassa_image_btn == SharedManager.currentSearchHostNumber && firstWallpaperMatches("forest"));

        // Adapter row 1 shows the favourites, which fit on one page here.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, list.getItemIdAtPosition(list.getHeaderViewsCount() + 1));
        until(() -> SharedManager.isViewingFavoriteList && pageText().equals("1/1"));
        // Adapter row 0 clears the query field and returns to the full catalog in the plain
        // gallery class, not the search-results one.
        list.performItemClick(null, list.getHeaderViewsCount(), list.getItemIdAtPosition(list.getHeaderViewsCount()));
        assertEquals("", query.getText().toString());
        until(() -> !SharedManager.isViewingFavoriteList && pageText().equals("1/10"));
        assertEquals(KMThumbnailGalleryNavigationFragment.class, activity.getKMThumbnailGalleryNavigationFragment().getClass());
    }

    /** The gallery shown holds what the server has for the term (by tag or category). */
    static boolean firstWallpaperMatches(String term) {
        // Any failure means the gallery has not loaded yet. Possible failures are a missing
        // gallery or first wallpaper, an id not in the catalog (AssertionError), or an entry
        // without the key. Returning false lets until keep polling.
        try {
            JSONObject entry = catalogEntry(galleryInfo().getWallpaperOrNullAtArrayIndex(0).getId());
            // The term may match either field, ignoring case: a category name from the panel or a
            // typed tag.
            return term.equalsIgnoreCase(entry.getString("tag")) || term.equalsIgnoreCase(entry.getString("category"));
        } catch (Throwable notYet) {
            return false;
        }
    }

    /** J43: Facebook share (session, feed dialog, invite) and the like after a favourite, with liking on in the configuration. */
    @Test
    public void facebookShareInviteAndLike() throws Exception {
        // A fresh copy of the served configuration with liking after a favourite switched on, fed
        // after setup has fed the unchanged one.
        JSONObject config = serverConfig();
        config.getJSONObject("facebook").put("should_like_after_favorite", 1);
        ConfigurationManager.getInstance().onResponse(config);
        tap(gallery.getThumbnailViewPagerAdapter().getCachedViewOrNull(0).findViewById(R.id.kmcw_thumbnail_cell1));
        until(() -> gallery.isShowingDetailsAndOptionsView());
        KMWallpapersDetailsAndOptionsView details = gallery.wallpaperDetailsAndOptionsView;

        details.findViewById(R.id.kmcw_fullscreen_share_menu).performClick();
        details.findViewById(R.id.kmcw_fullscreen_share_facebook).performClick();
        // Both have to show: the Success toast and the invite dialog whose title is apprequests.
        until(() -> "Success".equals(ShadowToast.getTextOfLatestToast()) && ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> "apprequests".equals(shadowOf(dialog).getTitle())));
        assertTrue(Session.getActiveSession().isOpened());

        details.findViewById(R.id.kmcw_fullscreen_toggle_favorite).performClick();
        // Polled, because the like for this wallpaper's id is only recorded once favouriting has
        // gone through.
        until(() -> KMFacebookShareManager.didPostLikeActionForCurrentWallpaper(activity, details.wallpaper.getId()));
    }

    /** J46: a search shows the search-results gallery with a search ad, and a new ad every 8 pages. */
    @Test
    public void searchResultsShowSearchAds() throws Exception {
        // Eight comma-separated terms; the results come to 9 pages.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "nature,abstract,animals,city,space,cars,flowers,ocean"));
        // Waits for the results fragment and its first search ad, both set only once the search
        // answers.
        until(() -> activity.getKMThumbnailGalleryNavigationFragment() instanceof KMSearchThumbnailGalleryNavigationFragment
                && ((KMSearchThumbnailGalleryNavigationFragment) activity.getKMThumbnailGalleryNavigationFragment()).displayingAdview != null);
        until(() -> pageText().equals("1/9"));
        KMSearchThumbnailGalleryNavigationFragment results = (KMSearchThumbnailGalleryNavigationFragment) activity.getKMThumbnailGalleryNavigationFragment();
        // The ad sits as the first child of the adwhirl_layout_id container inside the gallery's
        // main layout.
        ViewGroup container = (ViewGroup) galleryView(R.id.layout_wallpaper_main).findViewById(R.id.adwhirl_layout_id);
        SearchAdView firstAd = results.displayingAdview;
        assertEquals(firstAd, container.getChildAt(0));
        // Turns pages 2 to 8 one at a time, waiting for each. shown is copied from page because a
        // lambda can only capture an effectively final variable.
        for (int page = 2; page <= 8; page++) {
            galleryView(R.id.next).performClick();
            String shown = page + "/9";
            until(() -> pageText().equals(shown));
        }
        // Reaching page 8 replaces the ad, and the container then holds the new one.
        until(() -> results.displayingAdview != firstAd && container.getChildAt(0) == results.displayingAdview);
    }

    /** A tap on a view as the finger gives it: down and up at its middle, through the window. */
    void tap(View view) {
        // getGlobalVisibleRect is false for a view with no visible part, so a hidden view fails
        // here rather than the tap landing elsewhere.
        Rect rect = new Rect();
        assertTrue(view.getGlobalVisibleRect(rect));
        tapAt(rect.centerX(), rect.centerY());
    }

    /** Down and up at a window point, on the activity's decor view. */
    void tapAt(float x, float y) {
        // Dispatched on the decor view so the hierarchy routes the touch to the view under the
        // point, as it does for a finger.
        View window = activity.getWindow().getDecorView();
        // The up follows the down by 50 ms, well under the long-press timeout, so it counts as a
        // tap.
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click callbacks the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Read fresh from stubs/data/config.json, relative to the working directory, on each call, so
     * callers may change the returned object without affecting later reads.
     */
    static JSONObject serverConfig() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/config.json")), "UTF-8"));
    }

    /** The server stand-in's catalog entry for a wallpaper id. */
    static JSONObject catalogEntry(int id) throws Exception {
        // A linear scan of the whole catalog on each call; an id not in it fails with an
        // AssertionError.
        JSONArray catalog = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/catalog.json")), "UTF-8"));
        for (int i = 0; i < catalog.length(); i++) {
            if (catalog.getJSONObject(i).getInt("id") == id) {
                return catalog.getJSONObject(i);
            }
        }
        throw new AssertionError("no wallpaper " + id);
    }

    void jumpTo(String typed) throws Exception {
        // The page button opens the page field; the idle lets that happen before
        // pageNumberEditText is used.
        galleryView(R.id.pageNumberButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView field = gallery.pageNumberEditText;
        field.setText(typed);
        // The Go action submits the typed page, and the idle runs what the submit posts.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

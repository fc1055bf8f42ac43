package com.cyneto.wallpapers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.data.Wallpaper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 sort order, J5 text search, J6 search by category, tag and colour, from the toolbar of the running app. */
@RunWith(RobolectricTestRunner.class)
public class GallerySearchTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private ActivityController<KMPSRootViewActivity> controller;
    private KMPSRootViewActivity activity;

    @Before
    public void startApp() throws Exception {
        resetSearch();
        controller = Robolectric.buildActivity(KMPSRootViewActivity.class).setup();
        activity = controller.get();
        waitForGallery();
    }

    @After
    public void resetSearch() {
        SharedManager.getInstance().resetSearchData();
        SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
        SharedManager.isViewingFavoriteList = false;
        SharedManager.isViewingCategoryList = false;
        SharedManager.getInstance().getSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().remove(KMSearchFragment.LAST_SHOWN_DISCLAIMER_ALERT_TIMESTAMP_KEY).commit();
    }

    /** Waits for the gallery that the last search started, and returns it. */
    static List<Wallpaper> waitForGallery() throws Exception {
        Start.runFor(200);
        for (int i = 0; i < 100 && (wallpapers() == null || wallpapers().isEmpty()); i++) {
            Start.runFor(100);
        }
        return wallpapers();
    }

    static List<Wallpaper> wallpapers() {
        return SharedManager.getInstance().galleryInfo == null ? null : SharedManager.getInstance().galleryInfo.currentWallpaperList;
    }

    private View searchDialog() throws Exception {
        activity.findViewById(R.id.nav_search).performClick();
        Start.runFor(300);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof KMSearchFragment) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no search dialog");
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void newAndPopularReloadTheGalleryInTheirOrder() throws Exception {
        int popularFirst = wallpapers().get(0).getId();
        ((RadioButton) activity.findViewById(R.id.new_search)).performClick();
        List<Wallpaper> newest = waitForGallery();
        assertEquals(1, SharedManager.cwCurrentSearchOrder);
        assertTrue(newest.get(0).getId() != popularFirst);
        assertEquals("Show All", ShadowToast.getTextOfLatestToast());

        ((RadioButton) activity.findViewById(R.id.popular_search)).performClick();
        assertEquals(popularFirst, waitForGallery().get(0).getId());
    }

    @Test
    public void textSearchOnKappboomShowsTheMatches() throws Exception {
        View dialog = searchDialog();
        ((EditText) dialog.findViewById(R.id.edtSearchBox)).setText("forest");
        dialog.findViewById(R.id.btnSearch).performClick();
        for (Wallpaper w : waitForGallery()) {
            assertEquals("forest", w.getTag());
        }
        assertEquals("Searching for forest via Kappboom", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picasaSearchAsksForTheDisclaimerFirst() throws Exception {
        View dialog = searchDialog();
        ((EditText) dialog.findViewById(R.id.edtSearchBox)).setText("cat");
        ((RadioButton) dialog.findViewById(R.id.kmcw_picassa_image_btn)).performClick();
        dialog.findViewById(R.id.btnSearch).performClick();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Content_Provider_Disclaimer_Title), shadowOf(disclaimer).getTitle().toString());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Wallpaper> cats = waitForGallery();
        assertEquals(R.id.kmcw_picassa_image_btn, SharedManager.currentSearchHostNumber);
        assertEquals("cat", cats.get(0).getTag());
    }

    @Test
    public void searchKeyOpensTheDialogAndSearchIntentSearches() throws Exception {
        activity.onSearchRequested();
        Start.runFor(300);
        boolean shown = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof KMSearchFragment;
        }
        assertTrue(shown);

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "geometric"));
        assertEquals("geometric", waitForGallery().get(0).getTag());
    }

    @Test
    public void categoryTagAndColourTabsBuildOneSearch() throws Exception {
        View dialog = searchDialog();
        ViewPager tabs = dialog.findViewById(R.id.pager);
        layOut(dialog);
        Start.runFor(1500);
        layOut(dialog);
        // Categories: cell 1 of page 0 (cell 0 is Show All).
        RecyclerView categories = dialog.findViewById(R.id.my_recycler_view);
        categories.getChildAt(1).performClick();
        String category = SharedManager.getInstance().getSelectedCategories().get(0).getName();
        // Colours: the third tab.
        tabs.setCurrentItem(2);
        Start.runFor(300);
        layOut(dialog);
        RecyclerView colours = null;
        for (View v : findAll((ViewGroup) dialog, RecyclerView.class)) {
            if (((RecyclerView) v).getAdapter() instanceof com.cyneto.wallpapers.adapters.ColorAdapter) colours = (RecyclerView) v;
        }
        colours.getChildAt(0).performClick();
        String colour = SharedManager.getInstance().getSelectedColors().get(0).getCode();

        dialog.findViewById(R.id.btnSearch).performClick();
        waitForGallery();
        assertEquals(category + "," + colour, SharedManager.cwCurrentSearchQuery);
        System.out.println("QUERY " + SharedManager.cwCurrentSearchQuery + " " + wallpapers().size() + " " + ShadowToast.getTextOfLatestToast());
    }

    private static java.util.List<View> findAll(ViewGroup g, Class<?> c) {
        java.util.List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (c.isInstance(v)) out.add(v);
            if (v instanceof ViewGroup) out.addAll(findAll((ViewGroup) v, c));
        }
        return out;
    }
}

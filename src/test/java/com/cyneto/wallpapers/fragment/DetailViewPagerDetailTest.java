/*
 * Robolectric tests that run the whole root activity and drive the fullscreen detail pager, the
 * image information shown in its pages, the information dialog and the go-to-page dialog. Each
 * test starts from SharedManager and EventBus reset by GallerySearchTest.newProcess, builds the
 * activity, and waits until the first gallery batch is in the shared list, then resets again
 * afterwards. The helpers pager, page and tap reach their views through whatever fragment sits in
 * R.id.fragment_container, so they work only after openDetail has clicked a grid cell. Loads that
 * finish later, such as the large image or the attribution text, are polled in bounded loops of
 * Start.runFor.
 */
package com.cyneto.wallpapers.fragment;

import static com.cyneto.wallpapers.fragment.GallerySearchTest.settle;
import static com.cyneto.wallpapers.fragment.GallerySearchTest.waitForGallery;
import static com.cyneto.wallpapers.fragment.GallerySearchTest.wallpapers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.activity.KMWebViewActivity;
import com.cyneto.wallpapers.adapters.FullScreenImageAdapter;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.view.ImageDetailView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J9 the fullscreen pager, J10 image information in its pages, J11 the information dialog, J38 the go-to-page dialog. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewPagerDetailTest {

    /**
     * As a JUnit class rule, one server serves every test in this class instead of one per test.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    private KMPSRootViewActivity activity;

    @Before
    public void startApp() throws Exception {
        // The reset must come before the activity is built, so that the new screen does not pick
        // up an earlier test's shared state.
        GallerySearchTest.newProcess();
        activity = Robolectric.buildActivity(KMPSRootViewActivity.class).setup().get();
        // Tests read the gallery list right away, so setup blocks until it is non-empty.
        waitForGallery();
    }

    @After
    public void cleanUp() throws Exception {
        // Resetting after the test as well keeps this test's shared state away from the next test
        // class run in the same JVM.
        GallerySearchTest.newProcess();
    }

    /** Taps the grid cell at adapter position cell and returns the opened pager's list. */
    private RecyclerView openDetail(int cell) throws Exception {
        // The grid and the pager's list share the id recyclerView, so the grid is looked up under
        // the gallery fragment's view only.
        RecyclerView grid = activity.getKMThumbnailGalleryNavigationFragment().getView().findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so a cell such as 13 is scrolled into view first.
        grid.scrollToPosition(cell);
        settle();
        // Clicking the cell puts a DetailViewPagerFragment into the fragment container, where
        // pager() finds it.
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        settle();
        // Looked up under the pager's own view, so the grid behind it is not returned.
        return pager().getView().findViewById(R.id.recyclerView);
    }

    private DetailViewPagerFragment pager() {
        // The result is null when the container holds no fragment, which the close test expects
        // once the pager is gone.
        return (DetailViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static int shownPosition(RecyclerView list) {
        // A page that is partly scrolled does not count, so this gives the page that has settled
        // on screen.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private static ImageDetailView page(RecyclerView list, int position) {
        // Throws a NullPointerException if that position has no view holder yet, so callers ask
        // only for the page on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageDetailView);
    }

    private void tap(int id) throws Exception {
        // Taps a control of the pager itself, not one inside a page, then lets the scroll
        // animation finish.
        pager().getView().findViewById(id).performClick();
        settle();
    }

    @Test
    public void thumbnailOpensThePagerWhichStepsAndCloses() throws Exception {
        // Cell 1 lies before the first ad slot at 12, so grid position 1 and pager position 1 both
        // hold wallpaper 1.
        RecyclerView list = openDetail(1);
        assertEquals(1, shownPosition(list));
        assertEquals(wallpapers().get(1), ((FullScreenImageAdapter) list.getAdapter()).getItem(1));
        // While the pager is open the left drawer is locked shut; the check after close expects it
        // unlocked again.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
        // The large image arrives after its thumbnail, and its size fills the labels.
        TextView height = page(list, 1).findViewById(R.id.tvImageHeight);
        // At most 50 polls of 100 each, stopping as soon as the height label reads 1280px.
        for (int i = 0; i < 50 && !height.getText().toString().equals("1280px"); i++) {
            Start.runFor(100);
        }
        assertEquals("1280px", height.getText().toString());

        // Next moves from page 1 to page 2, and viewPrevious moves back to 1.
        tap(R.id.btnNextImage);
        assertEquals(2, shownPosition(list));
        tap(R.id.viewPrevious);
        assertEquals(1, shownPosition(list));

        TextView likes = page(list, 1).findViewById(R.id.tvLikes);
        // The count is read before the tap so the check does not depend on the server's starting
        // value.
        int before = Integer.parseInt(likes.getText().toString());
        page(list, 1).findViewById(R.id.viewLikeFake).performClick();
        settle();
        assertEquals(before + 1, Integer.parseInt(likes.getText().toString()));
        // Each share rebinds the page, and each rebind shows the current count.
        int shares = Integer.parseInt(((TextView) page(list, 1).findViewById(R.id.tvShare)).getText().toString());
        // The expression adds the numbers before joining the empty string: with shares at 4, it
        // expects "5" after the first tap and "6" after the second.
        for (int i = 1; i <= 2; i++) {
            tap(R.id.btnShareAction);
            assertEquals(shares + i + "", ((TextView) page(list, 1).findViewById(R.id.tvShare)).getText().toString());
        }

        // Closing removes the pager fragment altogether, not just hides it.
        tap(R.id.btnClose);
        assertNull(pager());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void pagerCountsItsAdSlotsAndLoadsTheNextBatchAtTheEnd() throws Exception {
        // Wallpaper 12 of the list sits behind the ad slot at position 12.
        RecyclerView list = openDetail(13);
        // The adapter mixes wallpapers and ad slots, so adapter positions past an ad are one ahead
        // of list indexes.
        FullScreenImageAdapter adapter = (FullScreenImageAdapter) list.getAdapter();
        assertEquals(13, shownPosition(list));
        assertEquals(wallpapers().get(12), adapter.getItem(13));
        // View type 1 marks an ad slot, which has no wallpaper, hence the null item.
        assertEquals(1, adapter.getItemViewType(12));
        assertNull(adapter.getItem(12));
        // 72 wallpapers give 78 items, six of them ad slots.
        assertEquals(72 + 6, adapter.getItemCount());

        // Reaching the last item is what starts the load of the next batch.
        list.scrollToPosition(adapter.getItemCount() - 1);
        settle();
        // Polls at most 50 times until the shared list has grown from 72 to 90.
        for (int i = 0; i < 50 && wallpapers().size() < 90; i++) {
            Start.runFor(100);
        }
        assertEquals(90, wallpapers().size());
        // The 18 new wallpapers bring the count to 97, with seven ad slots among them.
        assertEquals(90 + 7, adapter.getItemCount());
    }

    @Test
    public void tappingTheInformationFieldsLoadsTheAttributionOfThePageShown() throws Exception {
        // Until tapped, the author field shows the Tap_Here_To_See prompt instead of loaded text.
        RecyclerView list = openDetail(0);
        ImageDetailView page = page(list, 0);
        TextView author = page.findViewById(R.id.tvAuthor);
        assertEquals(activity.getString(R.string.Tap_Here_To_See), author.getText().toString());
        author.performClick();
        Start.runFor(1500);
        String first = author.getText().toString();
        assertTrue(first.length() > 0 && !first.equals(activity.getString(R.string.Tap_Here_To_See)));

        // The page is recycled for another wallpaper: its information loads again.
        page.setWallpaperInfo(wallpapers().get(5), 5);
        // Binding wallpaper 5 to the same page must reset it so the tap loads again; a text equal
        // to the first would mean the old attribution stayed.
        author.performClick();
        Start.runFor(1500);
        String second = author.getText().toString();
        assertTrue(second.length() > 0 && !second.equals(first));
    }

    @Test
    public void informationDialogShowsAttributionAndSizeAndOpensTheReportPage() throws Exception {
        // The dialog is shown directly with wallpaper 0, without going through the pager.
        Wallpaper wallpaper = wallpapers().get(0);
        ImageInformationFragment info = ImageInformationFragment.newInstance(wallpaper);
        info.show(activity.getSupportFragmentManager(), null);
        Start.runFor(200);
        // Waits for the height label to read 1280px, the sign that the image size has loaded,
        // before the width and author checks.
        for (int i = 0; i < 50 && !((TextView) info.getView().findViewById(R.id.tvImageHeight)).getText().toString().equals("1280px"); i++) {
            Start.runFor(100);
        }
        assertEquals("720px", ((TextView) info.getView().findViewById(R.id.tvImageWidth)).getText().toString());
        // N/A in the author field would mean no attribution was filled in.
        assertFalse("N/A".equals(((TextView) info.getView().findViewById(R.id.tvAuthor)).getText().toString()));

        // The report button starts a web activity whose URL carries the wallpaper id.
        info.getView().findViewById(R.id.btnReport).performClick();
        Start.runFor(100);
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra(KMWebViewActivity.URL_STRING_KEY);
        // In form encoding %3A is a colon and + a space; the url is also the failure message, so a
        // mismatch shows what was sent.
        assertTrue(url, url.endsWith("Reference+ID%3A" + wallpaper.getId()));
    }

    @Test
    public void goToDialogPassesTheTypedPage() throws Exception {
        // Records each page number the dialog hands back, so the test can check the value and that
        // it arrived.
        final List<Integer> pages = new ArrayList<>();
        GoToDialogFragment goTo = GoToDialogFragment.newInstance(new GoToDialogFragment.OnGotoDialogListener() {
            @Override
            public void onGoActionTapped(int page) {
                pages.add(page);
            }
        }, 3);
        goTo.show(activity.getSupportFragmentManager(), null);
        Start.runFor(100);
        // The dialog fragment's dialog is found as the most recent dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You are on page 3. Go to page:", ((TextView) dialog.findViewById(R.id.tvCurrentNumber)).getText().toString());
        EditText field = dialog.findViewById(R.id.edtGoto);
        field.setText("5");
        // Sends the keyboard's Go action instead of pressing a button, so the editor-action path
        // is the one tested.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        Start.runFor(100);
        assertEquals(5, (int) pages.get(0));
        // After passing the page on, the dialog must also be dismissed.
        assertFalse(dialog.isShowing());
    }
}

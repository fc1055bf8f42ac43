/*
 * Starts the phone app with the StubServer class rule and runs a search straight on the gallery
 * fragment. It checks that the results gallery is swapped in with a SearchAdView in its ad
 * container, and that a new ad appears after the grid is scrolled to its eighth page. It also
 * checks that the toolbar's search button then opens KMSearchFragment.
 */
package com.cyneto.wallpapers;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.fragment.KMSearchFragment;
import com.cyneto.wallpapers.fragment.KMSearchThumbnailGalleryNavigationFragment;
import com.cyneto.wallpapers.fragment.KMThumbnailGalleryNavigationFragment;
import com.google.android.gms.ads.search.SearchAdView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J26: search results, with search ads enabled in the served configuration. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdsTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void searchSwapsInTheResultsGalleryWithASearchAdAndTheToolbarServesIt() throws Exception {
        KMPSRootViewActivity activity = InterstitialAdsTest.startApp();
        // Searched directly on the fragment with the kappboom host; 1.5 s of looper time lets the
        // results and the ad arrive.
        activity.getKMThumbnailGalleryNavigationFragment().didSearchQuery("Nature Abstract Animals City Space Cars Flowers Ocean", R.id.kmcw_kappboom_image_btn, false);
        Start.runFor(1500);
        KMThumbnailGalleryNavigationFragment results = activity.getKMThumbnailGalleryNavigationFragment();
        assertTrue(results instanceof KMSearchThumbnailGalleryNavigationFragment);
        ViewGroup adContainer = (ViewGroup) ((ViewGroup) results.getView().findViewById(R.id.adViewContainer)).getChildAt(0);
        assertTrue(adContainer.getChildAt(0) instanceof SearchAdView && GridAndPagerAdsTest.showsAd(adContainer));
        // The served configuration refreshes the search ad every 8 pages: the grid's eighth page gets a new one.
        View firstAd = adContainer.getChildAt(0);
        // Pages are zero-based in scrollToPage: 7 is the eighth page.
        RatingTest.scrollToPage(activity, (RecyclerView) results.getView().findViewById(R.id.recyclerView), 7);
        Start.runFor(1000);
        assertTrue(adContainer.getChildAt(0) != firstAd && GridAndPagerAdsTest.showsAd(adContainer));

        // The toolbar now belongs to the results gallery: its search button opens the search dialog.
        activity.findViewById(R.id.nav_search).performClick();
        Start.runFor(300);
        boolean dialogShown = false;
        // The dialog counts as shown if any fragment in the manager is a KMSearchFragment.
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            dialogShown |= fragment instanceof KMSearchFragment;
        }
        assertTrue(dialogShown);
    }
}

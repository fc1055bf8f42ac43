/*
 * Gallery fragment for search results that shows a search ad view on a white background. It keeps
 * two ad slots: requestingAdview while a request loads and displayingAdview for the ad on screen.
 * A request starts on each search and on each page that is a multiple of a configured threshold.
 * On load, the requested view replaces the displayed one in a lazily created container; on failure
 * it is destroyed. Pause, resume and destroy are forwarded to both views.
 */
package com.cyneto.wallpapers;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.KMConfigurationInfo;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

public class KMSearchThumbnailGalleryNavigationFragment
                          extends KMThumbnailGalleryNavigationFragment {

    /**
     * Non-null only while a request is in flight; requestNewAdview does nothing until it is
     * cleared again.
     */
    protected SearchAdView requestingAdview;
    protected SearchAdView displayingAdview;

    /**
     * Minimum ad height in dp, applied in adSizeThatFitsScreenWidth.
     */
    protected static final int MINIMUM_SEARCH_AD_HEIGHT_IN_DIP = 60;
    /**
     * The container is created with this id, so later lookups find the same view instead of adding
     * another.
     */
    protected static final int CONTAINER_LAYOUT_ID = R.id.adwhirl_layout_id;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout layoutMain =
         (LinearLayout)getView().findViewById(R.id.layout_wallpaper_main);

        if (layoutMain != null) {
            layoutMain.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onPause() {
      super.onPause();

      if (requestingAdview != null) {
        requestingAdview.pause();
      }

      if (displayingAdview != null) {
        displayingAdview.pause();
      }
    }

  @Override
  public void onResume() {
    super.onResume();

    if (requestingAdview != null) {
      requestingAdview.resume();
    }

    if (displayingAdview != null) {
      displayingAdview.resume();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (requestingAdview != null) {
      requestingAdview.destroy();
    }

    if (displayingAdview != null) {
      displayingAdview.destroy();
    }
  }

    @Override
    protected String getCurrentScreenName() {
        return "CW Search Thumbnail Gallery View";
    }

    /**
     * Only the container is prepared here; the ad view arrives later through requestNewAdview.
     */
    @Override
    protected void setupAndAllocateAdviewLayout() {
        addAndAllocateBannerContainerLayoutIfNotExist();
    }

    @Override
    public void search(boolean shouldShowQueryOverlay) {
        super.search(shouldShowQueryOverlay);

        // Each search starts an ad request for the new query, unless one is already in flight.
        requestNewAdview();
    }

    @Override
    public void didChangePageNumber(int pageNumber) {
        super.didChangePageNumber(pageNumber);

        KMConfigurationInfo configurationInfo =
                        ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

        // Uses the configured threshold when positive, else 8. With 8, pages 8, 16, 24 request a
        // new ad; page 1 is excluded even when the threshold is 1.
        int searchAdsPageThreshold =
            (configurationInfo != null && configurationInfo.searchAdsPageThreshold > 0) ?
                  configurationInfo.searchAdsPageThreshold : 8;

        if ( pageNumber != 1 &&
             pageNumber % searchAdsPageThreshold == 0) {
            requestNewAdview();
        }
    }

    /**
     * Returns the existing container, or a new one sized to the ad height in pixels. Returns null
     * when the main layout is not found.
     */
    protected LinearLayout addAndAllocateBannerContainerLayoutIfNotExist() {

        LinearLayout containerLinearLayout = null;
        LinearLayout layoutMain =
        (LinearLayout)getView().findViewById(R.id.layout_wallpaper_main);

        if (layoutMain != null) {

            View tempView = layoutMain.findViewById(CONTAINER_LAYOUT_ID);
            if (tempView != null && tempView instanceof LinearLayout) {
                containerLinearLayout = (LinearLayout)tempView;
            }
            else {
                containerLinearLayout =
                new LinearLayout(this.getActivity());
                containerLinearLayout.setId(CONTAINER_LAYOUT_ID);

                AdSize adSize = adSizeThatFitsScreenWidth();

                LinearLayout.LayoutParams containerLayoutParams =
                                            new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            adSize.getHeightInPixels(getActivity()));

                layoutMain.addView(containerLinearLayout, containerLayoutParams);
            }
        }

        return containerLinearLayout;
    }

    protected void requestNewAdview() {

      if ( requestingAdview == null ) {
        KMConfigurationInfo configurationInfo =
          ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

        // With no configuration info, the fixed fallback string is used as the ad unit id.
        String publisherId =
          configurationInfo != null ?
          configurationInfo.searchAdsPublisherIDString :
          "YOUR_SEARCH_ADS_PUBLISHER_ID";

        AdSize adSize = adSizeThatFitsScreenWidth();

        requestingAdview = new SearchAdView(this.getActivity());
        requestingAdview.setAdSize(adSize);
        requestingAdview.setAdUnitId(publisherId);
        requestingAdview.setAdListener(new KMAdMobSearchAdListener());

        SearchAdRequest.Builder adRequestBuilder =
        new SearchAdRequest.Builder();

        // The query comes from the shared search state set by the root activity's search intent.
        adRequestBuilder.setQuery(SharedManager.cwCurrentSearchQuery);

        SearchAdRequest adRequest = adRequestBuilder.build();
        requestingAdview.loadAd(adRequest);
      }
    }

    /**
     * Picks the widest of LEADERBOARD, FULL_BANNER and BANNER that fits the screen width in dp,
     * else BANNER. Example: width 1080 px at density 3.0 is 360 dp, giving BANNER 320×50, whose
     * height is then raised to 60.
     */
    protected AdSize adSizeThatFitsScreenWidth() {

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float density = outMetrics.density;
        double adWidth = Math.ceil(SharedManager.metricWidth/density);

        AdSize adSize =
            adWidth >= AdSize.LEADERBOARD.getWidth() ? AdSize.LEADERBOARD :
            adWidth >= AdSize.FULL_BANNER.getWidth() ? AdSize.FULL_BANNER :
            adWidth >= AdSize.BANNER.getWidth() ? AdSize.BANNER :
            AdSize.BANNER;

        if (adSize.getHeight() < MINIMUM_SEARCH_AD_HEIGHT_IN_DIP) {
            adSize = new AdSize(adSize.getWidth(),
                                MINIMUM_SEARCH_AD_HEIGHT_IN_DIP);
        }

        return adSize;
    }

    private class KMAdMobSearchAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
          if ( requestingAdview != null) {
            requestingAdview.destroy();
            requestingAdview = null;
          }
        }

        @Override
        public void onAdLoaded() {
          try {

              // The old ad is detached from its parent and destroyed before the new one is added,
              // so only one ad sits in the container.
              if (displayingAdview != null) {
                  ViewParent viewParent = displayingAdview.getParent();
                  if (viewParent != null && viewParent instanceof ViewGroup) {
                      ViewGroup tempGroup = (ViewGroup)viewParent;
                      tempGroup.removeView(displayingAdview);
                  }
                  displayingAdview.destroy();
              }

              // The loaded view is promoted, and the slot is freed for the next request.
              displayingAdview = requestingAdview;
              requestingAdview = null;

              if (displayingAdview != null) {
                  LinearLayout containerLinearLayout =
                        addAndAllocateBannerContainerLayoutIfNotExist();

                  // The view is added only when a container could be found or created.
                  if (containerLinearLayout != null) {
                    containerLinearLayout.addView(displayingAdview);
                  }
              }

          }
          catch(Throwable t) {
              // Any throwable while swapping views is logged so the ad callback does not crash the
              // fragment.
              KMLog.printThrowableError(getClass().getSimpleName(), t);
          }
        }
    }
}

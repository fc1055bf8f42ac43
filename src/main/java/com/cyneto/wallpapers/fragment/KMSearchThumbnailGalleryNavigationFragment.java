/*
 * Shows search ads in a thumbnail gallery and refreshes them as the user searches and pages, using
 * two ad views: one still loading (requestingAdview) and one on screen (displayingAdview). A new
 * request starts after each search and on every Nth page change, and only when no request is
 * already pending. A successful load swaps the new view into a banner container under
 * adViewContainer and destroys the old one; a failed load drops only the pending view. Pause,
 * resume and destroy calls from the fragment lifecycle are passed on to both views.
 */
package com.cyneto.wallpapers.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.KMConfigurationInfo;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

public class KMSearchThumbnailGalleryNavigationFragment extends KMThumbnailGalleryNavigationFragment
{

    /**
     * View id for the banner LinearLayout, used both to find an existing container and to tag a
     * new one so later loads reuse it.
     */
    protected static final int CONTAINER_LAYOUT_ID = R.id.adwhirl_layout_id;
    /**
     * Search ads are never shown shorter than this; standard sizes below it are stretched to this
     * height in adSizeThatFitsScreenWidth.
     */
    protected static final int MINIMUM_SEARCH_AD_HEIGHT_IN_DIP = 60;

    protected SearchAdView displayingAdview;
    protected SearchAdView requestingAdview;

    //View life cycle
    @Override
    public void onPause()
    {
        super.onPause();
        if(requestingAdview != null)
        {
            requestingAdview.pause();
        }

        if(displayingAdview != null)
        {
            displayingAdview.pause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(requestingAdview != null)
        {
            requestingAdview.resume();
        }

        if(displayingAdview != null)
        {
            displayingAdview.resume();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(requestingAdview != null)
        {
            requestingAdview.destroy();
        }

        if(displayingAdview != null)
        {
            displayingAdview.destroy();
        }
    }

    @Override
    public void search(boolean showQueryAlert)
    {
        super.search(showQueryAlert);
        requestNewAdview();
    }

    @Override
    public void didChangePageNumber(int newPageNumber)
    {
        super.didChangePageNumber(newPageNumber);
        KMConfigurationInfo kmConfigurationInfo = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();
        // A missing configuration, or a threshold of zero or less, falls back to the default,
        // which also keeps the modulo below from dividing by zero.
        int adDisplayFrequency = KMConfigurationInfo.DEFAULT_SEARCH_ADS_PAGE_REFRESH_THRESHOLD;
        if(kmConfigurationInfo != null && kmConfigurationInfo.searchAdsPageThreshold > 0)
        {
            adDisplayFrequency = kmConfigurationInfo.searchAdsPageThreshold;
        }

        // Page 1 never triggers a refresh. With a threshold of 3, pages 3, 6 and 9 request a new
        // ad while 2, 4 and 5 do not.
        if(newPageNumber != 1 && newPageNumber % adDisplayFrequency == 0)
        {
            requestNewAdview();
        }
    }

    //Ad View handler
    protected LinearLayout addAndAllocateBannerContainerLayoutIfNotExist()
    {
        // Stays null when the layout has no adViewContainer, and the caller then skips adding the
        // ad.
        LinearLayout bannerContainerLinearLayout = null;
        LinearLayout containerLayout = (LinearLayout)this.getView().findViewById(R.id.adViewContainer);
        if(containerLayout != null)
        {
            // An existing child with the banner id is reused, so repeated ad loads share one
            // container instead of stacking new ones.
            View tempView = containerLayout.findViewById(CONTAINER_LAYOUT_ID);
            if(tempView != null && tempView instanceof LinearLayout)
            {
                bannerContainerLinearLayout = (LinearLayout)tempView;
            }
            else
            {
                bannerContainerLinearLayout = new LinearLayout(getActivity());
                bannerContainerLinearLayout.setId(CONTAINER_LAYOUT_ID);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerLayout.addView(bannerContainerLinearLayout, layoutParams);
            }
        }

        return bannerContainerLinearLayout;
    }

    protected void requestNewAdview()
    {
        // A non-null requestingAdview means a load is in flight, so further triggers are ignored
        // until the listener clears it on success or failure.
        if(requestingAdview == null)
        {
            KMConfigurationInfo kmConfigurationInfo = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();
            String adsPublisherID = "ms-app-pub-0000000000000000";
            // A fixed default ID is used only when no configuration info is returned.
            if(kmConfigurationInfo != null)
            {
                adsPublisherID = kmConfigurationInfo.searchAdsPublisherIDString;
            }

            AdSize bannerAdSize = adSizeThatFitsScreenWidth();
            requestingAdview = new SearchAdView(getActivity());
            requestingAdview.setAdSize(bannerAdSize);
            requestingAdview.setAdUnitId(adsPublisherID);

            requestingAdview.setAdListener(new KMAdMobSearchAdListener());
            SearchAdRequest.Builder requestBuilder = new SearchAdRequest.Builder();

            // The ad is targeted with the current search query held in shared static state, so
            // search() must set that query before this runs.
            requestBuilder.setQuery(SharedManager.cwCurrentSearchQuery);

            SearchAdRequest adRequest = requestBuilder.build();
            requestingAdview.loadAd(adRequest);
        }
    }

    protected AdSize adSizeThatFitsScreenWidth()
    {
        float screenDensity = this.getResources().getDisplayMetrics().density;
        // Converts the screen width from pixels to dp, rounding up. For example, 1080 px at
        // density 2.625 gives 411.43, ceiled to 412 dp.
        double widthInDip = Math.ceil(SharedManager.metricWidth / screenDensity);

        AdSize adSize = AdSize.BANNER;

        // Picks the widest standard banner that fits. At 412 dp, LEADERBOARD (728) and FULL_BANNER
        // (468) are too wide, so BANNER (320x50) is chosen; screens under 320 dp also keep BANNER.
        if(widthInDip >= AdSize.LEADERBOARD.getWidth())
        {
            adSize = AdSize.LEADERBOARD;
        }
        else if(widthInDip >= AdSize.FULL_BANNER.getWidth())
        {
            adSize = AdSize.FULL_BANNER;
        }
        else if(widthInDip >= AdSize.BANNER.getWidth())
        {
            adSize = AdSize.BANNER;
        }

        // In the 412 dp example, BANNER's height of 50 is below 60, so the result becomes 320x60.
        // FULL_BANNER (60) and LEADERBOARD (90) keep their heights.
        if(adSize.getHeight() < MINIMUM_SEARCH_AD_HEIGHT_IN_DIP)
        {
            adSize = new AdSize(adSize.getWidth(), MINIMUM_SEARCH_AD_HEIGHT_IN_DIP);
        }

        return adSize;
    }

    //==============================================================================================
    //region Ads call back methods
    private class KMAdMobSearchAdListener extends AdListener
    {

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            // Destroying and dropping the failed view lets the next trigger start a new request.
            // The shown ad stays in place.
            if(requestingAdview != null)
            {
                requestingAdview.destroy();
                requestingAdview = null;
            }
        }

        @Override
        public void onAdLoaded()
        {
            try
            {
                // The old ad is detached and destroyed before the swap so only one ad sits in the
                // container.
                if(displayingAdview != null)
                {
                    ViewParent container = displayingAdview.getParent();
                    if(container != null && container instanceof ViewGroup)
                    {
                        ((ViewGroup)container).removeView(displayingAdview);
                    }
                    displayingAdview.destroy();
                }

                // Moving the loaded view into the display slot and clearing the pending slot lets
                // the next trigger start a new request.
                displayingAdview = requestingAdview;
                requestingAdview = null;

                if(displayingAdview != null)
                {
                    LinearLayout bannerContainerLinearLayout = addAndAllocateBannerContainerLayoutIfNotExist();
                    if(bannerContainerLinearLayout != null)
                    {
                        bannerContainerLinearLayout.addView(displayingAdview);
                    }
                }
            }
            catch (Throwable throwable)
            {
                // Any error during the swap is logged rather than thrown. The log tag is the
                // listener class's name.
                KMLog.printThrowableError(this.getClass().getSimpleName(), throwable);
            }
        }
    }
    //endregion
    //==============================================================================================
}

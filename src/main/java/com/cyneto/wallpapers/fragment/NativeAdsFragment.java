/*
 * Full-screen page whose only content is a native ad: the shared ads loader fills the bound
 * container as a full-screen ad, and the view is released on destroy.
 */
package com.cyneto.wallpapers.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.helpers.ads_helper.AdsShowType;

/**
 * A simple {@link Fragment} subclass.
 */
public class NativeAdsFragment extends BaseFragment
{

    @BindView(R.id.adViewContainer)
    RelativeLayout adviewContainer;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_native_ads_fullscreen;
    }

    @Override
    protected void initializeViews(View mainView, Bundle savedInstanceState)
    {
        ButterKnife.bind(this, mainView);
        KMAdsManager.getAdsLoader().loadAds(adviewContainer, AdsShowType.Fullscreen);
    }

    @Override
    public void onDestroy()
    {
        // The container is released before the superclass teardown, while it is still bound.
        KMAdsManager.getAdsLoader().releaseView(adviewContainer);
        super.onDestroy();
    }
}

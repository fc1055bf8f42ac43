package com.cyneto.wallpapers.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.utils.SharedManager;

/**
 * Subclasses get onColorAndTagsLoaded either at once, when nothing needs loading, when the
 * finish broadcast arrives while the fragment is resumed, or on resume for a load that finished
 * while it was not.
 */
public abstract class ColorTagBaseFragment extends BaseFragment {
    @Override
    protected void initializeViews(View rootView, Bundle savedInstanceState) {
        onViewLoaded(rootView, savedInstanceState);
        // True means loading has just started, so the finish broadcast will call
        // onColorAndTagsLoaded later.
        boolean isStartLoading = SharedManager.getInstance().colorTagsInfo.loadColorsAndTagsIfNeed(getContext());
        if (!isStartLoading) {
            onColorAndTagsLoaded();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.load.colors.and.tags.finish");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        // The receiver is registered only between onResume and onPause. A finish broadcast sent
        // while the fragment is paused is not received, so what has loaded meanwhile is shown now.
        super.onResume();
        if (getActivity() != null) {
            registerReceiver();
        }
        onColorAndTagsLoaded();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            unRegisterReceiver();
        }
    }

    protected abstract void onViewLoaded(View rootView, Bundle savedInstanceState);
    protected abstract void onColorAndTagsLoaded();


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i("mBroadcastReceiver: " + action);
            if ("action.load.colors.and.tags.finish".equals(action)) {
                onColorAndTagsLoaded();
            }
        }
    };
}

package com.cyneto.wallpapers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.view.ImageDetailView;
import com.cyneto.wallpapers.view.KMScaleAspectFillImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * One page of the full-screen pager: the detail screen of one wallpaper. The page is an
 * ImageDetailView, which inflates fragment_detail_option_view and holds the screen's logic; the
 * fragment binds the same views and passes taps on the like, download and share views to it.
 */
public class KMDetailAndOptionFragment extends Fragment {

    @BindView(R.id.ivImageView) KMScaleAspectFillImageView ivImageView;
    @BindView(R.id.progressBar) CircularProgressBar progressBar;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.tvImageId) TextView tvImageId;
    @BindView(R.id.tvCategory) TextView tvCategory;
    @BindView(R.id.tvUploadedBy) TextView tvUploadedBy;
    @BindView(R.id.tvImageWidth) TextView tvImageWidth;
    @BindView(R.id.tvImageHeight) TextView tvImageHeight;
    @BindView(R.id.tvAuthor) TextView tvAuthor;
    @BindView(R.id.tvNotes) TextView tvNotes;
    @BindView(R.id.tvTag) TextView tvTag;
    @BindView(R.id.imageInformationProgressBar) CircularProgressBar imageInformationProgressBar;
    @BindView(R.id.adViewLargeContainer) FrameLayout adViewContainer;
    @BindView(R.id.tvLikes) TextView tvLikes;
    @BindView(R.id.imageLikeFake) ImageButton imageLikeFake;
    @BindView(R.id.tvDownload) TextView tvDownloads;
    @BindView(R.id.tvShare) TextView tvShares;

    private Wallpaper wallpaper;
    private int pagerPosition;
    private boolean isShowingDeepLink = false;
    private ImageDetailView imageDetailView;
    private Unbinder unbinder;

    /**
     * pagerPosition counts the ad pages too; it is the position the page reports with its download
     * event. wallpaperArrayIndex, the index in the gallery list, is not needed by the page.
     */
    public static KMDetailAndOptionFragment newInstance(Wallpaper wallpaper, int wallpaperArrayIndex, int pagerPosition) {
        KMDetailAndOptionFragment fragment = new KMDetailAndOptionFragment();
        fragment.wallpaper = wallpaper;
        fragment.pagerPosition = pagerPosition;
        return fragment;
    }

    /**
     * A deep-link wallpaper has no image URL yet: the page loads its attribution first, which
     * carries the URL.
     */
    public KMDetailAndOptionFragment setShowingDeepLink(boolean isShowingDeepLink) {
        this.isShowingDeepLink = isShowingDeepLink;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageDetailView = new ImageDetailView(getContext());
        imageDetailView.setShowingDeepLink(isShowingDeepLink);
        imageDetailView.setWallpaperInfo(wallpaper, pagerPosition);
        unbinder = ButterKnife.bind(this, imageDetailView);
        return imageDetailView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        imageDetailView = null;
    }

    @OnClick({R.id.viewLikeFake,
            R.id.viewDownloadFake,
            R.id.viewShareFake})
    public void onClick(View view) {
        if (imageDetailView != null) {
            imageDetailView.onClick(view);
        }
    }

    public interface DetailFragmentDelegate {
        void dismissDetailsAndOptionsView();
    }

    /**
     * A permission result of the activity, posted on EventBus for the detail screen.
     */
    public static class PermissionRequestMessage {
        public int requestCode;
        public String[] permissions;
        public int[] grantResults;

        public PermissionRequestMessage(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}

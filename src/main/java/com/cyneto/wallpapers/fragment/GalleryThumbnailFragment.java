/*
 * Shows one page of wallpaper thumbnails. The position given to newInstance is turned into an
 * info-array page index by adding an offset taken from the shared gallery info, and the thumbnail
 * layout is told to load that page. Two static helpers convert between gallery position and array
 * index in both directions. onDestroyView recycles the layout and drops the bound views.
 */
package com.cyneto.wallpapers.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.KMThumbnailPageLayout;

public class GalleryThumbnailFragment extends BaseFragment {

    @BindView(R.id.tableLayout1)
    KMThumbnailPageLayout kmThumbnailPageLayout;

    @BindView(R.id.adViewContainerBottom)
    ViewGroup adViewContainerBottom;

    @BindView(R.id.adViewContainerMid)
    ViewGroup adViewContainerMid;

    @BindView(R.id.adViewContainerTop)
    ViewGroup adViewContainerTop;

    ViewGroup adViewContainer;

    private static final String POSITION_KEY = "position";

    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.kmcw_thumbnail_gallery_layout;
    }

    public GalleryThumbnailFragment() {
    }

    public static GalleryThumbnailFragment newInstance(int position) {
        GalleryThumbnailFragment galleryThumbnailFragment = new GalleryThumbnailFragment();

        // Kept in the arguments too, which the system hands back to a fragment it recreates.
        Bundle arguments = new Bundle();
        arguments.putInt(POSITION_KEY, position);
        galleryThumbnailFragment.setArguments(arguments);
        galleryThumbnailFragment.position = position;
        return galleryThumbnailFragment;
    }

    @Override
    protected void initializeViews(View rootView, Bundle savedInstanceState) {
        ButterKnife.bind(this, rootView);

        // The arguments take priority over the field, so a fragment the system recreated with the
        // default constructor gets its position back; without arguments the field value, 0 by
        // default, stays.
        if (getArguments() != null) {
            position = getArguments().getInt(POSITION_KEY);
        }

        final int pageIndex = getWallpaperInfoArrayIndex(position);
        kmThumbnailPageLayout.setPageIndex(pageIndex);
        kmThumbnailPageLayout.startAllImageRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (kmThumbnailPageLayout != null) {
            kmThumbnailPageLayout.recycleView();
            kmThumbnailPageLayout = null;
        }
        adViewContainerBottom = null;
        adViewContainerMid = null;
        adViewContainerTop = null;
        super.onDestroyView();
    }

    /**
     * The shared offset is divided by 9 with integer division and the position is added; with no
     * gallery info the offset is 0. Example: offset 27 and position 2 give 3 + 2 = 5; offset 30
     * also gives 3, so again 5.
     */
    public static int getWallpaperInfoArrayIndex(final int galleryViewPosition) {
        int pageOffsetAtInfoArrayIndexZero = 0;
        final KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (galleryInfo != null) {
            pageOffsetAtInfoArrayIndexZero = galleryInfo.pageOffsetAtInfoArrayIndexZero / 9;
        }
        return pageOffsetAtInfoArrayIndexZero + galleryViewPosition;
    }

    /**
     * Inverse of getWallpaperInfoArrayIndex using the same truncated offset: with offset 27, index
     * 5 maps back to position 2. The result is negative when the index is below the offset.
     */
    public static int getGalleryPagePositionIndex(final int wallpaperInfoArrayIndex) {
        int pageOffsetAtInfoArrayIndexZero = 0;
        final KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (galleryInfo != null) {
            pageOffsetAtInfoArrayIndexZero = galleryInfo.pageOffsetAtInfoArrayIndexZero / 9;
        }
        return wallpaperInfoArrayIndex - pageOffsetAtInfoArrayIndexZero;
    }
}

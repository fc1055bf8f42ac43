package com.cyneto.wallpapers.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.view.KMThumbnailPageLayout;

/**
 * ViewPager adapter that displays KMThumbnailPageLayout views. Each page is told its index,
 * shifted by the page offset stored in the shared KMGalleryInfo.
 */
public class KMThumbnailViewPagerAdapter extends KMViewPagerAdapter {

    /**
     * Page count is set by the caller and is independent of the gallery offset; zero pages means
     * no image requests are started.
     */
    int mPageCount = 0;

    /**
     * notifyDataSetChanged makes the ViewPager call getCount again and rebuild its pages.
     */
    public void setPageCount(int p_pageCount) {
        mPageCount = p_pageCount;
        notifyDataSetChanged();
    }

    // Return a new thumbnail layout view
    @Override
    public View fetchView(ViewGroup p_container, int p_position) {
        LayoutInflater inflater = LayoutInflater.from(p_container.getContext());
        // Inflated with attachToRoot false because KMViewPagerAdapter adds the view to the
        // container itself.
        return inflater.inflate(R.layout.kmcw_thumbnail_gallery_layout, p_container, false);
    }

    /**
     * Instantiate item to be displayed. Use KMGalleryInfo plus the position index to determine
     * the page index handed to the thumbnail page, then start its image requests.
     *
     * @param p_container - This ViewGroup contains the page view.
     * @param p_position  - The page position index in the view pager.
     * @return each page view.
     */
    @Override
    public Object instantiateItem(ViewGroup p_container, int p_position) {
        Object viewObject = super.instantiateItem(p_container, p_position);
        if (viewObject instanceof KMThumbnailPageLayout) {
            KMThumbnailPageLayout thumbnailPageLayout = (KMThumbnailPageLayout) viewObject;
            // Maps the pager position to the shifted page index, e.g. offset 27 and position 2
            // give 5.
            int wallpaperInfoArrayIndex = getWallpaperInfoArrayIndex(p_position);

            thumbnailPageLayout.setPageIndex(wallpaperInfoArrayIndex);
            // Image requests start only when the pager has pages.
            if (getCount() > 0) {
                thumbnailPageLayout.startAllImageRequests();
            }
        }
        return viewObject;
    }

    @Override
    public void destroyItem(ViewGroup p_container, int p_position, Object p_object) {
        super.destroyItem(p_container, p_position, p_object);
        if (p_object instanceof KMThumbnailPageLayout) {
            KMThumbnailPageLayout layout = (KMThumbnailPageLayout) p_object;
            // Runs after super has queued the view for reuse, so a recycled layout waits in the
            // queue until instantiateItem hands it out again.
            layout.recycleView();
        }
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    /**
     * Return the index for the provided page, shifted by the gallery info's offset value
     * (offset divided by the nine thumbnails shown per page).
     * @param p_position - page index in the viewpager.
     * @return the shifted index for the page.
     */
    public static int getWallpaperInfoArrayIndex(int p_position) {
        int wallpaperIndexForPageZero = 0;
        KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (galleryInfo != null) {
            // Integer division by the nine thumbnails per page, so 27 gives 3 and 20 gives 2. A
            // null gallery info means no shift.
            wallpaperIndexForPageZero = galleryInfo.pageOffsetAtInfoArrayIndexZero / 9;
        }
        return p_position + wallpaperIndexForPageZero;
    }

    /**
     * Method to return the view pager position for the given index. We use the KMGalleryInfo
     * available in the SharedManager to find out where the offset parameter is set to.
     * @param p_wallpaperInfoArrayIndex - the given shifted index.
     * @return the position index in the view pager.
     */
    public static int getGalleryPagePositionIndex(int p_wallpaperInfoArrayIndex) {
        int wallpaperIndexForPageZero = 0;
        KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (galleryInfo != null) {
            wallpaperIndexForPageZero = galleryInfo.pageOffsetAtInfoArrayIndexZero / 9;
        }
        // Inverse of getWallpaperInfoArrayIndex with the same offset, e.g. 5 - 3 = 2. The result
        // is negative for an index below the offset page.
        return p_wallpaperInfoArrayIndex - wallpaperIndexForPageZero;
    }
}

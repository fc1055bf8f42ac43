/*
 * A table page of nine thumbnail cells whose page index selects which slice of the shared
 * gallery's wallpaper array it shows. startAllImageRequests binds each cell to a wallpaper or to
 * the fallback image, and recycleView cancels every cell's load and resets the index to -1.
 * setPageIndex has to be called before startAllImageRequests, or the computed array indices are
 * negative.
 */
package com.cyneto.wallpapers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.utils.SharedManager;

public class KMThumbnailPageLayout extends TableLayout {

    /**
     * -1 means no page is assigned.
     */
    private int mPageIndex = -1;

    public KMThumbnailPageLayout(Context context) {
        super(context);
    }

    public KMThumbnailPageLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setPageIndex(int mPageIndex) {
        if (this.mPageIndex != mPageIndex) {
            this.mPageIndex = mPageIndex;
        }
    }

    public void startAllImageRequests() {
        Wallpaper wallpaper;
        KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        for (int i = 0; i < 9; i++) {
            KMThumbnailCellLayout cellLayoutView = (KMThumbnailCellLayout) findViewById(getCellViewID(i));
            // For example, page 2 and cell 4 give 2*9+4 = 22.
            int currentShowingArrayIndex = (mPageIndex * 9) + i;
            wallpaper = null;
            if (galleryInfo != null) {
                wallpaper = galleryInfo.getWallpaperOrNullAtArrayIndex(currentShowingArrayIndex);
            }
            if (wallpaper != null) {
                cellLayoutView.setWallpaper(wallpaper);
            } else {
                // Shown when there is no gallery or no wallpaper at that index.
                cellLayoutView.showDefaulNoImageView();
            }
        }
    }

    /**
     * Synchronized on this page; each of the nine ids must resolve to a KMThumbnailCellLayout in
     * its layout.
     */
    public synchronized void recycleView() {
        mPageIndex = -1;
        for (int i = 0; i < 9; i++) {
            KMThumbnailCellLayout cellLayoutView = (KMThumbnailCellLayout) findViewById(getCellViewID(i));
            cellLayoutView.stopImageRequestAndResetSubviews();
        }
    }

    /**
     * Maps cell indices 0 to 8 to their view ids; any other index falls back to the first cell's
     * id.
     */
    static int getCellViewID(int cellIndex) {
        int cellViewID = R.id.kmcw_thumbnail_cell0;
        switch (cellIndex) {
            case 0:
                cellViewID = (R.id.kmcw_thumbnail_cell0);
                break;
            case 1:
                cellViewID = (R.id.kmcw_thumbnail_cell1);
                break;
            case 2:
                cellViewID = (R.id.kmcw_thumbnail_cell2);
                break;
            case 3:
                cellViewID = (R.id.kmcw_thumbnail_cell3);
                break;
            case 4:
                cellViewID = (R.id.kmcw_thumbnail_cell4);
                break;
            case 5:
                cellViewID = (R.id.kmcw_thumbnail_cell5);
                break;
            case 6:
                cellViewID = (R.id.kmcw_thumbnail_cell6);
                break;
            case 7:
                cellViewID = (R.id.kmcw_thumbnail_cell7);
                break;
            case 8:
                cellViewID = (R.id.kmcw_thumbnail_cell8);
                break;
        }
        return cellViewID;
    }

}

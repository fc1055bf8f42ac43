/*
 * Pages GalleryThumbnailFragment instances by index. The page count starts at 0, and setPageCount
 * changes it and notifies the pager; because getItemPosition reports every fragment as gone, the
 * pager rebuilds each page on every change.
 */
package com.cyneto.wallpapers.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyneto.wallpapers.fragment.GalleryThumbnailFragment;

public class KMGalleryThumbnailPagerAdapter extends FragmentStatePagerAdapter {

    int mPageCount = 0 ;
    public KMGalleryThumbnailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryThumbnailFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        //Refresh all fragments when data set changed
        return POSITION_NONE;
    }

    public void setPageCount(int pageCount){
        this.mPageCount = pageCount;
        this.notifyDataSetChanged();
    }
}

/*
 * Feeds a one-row wearable grid pager with up to five of the most recently appended bitmaps, one
 * column per image. appendImage adds at the tail, drops the oldest beyond five and tells the pager
 * to refresh. instantiateItem takes an ImageView from the pool of destroyed views or builds one
 * from the weakly held context, and destroyItem puts views back in that pool.
 */
package com.cyneto.wallpapers.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.wearable.view.GridPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ImageGridPagerAdapter extends GridPagerAdapter {
    LinkedList<Bitmap> mBitmapsArray = new LinkedList<Bitmap>();
    LinkedList<ImageView> mRemovedImageViewsArray = new LinkedList<ImageView>();

    WeakReference<Context> contextReference;

    public ImageGridPagerAdapter (Context context) {
        if (context != null) {
            contextReference = new WeakReference<Context>(context);
        }
    }

    public void appendImage (Bitmap image) {
        mBitmapsArray.add(image);
        // Adding a sixth bitmap evicts the head, so every remaining image moves one column left.
        if (mBitmapsArray.size() > 5) {
            mBitmapsArray.removeFirst();
        }
        notifyDataSetChanged();
    }

    public LinkedList<Bitmap> getBitmapsArrayOrNull () {
        return mBitmapsArray;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        // An empty list still reports one column, so the pager shows a single page with no bitmap
        // set.
        return Math.max(mBitmapsArray.size(),1);
    }

    @Override
    public View instantiateItem(ViewGroup viewGroup, int row, int col){
        ImageView imageView = null;
        if (mRemovedImageViewsArray.isEmpty()){
            if (null != contextReference){
                Context context = contextReference.get();
                if (null == context) {
                    // Once the context has been garbage-collected, no view is created and null
                    // goes back to the pager.
                    return null;
                }
                imageView = new ImageView(context);
            }
        } else {
            imageView = mRemovedImageViewsArray.removeFirst();
        }

        // The placeholder column of an empty list sets no bitmap, so a recycled view keeps its
        // previous image.
        if (col < mBitmapsArray.size()) {
            Bitmap bitmap = mBitmapsArray.get(col);
            imageView.setImageBitmap(bitmap);
        }
        viewGroup.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int row, int column, Object object) {
        if (object instanceof ImageView) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
            // Pooled here so the next instantiateItem can reuse the view instead of creating one.
            mRemovedImageViewsArray.add(imageView);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}

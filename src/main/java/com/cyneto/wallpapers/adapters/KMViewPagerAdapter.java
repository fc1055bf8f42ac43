/*
 * Supplies ViewPager pages while keeping each page view for reuse. Attached views are held in a
 * map by position. destroyItem moves a view to a queue, and instantiateItem takes from that queue
 * before calling fetchView, so new views are made only when neither holds one. A reused view keeps
 * its old content, so a subclass must rebind it after calling instantiateItem.
 */
package com.cyneto.wallpapers.adapters;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class KMViewPagerAdapter extends PagerAdapter {

    private Hashtable<Integer,View> viewTreeMap;
    private ConcurrentLinkedQueue<View> reusableViewQueue;

    public KMViewPagerAdapter() {
        viewTreeMap = new Hashtable<Integer,View>();
        reusableViewQueue = new ConcurrentLinkedQueue<View>();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewCache;

        if (viewTreeMap.containsKey(position)) {
            viewCache = viewTreeMap.get(position);
            if (viewCache != null) {
                return viewCache;
            }            
        }
        
        // A queued view is reused for a different position than the one it last showed.
        if (!reusableViewQueue.isEmpty()) {
            View reusableView = reusableViewQueue.poll();
            if (reusableView != null) {
                container.addView(reusableView);
                viewTreeMap.put(position, reusableView);
                return reusableView;
            }
        }
        
        viewCache = fetchView(container, position);
        container.addView(viewCache);
        viewTreeMap.put(position, viewCache);
        return viewCache;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        
        viewTreeMap.remove(position);
        container.removeView(view);
        // Queuing the view lets the next new position take it instead of inflating another.
        reusableViewQueue.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a match is by identity.
        return object == view;
    }
    
    @Override
    public Parcelable saveState() { 
        return null; 
    }
    
    @Override
    public void restoreState(Parcelable parcel, ClassLoader loader) {}
    
    public View getCachedViewOrNull(int position) {
        View viewCache = null;
        if (this.viewTreeMap.containsKey(position))
        {
            viewCache = this.viewTreeMap.get(position);
            if (viewCache == null) {
                return null;
            }
        }
        return viewCache;
    }
    
    public abstract View fetchView(ViewGroup container, int position);

}

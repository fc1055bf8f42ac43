/* Stand-in for the Android Wear UI library, which no registry serves: supplies the pages of a
   GridViewPager by row and column. */
package android.support.wearable.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class GridPagerAdapter {

    GridViewPager pager;

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Adds the page's view to the container and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.showPage(pager.currentRow, pager.currentColumn);
        }
    }
}

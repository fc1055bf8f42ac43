/* Stand-in for the Android Wear UI library, which no registry serves: a pager that shows one page
   of its adapter at a time, filling itself; a horizontal swipe moves one column, a vertical one one
   row. */
package android.support.wearable.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

    private GridPagerAdapter adapter;
    private Object currentPage;
    int currentRow;
    int currentColumn;

    private final GestureDetector swipeDetector;

    public GridViewPager(Context context) {
        super(context);
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setCurrentItem(currentRow, currentColumn + (velocityX < 0 ? 1 : -1), true);
                } else {
                    setCurrentItem(currentRow + (velocityY < 0 ? 1 : -1), currentColumn, true);
                }
                return true;
            }
        });
    }

    public void setAdapter(GridPagerAdapter adapter) {
        if (this.adapter != null) {
            removeCurrentPage();
            this.adapter.pager = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.pager = this;
            showPage(0, 0);
        }
    }

    /** Shows the page at once; the stand-in does not animate. */
    public void setCurrentItem(int row, int column, boolean smoothScroll) {
        if (adapter != null) {
            showPage(row, column);
        }
    }

    /** Replaces the shown page with the one at the given place, kept inside the adapter's grid. */
    void showPage(int row, int column) {
        removeCurrentPage();
        int rowCount = adapter.getRowCount();
        if (rowCount == 0) {
            return;
        }
        currentRow = Math.max(0, Math.min(row, rowCount - 1));
        int columnCount = adapter.getColumnCount(currentRow);
        if (columnCount == 0) {
            return;
        }
        currentColumn = Math.max(0, Math.min(column, columnCount - 1));
        currentPage = adapter.instantiateItem(this, currentRow, currentColumn);
    }

    private void removeCurrentPage() {
        if (currentPage != null) {
            adapter.destroyItem(this, currentRow, currentColumn, currentPage);
            currentPage = null;
        }
    }

    /** Every touch also goes to the swipe detector; the pager keeps the gesture either way. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        swipeDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }
}

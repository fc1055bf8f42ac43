/* Stand-in for the SlidingMenu library as the project's fork has it, which no registry serves: a
   FragmentActivity whose window shows a SlidingMenu, with the activity's content above and the
   behind content as its menu. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    /** The layout becomes the content above the menus. */
    @Override
    public void setContentView(int layoutResID) {
        CustomViewAbove above = slidingMenu.getCenterPanelView();
        above.removeAllViews();
        getLayoutInflater().inflate(layoutResID, above, true);
        if (slidingMenu.getParent() == null) {
            super.setContentView(slidingMenu);
        }
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(layoutResID);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Back first covers an uncovered menu again. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (slidingMenu != null) && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/* Stand-in for the qozix layouts, which no registry serves: only the layout parameters of a fixed
   size are used, by the views a ScalingLayout lays out. */
package com.qozix.layouts;

import android.view.ViewGroup;

public final class FixedLayout {

    private FixedLayout() {}

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}

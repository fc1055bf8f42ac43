/*
 * Vertical LinearLayout whose pressed state is never passed to its children.
 */
package com.cyneto.wallpapers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WallpaperPageLayout extends LinearLayout {

    public WallpaperPageLayout(Context context) {
        super(context);
        // Set after super, so it overrides any orientation given in XML attributes.
        this.setOrientation(VERTICAL);
    }

    public WallpaperPageLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.setOrientation(VERTICAL);
    }

    // Pressed state is not passed on to children
    @Override
    public void dispatchSetPressed(boolean pressed) {
    }

}

/*
 * Checks app resources and three custom views under Robolectric: the detail view's bindings,
 * AutoResizingTextView's shrinking on a dense screen and under a large font scale, and
 * ImageViewAutoAnimate's total duration. Each view is built directly on the test application, with
 * no activity.
 */
package com.cyneto.wallpapers.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;

import com.cyneto.wallpapers.activity.KMWallpaperApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's resource package (aapt's R and resources.ap_) loads: the detail view inflates its
 * layout and its ButterKnife binder finds every view it binds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void detailViewInflatesItsLayoutAndBindsItsViews() {
        // Confirms the app's own application class is running, so the view below is built on the
        // app's resources.
        assertTrue(RuntimeEnvironment.getApplication() instanceof KMWallpaperApplication);
        ImageDetailView view = new ImageDetailView(RuntimeEnvironment.getApplication());
        // Each non-null field shows the binder found that view in the inflated layout.
        assertNotNull(view.ivImageView);
        assertNotNull(view.progressBar);
        assertNotNull(view.tvImageId);
        assertNotNull(view.adViewContainer);
        assertNotNull(view.tvShares);
    }

    /** Lays out 40px text that is too wide for its 300px view; the text then fits inside the padding. */
    private static void assertShrunkTextFits(int padding) {
        AutoResizingTextView view = new AutoResizingTextView(RuntimeEnvironment.getApplication());
        view.setPadding(padding, 0, padding, 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setText("Wallpapers of the day");
        // Width is fixed at exactly 300 and height left unspecified, so only the width constrains
        // the text.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 300, view.getMeasuredHeight());
        // Measured with the view's own paint, so it reflects the text size the view settled on
        // after layout.
        float width = view.getPaint().measureText(view.getText().toString());
        // The message shows both widths on failure; with padding 60 the text must fit in 300 - 120
        // = 180 px.
        assertTrue(width + " in " + (300 - 2 * padding), width <= 300 - 2 * padding);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoResizingTextFitsInsideItsPaddingOnADenseScreen() {
        assertShrunkTextFits(60);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoResizingTextFitsWithALargeSystemFont() {
        // Font scale 2 is set before the view is built; with no padding the text may use all 300
        // px.
        RuntimeEnvironment.setFontScale(2f);
        assertShrunkTextFits(0);
    }

    @Test
    public void animationDurationCountsEveryFrame() {
        ImageViewAutoAnimate view = new ImageViewAutoAnimate(RuntimeEnvironment.getApplication());
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(), 100);
        view.setBackground(animation);
        // The total is summed from the current background's frames on each call, so the frame
        // added later counts: 100, then 100 + 200 = 300.
        assertEquals(100, view.getTotalDuration());
        animation.addFrame(new ColorDrawable(), 200);
        assertEquals(300, view.getTotalDuration());
    }
}

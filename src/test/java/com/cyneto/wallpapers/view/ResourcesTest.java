package com.cyneto.wallpapers.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyneto.wallpapers.activity.KMWallpaperApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's resource package (aapt's R and resources.ap_) loads: the detail view inflates its
 * layout and its ButterKnife binder finds every view it binds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void detailViewInflatesItsLayoutAndBindsItsViews() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KMWallpaperApplication);
        ImageDetailView view = new ImageDetailView(RuntimeEnvironment.getApplication());
        assertNotNull(view.ivImageView);
        assertNotNull(view.progressBar);
        assertNotNull(view.tvImageId);
        assertNotNull(view.adViewContainer);
        assertNotNull(view.tvShares);
    }
}

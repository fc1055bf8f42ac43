package com.cyneto.wallpapers.helpers;

/**
 * Where the fullscreen toolbar sits relative to the banner. The configuration carries the int
 * value; any value other than AboveBanner's puts the toolbar below the banner.
 */
public enum KMFullscreenToolbarPosition {
    AboveBanner(0);

    public final int value;

    KMFullscreenToolbarPosition(int value) {
        this.value = value;
    }
}

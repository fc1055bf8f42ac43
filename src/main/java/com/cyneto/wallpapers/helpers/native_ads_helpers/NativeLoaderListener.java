/*
 * Outcome callback whose methods do nothing by default, so callers override only what they need.
 */
package com.cyneto.wallpapers.helpers.native_ads_helpers;

public abstract class NativeLoaderListener {
    public void onLoadedSuccess() {
    }

    public void onLoadedFail() {
    }
}

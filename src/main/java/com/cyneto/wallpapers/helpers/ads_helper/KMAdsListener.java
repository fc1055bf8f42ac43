/*
 * Callback through which one ad load reports success or failure.
 */
package com.cyneto.wallpapers.helpers.ads_helper;

public interface KMAdsListener {

    void onLoadSucceed();
    void onLoadFailed();
}

/*
 * Picks which layout an ad uses inside its container.
 */
package com.cyneto.wallpapers.helpers.ads_helper;

public enum AdsShowType {
    Gallery,
    Fullscreen
}

/*
 * Map keys used to store and read an ad's width and height.
 */
package com.mopub.mobileads.util;

public class KMMPConstants {

    public static final String AD_WIDTH_KEY = "adWidth";
    public static final String AD_HEIGHT_KEY = "adHeight";

    public KMMPConstants() {

    }

}

/* Stand-in for the Facebook Audience Network SDK, which no registry serves: a load reports its
   result later on the main looper; a loaded banner or native ad shows the word "Ad"; an
   interstitial reports loaded at most once per instance. */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** The height in dp. */
    public int getHeight() {
        return height;
    }
}

/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: a load reports success later
   on the main looper and a loaded banner shows the word "Ad". */
package com.amazon.device.ads;

public class AdSize {

    /** The banner takes the size of its layout. */
    public static final AdSize SIZE_AUTO = new AdSize();

    private AdSize() {
    }
}

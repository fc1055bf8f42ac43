/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: a load reports success later
   on the main looper and a loaded banner shows the word "Ad". */
package com.amazon.device.ads;

public class AdProperties {

    AdProperties() {
    }
}

/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: a load reports success later
   on the main looper and a loaded banner shows the word "Ad". */
package com.amazon.device.ads;

/** Targeting is accepted and not used: the stand-in serves every request the same ad. */
public class AdTargetingOptions {

    public enum Gender { MALE, FEMALE }

    public AdTargetingOptions setGender(Gender gender) {
        return this;
    }

    public AdTargetingOptions setAge(int age) {
        return this;
    }
}

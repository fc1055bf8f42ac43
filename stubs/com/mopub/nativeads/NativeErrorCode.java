/* Stand-in for the MoPub SDK, which no registry serves: a load reports its result later on the
   main looper; a loaded banner or native ad shows the word "Ad"; an interstitial reports loaded at
   most once per instance. */
package com.mopub.nativeads;

public enum NativeErrorCode {
    /** The request had no renderer to make the ad's view with. */
    NATIVE_RENDERER_CONFIGURATION_ERROR
}

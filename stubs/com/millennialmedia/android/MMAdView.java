/* Stand-in for the Millennial Media SDK, which no registry serves: a fetch reports its result later
   on the main looper; an interstitial reports loaded at most once per instance. */
package com.millennialmedia.android;

/** A banner ad; the app never makes one, it only unhooks one it might hold. */
public class MMAdView implements MMAd {

    private MMAdView() {
    }

    public void setListener(RequestListener listener) {
    }
}

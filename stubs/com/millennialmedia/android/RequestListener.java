/* Stand-in for the Millennial Media SDK, which no registry serves: a fetch reports its result later
   on the main looper; an interstitial reports loaded at most once per instance. */
package com.millennialmedia.android;

public interface RequestListener {

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException exception);

    void MMAdOverlayClosed(MMAd ad);

    void onSingleTap(MMAd ad);
}

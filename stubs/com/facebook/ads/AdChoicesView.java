/* Stand-in for the Facebook Audience Network SDK, which no registry serves: a load reports its
   result later on the main looper; a loaded banner or native ad shows the word "Ad"; an
   interstitial reports loaded at most once per instance. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The stand-in's ads carry no choices, so this view stays empty. */
public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}

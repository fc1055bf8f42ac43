/* Stand-in for the InMobi SDK, which no registry serves: a load reports its result later on the
   main looper; an interstitial reports loaded at most once per instance. */
package com.inmobi.monetization;

public enum IMErrorCode {
    NO_FILL
}

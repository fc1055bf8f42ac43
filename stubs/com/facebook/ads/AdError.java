/* Stand-in for the Facebook Audience Network SDK, which no registry serves: a load reports its
   result later on the main looper; a loaded banner or native ad shows the word "Ad"; an
   interstitial reports loaded at most once per instance. */
package com.facebook.ads;

public class AdError {

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}

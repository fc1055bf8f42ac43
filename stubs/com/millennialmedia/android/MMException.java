/* Stand-in for the Millennial Media SDK, which no registry serves: a fetch reports its result later
   on the main looper; an interstitial reports loaded at most once per instance. */
package com.millennialmedia.android;

public class MMException extends Exception {

    MMException(String message) {
        super(message);
    }
}

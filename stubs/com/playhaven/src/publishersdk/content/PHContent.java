/* Stand-in for the PlayHaven SDK, which no registry serves: a request reports its result later on
   the main looper; a content request preloads content at most once and send() shows it. */
package com.playhaven.src.publishersdk.content;

/** The content shown for a placement. */
public class PHContent {

    private final String placement;

    PHContent(String placement) {
        this.placement = placement;
    }

    @Override
    public String toString() {
        return "PHContent(" + placement + ")";
    }
}

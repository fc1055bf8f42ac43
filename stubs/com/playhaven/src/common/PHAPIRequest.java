/* Stand-in for the PlayHaven SDK, which no registry serves: a request reports its result later on
   the main looper; a content request preloads content at most once and send() shows it. */
package com.playhaven.src.common;

/** A request to the PlayHaven service; the stand-in sends nothing anywhere. */
public class PHAPIRequest {
}

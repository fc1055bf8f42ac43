/* Stand-in for the PlayHaven SDK, which no registry serves: a request reports its result later on
   the main looper; a content request preloads content at most once and send() shows it. */
package com.playhaven.src.publishersdk.open;

import android.content.Context;
import android.util.Log;

import com.playhaven.src.common.PHAPIRequest;

/** Opens the session; the stand-in only logs it. */
public class PHPublisherOpenRequest extends PHAPIRequest {

    public PHPublisherOpenRequest(Context context) {
    }

    public void send() {
        Log.d("PlayHaven", "session opened");
    }
}

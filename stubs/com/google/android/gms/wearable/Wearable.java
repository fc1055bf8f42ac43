/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node. Data items and messages sent through these APIs are handed to
   this app's own WearableListenerService, so the phone side's send and the watch side's display meet
   in one process. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {}
}

/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: a stored data item, addressed as wear://<node><path>. */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {

    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}

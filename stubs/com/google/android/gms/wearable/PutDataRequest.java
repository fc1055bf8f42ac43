/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: a data item to put, its path and map. */
package com.google.android.gms.wearable;

public final class PutDataRequest {

    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}

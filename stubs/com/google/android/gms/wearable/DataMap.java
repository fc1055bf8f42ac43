/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: the map of a data item. */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public final class DataMap {

    private final Map<String, Asset> assets = new HashMap<>();

    DataMap() {}

    public void putAsset(String key, Asset asset) {
        assets.put(key, asset);
    }

    public Asset getAsset(String key) {
        return assets.get(key);
    }
}

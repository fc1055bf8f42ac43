/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: a snapshot of the stored data items. */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public final class DataItemBuffer {

    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Iterator<DataItem> iterator() {
        return items.iterator();
    }

    /** A snapshot holds nothing to give back. */
    public void release() {}
}

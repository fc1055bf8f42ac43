/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: tells the listener service that data items changed. */
package com.google.android.gms.wearable;

public final class DataEventBuffer {

    DataEventBuffer() {}
}

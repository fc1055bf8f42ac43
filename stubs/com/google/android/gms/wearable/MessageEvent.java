/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: a message as the listener service receives it. */
package com.google.android.gms.wearable;

public final class MessageEvent {

    private final String path;

    MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: a node of the data layer. */
package com.google.android.gms.wearable;

public final class Node {

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: an asset carries its bytes. */
package com.google.android.gms.wearable;

public final class Asset {

    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }
}

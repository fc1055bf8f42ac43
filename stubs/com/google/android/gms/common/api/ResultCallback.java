/* Stand-in for Play services common, which no registry serves: receives a pending result. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}

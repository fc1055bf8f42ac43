/* Stand-in for the Facebook SDK 3, which no registry serves: the states a stand-in session passes. */
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isClosed() {
        return this == CLOSED;
    }
}

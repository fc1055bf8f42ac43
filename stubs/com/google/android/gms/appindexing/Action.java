/* Stand-in for App Indexing of Play services, which no registry serves: a user action on a thing. */
package com.google.android.gms.appindexing;

public final class Action {

    public static final String TYPE_VIEW = "ViewAction";

    private final String type;
    private final Thing object;

    private Action(String type, Thing object) {
        this.type = type;
        this.object = object;
    }

    @Override
    public String toString() {
        return type + " " + object;
    }

    public static final class Builder {

        private final String type;
        private Thing object;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Action build() {
            return new Action(type, object);
        }
    }
}

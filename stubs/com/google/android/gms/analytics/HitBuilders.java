/* Stand-in for Google Analytics of Play services, which no registry serves: builders of the hits a
   tracker logs, each a map of field names to values. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {}

    private static class HitBuilder {

        final Map<String, String> hit = new HashMap<>();

        HitBuilder(String type) {
            // Fields here use plain keys such as "type" and "category", while the library's hit
            // builders store them under its own parameter keys that start with "&", such as "&t"
            // for the hit type.
            hit.put("type", type);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class AppViewBuilder extends HitBuilder {

        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }
    }

    public static class SocialBuilder extends HitBuilder {

        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            hit.put("network", network);
            return this;
        }

        public SocialBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public SocialBuilder setTarget(String target) {
            hit.put("target", target);
            return this;
        }
    }
}

/* Stand-in for the Facebook SDK 3, which no registry serves: holds the application id the app sets. */
package com.facebook;

public final class Settings {

    private static volatile String applicationId;

    private Settings() {}

    public static void setApplicationId(String applicationId) {
        Settings.applicationId = applicationId;
    }

    static String getApplicationId() {
        return applicationId;
    }
}

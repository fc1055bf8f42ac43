/* Stand-in for AdWhirl's targeting values, which no registry serves: the app sets only the test
   mode, so gender, age, birth date and keywords stay unknown. */
package com.adwhirl;

import java.util.GregorianCalendar;
import java.util.Set;

public class AdWhirlTargeting {

    public enum Gender { UNKNOWN, MALE, FEMALE }

    private static boolean testMode;

    public static void setTestMode(boolean newTestMode) {
        testMode = newTestMode;
    }

    public static boolean getTestMode() {
        return testMode;
    }

    public static Gender getGender() {
        return Gender.UNKNOWN;
    }

    public static int getAge() {
        return 0;
    }

    public static GregorianCalendar getBirthDate() {
        return null;
    }

    public static Set<String> getKeywordSet() {
        return null;
    }

    public static String getKeywords() {
        return null;
    }
}

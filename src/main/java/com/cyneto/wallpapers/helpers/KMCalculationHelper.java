package com.cyneto.wallpapers.helpers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class KMCalculationHelper {

    /**
     * Greatest common divisor by Euclid's algorithm, e.g. 1080 and 1920 give 120.
     */
    public static int GCD(int a, int b) {
        while (b != 0) {
            int remainder = a % b;
            a = b;
            b = remainder;
        }
        return Math.abs(a);
    }

    /**
     * The longer side of the display in pixels, whatever the orientation.
     */
    public static float getLargestDeviceDimension(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}

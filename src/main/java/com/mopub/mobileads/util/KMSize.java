/*
 * Holds an ad's width and height and converts them between forms: from pixels to points using the
 * screen density, and to and from a map keyed by the width and height constants. Reading from a
 * map never yields a dimension below the default banner size.
 */
package com.mopub.mobileads.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;

import java.util.Map;
import java.util.TreeMap;

/**
 * KMSize object represents an ad's size.  Width and height are in points.
 */
public class KMSize {

    public double width;
    public double height;

    /**
     * Defaults to the AdMob banner dimensions.
     */
    public KMSize() {
        AdSize adSize = AdSize.BANNER;
        width = adSize.getWidth();
        height = adSize.getHeight();
    }

    public KMSize(double p_width, double p_height) {
        width = p_width;
        height = p_height;
    }

    public void convertToPoints(Context context) {
        if (context != null) {
            Resources r = context.getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            float density = metrics.density;
            // Rounding up keeps the size from shrinking: 101 px at density 2.0 gives 50.5, stored
            // as 51.
            width = Math.ceil(width / density);
            height = Math.ceil(height / density);
        }
    }

    public Map<String,Object> getDictionaryRepresentation() {
        Map<String, Object> map = new TreeMap<String,Object>();

        map.put(KMMPConstants.AD_WIDTH_KEY, width);
        map.put(KMMPConstants.AD_HEIGHT_KEY, height);

        return map;
    }

    public static KMSize getSizeFromLocalDictionary(Map<String,Object> p_tagDictionary) {
        KMSize size = new KMSize();

        // A null map keeps the banner default. A missing key yields null, which counts as 0 and is
        // then raised to the default.
        if (p_tagDictionary != null) {
            Object widthObject = p_tagDictionary.get(KMMPConstants.AD_WIDTH_KEY);
            Object heightObject = p_tagDictionary.get(KMMPConstants.AD_HEIGHT_KEY);

            double widthValue = getValueFromObject(widthObject, size.width);
            double heightValue = getValueFromObject(heightObject, size.height);
            size = new KMSize(widthValue, heightValue);
        }

        return size;
    }

    public static double getValueFromObject(Object p_object, double p_defaultValue) {
        double value = 0.0;
        if (p_object instanceof Integer) {
            Integer i = (Integer)p_object;
            value = i.intValue();
        }
        else if (p_object instanceof Double) {
            value = (Double)p_object;
        }
        else if (p_object instanceof Float) {
            value = (Float)p_object;
        }
        else if (p_object instanceof String) {
            String s = (String)p_object;
            // A non-numeric string makes parseDouble throw NumberFormatException.
            value = Double.parseDouble(s);
        }

        // Values below the default are raised to it, so 300 against a default of 320 becomes 320.
        // Unsupported types stay 0 and end at the default.
        if (value < p_defaultValue) {
            value = p_defaultValue;
        }
        return value;
    }


}

package com.cyneto.wallpapers.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Decides whether the device is in the China region, so requests can ask for China content. The
 * answer is cached; the application updates it when the time zone or the network changes.
 */
public class KMChinaLocaleHelper {

    enum ChinaRegion {
        UNKNOWN,
        CHINA,
        NOT_CHINA
    }

    static final String CHINA_COUNTRY_ISO = "cn";
    static final List<String> CHINA_TIME_ZONE_IDS = Arrays.asList("Asia/Shanghai", "Asia/Chongqing",
            "Asia/Harbin", "Asia/Urumqi", "Asia/Kashgar", "PRC");

    // Read while requests are built on background threads.
    static volatile ChinaRegion cachedChinaRegion = ChinaRegion.UNKNOWN;

    /**
     * Computes the region on first use, then returns the cached answer.
     */
    public static boolean isChinaRegion(Context context) {
        if (cachedChinaRegion == ChinaRegion.UNKNOWN) {
            updateCachedChinaRegionEnum(context);
        }
        return cachedChinaRegion == ChinaRegion.CHINA;
    }

    /**
     * The network country wins, then the SIM country. Without either, for example on a tablet
     * without a SIM, a China time zone decides.
     */
    public static void updateCachedChinaRegionEnum(Context context) {
        String countryIso = null;
        TelephonyManager telephonyManager = context != null
                ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        if (telephonyManager != null) {
            countryIso = telephonyManager.getNetworkCountryIso();
            if (TextUtils.isEmpty(countryIso)) {
                countryIso = telephonyManager.getSimCountryIso();
            }
        }

        boolean isChina;
        if (!TextUtils.isEmpty(countryIso)) {
            isChina = CHINA_COUNTRY_ISO.equalsIgnoreCase(countryIso);
        } else {
            isChina = CHINA_TIME_ZONE_IDS.contains(TimeZone.getDefault().getID());
        }
        cachedChinaRegion = isChina ? ChinaRegion.CHINA : ChinaRegion.NOT_CHINA;
    }
}

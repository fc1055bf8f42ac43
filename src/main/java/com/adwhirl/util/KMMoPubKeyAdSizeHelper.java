package com.adwhirl.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cyneto.wallpapers.data.KMKeyAdSizeInfo;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.android.gms.ads.AdSize;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for Selecting the correct Mopub Placement ID key based on the phones screen resolution.
 */
public class KMMoPubKeyAdSizeHelper {
    /**
     * Get Mopub Placement ID key from the given list of keys and their ad sizes, or from the default list if none is given.
     *
     * @param context Context used to get the current screen resolution on the device.
     * @return Returns a Placement ID key used to authenticate and serve the appropriate banners to the user. Returns null if no associate key/value pair was found
     */
    public static String getMoPubAppKeyOrNull(Context context, LinkedList<KMKeyAdSizeInfo> keyAdSizeInfoArray) {
        // A null list falls back to the built-in defaults; an empty list is kept and yields null.
        LinkedList<KMKeyAdSizeInfo> info = keyAdSizeInfoArray;
        if (keyAdSizeInfoArray == null) {
            info = getDefaultMoPubKeyAdSizeInfoArray();
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density; //Used to calculate the density-independent pixels (dp)

        SharedManager sharedManager = SharedManager.getInstance();

        // Device width and ad height are computed once and cached on the shared singleton.
        if (!sharedManager.didComputeDeviceDimensionAndAdViewHeight()) {
            sharedManager.calculateAndStoreDeviceWidthAndHeight(dm);
        }

        // Pixels are converted to dp and rounded up: 1080 px at density 3.0 gives 360 dp, and 150
        // px gives 50 dp.
        double w = Math.ceil(SharedManager.metricWidth / scale);
        double h = Math.ceil(SharedManager.adViewHeightInPixels / scale);

        return getMoPubAppKeyOrNull(w, h, info);
    }

    public static LinkedList<KMKeyAdSizeInfo> getKeyAdSizeInfoArray(JSONArray data) throws JSONException {
        LinkedList<KMKeyAdSizeInfo> infoArray = new LinkedList<KMKeyAdSizeInfo>();

        // Entries that fail to parse are logged and skipped, so the result may be shorter than
        // data.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject infoObject = data.getJSONObject(i);

                KMKeyAdSizeInfo currentInfo = new KMKeyAdSizeInfo(infoObject);
                infoArray.add(currentInfo);
            } catch (JSONException e) {
                KMLog.warning(KMMoPubKeyAdSizeHelper.class.getSimpleName(), e);
            }
        }

        return infoArray;
    }

    public static LinkedList<KMKeyAdSizeInfo> getDefaultMoPubKeyAdSizeInfoArray() {
        KMKeyAdSizeInfo info0 = new KMKeyAdSizeInfo(AdSize.BANNER.getWidth(), AdSize.BANNER.getHeight(), "YOUR_MOPUB_BANNER_AD_UNIT_ID");
        KMKeyAdSizeInfo info1 = new KMKeyAdSizeInfo(AdSize.LEADERBOARD.getWidth(), AdSize.LEADERBOARD.getHeight(), "YOUR_MOPUB_LEADERBOARD_AD_UNIT_ID");

        LinkedList<KMKeyAdSizeInfo> infoArray = new LinkedList<KMKeyAdSizeInfo>();
        infoArray.add(info0);
        infoArray.add(info1);

        return infoArray;
    }

    static String getMoPubAppKeyOrNull(double w, double h, LinkedList<KMKeyAdSizeInfo> keyAdSizeInfoArray) {
        // Sort the key/size list from the biggest to the smallest width so that you'll pick the biggest ad possible
        // which can be used on that specific device
        Collections.sort(keyAdSizeInfoArray, new Comparator<KMKeyAdSizeInfo>() {
            @Override
            public int compare(KMKeyAdSizeInfo lhs, KMKeyAdSizeInfo rhs) {
                return (int) (rhs.width - lhs.width);
            }
        });

        String key = null;

        for (KMKeyAdSizeInfo info : keyAdSizeInfoArray) {
            // The first entry fitting both dimensions wins: a 360x50 dp area skips 728x90 and
            // takes 320x50. The result is null when nothing fits.
            if (w >= info.width && h >= info.height) {
                key = info.adUnitID;
                break;
            }
        }

        return key;
    }
}

/*
 * Holds an ad unit id with its width and height. The JSON constructor falls back to the Google
 * Mobile Ads standard banner dimensions and to a placeholder id for any absent key.
 */
package com.cyneto.wallpapers.data;

import com.cyneto.wallpapers.helpers.ServerConstants;
import com.google.android.gms.ads.AdSize;

import org.json.JSONException;
import org.json.JSONObject;

public class KMKeyAdSizeInfo
{
    public double width;
    public double height;
    public String adUnitID;

    public KMKeyAdSizeInfo(double w, double h, String keyString)
    {
        this.width = w;
        this.height = h;
        this.adUnitID = keyString;
    }

    public KMKeyAdSizeInfo(JSONObject sizeObject) throws JSONException
    {
        // Values are read with getInt even though the fields are double, so a fractional size such
        // as 320.7 is stored as 320.
        if (sizeObject.has(ServerConstants.MP_KEY_WIDTH_KEY))
            this.width = sizeObject.getInt(ServerConstants.MP_KEY_WIDTH_KEY);
        else
            this.width = AdSize.BANNER.getWidth();

        if (sizeObject.has(ServerConstants.MP_KEY_HEIGHT_KEY))
            this.height = sizeObject.getInt(ServerConstants.MP_KEY_HEIGHT_KEY);
        else
            this.height = AdSize.BANNER.getHeight();

        if (sizeObject.has(ServerConstants.MP_KEY_ADUNIT_ID_KEY))
            this.adUnitID = sizeObject.getString(ServerConstants.MP_KEY_ADUNIT_ID_KEY);
        else
            this.adUnitID = "YOUR_AD_UNIT_ID";
    }
}

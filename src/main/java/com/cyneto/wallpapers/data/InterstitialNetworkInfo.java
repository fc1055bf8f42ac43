/*
 * Copies one interstitial network entry from a JSON object into public fields, using key names
 * from ServerConstants. The constructor does all the parsing, so a built object holds whatever the
 * JSON supplied, with defaults for absent optional keys. toString lists every field on one line.
 */
package com.cyneto.wallpapers.data;

import com.cyneto.wallpapers.helpers.ServerConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialNetworkInfo {

    public final static int INTERSTITIAL_NETWORK_MAPPING_COUNT = 3;

    public int     networkId;
    public int     ration;
    public int     requestIntervalThreshold;
    public int     displayIntervalThreshold;
    public String  key;
    public String  url;
    public String  position;

    public InterstitialNetworkInfo(JSONObject jSONObject) throws JSONException {
        // networkId is the only required key: getInt throws JSONException when it is missing or
        // not numeric, and construction fails.
        this.networkId  = jSONObject.getInt(ServerConstants.INTERSTITIAL_NETWORK_ID_KEY);
        // Each optional key is read only if present, so an absent int stays 0 and an absent string
        // stays null.
        if(jSONObject.has(ServerConstants.INTERSTITIAL_NETWORK_RATION_KEY)) {
            // A key that is present but cannot be read as an int still throws, so one malformed
            // optional field also fails the whole constructor.
            this.ration = jSONObject.getInt(ServerConstants.INTERSTITIAL_NETWORK_RATION_KEY);
        }
        if(jSONObject.has(ServerConstants.INTERSTITIAL_NETWORK_INTERVAL_THRESHOLD_KEY)) {
            this.requestIntervalThreshold = jSONObject.getInt(ServerConstants.INTERSTITIAL_NETWORK_INTERVAL_THRESHOLD_KEY);
        }
        if(jSONObject.has(ServerConstants.INTERSTITIAL_NETWORK_DISPLAY_INTERVAL_THRESHOLD_KEY)) {
            this.displayIntervalThreshold = jSONObject.getInt(ServerConstants.INTERSTITIAL_NETWORK_DISPLAY_INTERVAL_THRESHOLD_KEY);
        }
        if(jSONObject.has(ServerConstants.INTERSTITIAL_NETWORK_KEY_KEY)) {
            this.key = jSONObject.getString(ServerConstants.INTERSTITIAL_NETWORK_KEY_KEY);
        }
        if (jSONObject.has(ServerConstants.INTERSTITIAL_NETWORK_URL_KEY)) {
            this.url = jSONObject.getString(ServerConstants.INTERSTITIAL_NETWORK_URL_KEY);
        }
        if (jSONObject.has(ServerConstants.INTERSTITIAL_NETWORK_POSITION_KEY)) {
            this.position = jSONObject.getString(ServerConstants.INTERSTITIAL_NETWORK_POSITION_KEY);
        }
    }

    @Override
    public String toString() {
        // String fields are shown in quotes, so an absent one prints as 'null'.
        return "InterstitialNetworkInfo{" +
                "networkId=" + networkId +
                ", ration=" + ration +
                ", requestIntervalThreshold=" + requestIntervalThreshold +
                ", displayIntervalThreshold=" + displayIntervalThreshold +
                ", key='" + key + '\'' +
                ", url='" + url + '\'' +
                ", position='" + position + '\'' +
                '}';
    }
}

/*
 * Holds the ad settings: interstitial, native and banner sub-configurations, a native-ads flag, a
 * type bitmask and a next app key. The no-argument constructor gives defaults from
 * ServerConstants. The JSON constructor sets each value only when its key is present and falls
 * back to the same defaults otherwise.
 */
package com.cyneto.wallpapers.data;

import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.ServerConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class KMAdsInfo {

	KMInterstitialAdInfo interstitialConfiguration;
	KMNativeAdInfo nativeAdInfo;
	KMBannerInfo bannerInfo;
	/**
	 * Zero unless the JSON supplies it; KMAdsManager passes this value to AdsLoaderFactory to pick
	 * a loader.
	 */
	int shouldUseNativeAds = 0;
	int typeEnabledBitmask;
    int nextAppKeyInteger;

	/**
	 * The sub-configurations stay null here, so code reading them must handle null.
	 */
	public KMAdsInfo() {
		super();
        typeEnabledBitmask = ServerConstants.ADS_INFO_TYPE_ENABLED_BITMASK_DEFAULT_VALUE;
        nextAppKeyInteger = ServerConstants.ADS_INFO_INVALID_APP_KEY_VALUE;
	}

	public KMAdsInfo(JSONObject dictionary) throws JSONException {
		super();

		// A bad interstitial block is logged and leaves interstitialConfiguration null, while the
		// native and banner blocks below let a JSONException reach the caller.
		if (dictionary.has(ServerConstants.ADS_INFO_INTERSTITIAL_KEY)) {
			try {
				JSONObject interstitialConfigDictionary = dictionary.getJSONObject(ServerConstants.ADS_INFO_INTERSTITIAL_KEY);

				if (interstitialConfigDictionary != null) {
					interstitialConfiguration = new KMInterstitialAdInfo(interstitialConfigDictionary);
				}
			} catch (JSONException e) {
				KMLog.printThrowableError(getClass().getSimpleName(), e);
			}
		}

		if (dictionary.has(ServerConstants.ADS_INFO_NATIVE_KEY)) {
			JSONObject nativeInfoJson = dictionary.getJSONObject(ServerConstants.ADS_INFO_NATIVE_KEY);
			nativeAdInfo = KMNativeAdInfo.fromJson(nativeInfoJson.toString());
		}

		// A missing bitmask or app key gets the same default as in the no-argument constructor, so
		// both constructors agree on absent values.
		if (dictionary.has(ServerConstants.ADS_INFO_TYPE_ENABLED_BITMASK_KEY)) {
			typeEnabledBitmask = dictionary.getInt(ServerConstants.ADS_INFO_TYPE_ENABLED_BITMASK_KEY);
		} else {
			typeEnabledBitmask = ServerConstants.ADS_INFO_TYPE_ENABLED_BITMASK_DEFAULT_VALUE;
		}

        if (dictionary.has(ServerConstants.ADS_INFO_NEXT_APP_KEY)) {
            nextAppKeyInteger = dictionary.getInt(ServerConstants.ADS_INFO_NEXT_APP_KEY);
        } else {
            nextAppKeyInteger = ServerConstants.ADS_INFO_INVALID_APP_KEY_VALUE;
        }

		if (dictionary.has(ServerConstants.ADS_INFO_SHOULD_USE_NATIVE_ADS)) {
			shouldUseNativeAds = dictionary.getInt(ServerConstants.ADS_INFO_SHOULD_USE_NATIVE_ADS);
		}

		if (dictionary.has(ServerConstants.ADS_INFO_BANNER_INFO)) {
			JSONObject bannerInfoJson = dictionary.getJSONObject(ServerConstants.ADS_INFO_BANNER_INFO);
			bannerInfo = KMBannerInfo.fromJson(bannerInfoJson.toString());
		}
	}


}

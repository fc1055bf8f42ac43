/*
 * Owns the app's current ad settings as a lazily created singleton. Cached JSON on disk supplies
 * the first KMAdsInfo, and refreshAdsInfo replaces it from the adsinfo endpoint. Every static
 * accessor goes through getCurrentAdsInfoOrDefaultInfo, which never returns null, though its
 * sub-configurations may be null. Expiry uses ConfigurationManager's time-to-live. onResponse
 * writes the reply to the same cache file that getPreviousAdsInfoOrNull reads and then tells the
 * ads loader to reload.
 */
package com.cyneto.wallpapers.data;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyneto.wallpapers.cache.DiskCacheHelper;
import com.cyneto.wallpapers.helpers.ClientConstants;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.helpers.ServerConstants;
import com.cyneto.wallpapers.helpers.WallpaperImageHelpers;
import com.cyneto.wallpapers.helpers.ads_helper.AdsLoaderFactory;
import com.cyneto.wallpapers.helpers.ads_helper.BaseAdsLoader;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KMAdsManager implements Response.Listener<JSONObject>, Response.ErrorListener {

	private KMAdsInfo adsInfo;
	static final String CACHED_ADS_INFO_DICTIONARY_KEY = "kKMAdsInfoCachedDictionary";
	/**
	 * Epoch milliseconds of the last response; zero at first, so the first expiry check counts all
	 * time since the epoch as elapsed.
	 */
	private double lastCachedAdsInfoTimestamp;
	private JsonObjectRequest adsInfoRequest = null;

	private static KMAdsManager sharedInstance = null;

	private KMAdsManager() {}

	public static KMAdsManager getSharedManager() {
		if (sharedInstance == null) {
			// The instance is assigned before adsInfo is loaded because
			// getCurrentAdsInfoOrDefaultInfo calls getSharedManager again; that nested call finds
			// the instance and returns it instead of recursing.
			sharedInstance = new KMAdsManager();
			sharedInstance.adsInfo = getCurrentAdsInfoOrDefaultInfo();
		}

		return sharedInstance;
	}


	public static BaseAdsLoader getAdsLoader() {
		// The loader type follows shouldUseNativeAds of the current info, so a new response can
		// switch it.
		return AdsLoaderFactory.generateAdsLoader(KMAdsManager.getCurrentAdsInfoOrDefaultInfo().shouldUseNativeAds);
	}

	public static KMBannerInfo getBannerInfo() {
		return getCurrentAdsInfoOrDefaultInfo().bannerInfo;
	}


	public static KMNativeAdInfo getNativeAdsInfo() {
		return getCurrentAdsInfoOrDefaultInfo().nativeAdInfo;
	}

	public static KMInterstitialAdInfo getInterstitialConfiguration() {
		return getCurrentAdsInfoOrDefaultInfo().interstitialConfiguration;
	}


	public static int getTypeEnabledBitmask() {
		return getCurrentAdsInfoOrDefaultInfo().typeEnabledBitmask;
	}

	public static KMAdsInfo getCurrentAdsInfoOrDefaultInfo() {
		if (getSharedManager().adsInfo == null) {
			getSharedManager().adsInfo = getPreviousAdsInfoOrDefaultInfo();
		}

		return getSharedManager().adsInfo;
	}

	public static KMAdsInfo getPreviousAdsInfoOrDefaultInfo() {
		// Falls back to a default KMAdsInfo when there is no cache file, the read gives null, or
		// parsing fails.
		KMAdsInfo adsInfo = getPreviousAdsInfoOrNull();
		if (adsInfo == null) {
			adsInfo = new KMAdsInfo();
		}
		return adsInfo;
	}

	public static KMAdsInfo getPreviousAdsInfoOrNull() {
		KMAdsInfo adsInfo = null;

		try {
			String adsInfoCacheFileName = ClientConstants.getAdsInfoFileName();
			File file = new File(adsInfoCacheFileName);
			boolean doesFileExist = file.exists();
			if (doesFileExist) {
				String cachedAdsInfoResponseString = WallpaperImageHelpers.getStringFromFile(adsInfoCacheFileName);
				if (cachedAdsInfoResponseString != null) {
					adsInfo = new KMAdsInfo(new JSONObject(cachedAdsInfoResponseString));
				}
			}
		} catch (JSONException e) {
			// JSON errors, including those the native or banner parsing in KMAdsInfo lets through,
			// are logged as warnings and give null.
			KMLog.warning(KMAdsManager.class.getSimpleName(), "getPreviousAdsInfoOrNull() caught exception: ", e);
		}

		return adsInfo;
	}

	public void attemptToRefreshAdsInfoIfExpired(Context context) {
		double timeInSeconds = ConfigurationManager.commonOrDefaultConfigurationInfoTimeToLive();
		double expiredTimeInterval = timeInSeconds * 1000.0;
		// Math.abs keeps the elapsed time positive if the clock moves back. With a TTL of 300 s
		// the limit is 300000 ms, so a call 400000 ms after the last response refreshes.
		double timeElapsedFromLastRequest = Math.abs(System.currentTimeMillis() - lastCachedAdsInfoTimestamp);
		if (timeElapsedFromLastRequest > expiredTimeInterval) {
			refreshAdsInfo(context);
		}
	}

	public void refreshAdsInfo(Context context) {
		// A pending request blocks another one; both callbacks clear it.
		if (adsInfoRequest == null) {
			HashMap<String, String> parametersList = RequestHelper.getCommonParameterPairList(context);
            // The next app key is sent as a request parameter only when the current info holds a
            // value other than the invalid marker.
            if (this.adsInfo.nextAppKeyInteger != ServerConstants.ADS_INFO_INVALID_APP_KEY_VALUE) {
                String nextAppKeyString = Integer.toString(this.adsInfo.nextAppKeyInteger);
                parametersList.put(ServerConstants.ADS_INFO_REQUEST_NEXT_APP_KEY, nextAppKeyString);
            }
			String requestUrl = RequestHelper.getURLString("https://m1.wallpapers.example/gallery/adsinfo",
					parametersList);
			LogUtils.e("request: " + requestUrl);
			adsInfoRequest = new JsonObjectRequest(Method.GET, requestUrl,  null, this, this);
			SharedManager.getInstance().startRequestAndEnableCaching(context, adsInfoRequest);
		}
	}


	// MARK: - Listener
	@Override
	public void onResponse(JSONObject response) {
		adsInfoRequest = null;
		// The timestamp is set before parsing, so even a reply that fails to parse counts as a
		// fetch for expiry.
		lastCachedAdsInfoTimestamp = System.currentTimeMillis();
		try {
			// adsInfo is replaced before getAdsLoader runs, so the loader factory sees the new
			// shouldUseNativeAds; if parsing throws, the old info stays and neither the cache
			// write nor the reload happens.
			this.adsInfo = new KMAdsInfo(response);
			DiskCacheHelper.writeTextToFileAsynchronously(response.toString(), ClientConstants.getAdsInfoFileName());

			// Reload Ad Unit
			getAdsLoader().reloadAdInfo();
		} catch (JSONException e) {
			KMLog.warning(KMAdsManager.class.getSimpleName(), "onResponse() caught exception: ", e);
		}
	}

	// MARK: - ErrorListener
	@Override
	public void onErrorResponse(VolleyError error) {
		// The timestamp is not updated on error, so the next expiry check can send a new request
		// right away.
		adsInfoRequest = null;
		KMLog.printThrowableError(getClass().getSimpleName(), error);
	}
}

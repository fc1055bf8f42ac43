/*
 * Keeps one process-wide configuration object, loaded from a cached JSON file when constructed and
 * refreshed over HTTP with Volley. attemptToRefreshConfigInfoIfExpire compares the elapsed time
 * with the configuration's timeToLive and calls refreshConfigInfo, which keeps at most one request
 * pending. onResponse parses the reply, records the fetch time and writes the raw JSON to the
 * cache file that getPreviousConfiguration reads. Other classes read the time-to-live through
 * commonOrDefaultConfigurationInfoTimeToLive.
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
import com.cyneto.wallpapers.helpers.WallpaperImageHelpers;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManager implements Response.Listener<JSONObject>, Response.ErrorListener {

	/**
	 * Created by the first getInstance call; later calls return this same object.
	 */
	private static ConfigurationManager instance = null;

	private KMConfigurationInfo configurationInfo = null;
	private JsonObjectRequest configInfoRequest = null;
	/**
	 * Epoch milliseconds of the last response; zero until one arrives, so the first expiry check
	 * counts all time since the epoch as elapsed.
	 */
	protected double lastTimeMillisFetchedConfiguration;

	private ConfigurationManager() {
		super();
		// Starting from the cached file lets callers see the last known configuration before any
		// network reply; the result may be null.
		this.configurationInfo = getPreviousConfiguration();
	}


	public static ConfigurationManager getInstance() {
		if(instance == null)
			instance = new ConfigurationManager();
		return instance;
	}

	KMConfigurationInfo getPreviousConfiguration() {
		KMConfigurationInfo configuration = null;
		try {
			String configurationInfoCacheFileName = ClientConstants.getKMConfigurationFileName();
			File file = new File(configurationInfoCacheFileName);
			boolean doesFileExist = file.exists();
			// A missing file, a null read result or malformed JSON all give null; a JSON error is
			// logged, not thrown.
			if (doesFileExist) {
				String cachedConfigurationResponseString = WallpaperImageHelpers.getStringFromFile(configurationInfoCacheFileName);
				if (cachedConfigurationResponseString != null) {
					configuration = new KMConfigurationInfo(new JSONObject(cachedConfigurationResponseString));
				}
			}
		} catch (JSONException e) {
			KMLog.printThrowableError(getClass().getSimpleName(), e);
		}
		return configuration;
	}

	public KMConfigurationInfo getConfigurationInfoOrDefaultInfo() {
		// Once the default is stored, configurationInfo is no longer null, so later expiry checks
		// use the default's timeToLive instead of the null test.
		if (null == configurationInfo) {
			configurationInfo = new KMConfigurationInfo();
		}

		return configurationInfo;
	}

	public void attemptToRefreshConfigInfoIfExpire(Context context) {
		double timeElapsedFromLast = System.currentTimeMillis() - lastTimeMillisFetchedConfiguration;
		// timeToLive is in seconds and elapsed time in milliseconds, hence the factor of 1000:
		// with a TTL of 300, a refresh starts once more than 300000 ms have passed.
		if (configurationInfo == null || timeElapsedFromLast > configurationInfo.timeToLive*1000.0) {
			refreshConfigInfo(context);
		}
	}

	public void refreshConfigInfo(Context context) {
		// A non-null request means one is already pending, so repeated calls before a reply send
		// nothing; both callbacks clear it.
		if (configInfoRequest == null) {
			HashMap<String, String> parametersList = RequestHelper.getCommonParameterPairList(context);
			String requestUrl = RequestHelper.getURLString("https://m1.wallpapers.example/gallery/config_info",
					parametersList);

			LogUtils.e("request URL String: " + requestUrl);
			configInfoRequest = new JsonObjectRequest(Method.GET, requestUrl,  null, this, this);
			SharedManager.getInstance().startRequestAndEnableCaching(context, configInfoRequest);
		}
	}

	public static double commonOrDefaultConfigurationInfoTimeToLive() {
	  // 300 seconds (five minutes) is used when no configuration has been loaded or fetched.
	  double timeToLiveInterval = 5.0*60.0;
	  ConfigurationManager configurationManager = ConfigurationManager.getInstance();
	  if (configurationManager.configurationInfo != null) {
		timeToLiveInterval = configurationManager.configurationInfo.timeToLive;
	  }
	  return timeToLiveInterval;
	}

	@Override
	public void onResponse(JSONObject response) {
    	configInfoRequest = null;
		// The timestamp is set before parsing, so even an unparsable reply postpones the next
		// refresh until the current TTL passes.
		lastTimeMillisFetchedConfiguration = System.currentTimeMillis();
		try {
			this.configurationInfo = new KMConfigurationInfo(response);
			// The raw response is cached only after it parses, so this path writes only JSON that
			// KMConfigurationInfo accepted.
			DiskCacheHelper.writeTextToFileAsynchronously(response.toString(),
					ClientConstants.getKMConfigurationFileName());
		} catch (JSONException ex) {
			KMLog.printThrowableError(getClass().getSimpleName(), ex);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Clearing the pending request lets the next refresh call retry; the fetch timestamp stays
		// unchanged.
		configInfoRequest = null;
		KMLog.printThrowableError(getClass().getSimpleName(), error);
	}
}

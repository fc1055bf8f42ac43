/*
 * Builds request parameters and URLs and starts Volley image loads. getCommonParameterPairList
 * gives the version, the device type and, in the China region, a locale entry, in a map that
 * getURLString can join onto a base URL. The fetch methods take their image loaders from
 * SharedManager.
 */
package com.cyneto.wallpapers.helpers;

import android.app.Activity;
import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHelper {

    public static HashMap<String, String> getCommonParameterPairList(Context context) {
        // A HashMap, so the order of these parameters in a URL built from it is not fixed.
        HashMap<String, String> parameterPairList = new HashMap<String, String>();
        parameterPairList.put("v", ClientConstants.getApplicationVersionName());
        parameterPairList.put("d", SharedManager.deviceTypeString);
        if (KMChinaLocaleHelper.isChinaRegion(context)) {
            parameterPairList.put(ServerConstants.COMMON_REQUEST_LOCALE_KEY, "CN");
        }
        return parameterPairList;
    }

    /**
     * Appends the parameters to the base URL as a query string; an empty key appends its value unencoded.
     */
    public static String getURLString(final String baseURLString, final HashMap<String, String> parameters) {
        StringBuilder reqParameterStrBuffer = new StringBuilder(baseURLString);
        boolean isFirstKey = true;
        for (Map.Entry<String, String> nameValuePair : parameters.entrySet()) {
            try {
                // The first entry adds "?" and later ones "&"; e.g. base B with v=1.0 and d=phone
                // gives B?v=1.0&d=phone or B?d=phone&v=1.0, and an empty map returns the base
                // unchanged.
                if (isFirstKey) {
                    isFirstKey = false;
                    reqParameterStrBuffer.append("?");
                } else {
                    reqParameterStrBuffer.append("&");
                }
                String key = nameValuePair.getKey();
                String value = nameValuePair.getValue();
                if (key.length() == 0) {
                    reqParameterStrBuffer.append(value);
                } else {
                    reqParameterStrBuffer.append(URLEncoder.encode(key, "UTF-8"));
                    reqParameterStrBuffer.append("=");
                    reqParameterStrBuffer.append(URLEncoder.encode(value, "UTF-8"));
                }
            } catch (IOException e) {
                // An encoding failure is only logged; the separator already appended stays in the
                // URL.
                KMLog.warning(RequestHelper.class.getSimpleName(), e);
            }
        }
        return reqParameterStrBuffer.toString();
    }

    public static void fetchLargeImageAndNotifyListener(final Activity activity, final Wallpaper wallpaper, final ImageLoader.ImageListener listener) {
        // Initiate request to get image
        if (wallpaper == null) {
            // A null wallpaper is reported at once on the calling thread with a null error; a null
            // listener is skipped.
            if (listener != null) {
                listener.onErrorResponse(null);
            }
        } else {
            // With a null activity nothing is loaded and the listener is never called.
            if (activity != null) {
                // The load is posted to the UI thread, where Volley's ImageLoader.get must be
                // called.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader imageLoader = SharedManager.getInstance().getLargeImageLoader(activity);
                        imageLoader.get(wallpaper.getDownload(), listener);
                    }
                });
            }
        }
    }

    public static ImageLoader.ImageContainer fetchThumbnailImage(String urlString, Context context, ImageLoader.ImageListener imageListener) {
        int thumbnailWidth = SharedManager.metricWidth / 3;
        int thumbnailHeight = SharedManager.metricHeight / 3;
        // The larger third of SharedManager's metric width and height bounds both edges; e.g.
        // 1080x1920 gives 360 and 640, so thumbnails are limited to 640x640.
        int maximumImageSize = Math.max(thumbnailWidth, thumbnailHeight);

        ImageLoader imageLoader = SharedManager.getInstance().getThumbnailImageLoader(context);
        // Returns Volley's container, which the caller can use to cancel the load or read the
        // loaded bitmap.
        return imageLoader.get(urlString, imageListener, maximumImageSize, maximumImageSize);
    }
}

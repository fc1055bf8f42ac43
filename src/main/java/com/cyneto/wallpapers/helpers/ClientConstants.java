package com.cyneto.wallpapers.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cyneto.wallpapers.activity.KMWallpaperApplication;

import java.io.File;

/**
 * Values taken from the installed app: its version and the paths of its cache files. They read
 * the application instance, so they work only after KMWallpaperApplication.onCreate.
 */
public class ClientConstants {

    static final String KM_CONFIGURATION_FILE_NAME = "km_configuration.json";
    static final String ADS_INFO_FILE_NAME = "km_ads_info.json";

    /**
     * The versionName the manifest declares, or an empty string when the package can't be read.
     */
    public static String getApplicationVersionName() {
        String versionName = null;
        try {
            Context context = KMWallpaperApplication.getInstance();
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KMLog.printThrowableError(ClientConstants.class.getSimpleName(), e);
        }
        return versionName != null ? versionName : "";
    }

    public static String getCacheDirectoryPath() {
        return KMWallpaperApplication.getInstance().getCacheDir().getAbsolutePath();
    }

    /**
     * Falls back to the internal cache directory when external storage is unavailable.
     */
    public static String getExternalCacheDirectoryPath() {
        File externalCacheDirectory = KMWallpaperApplication.getInstance().getExternalCacheDir();
        return externalCacheDirectory != null ? externalCacheDirectory.getAbsolutePath() : getCacheDirectoryPath();
    }

    /**
     * Where the last config_info response is kept.
     */
    public static String getKMConfigurationFileName() {
        return new File(getCacheDirectoryPath(), KM_CONFIGURATION_FILE_NAME).getAbsolutePath();
    }

    /**
     * Where the last adsinfo response is kept.
     */
    public static String getAdsInfoFileName() {
        return new File(getCacheDirectoryPath(), ADS_INFO_FILE_NAME).getAbsolutePath();
    }
}

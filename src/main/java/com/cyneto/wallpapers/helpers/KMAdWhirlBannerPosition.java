package com.cyneto.wallpapers.helpers;

/**
 * The screens that host an AdWhirl banner.
 */
public enum KMAdWhirlBannerPosition {
    CoolWallpapersGallery,
    CoolWallpapersFullscreen,
    CoolWallpaperCropAndRotate
}

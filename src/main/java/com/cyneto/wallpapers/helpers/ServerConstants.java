/*
 * Holds only constants: JSON key strings read from the ads info response, from its interstitial
 * settings and from each interstitial network entry, two short request parameter names, and two
 * int values that are not keys. All are static final strings or ints, so Java inlines them into
 * the code that uses them, and a changed value only takes effect in callers that are recompiled.
 */
package com.cyneto.wallpapers.helpers;

/**
 * Key names of the adsinfo response and of the request parameters the app sends.
 */
public class ServerConstants {

    // Ads info response
    public static final String ADS_INFO_INTERSTITIAL_KEY = "interstitial";
    public static final String ADS_INFO_NATIVE_KEY = "native";
    public static final String ADS_INFO_BANNER_INFO = "banner_info";
    public static final String ADS_INFO_TYPE_ENABLED_BITMASK_KEY = "type_enabled_bitmask";
    /**
     * An int value rather than a key name, unlike the constants around it.
     */
    public static final int ADS_INFO_TYPE_ENABLED_BITMASK_DEFAULT_VALUE = 0x1F;
    public static final String ADS_INFO_NEXT_APP_KEY = "next_app_key";
    /**
     * Also an int value, not a key name.
     */
    public static final int ADS_INFO_INVALID_APP_KEY_VALUE = -1;
    public static final String ADS_INFO_SHOULD_USE_NATIVE_ADS = "should_use_native_ads";

    // Request query parameters
    public static final String ADS_INFO_REQUEST_NEXT_APP_KEY = "nak";
    public static final String COMMON_REQUEST_LOCALE_KEY = "lc";

    // Interstitial configuration
    public static final String INTERSTITIAL_NETWORK_INFO_ARRAY_KEY = "network_info_array";
    public static final String INTERSTITIAL_POSITION_BIT_MASK_KEY = "position_bit_mask";
    public static final String INTERSTITIAL_INTERVAL_THRESHOLD_KEY = "request_interval_threshold";
    public static final String INTERSTITIAL_DISPLAY_INTERVAL_THRESHOLD_KEY = "display_interval_threshold";
    public static final String INTERSTITIAL_REQUEST_EXPIRATION_KEY = "interstitial_request_expiration";
    public static final String INTERSTITIAL_GALLERY_SCROLLED_COUNT_THRESHOLD_KEY = "gallery_scrolled_count_threshold";
    public static final String INTERSTITIAL_FULLSCREEN_SCROLLED_COUNT_THRESHOLD_KEY = "fullscreen_scrolled_count_threshold";
    public static final String INTERSTITIAL_INACTIVE_CACHE_EXPIRATION_KEY = "inactivity_cache_expiration";
    public static final String INTERSTITIAL_BACKFILL_QUEUE_KEY = "backfill_queue";

    // One interstitial network
    public static final String INTERSTITIAL_NETWORK_ID_KEY = "network_id";
    public static final String INTERSTITIAL_NETWORK_KEY_KEY = "network_key";
    public static final String INTERSTITIAL_NETWORK_RATION_KEY = "ration";
    /**
     * Same string as INTERSTITIAL_INTERVAL_THRESHOLD_KEY, so the interstitial settings and a
     * network entry use one key name for this value; changing either constant alone makes the two
     * names differ.
     */
    public static final String INTERSTITIAL_NETWORK_INTERVAL_THRESHOLD_KEY = "request_interval_threshold";
    /**
     * Likewise shares its string with INTERSTITIAL_DISPLAY_INTERVAL_THRESHOLD_KEY.
     */
    public static final String INTERSTITIAL_NETWORK_DISPLAY_INTERVAL_THRESHOLD_KEY = "display_interval_threshold";
    public static final String INTERSTITIAL_NETWORK_URL_KEY = "network_url";
    public static final String INTERSTITIAL_NETWORK_POSITION_KEY = "network_position";

    // MoPub key size entry
    public static final String MP_KEY_WIDTH_KEY = "width";
    public static final String MP_KEY_HEIGHT_KEY = "height";
    public static final String MP_KEY_ADUNIT_ID_KEY = "ad_unit_id";
}

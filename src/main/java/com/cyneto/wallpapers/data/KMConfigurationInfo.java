/*
 * Holds the app's remotely configured settings for sharing, ads, fullscreen layout, the rating
 * prompt, targeting and a native banner test. The no-argument constructor fills in the defaults.
 * The JSON constructor reads a server object key by key and guards each read with has(), so a
 * missing key falls back either to a named default or to Java's zero value. Integer flags become
 * booleans by testing for non-zero. Two nested objects, one for sharing and one for banner
 * positions, are read only when present, and NativeBannerPagePosition then turns the stored banner
 * indexes into a BannerPosition for each page parity.
 */
package com.cyneto.wallpapers.data;

import com.cyneto.wallpapers.helpers.KMFullscreenToolbarPosition;

import org.json.JSONException;
import org.json.JSONObject;

public class KMConfigurationInfo
{
    /**
     * Key of the nested object that holds the FB_* keys below; each of those keys is looked up
     * inside that object, not at the top level.
     */
    public static final String FACEBOOK_DICTIONARY_KEY = "facebook";
    public static final String FB_SHARE_TYPE_KEY = "share_type";
    public static final String FB_OBJECT_NAME_KEY = "object_name_key";
    public static final String FB_MIN_IMAGE_SIZE_KEY = "min_image_size";
    public static final String FB_SHOULD_INVITE_AFTER_POST_KEY = "should_invite_after_post";
    public static final String FB_PATH_NAME_KEY = "path_name";
    public static final String FB_CAN_POST_MESSAGE_KEY = "can_post_message";
    public static final String FB_CAN_INCLUDE_PHOTO_KEY = "can_include_photo";
    public static final String FB_INVITE_FRIEND_REQUEST_INTERVAL_KEY = "app_invite_interval";
    public static final String FB_SHOULD_POST_LIKE_AFTER_FAVORITE_KEY = "should_like_after_favorite";
    public static final String FB_LIKE_REQUEST_FAILURE_THRESHOLD_KEY = "like_request_failure_threshold";

    /**
     * These defaults apply when a key is missing, but the JSON constructor only uses them inside
     * the facebook branch. Without that object, the matching fields stay false and 0.
     */
    public static final boolean FB_SHOULD_INVITE_AFTER_POST_DEFAULT_VALUE = true;
    public static final int FB_INVITE_FRIEND_REQUEST_INTERVAL_DEFAULT_VALUE = 1200;
    public static final int FB_LIKE_REQUEST_FAILURE_THRESHOLD_DEFAULT_VALUE = 20;
    public static final int FB_OPEN_GRAPH_PHOTO_MINIMUM_SIZE = 480;

    /**
     * Top-level keys whose values are read with getInt and treated as on when non-zero.
     */
    public static final String SEARCH_ADS_ENABLED_KEY = "search_ads_enabled";
    public static final String SEARCH_ADS_CATEGORIES_ENABLED_KEY = "search_ads_categories_enabled";
    public static final int DEFAULT_SEARCH_ADS_PAGE_REFRESH_THRESHOLD = 8;

    public static final String SEARCH_ADS_PAGE_REFRESH_THRESHOLD_KEY = "search_ads_page_refresh_threshold";
    public static final String SEARCH_ADS_PUBLISHER_ID_KEY = "search_ads_publisher_id";
    /**
     * Publisher ID kept when the server omits search_ads_publisher_id; both constructors use it.
     */
    public static final String DEFAULT_SEARCH_ADS_PUBLISHER_ID = "ms-app-pub-XXXXXXXXXXXXXXXX";

    public static final String FULLSCREEN_DIVIDER_ENABLED_KEY = "fullscreen_divider_enabled";
    public static final boolean DEFAULT_FULLSCREEN_DIVIDER_ENABLED = true;

    public static final String DIVIDER_HEIGHT_KEY = "fullscreen_divider_height";
    public static final int DEFAULT_BANNER_DIVIDER_HEIGHT = 10;

    public static final String FULLSCREEN_TOOLBAR_POSITION_KEY = "fullscreen_toolbar_position";
    /**
     * Stores the int value of the AboveBanner position rather than the enum constant, so
     * fullscreenToolbarPosition can be assigned straight from a server integer.
     */
    public static final int DEFAULT_FULLSCREEN_TOOLBAR_POSITION = KMFullscreenToolbarPosition.AboveBanner.value;

    public static final String IS_RATING_ALERT_VIEW_ENABLED_KEY = "is_rating_alert_view_enabled";
    public static final boolean DEFAULT_IS_RATING_ALERT_VIEW_ENABLED = true;

    public static final String IS_SHARE_VIEW_AUTO_FACEBOOK_ENABLED_KEY = "shareview_auto_facebook_enabled";
    public static final String IS_SHARE_VIEW_AUTO_TWITTER_ENABLED_KEY = "shareview_auto_twitter_enabled";
    public static final String KEYWORDS_TARGETING_ENABLED_KEY = "keywords_targeting_enabled";
    public static final String LOCATION_ENABLED_KEY = "location_enabled";
    public static final String TIME_TO_LIVE_KEY = "time_to_live";
    /**
     * Kept as a double because the server value is read with getDouble, so fractional values are
     * preserved.
     */
    public static final double DEFAULT_TIME_TO_LIVE_VALUE = 300;

    //google_plus_url
    public static final String GOOGLE_PLAY_APP_PLUS_ONE_URL_KEY = "google_plus_url";

    /**
     * Key of a nested object whose two inner keys give the banner indexes stored in eventPage and
     * oddPage.
     */
    public static final String NATIVE_BANNER_POSITIONS = "native_banner_positions";
    public static final String NATIVE_BANNER_POSITIONS_EVENT_PAGE = "native_banner_position_even_pages";
    public static final String NATIVE_BANNER_POSITIONS_ODD_PAGE = "native_banner_position_odd_pages";

    //Share
    public int shareType;
    /**
     * These facebook fields have no default constant, so both constructors leave them null, false
     * or 0 unless the server object supplies them.
     */
    public String graphPathName;
    public boolean canPostMessage;
    public boolean canIncludePhoto;
    public String objectNameKey;
    public int minImageSize;
    public boolean shouldInviteFriendAfterPost;
    public int inviteFriendInterval;
    public boolean shouldPostLikeAfterFavorite;
    public int likeRequestFailureThreshold;
    /**
     * These flags have no default constant and stay false unless the server sends a non-zero value
     * for their key.
     */
    public boolean isSearchAdsEnabled;
    public boolean isSearchAdsCategoriesEnabled;
    public int searchAdsPageThreshold;
    public String searchAdsPublisherIDString;
    public boolean fullscreenDividerEnabled;
    public int bannerDividerHeight;
    /**
     * Raw integer from the server; it is not checked against KMFullscreenToolbarPosition here, so
     * any int passes through.
     */
    public int fullscreenToolbarPosition;
    public boolean isRatingAlertViewEnabled;
    public boolean isShareViewAutoFacebookEnabled;
    public boolean isShareViewAutoTwitterEnabled;
    public boolean isKeywordsTargetingEnabled;
    public boolean isLocationEnabled;
    public double timeToLive;
    public String googlePlayAppPlusOneUrlString;

    //Native Banner AB Testing
    public NativeBannerPagePosition nativeBannerPagePosition;

    /**
     * The stored banner indexes are matched against these ordinals: Bottom is 0 and Middle is 1.
     * Reordering or inserting constants changes how server values map.
     */
    public enum BannerPosition
    {
        Bottom,
        Middle
    }

    /**
     * Both stored ordinals start at Bottom's ordinal and are overwritten only by the JSON
     * constructor. That constructor can reach these private fields because this class is nested in
     * it.
     */
    public static class NativeBannerPagePosition
    {
        private int eventPage = BannerPosition.Bottom.ordinal();
        private int oddPage = BannerPosition.Bottom.ordinal();

        /**
         * Even pagePosition reads eventPage and odd reads oddPage. For example, page 4 with
         * eventPage 1 gives Middle, and page 3 with oddPage 7 falls back to Bottom because 7 is
         * not below the two enum values. A negative odd position leaves remainder -1 and also
         * takes the odd branch.
         */
        public BannerPosition getBannerPosition(int pagePosition)
        {
            if (pagePosition % 2 == 0)
            {
                return eventPage >= BannerPosition.values().length ?
                        BannerPosition.Bottom : BannerPosition.values()[eventPage];
            }
            else
            {
                return oddPage >= BannerPosition.values().length ?
                        BannerPosition.Bottom : BannerPosition.values()[oddPage];
            }
        }
    }

    /**
     * Builds the settings used before any server response; fields without a default constant keep
     * null, false or 0.
     */
    public KMConfigurationInfo()
    {
        // Created first in both constructors, so getBannerPosition always has an object with
        // Bottom ordinals to read.
        nativeBannerPagePosition = new NativeBannerPagePosition();

        shouldInviteFriendAfterPost = FB_SHOULD_INVITE_AFTER_POST_DEFAULT_VALUE;
        inviteFriendInterval = FB_INVITE_FRIEND_REQUEST_INTERVAL_DEFAULT_VALUE;
        likeRequestFailureThreshold = FB_LIKE_REQUEST_FAILURE_THRESHOLD_DEFAULT_VALUE;
        searchAdsPageThreshold = DEFAULT_SEARCH_ADS_PAGE_REFRESH_THRESHOLD;
        searchAdsPublisherIDString = DEFAULT_SEARCH_ADS_PUBLISHER_ID;
        fullscreenDividerEnabled = DEFAULT_FULLSCREEN_DIVIDER_ENABLED;
        bannerDividerHeight = DEFAULT_BANNER_DIVIDER_HEIGHT;
        fullscreenToolbarPosition = DEFAULT_FULLSCREEN_TOOLBAR_POSITION;
        isRatingAlertViewEnabled = DEFAULT_IS_RATING_ALERT_VIEW_ENABLED;
        timeToLive = DEFAULT_TIME_TO_LIVE_VALUE;
        // Same fallback store URL as the JSON constructor's else branch; changing one literal
        // without the other makes the two constructors disagree.
        googlePlayAppPlusOneUrlString = "https://market.android.com/details?id=com.cyneto.wallpapers";
    }

    /**
     * Reads each setting only when its key exists. A present key whose value getInt, getString,
     * getDouble or getJSONObject cannot convert throws JSONException out of the constructor, so
     * the caller gets no instance.
     */
    public KMConfigurationInfo(JSONObject serverJSONObject) throws JSONException
    {
        nativeBannerPagePosition = new NativeBannerPagePosition();

        // When this object is absent, the whole block is skipped, including the default
        // assignments in its else branches.
        if (serverJSONObject.has(FACEBOOK_DICTIONARY_KEY))
        {
            JSONObject FBConfigDictionary = serverJSONObject.getJSONObject(FACEBOOK_DICTIONARY_KEY);

            if (FBConfigDictionary.has(FB_SHARE_TYPE_KEY))
            {
                // Stored as the raw integer, without conversion to KMFacebookShareType.
                shareType = FBConfigDictionary.getInt(FB_SHARE_TYPE_KEY);
            }

            if (FBConfigDictionary.has(FB_PATH_NAME_KEY))
            {
                graphPathName = FBConfigDictionary.getString(FB_PATH_NAME_KEY);
            }

            if (FBConfigDictionary.has(FB_CAN_POST_MESSAGE_KEY))
            {
                //false if 0 else true
                canPostMessage = FBConfigDictionary.getInt(FB_CAN_POST_MESSAGE_KEY) != 0;
            }

            if (FBConfigDictionary.has(FB_CAN_INCLUDE_PHOTO_KEY))
            {
                // Any non-zero value counts as true, so 2 or -1 also turn this on.
                canIncludePhoto = FBConfigDictionary.getInt(FB_CAN_INCLUDE_PHOTO_KEY) != 0;
            }

            if (FBConfigDictionary.has(FB_OBJECT_NAME_KEY))
            {
                objectNameKey = FBConfigDictionary.getString(FB_OBJECT_NAME_KEY);
            }

            if (FBConfigDictionary.has(FB_MIN_IMAGE_SIZE_KEY))
            {
                minImageSize = FBConfigDictionary.getInt(FB_MIN_IMAGE_SIZE_KEY);
            }

            // Unlike canPostMessage, a missing key here yields the default true rather than false.
            if (FBConfigDictionary.has(FB_SHOULD_INVITE_AFTER_POST_KEY))
            {
                //false if 0 else true
                shouldInviteFriendAfterPost = FBConfigDictionary.getInt(FB_SHOULD_INVITE_AFTER_POST_KEY) != 0;
            }
            else
            {
                shouldInviteFriendAfterPost = FB_SHOULD_INVITE_AFTER_POST_DEFAULT_VALUE;
            }

            if (FBConfigDictionary.has(FB_INVITE_FRIEND_REQUEST_INTERVAL_KEY))
            {
                inviteFriendInterval = FBConfigDictionary.getInt(FB_INVITE_FRIEND_REQUEST_INTERVAL_KEY);
            }
            else
            {
                inviteFriendInterval = FB_INVITE_FRIEND_REQUEST_INTERVAL_DEFAULT_VALUE;
            }

            if (FBConfigDictionary.has(FB_SHOULD_POST_LIKE_AFTER_FAVORITE_KEY))
            {
                //false if 0 else true
                shouldPostLikeAfterFavorite = FBConfigDictionary.getInt(FB_SHOULD_POST_LIKE_AFTER_FAVORITE_KEY) != 0;
            }

            if (FBConfigDictionary.has(FB_LIKE_REQUEST_FAILURE_THRESHOLD_KEY))
            {
                likeRequestFailureThreshold = FBConfigDictionary.getInt(FB_LIKE_REQUEST_FAILURE_THRESHOLD_KEY);
            }
            else
            {
                likeRequestFailureThreshold = FB_LIKE_REQUEST_FAILURE_THRESHOLD_DEFAULT_VALUE;
            }

        }

        //Ads
        if (serverJSONObject.has(SEARCH_ADS_ENABLED_KEY))
        {
            //false if 0 else true
            isSearchAdsEnabled = serverJSONObject.getInt(SEARCH_ADS_ENABLED_KEY) != 0;
        }

        if (serverJSONObject.has(SEARCH_ADS_CATEGORIES_ENABLED_KEY))
        {
            //false if 0 else true
            isSearchAdsCategoriesEnabled = serverJSONObject.getInt(SEARCH_ADS_CATEGORIES_ENABLED_KEY) != 0;
        }

        // A missing key falls back to 8, while a present value is taken as-is, including 0 or a
        // negative number.
        if (serverJSONObject.has(SEARCH_ADS_PAGE_REFRESH_THRESHOLD_KEY))
        {
            searchAdsPageThreshold = serverJSONObject.getInt(SEARCH_ADS_PAGE_REFRESH_THRESHOLD_KEY);
        }
        else
        {
            searchAdsPageThreshold = DEFAULT_SEARCH_ADS_PAGE_REFRESH_THRESHOLD;
        }

        // getString is used here, so a numeric JSON value is turned into its text form rather than
        // rejected.
        if (serverJSONObject.has(SEARCH_ADS_PUBLISHER_ID_KEY))
        {
            searchAdsPublisherIDString = serverJSONObject.getString(SEARCH_ADS_PUBLISHER_ID_KEY);
        }
        else
        {
            searchAdsPublisherIDString = DEFAULT_SEARCH_ADS_PUBLISHER_ID;
        }

        //Banner
        if (serverJSONObject.has(FULLSCREEN_DIVIDER_ENABLED_KEY))
        {
            //false if 0 else true
            fullscreenDividerEnabled = serverJSONObject.getInt(FULLSCREEN_DIVIDER_ENABLED_KEY) != 0;
        }
        else
        {
            fullscreenDividerEnabled = DEFAULT_FULLSCREEN_DIVIDER_ENABLED;
        }

        if (serverJSONObject.has(DIVIDER_HEIGHT_KEY))
        {
            bannerDividerHeight = serverJSONObject.getInt(DIVIDER_HEIGHT_KEY);
        }
        else
        {
            bannerDividerHeight = DEFAULT_BANNER_DIVIDER_HEIGHT;
        }

        // The server integer is copied without range checks; see the field comment.
        if (serverJSONObject.has(FULLSCREEN_TOOLBAR_POSITION_KEY))
        {
            fullscreenToolbarPosition = serverJSONObject.getInt(FULLSCREEN_TOOLBAR_POSITION_KEY);
        }
        else
        {
            fullscreenToolbarPosition = DEFAULT_FULLSCREEN_TOOLBAR_POSITION;
        }

        //User Rating Alert
        if (serverJSONObject.has(IS_RATING_ALERT_VIEW_ENABLED_KEY))
        {
            //false if 0 else true
            isRatingAlertViewEnabled = serverJSONObject.getInt(IS_RATING_ALERT_VIEW_ENABLED_KEY) != 0;
        }
        else
        {
            isRatingAlertViewEnabled = DEFAULT_IS_RATING_ALERT_VIEW_ENABLED;
        }

        //Share View
        if (serverJSONObject.has(IS_SHARE_VIEW_AUTO_FACEBOOK_ENABLED_KEY))
        {
            //false if 0 else true
            isShareViewAutoFacebookEnabled = serverJSONObject.getInt(IS_SHARE_VIEW_AUTO_FACEBOOK_ENABLED_KEY) != 0;
        }

        if (serverJSONObject.has(IS_SHARE_VIEW_AUTO_TWITTER_ENABLED_KEY))
        {
            //false if 0 else true
            isShareViewAutoTwitterEnabled = serverJSONObject.getInt(IS_SHARE_VIEW_AUTO_TWITTER_ENABLED_KEY) != 0;
        }

        //Search Term Targeting
        if (serverJSONObject.has(KEYWORDS_TARGETING_ENABLED_KEY))
        {
            //false if 0 else true
            isKeywordsTargetingEnabled = serverJSONObject.getInt(KEYWORDS_TARGETING_ENABLED_KEY) != 0;
        }

        //Location
        if (serverJSONObject.has(LOCATION_ENABLED_KEY))
        {
            //false if 0 else true
            isLocationEnabled = serverJSONObject.getInt(LOCATION_ENABLED_KEY) != 0;
        }

        // getDouble accepts an integer or a decimal JSON number, so both 300 and 150.5 are read
        // unchanged.
        if (serverJSONObject.has(TIME_TO_LIVE_KEY))
        {
            timeToLive = serverJSONObject.getDouble(TIME_TO_LIVE_KEY);
        }
        else
        {
            timeToLive = DEFAULT_TIME_TO_LIVE_VALUE;
        }

        //GOOGLE Plus
        //google_plus_url
        if (serverJSONObject.has(GOOGLE_PLAY_APP_PLUS_ONE_URL_KEY))
        {
            googlePlayAppPlusOneUrlString = serverJSONObject.getString(GOOGLE_PLAY_APP_PLUS_ONE_URL_KEY);
        }
        else
        {
            googlePlayAppPlusOneUrlString = "https://market.android.com/details?id=com.cyneto.wallpapers";
        }

        // Configure server side A/B testing for Native Banner
        if (serverJSONObject.has(NATIVE_BANNER_POSITIONS))
        {
            // getJSONObject throws if this key holds anything other than an object, which aborts
            // construction.
            JSONObject jsonObject = serverJSONObject.getJSONObject(NATIVE_BANNER_POSITIONS);

            if (jsonObject.has(NATIVE_BANNER_POSITIONS_EVENT_PAGE))
            {
                // The raw index is stored here and only checked at lookup, so a value such as 5 is
                // kept and later yields Bottom.
                nativeBannerPagePosition.eventPage = jsonObject.getInt(NATIVE_BANNER_POSITIONS_EVENT_PAGE);
            }

            if (jsonObject.has(NATIVE_BANNER_POSITIONS_ODD_PAGE))
            {
                nativeBannerPagePosition.oddPage = jsonObject.getInt(NATIVE_BANNER_POSITIONS_ODD_PAGE);
            }
        }
    }

    /**
     * Pairs each share type with an integer code, OpenGraph 1 and DialogFeed 2, readable through
     * value.
     */
    public enum KMFacebookShareType
    {
        OpenGraph(1),
        DialogFeed(2);

        public int value;

        private KMFacebookShareType(int shareValue)
        {
            value = shareValue;
        }
    }
}

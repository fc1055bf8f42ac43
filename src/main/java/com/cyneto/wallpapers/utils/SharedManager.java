/*
 * Central process-wide state for the wallpaper app, reached through a lazily created singleton and
 * a set of static fields. It builds Volley request queues and image loaders on first use, and
 * measures the screen to derive the shorter and longer sides, the banner ad height and the
 * phone-or-HD device type. It keeps favorited wallpapers in a map keyed by wallpaper id, loaded on
 * first access and persisted as JSON in SharedPreferences after every change, and merges data
 * found under a deprecated key into it. It also shares one Toast, runs tasks on a background pool
 * or the main thread, and turns stored search selection positions into categories, colors and
 * tags.
 */
package com.cyneto.wallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.cache.EmptyImageCache;
import com.cyneto.wallpapers.cache.LruBitmapCache;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.data.EventWallpaperListChanged;
import com.cyneto.wallpapers.data.FakeSocialAction;
import com.cyneto.wallpapers.data.KMCategoryInfoStore;
import com.cyneto.wallpapers.data.KMColor;
import com.cyneto.wallpapers.data.KMColorTagsInfoStore;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.KMWallpaperHelper;
import com.google.android.gms.ads.AdSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are reached only through the single object from getInstance, so they act as
 * globals just like the static fields beside them.
 */
public class SharedManager {
    @Deprecated
    public static final String DEPRECATED_SHARED_PREFERENCES_KEY = "KMThumbnailGalleryNavigationFragment";
    public static final String OLD_SHARED_PREFERENCES_KEY = "WallpapersMain";
    public static final String GOOGLE_PLUS_RECOMMEND_PAGE_URL = "https://market.android.com/details?id=com.cyneto.wallpapers";
    public static final int MIN_WALLPAPER_NUMBER = 0;
    public static final int MIN_PAGE_NUMBER = 1;
    /**
     * Live selection lists that callers mutate through the getters below; category positions are
     * one-based when resolved, while color and tag positions are zero-based.
     */
    private List<Integer> selectedSearchCategoryPositions = new ArrayList<>();
    private List<Integer> selectedTagPositions = new ArrayList<>();
    private List<Integer> selectedColorPositions = new ArrayList<>();

    public static final int ANDROID_HD_DEVICE_TYPE = 6;
    public static final String ANDROID_HD_DEVICE_TYPE_STR = "6";
    public static final String ANDROID_PHONE_DEVICE_TYPE_STR = "3";
    public static final int ANDROID_HD_DEVICE_WIDTH_THRESHOLD = 1024;
    /**
     * Shorter screen side in pixels (metricHeight holds the longer side), so both stay the same
     * across rotation; zero until setup or calculateAndStoreDeviceWidthAndHeight runs.
     */
    public static int metricWidth;
    public static int metricHeight;
    public static boolean isPortrait = false;

    /**
     * Zero until setup runs; a zero here makes didComputeDeviceDimensionAndAdViewHeight report
     * false.
     */
    public static int adViewHeightInPixels;

    /**
     * Private so that every write goes through setCurrentWallpaperGalleryCount, which posts the
     * change event.
     */
    private static int currentWallpaperGalleryCount = 0;
    public static int pageOffsetToShow = 0; // page index (zero based) to show
    public static int cwCurrentSearchOrder = 0;
    /**
     * Holds a view id from R.id rather than a plain number.
     */
    public static int currentSearchHostNumber = R.id.kmcw_kappboom_image_btn; // pre-select Kappboom host for search
    public static boolean isViewingFavoriteList = false;
    public static boolean isViewingCategoryList = false;
    public static String cwCurrentSearchQuery = "";
    /**
     * Stays the phone value until setup compares the screen sides with the threshold.
     */
    public static String deviceTypeString = ANDROID_PHONE_DEVICE_TYPE_STR;
    public static String liveWallpaperFilePath = "";
    public KMGalleryInfo galleryInfo;

    // holding the wallpapers on the heap after user select his/her favorite
    protected Map<Integer, Wallpaper> currentFavoritedWallpaperMap = null;
    public KMCategoryInfoStore categoryInfoStore = new KMCategoryInfoStore();
    public KMColorTagsInfoStore colorTagsInfo = new KMColorTagsInfoStore();

    public FakeSocialAction fakeSocialAction = new FakeSocialAction();

    /**
     * Created on the first getInstance call.
     */
    private static SharedManager instance = null;

    /**
     * Queue with no disk cache, created and started by getRequestQueue and shared by all three
     * image loaders.
     */
    RequestQueue mRequestQueue = null;
    // request queue with Volley's disk cache
    RequestQueue cacheEnabledRequestQueue = null;
    ImageLoader thumbnailImageLoader = null;
    ImageLoader largeImageLoader = null;
    ImageLoader categoryImageLoader = null;

    ExecutorService executorService = null;
    Handler handler = null;

    protected static WeakReference<Toast> toastReference = null;
    /**
     * Cached after the first getSharedPreferences call, so later contexts never change which
     * preferences are used.
     */
    protected static SharedPreferences sharedPreferences = null;

    private SharedManager() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static SharedManager getInstance() {
        if (instance == null) {
            instance = new SharedManager();
        }

        return instance;
    }

    public SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(OLD_SHARED_PREFERENCES_KEY,
                    Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    // network without disk caching.
    public RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            // A RequestQueue built directly does not run until start() is called; without that
            // call, added requests would never be dispatched.
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(new NoCache(), network);
            mRequestQueue.start();
        }

        return mRequestQueue;
    }

    // network with disk caching enabled.
    public RequestQueue getCacheEnabledRequestQueue(Context context) {
        if (cacheEnabledRequestQueue == null) {
            // Volley.newRequestQueue builds a queue backed by a disk cache and starts it; the
            // application context keeps the queue from holding on to an activity.
            cacheEnabledRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return cacheEnabledRequestQueue;
    }

    /**
     * The thumbnail and large loaders are separate objects that both use EmptyImageCache on the
     * shared no-cache queue.
     */
    public ImageLoader getThumbnailImageLoader(Context context) {
        if (thumbnailImageLoader == null) {
            RequestQueue requestQueue = getRequestQueue(context);
            thumbnailImageLoader = new ImageLoader(requestQueue, new EmptyImageCache());
        }

        return thumbnailImageLoader;
    }

    public ImageLoader getLargeImageLoader(Context context) {
        if (largeImageLoader == null) {
            RequestQueue requestQueue = getRequestQueue(context);
            largeImageLoader = new ImageLoader(requestQueue, new EmptyImageCache());
        }

        return largeImageLoader;
    }

    public ImageLoader getCategoryImageLoader(Context context) {
        if (categoryImageLoader == null) {
            RequestQueue requestQueue = getRequestQueue(context);
            categoryImageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
        }

        return categoryImageLoader;
    }

    /**
     * Unlike the image loaders, requests sent here go through the disk-cached queue.
     */
    public void startRequestAndEnableCaching(Context context, Request request) {
        RequestQueue queue = getCacheEnabledRequestQueue(context);
        queue.add(request);
    }

    public boolean isHDDevice(Context context) {
        // Measures the screen first if any of the width, height or ad height is still zero, so
        // deviceTypeString is never read before setup has run.
        if (!didComputeDeviceDimensionAndAdViewHeight()) {
            setup(context);
        }

        return Integer.parseInt(deviceTypeString) == ANDROID_HD_DEVICE_TYPE;
    }

    public boolean didComputeDeviceDimensionAndAdViewHeight() {
        return (metricWidth > 0  && metricHeight > 0 && adViewHeightInPixels > 0);
    }

    /**
     * Stores orientation-independent screen sides, picks the widest banner that fits the shorter
     * side, stores its height in pixels, records the orientation and classifies the device.
     */
    public void setup(Context activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        calculateAndStoreDeviceWidthAndHeight(metrics);

        // Width in density-independent units; for example, 1080 px at density 3.0 gives 360, which
        // is below LEADERBOARD (728) and FULL_BANNER (468) but at least BANNER (320).
        double widthInPoints = Math.ceil(metricWidth / metrics.density);
        // BANNER is also kept when the width is under 320, so an ad height is always set.
        AdSize currentSize = AdSize.BANNER;
        if (widthInPoints >= AdSize.LEADERBOARD.getWidth()) {
            currentSize = AdSize.LEADERBOARD;
        } else if (widthInPoints >= AdSize.FULL_BANNER.getWidth()) {
            currentSize = AdSize.FULL_BANNER;
        } else if (widthInPoints >= AdSize.BANNER.getWidth()) {
            currentSize = AdSize.BANNER;
        }

        // Continuing the example, BANNER height 50 times density 3.0 gives 150 px.
        adViewHeightInPixels = (int)Math.ceil((currentSize.getHeight() * metrics.density));
        isPortrait = (activity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT);

        // Both sides must be at most 1024 to count as a phone; a 1080 x 1920 screen has 1920 above
        // it and is marked HD.
        if (metricWidth <= ANDROID_HD_DEVICE_WIDTH_THRESHOLD &&
                metricHeight <= ANDROID_HD_DEVICE_WIDTH_THRESHOLD) {
            deviceTypeString = ANDROID_PHONE_DEVICE_TYPE_STR;
        } else {
            deviceTypeString = ANDROID_HD_DEVICE_TYPE_STR;
        }
    }

    public void calculateAndStoreDeviceWidthAndHeight(DisplayMetrics metrics) {
        // Equal sides fall to the else branch, which stores the same values either way.
        if (metrics.widthPixels < metrics.heightPixels) {
            metricWidth = metrics.widthPixels;
            metricHeight = metrics.heightPixels;
        } else {
            metricWidth = metrics.heightPixels;
            metricHeight = metrics.widthPixels;
        }
    }

    public static double currentGalleryPageNumber() {
        // Dividing by 9.0 keeps the division floating-point before ceil; a count of 10 gives
        // ceil(1.11) = 2, while integer division would give 1.
        double currentPage = Math.ceil(currentWallpaperGalleryCount / 9.0);
        // A count of 0 gives 0, which is raised to MIN_PAGE_NUMBER, so the result is at least 1.
        return (currentPage < MIN_PAGE_NUMBER) ? MIN_PAGE_NUMBER : currentPage;
    }

    /**
     * The first call reads from preferences and may migrate and write old data; later calls return
     * the same map object, which the add and remove methods change in place.
     */
    public Map<Integer, Wallpaper> getFavoritedWallpaperMap(Context context) {
        if (currentFavoritedWallpaperMap == null) {
            currentFavoritedWallpaperMap = getSavedFavoritesWallpaperMapFromContext(context);
        }

        return currentFavoritedWallpaperMap;
    }

    public int getFavoritedWallpaperMapSize(Context context) {
        Map<Integer, Wallpaper> favoritedWallpaperMap = getFavoritedWallpaperMap(context);
        return favoritedWallpaperMap.size();
    }

    @SuppressWarnings("unchecked")
    public List<Wallpaper> getFavoriteWallpaperListFromCurrentFavoritedWallpaperMap(
            Context context) {
        Map<Integer, Wallpaper> favoritedWallpaperMap = getFavoritedWallpaperMap(context);
        // Sorting a copy leaves the favorites map untouched; the order comes from Wallpaper's own
        // comparison.
        List<Wallpaper> sortedWallpaperList = new Vector<>(favoritedWallpaperMap.values());
        Collections.sort(sortedWallpaperList);
        return sortedWallpaperList;
    }

    // for old app installation, a deprecated shared preferences key
    // 'KMThumbnailGalleryNavigationFragment' is used. This will migrate
    // all favorited wallpaper data to the current key 'WallpapersMain'
    public Map<Integer, Wallpaper> getSavedFavoritesWallpaperMapFromContext(Context context) {
        // The current store is read first so entries from the deprecated store overwrite it when
        // the ids match.
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences spTemp = context.getSharedPreferences(DEPRECATED_SHARED_PREFERENCES_KEY,
                Context.MODE_PRIVATE);
        Map<Integer, Wallpaper> firstPreferencesMap = getSavedFavoritesWallpaperMapFromPreferences(sp);
        Map<Integer, Wallpaper> secondPreferencesMap = getSavedFavoritesWallpaperMapFromPreferences(spTemp);

        // Nothing is written when the deprecated store has no favorites, so the migration runs
        // only once, until that key is filled again.
        if (secondPreferencesMap != null && !secondPreferencesMap.isEmpty()) {
            firstPreferencesMap.putAll(secondPreferencesMap); // combine the favorited wallpaper map
            // replace the first with second if there are duplicate entries

            SharedPreferences.Editor e = sp.edit();
            SharedPreferences.Editor eTemp = spTemp.edit();

            // migrate to new shared preference key, in the JSON shape the reader expects: the merged
            // map becomes the current one and is written like every later change
            currentFavoritedWallpaperMap = firstPreferencesMap;
            // The map must be assigned above first; otherwise
            // getCurrentFavoritesWallpaperJSONObject would call getFavoritedWallpaperMap, find it
            // null and re-enter this method while the old store still holds data.
            e.putString("FAVORITES_WALLPAPER_JSON_ARRAY_KEY",
                    getCurrentFavoritesWallpaperJSONObject(context).toString());
            // delete the old key's data
            eTemp.clear();

            // Both edits are applied asynchronously, but the merged map is already in memory for
            // this process.
            e.apply();
            eTemp.apply();
        }

        return firstPreferencesMap;
    }

    /**
     * Always returns a map, empty when the key is missing, holding one entry per stored JSON
     * object.
     */
    public static Map<Integer, Wallpaper> getSavedFavoritesWallpaperMapFromPreferences(
            SharedPreferences sharedPreferences) {
        Map<Integer, Wallpaper> wallpaperIDKeyedMap = new HashMap<>();

        String savedString = sharedPreferences.getString(
                "FAVORITES_WALLPAPER_JSON_ARRAY_KEY", null);

        if (savedString != null) {
            JSONObject savedJSONObject;
            try {
                savedJSONObject = new JSONObject(savedString);
                Iterator<?> keys = savedJSONObject.keys();

                while (keys.hasNext()) {
                    String favoriteWallpaperKey = (String)keys.next();
                    JSONObject wallpaperJSONObject =
                            savedJSONObject.getJSONObject(favoriteWallpaperKey);
                    // The JSON key is used only to look up the object, and the entry is re-keyed
                    // by the wallpaper's own id; if two objects share an id, the one read later
                    // wins.
                    Wallpaper wallpaper = new Wallpaper(wallpaperJSONObject);
                    wallpaperIDKeyedMap.put(wallpaper.getId(), wallpaper);
                }
            } catch (JSONException e) {
                // Entries parsed before the failure stay in the returned map, so a bad record
                // drops itself and every record after it.
                KMLog.error(SharedManager.class.getSimpleName(),
                        "getSavedFavoritesWallpaperMapFromContext() caught: ", e);
            }
        }

        return wallpaperIDKeyedMap;
    }

    /**
     * Writes each wallpaper under its id as a string key, the same shape that
     * getSavedFavoritesWallpaperMapFromPreferences reads back.
     */
    public JSONObject getCurrentFavoritesWallpaperJSONObject(Context context) {
        JSONObject favoritesJSONObject = new JSONObject();
        Map<Integer, Wallpaper> wallpaperMap = getFavoritedWallpaperMap(context);

        Set<Integer> keys = wallpaperMap.keySet();
        for (Integer key : keys) {
            Wallpaper wp = wallpaperMap.get(key);
            // Null map values are skipped and not written as entries.
            if (wp != null) {
                JSONObject wpJSONObject = wp.toJSONObject();
                String wpKey = key.toString();

                try {
                    favoritesJSONObject.put(wpKey, wpJSONObject);
                } catch (JSONException e) {
                    // A failed put is logged and only that wallpaper is left out of the result.
                    KMLog.error(getClass().getSimpleName(), "getCurrentFavoritesWallpaperJSONObject() caught: ", e);
                }

            }
        }

        return favoritesJSONObject;
    }

    /**
     * Replaces the whole stored JSON with the current map each time instead of appending the
     * change.
     */
    public void saveCurrentFavoritesWallpaperListToPreference(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("FAVORITES_WALLPAPER_JSON_ARRAY_KEY",
                getCurrentFavoritesWallpaperJSONObject(context).toString());

        editor.apply();
    }

    public boolean isWallpaperFavorited(Wallpaper wallpaper, Context context) {
        Map<Integer, Wallpaper> wallpaperMap = getFavoritedWallpaperMap(context);

        // Membership is decided by id alone, so a different Wallpaper object with the same id
        // counts as favorited.
        return (wallpaperMap != null && wallpaperMap.containsKey(wallpaper.getId()));
    }

    public void addWallpaperToFavoritedMap(final Wallpaper wallpaper, Context context, int currentHostID) {
        getFavoritedWallpaperMap(context);
        Map<Integer, Wallpaper> wallpaperMap = getFavoritedWallpaperMap(context);
        // The timestamp and host id are set on the caller's object, which the map then holds
        // directly.
        wallpaper.optionalFavoritedTimestamp = System.currentTimeMillis();
        int hostID = KMWallpaperHelper.convertOptionalHostContentID(currentHostID);
        wallpaper.setOptionalHostContentID(hostID);
        // An existing entry with the same id is replaced, so favoriting twice only refreshes the
        // timestamp and host id.
        wallpaperMap.put(wallpaper.getId(), wallpaper);

        saveCurrentFavoritesWallpaperListToPreference(context);
    }

    public void removeWallpaperFromFavoritedMap(Wallpaper wallpaper, Context context) {
        Map<Integer, Wallpaper> wallpaperMap = getFavoritedWallpaperMap(context);

        // Removing an id that is not present leaves the map unchanged, but the full map is still
        // written back.
        wallpaperMap.remove(wallpaper.getId());
        saveCurrentFavoritesWallpaperListToPreference(context);
    }

    /**
     * Reuses one Toast while the weak reference still reaches it, updating its text and duration;
     * once it has been collected, a new one is made with the given context.
     */
    public static Toast getSharedToast(Context context, int stringResID, int duration) {
        Toast toast = null;
        if (toastReference != null) {
            toast = toastReference.get();
        }

        if (toast == null) {
            toast = Toast.makeText(context, stringResID, duration);
            toastReference = new WeakReference<>(toast);
        } else {
            toast.setDuration(duration);
            toast.setText(stringResID);
        }

        return toast;
    }

    /**
     * Same reuse as the resource-id variant, with literal text, and both share the same reference.
     */
    public static Toast getSharedToast(Context context, String message, int duration) {
        Toast toast = null;
        if (toastReference != null) {
            toast = toastReference.get();
        }

        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
            toastReference = new WeakReference<>(toast);
        } else {
            toast.setDuration(duration);
            toast.setText(message);
        }

        return toast;
    }

    // global method to execute runnable onto a background thread for execution
    public static void executeRunnable(Runnable runnable) {
        // A cached pool is created on the first call and reused, so separate runnables may run at
        // the same time on different threads.
        if (getInstance().executorService == null) {
            getInstance().executorService = Executors.newCachedThreadPool();
        }

        getInstance().executorService.execute(runnable);
    }

    public static void executeRunnableOnMainThread(Runnable runnable) {
        if (getInstance().handler == null) {
            // The Handler is bound to the main looper, so a posted runnable runs later on the main
            // thread even when the caller is already on it.
            getInstance().handler = new Handler(Looper.getMainLooper());
        }

        getInstance().handler.post(runnable);
    }

    /**
     * Returns null only when the category store or its list is missing; with no selection it
     * returns an empty list, unlike the color and tag getters, which return null.
     */
    public List<Category> getSelectedCategories() {
        List<Category> categoriesList = null;

        if (categoryInfoStore != null && categoryInfoStore.categoriesInfoList != null) {
            categoriesList = new ArrayList<>();

            for (Integer selectedPosition : selectedSearchCategoryPositions) {
                // Positions are one-based: with five categories, selected positions [0, 2, 6]
                // yield only the category at index 1.
                if (selectedPosition > 0 && selectedPosition <= categoryInfoStore.categoriesInfoList.size()) {
                    categoriesList.add(categoryInfoStore.categoriesInfoList.get(selectedPosition - 1));
                }
            }
        }

        return categoriesList;
    }

    public List<KMColor> getSelectedColors() {
        List<KMColor> colors = null;

        // Returns null when nothing is selected, but may return an empty list when every selected
        // position is out of range.
        if (colorTagsInfo != null && colorTagsInfo.getColors() != null && !selectedColorPositions.isEmpty()) {
            colors = new ArrayList<>();

            for (Integer selectedPosition : selectedColorPositions) {
                // Zero-based: with three colors, position 3 is skipped.
                if (selectedPosition >= 0 && selectedPosition < colorTagsInfo.getColors().size()) {
                    colors.add(colorTagsInfo.getColors().get(selectedPosition));
                }
            }
        }

        return colors;
    }

    public List<String> getSelectedTags() {
        List<String> tags = null;

        // Same null and empty rules as getSelectedColors, applied to the tag strings.
        if (colorTagsInfo != null && colorTagsInfo.getTags() != null && !selectedTagPositions.isEmpty()) {
            tags = new ArrayList<>();

            for (Integer selectedPosition : selectedTagPositions) {
                if (selectedPosition >= 0 && selectedPosition < colorTagsInfo.getTags().size()) {
                    tags.add(colorTagsInfo.getTags().get(selectedPosition));
                }
            }
        }

        return tags;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by getSelectedTags.
     */
    public List<Integer> getSelectedTagPositions() {
        return selectedTagPositions;
    }

    public List<Integer> getSelectedColorPositions() {
        return selectedColorPositions;
    }

    public List<Integer> getSelectedSearchCategoryPositions() {
        return selectedSearchCategoryPositions;
    }

    /**
     * Clears the lists in place, so any references callers got from the getters become empty too.
     */
    public void resetSearchData() {
        selectedTagPositions.clear();
        selectedColorPositions.clear();
        selectedSearchCategoryPositions.clear();
        cwCurrentSearchQuery = "";
        cwCurrentSearchOrder = 0;
    }

    public static int getCurrentWallpaperGalleryCount() {
        return currentWallpaperGalleryCount;
    }

    public static void setCurrentWallpaperGalleryCount(int count) {
        // The event is posted on the default EventBus on every call, even when the count does not
        // change.
        currentWallpaperGalleryCount = count;

        // notify listeners that the wallpaper list changed
        EventBus.getDefault().post(new EventWallpaperListChanged());
    }
}

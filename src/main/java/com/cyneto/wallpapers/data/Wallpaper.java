/*
 * Wallpaper record built from a JSON object with short keys. toJSONObject writes some of the same
 * keys back (p, d, i, l, c, t, hc, ft); s and rgb are never written, so totalImagesCount and the
 * average color do not survive a write and re-read. getHostContentID depends on global
 * SharedManager state as well as on this object. compareTo sorts by favorited timestamp, newest
 * first.
 */
package com.cyneto.wallpapers.data;

import android.graphics.Color;
import android.text.TextUtils;

import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.KMWallpaperHelper;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper implements Serializable, Comparable<Wallpaper>
{
    private static final long serialVersionUID = 6469536036528555811L;

    /**
     * Read from and written to key "p".
     */
    protected int id;

    protected String download;
    protected String thumbnail;
    protected String descriptionDownload;

    /**
     * The field defaults to true, but the JSON constructor sets false when key "c" is missing, so
     * the value depends on which constructor built the object.
     */
    protected boolean allowCache = true;

    protected boolean isLiveWallpaper = false;

    protected String tag;
    protected int totalImagesCount;

    protected String colorAverage;

    /**
     * Returned by getHostContentID only while SharedManager.isViewingFavoriteList is true.
     */
    protected int optionalHostContentID;

    /**
     * Drives compareTo; it stays 0 when unset, and such entries sort after any wallpaper with a
     * positive timestamp.
     */
    public long optionalFavoritedTimestamp;

    public Wallpaper()
    {

    }

    public Wallpaper(String thumbnail, int id, String download, String tag, String averageColor, boolean isLiveWallpaper)
    {
        this.thumbnail = thumbnail;
        this.id = id;
        this.download = download;
        this.tag = tag;
        this.colorAverage = averageColor;
        this.isLiveWallpaper = isLiveWallpaper;
    }

    public boolean isLiveWallpaper()
    {
        return isLiveWallpaper;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getDownload()
    {
        return download;
    }

    public void setDownload(String download)
    {
        this.download = download;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public String getDescriptionDownload()
    {
        return descriptionDownload;
    }

    public void setDescriptionDownload(String descriptionDownload)
    {
        this.descriptionDownload = descriptionDownload;
    }

    public boolean isAllowCache()
    {
        return allowCache;
    }

    public void setAllowCache(boolean allowCache)
    {
        this.allowCache = allowCache;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public int getTotalImagesCount()
    {
        return totalImagesCount;
    }

    /**
     * The result is read from static state at call time, so the same object can return different
     * ids depending on the list being viewed.
     */
    public int getHostContentID()
    {
        return SharedManager.isViewingFavoriteList
                ? optionalHostContentID
                : KMWallpaperHelper.convertOptionalHostContentID(SharedManager.currentSearchHostNumber);
    }

    public void setOptionalHostContentID(int id)
    {
        this.optionalHostContentID = id;
    }

    /**
     * Color.parseColor throws on unknown strings, and that is caught here; for example "#FF0000"
     * gives 0xFFFF0000, while an empty, missing or bad value gives 0.
     */
    public int getColorAverage()
    {
        if(!TextUtils.isEmpty(colorAverage))
        {
            try
            {
                return Color.parseColor(colorAverage);
            }
            catch (Exception e){}
        }

        return 0;
    }

    public static final String CLIENT_OPTIONAL_HOST_CONTENT_ID_KEY = "hc";
    public static final String CLIENT_OPTIONAL_FAVORITED_TIMESTAMP_KEY = "ft";

    public static final int DISK_CACHE_DISABLED = 0;
    public static final int DISK_CACHE_ENABLED = 1;

    /**
     * Keys p, d, i and l are required; a missing key makes getInt or getString throw out of the
     * constructor.
     */
    public Wallpaper(JSONObject wallpaperJSONObject) throws JSONException
    {
        // JSONExceptions are ok to throw here
        this.id = wallpaperJSONObject.getInt("p");
        this.download = wallpaperJSONObject.getString("d");
        this.thumbnail = wallpaperJSONObject.getString("i");
        this.descriptionDownload = wallpaperJSONObject.getString("l");

        if (wallpaperJSONObject.has("c"))
        {
            // Only 0 disables caching; any other value, for example 2, enables it.
            if (wallpaperJSONObject.getInt("c") == DISK_CACHE_DISABLED)
                this.allowCache = false;
            else
                this.allowCache = true;
        }
        else
        {
            this.allowCache = false;
        }

        if (wallpaperJSONObject.has("t"))
            this.tag = wallpaperJSONObject.getString("t");

        if (wallpaperJSONObject.has("s"))
            this.totalImagesCount = wallpaperJSONObject.getInt("s");

        if(wallpaperJSONObject.has("rgb"))
            this.colorAverage = wallpaperJSONObject.getString("rgb");

        // The client keys have their own try, so a bad value logs and leaves the field at 0
        // without losing the wallpaper; if hc parses and ft fails, hc is kept.
        try
        {
            if (wallpaperJSONObject.has(CLIENT_OPTIONAL_HOST_CONTENT_ID_KEY))
                this.optionalHostContentID = wallpaperJSONObject.getInt(CLIENT_OPTIONAL_HOST_CONTENT_ID_KEY);

            if (wallpaperJSONObject.has(CLIENT_OPTIONAL_FAVORITED_TIMESTAMP_KEY))
                this.optionalFavoritedTimestamp = wallpaperJSONObject.getLong(CLIENT_OPTIONAL_FAVORITED_TIMESTAMP_KEY);
        }
        catch (JSONException e)
        {
            KMLog.printThrowableError(getClass().getSimpleName(), e);
        }
    }


    public JSONObject toJSONObject()
    {
        JSONObject jsonDictionary = new JSONObject();

        try
        {
            jsonDictionary.put("p", this.id);
            jsonDictionary.put("d", this.download);
            jsonDictionary.put("i", this.thumbnail);
            jsonDictionary.put("l", this.descriptionDownload);
            // Always written, so a write and re-read keeps allowCache, even though a missing "c"
            // would otherwise turn caching off.
            jsonDictionary.put("c", this.allowCache ? DISK_CACHE_ENABLED : DISK_CACHE_DISABLED);

            // org.json removes a key when it is put with a null value, so a null tag leaves "t"
            // out and a re-read leaves tag null.
            jsonDictionary.put("t", this.tag);

            // Only positive values are written; 0 or negative values are omitted and read back as
            // 0.
            if (this.optionalHostContentID > 0)
                jsonDictionary.put(CLIENT_OPTIONAL_HOST_CONTENT_ID_KEY, this.optionalHostContentID);

            if (this.optionalFavoritedTimestamp > 0)
                jsonDictionary.put(CLIENT_OPTIONAL_FAVORITED_TIMESTAMP_KEY, this.optionalFavoritedTimestamp);

        }
        catch (JSONException e)
        {
            KMLog.error(getClass().getSimpleName(), "toJSONObject() caught: ", e);
        }

        return jsonDictionary;
    }

    @Override
    public int compareTo(Wallpaper comparedWallpaper)
    {
        // Reversed order: with this = 200 and other = 100 it returns -1, so the newer wallpaper
        // sorts first under Collections.sort.
        long compareTimestamp = comparedWallpaper.optionalFavoritedTimestamp;
        // descending order timestamp

        return (this.optionalFavoritedTimestamp < compareTimestamp) ? 1 :
               (this.optionalFavoritedTimestamp == compareTimestamp) ? 0 : -1;
    }

    @Override
    public String toString()
    {
        return "Wallpaper{" +
               "id=" + id +
               ", download='" + download + '\'' +
               ", thumbnail='" + thumbnail + '\'' +
               ", descriptionDownload='" + descriptionDownload + '\'' +
               ", allowCache=" + allowCache +
               ", tag='" + tag + '\'' +
               ", totalImagesCount=" + totalImagesCount +
               ", colorAverage='" + colorAverage + '\'' +
               ", optionalHostContentID=" + optionalHostContentID +
               ", optionalFavoritedTimestamp=" + optionalFavoritedTimestamp +
               '}';
    }
}

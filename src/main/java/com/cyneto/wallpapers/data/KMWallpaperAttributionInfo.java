/*
 * Credit and attribution strings for a wallpaper, each read from its snake_case key only when that
 * key is present. Absent keys leave the field null, so readers must expect null. The tags field
 * comes from the singular key "tag".
 */
package com.cyneto.wallpapers.data;

import org.json.JSONException;
import org.json.JSONObject;

public class KMWallpaperAttributionInfo
{
    public String uploadedByString;
    public String authorString;
    public String attributionNameString;
    public String notesString;
    public String attributionURLString;
    public String tags;

    /**
     * Leaves every field null.
     */
    public KMWallpaperAttributionInfo()
    {
        // default constructor
    }

    public KMWallpaperAttributionInfo(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject.has("uploaded_by"))
            this.uploadedByString = jsonObject.getString("uploaded_by");

        if (jsonObject.has("author"))
            this.authorString = jsonObject.getString("author");

        if (jsonObject.has("notes"))
            this.notesString = jsonObject.getString("notes");

        if (jsonObject.has("attribution_name"))
            this.attributionNameString = jsonObject.getString("attribution_name");

        if (jsonObject.has("attribution_url"))
            this.attributionURLString = jsonObject.getString("attribution_url");

        if (jsonObject.has("tag"))
            this.tags = jsonObject.getString("tag");
    }
}

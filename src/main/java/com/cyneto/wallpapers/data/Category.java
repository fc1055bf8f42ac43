package com.cyneto.wallpapers.data;

import com.google.gson.annotations.SerializedName;

/**
 * One wallpaper category of the server's category list. The name is also the search keyword; thumb
 * is the URL of its thumbnail image, null for entries the app adds itself ("Show All").
 */
public class Category
{
    @SerializedName("name")
    private String name;

    @SerializedName("thumb")
    private String thumb;

    public Category()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getThumb()
    {
        return thumb;
    }
}

package com.cyneto.wallpapers.data;

import com.google.gson.annotations.SerializedName;

/**
 * One search colour. The code ("#rrggbb") is sent as a search keyword and drawn as the swatch; the
 * name replaces the code in texts shown to the user.
 */
public class KMColor
{
    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    public String getCode()
    {
        return code;
    }

    public String getColorName()
    {
        return name;
    }
}

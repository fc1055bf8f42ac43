package com.cyneto.wallpapers.data;

import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Search colours and tags, loaded once from the server. When a load ends, with or without data, the
 * broadcast ACTION_LOAD_COLORS_AND_TAGS_FINISH is sent (a normal broadcast: the search tabs register
 * their receiver on the activity).
 */
public class KMColorTagsInfoStore
{
    private static final String ACTION_LOAD_COLORS_AND_TAGS_FINISH = "action.load.colors.and.tags.finish";

    private List<KMColor> colors = null;
    private List<String> tags = null;
    private StringRequest colorsAndTagsRequest = null;

    /**
     * Null until loaded.
     */
    public List<KMColor> getColors()
    {
        return colors;
    }

    /**
     * Null until loaded. Index 0 is the app's own "show all" entry; the server's tags follow.
     */
    public List<String> getTags()
    {
        return tags;
    }

    /**
     * Returns false when colours and tags are already there, so the caller can use them at once.
     * Otherwise starts the request unless one is pending and returns true: the caller then waits for
     * the finish broadcast.
     */
    public boolean loadColorsAndTagsIfNeed(Context context)
    {
        if (colors != null && tags != null)
        {
            return false;
        }

        if (colorsAndTagsRequest == null)
        {
            final Context applicationContext = context.getApplicationContext();
            String requestURLString = RequestHelper.getURLString("https://m1.wallpapers.example/gallery/colors_tags",
                    RequestHelper.getCommonParameterPairList(context));
            colorsAndTagsRequest = new StringRequest(requestURLString, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    colorsAndTagsRequest = null;
                    try
                    {
                        ColorsAndTags colorsAndTags = new Gson().fromJson(response, ColorsAndTags.class);
                        if (colorsAndTags != null && colorsAndTags.colors != null && colorsAndTags.tags != null)
                        {
                            colorsAndTags.tags.add(0, applicationContext.getString(R.string.Show_All));
                            colors = colorsAndTags.colors;
                            tags = colorsAndTags.tags;
                        }
                    }
                    catch (Exception e)
                    {
                        KMLog.printThrowableError(KMColorTagsInfoStore.class.getSimpleName(), e);
                    }
                    applicationContext.sendBroadcast(new Intent(ACTION_LOAD_COLORS_AND_TAGS_FINISH));
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Nothing is stored, so the next call loads again.
                    colorsAndTagsRequest = null;
                    KMLog.printThrowableError(KMColorTagsInfoStore.class.getSimpleName(), error);
                    applicationContext.sendBroadcast(new Intent(ACTION_LOAD_COLORS_AND_TAGS_FINISH));
                }
            });
            colorsAndTagsRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            SharedManager.getInstance().startRequestAndEnableCaching(context, colorsAndTagsRequest);
            LogUtils.e("Request colors and tags url : " + requestURLString);
        }

        return true;
    }

    /**
     * Shape of the answer: {"colors": [{"code", "name"}, ...], "tags": ["...", ...]}.
     */
    private static class ColorsAndTags
    {
        @SerializedName("colors")
        List<KMColor> colors;

        @SerializedName("tags")
        List<String> tags;
    }
}

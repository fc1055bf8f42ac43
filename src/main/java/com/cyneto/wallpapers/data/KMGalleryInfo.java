/*
 * Requests pages of wallpaper metadata over Volley and keeps them in one list, whose first element
 * matches a stored page-based offset. A caller starts a fetch with initializeNewBatchOfImages. The
 * reply arrives in onResponse or onErrorResponse, which append or prepend the parsed wallpapers
 * and notify the weakly held delegates. Only one request runs at a time, because infoJSONRequest
 * is non-null while in flight and both callbacks clear it. getWallpaperOrNullAtArrayIndex then
 * maps a global index onto the list through that offset.
 */
package com.cyneto.wallpapers.data;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.utils.SharedManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KMGalleryInfo implements Response.Listener<String>, Response.ErrorListener
{
    /**
     * currentPageOffset is the page last requested; pageOffsetAtInfoArrayIndexZero is the global
     * index of the list's first wallpaper, computed as that page times 9.
     */
    public int currentPageOffset = 0;
    public List<Wallpaper> currentWallpaperList;
    public int pageOffsetAtInfoArrayIndexZero = 0;
    /**
     * true appends the results after the current list, false puts them in front of it.
     */
    public boolean fetchedNextPages = true;

    /**
     * Held weakly so this object does not keep its delegates reachable; a collected delegate
     * simply stops receiving callbacks.
     */
    public WeakReference<KMGalleryInfoDelegate> currentDelegateReference = null;
    public WeakReference<KMUpdateGalleryArrayDelegate> currentUpdateArrayDelegateReference = null;

    /**
     * Non-null exactly while a request is outstanding. Both callbacks reset it first, so a new
     * fetch can start even if parsing later fails.
     */
    protected StringRequest infoJSONRequest = null;

    /**
     * A call made while a request is outstanding is ignored entirely, including the delegate and
     * direction passed in.
     */
    public void initializeNewBatchOfImages(Context context, KMGalleryInfoDelegate delegate, int pageOffset,
                                           boolean areNextPages, int searchContentOption)
    {
        if (this.infoJSONRequest == null)
        {
            this.currentPageOffset = pageOffset;
            this.currentDelegateReference = new WeakReference<>(delegate);
            this.fetchedNextPages = areNextPages;

            // Picks the endpoint by which button id searchContentOption matches; any other id gets
            // the general info endpoint.
            String imageHostUrlStr = ( searchContentOption == R.id.kmcw_picassa_image_btn ) ? "https://gallery-host.example/gallery/picasa_search" : ( searchContentOption == R.id.kmcw_flickr_image_btn ) ? "https://gallery-host.example/gallery/flickr_search" : "https://gallery-host.example/gallery/info";
            HashMap<String, String> parameterPairList = getGalleryInfoParameterPairList(context, this.currentPageOffset);
            String requestURLString = RequestHelper.getURLString(imageHostUrlStr, parameterPairList);
            this.infoJSONRequest = new StringRequest(requestURLString, this, this);
            // Volley retry policy: a 10000 ms timeout, one retry, and a backoff multiplier of 1.0,
            // so the retry keeps the same timeout.
            this.infoJSONRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            SharedManager.getInstance().startRequestAndEnableCaching(context, this.infoJSONRequest);
            LogUtils.e("Request Gallery url : " + requestURLString);
        }
    }

    @Override
    public void onResponse(String response)
    {
        this.infoJSONRequest = null;

        try
        {
            JSONTokener nextTokener = new JSONTokener(response);
            Object JSONTokenerValue = nextTokener.nextValue();

            //receieved error status code from server
            if ( JSONTokenerValue instanceof JSONObject )
            {
                // Status reported when the error object has no "s" or its value is not an integer.
                int errorStatusCode = 2;
                JSONObject jsonDictionary = (JSONObject) JSONTokenerValue;

                if (jsonDictionary.has("s"))
                {
                    try {errorStatusCode = jsonDictionary.getInt("s");} catch (JSONException e){KMLog.printThrowableError(KMGalleryInfo.class.getSimpleName(), e);}
                }

                notifyDelegateDidFailRequestingThumbnailGallery(errorStatusCode);
            }
            else if ( JSONTokenerValue instanceof JSONArray )
            {
                // The response is an array of arrays of wallpaper objects. The nested arrays are
                // flattened in order, and a JSONException midway keeps the wallpapers parsed so
                // far.
                JSONArray jsonArray = (JSONArray) JSONTokenerValue;
                Vector<Wallpaper> wallpaperPageList = new Vector<>();

                //Populate Wallpapers
                try
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONArray wallpaperDictionaryArray = jsonArray.getJSONArray(i);

                        if (wallpaperDictionaryArray != null && wallpaperDictionaryArray.length() > 0)
                        {
                            for (int j = 0; j < wallpaperDictionaryArray.length(); j++)
                            {
                                JSONObject wallpaperDictionary = wallpaperDictionaryArray.getJSONObject(j);

                                Wallpaper wallpaper = new Wallpaper(wallpaperDictionary);
                                wallpaperPageList.add(wallpaper);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    KMLog.printThrowableError(KMGalleryInfo.class.getSimpleName(), e);
                }


                //Presentation Purpose
                if ( this.currentWallpaperList == null )
                {
                    this.currentWallpaperList = new Vector<Wallpaper>();
                    // Base offset, for example page 3 gives 27. It is set only when the list is
                    // first created, so later appends keep the existing base.
                    this.pageOffsetAtInfoArrayIndexZero = this.currentPageOffset * 9;
                }

                // Remove any possible extra results
                int wallpaperPageListSize = wallpaperPageList.size();

                // The cap matches the ps limit of 72 sent in the request. Removing from the end
                // backwards keeps lower indexes valid; for example, 80 results drop indexes 79
                // down to 72.
                int wallpaperPageListSizeLessThan = 3 * 24;

                if ( wallpaperPageListSize > wallpaperPageListSizeLessThan )
                {
                    for ( int i = wallpaperPageListSize - 1; i >= wallpaperPageListSizeLessThan; i-- )
                    {
                        wallpaperPageList.remove(i);
                    }
                }

                if (this.fetchedNextPages)
                {
                    this.currentWallpaperList.addAll(wallpaperPageList);
                }
                else //Means fetch previous pages of information
                {
                    // For a previous page, the new items go in front and the base moves to the new
                    // page. For example, an existing base of 27 followed by a fetch of page 2 sets
                    // the base to 18.
                    wallpaperPageList.addAll(this.currentWallpaperList);

                    this.currentWallpaperList = wallpaperPageList;
                    this.pageOffsetAtInfoArrayIndexZero = this.currentPageOffset * 9;
                }

                KMGalleryInfoDelegate delegate = getDelegateOrNull();

                if ( delegate != null )
                {
                    delegate.newGalleryInfoRetrievedSuccessfully(this);
                }
            }
            else
            {
                notifyDelegateDidFailRequestingThumbnailGallery();
            }

            // Runs after a success, an error object or an unexpected value, but not after a
            // JSONException from the outer parse or after a network error.
            if ( this.currentUpdateArrayDelegateReference != null )
            {
                KMUpdateGalleryArrayDelegate delegate = this.currentUpdateArrayDelegateReference.get();

                if ( delegate != null )
                {
                    delegate.setGalleryPagerAdapterPageCountAndUpdatePageIndex();
                }
            }
        }
        catch (JSONException exception)
        {
            KMLog.printThrowableError(getClass().getSimpleName(), exception);
            notifyDelegateDidFailRequestingThumbnailGallery();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        this.infoJSONRequest = null;
        KMLog.printThrowableError(getClass().getSimpleName(), error);
        notifyDelegateDidFailRequestingThumbnailGallery();
    }

    /**
     * Adds to the common parameters the count b of 9, the search query s, the page p, the order o
     * and the result limit ps of 72, all as strings.
     */
    static HashMap<String, String> getGalleryInfoParameterPairList(Context context, int pageOffset)
    {
        HashMap<String, String> parameterPairList = RequestHelper.getCommonParameterPairList(context);

        parameterPairList.put("b", "9");//Count
        parameterPairList.put("s", SharedManager.cwCurrentSearchQuery);//Search query
        parameterPairList.put("p", Integer.toString(pageOffset));//Page offset
        parameterPairList.put("o", Integer.toString(SharedManager.cwCurrentSearchOrder));//Search order
        parameterPairList.put("ps", Integer.toString(24 * 3));//Limit Results
        return parameterPairList;
    }

    private void notifyDelegateDidFailRequestingThumbnailGallery()
    {
        KMGalleryInfoDelegate delegate = getDelegateOrNull();

        if ( delegate != null )
        {
            delegate.newGalleryInfoRetrievalFailure(this);
        }
    }

    private void notifyDelegateDidFailRequestingThumbnailGallery(int errorStatusCode)
    {
        KMGalleryInfoDelegate delegate = getDelegateOrNull();

        if ( delegate != null )
        {
            delegate.newGalleryInfoRetrievalFailure(this, errorStatusCode);
        }
    }

    public KMGalleryInfoDelegate getDelegateOrNull()
    {
        KMGalleryInfoDelegate returnValue = null;

        if ( this.currentDelegateReference != null )
        {
            returnValue = this.currentDelegateReference.get();
        }

        return returnValue;
    }

    /**
     * Clears the delegate only when it is the same instance as the one registered. A pending
     * request keeps running, and its callbacks then find no delegate.
     */
    public void unregisterDelegateIfNecessary(KMGalleryInfoDelegate delegate)
    {
        if ( delegate != null )
        {
            if ( this.currentDelegateReference != null )
            {
                KMGalleryInfoDelegate existingDelegate = this.currentDelegateReference.get();

                if ( existingDelegate == delegate )
                {
                    this.currentDelegateReference = null;
                }
            }
        }
    }

    /**
     * For example, a base of 18 and arrayIndex 20 give list position 2. An index before the base
     * or past the end, or a list that is still null, gives null.
     */
    public Wallpaper getWallpaperOrNullAtArrayIndex(int arrayIndex)
    {
        Wallpaper returnValue = null;
        int adjustedArrayIndex = arrayIndex - this.pageOffsetAtInfoArrayIndexZero;

        if ( this.currentWallpaperList != null )
        {
            if ( this.currentWallpaperList.size() > adjustedArrayIndex && adjustedArrayIndex >= 0 )
            {
                returnValue = this.currentWallpaperList.get(adjustedArrayIndex);
            }
        }

        return returnValue;
    }

    /**
     * The failure overload with errorStatusCode is called only when the server answered with a
     * JSON object.
     */
    public interface KMGalleryInfoDelegate
    {
        void newGalleryInfoRetrievedSuccessfully(KMGalleryInfo self);
        void newGalleryInfoRetrievalFailure(KMGalleryInfo self, int errorStatusCode);
        void newGalleryInfoRetrievalFailure(KMGalleryInfo self);
    }

    /**
     * Notified after each parsed response so a pager can refresh its page count and index.
     */
    public interface KMUpdateGalleryArrayDelegate
    {
        void setGalleryPagerAdapterPageCountAndUpdatePageIndex();
    }
}

package com.cyneto.wallpapers.data;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Holds the server's category list once it has loaded. The delegate is held weakly and is called
 * on the main thread, where Volley delivers its responses.
 */
public class KMCategoryInfoStore implements Response.Listener<String>, Response.ErrorListener
{
    public List<Category> categoriesInfoList = null;
    public WeakReference<KMCategoryInfoStoreDelegate> delegateReference = null;

    protected StringRequest categoryInfoRequest = null;

    /**
     * Registers the delegate and, while no list is loaded, starts the request unless one is pending.
     * Returns true while the list is being loaded (the delegate will be called), false when the list
     * is already there.
     */
    public boolean requestCategoryInfoArrayIfDoesNotExist(Activity activity, KMCategoryInfoStoreDelegate delegate)
    {
        this.delegateReference = new WeakReference<>(delegate);

        if (this.categoriesInfoList != null)
        {
            return false;
        }

        if (this.categoryInfoRequest == null)
        {
            String requestURLString = RequestHelper.getURLString("https://m1.wallpapers.example/gallery/categories",
                    RequestHelper.getCommonParameterPairList(activity));
            this.categoryInfoRequest = new StringRequest(requestURLString, this, this);
            // Same policy as the gallery requests: 10 s timeout, one retry.
            this.categoryInfoRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            SharedManager.getInstance().startRequestAndEnableCaching(activity, this.categoryInfoRequest);
            LogUtils.e("Request categories url : " + requestURLString);
        }

        return true;
    }

    @Override
    public void onResponse(String response)
    {
        this.categoryInfoRequest = null;

        List<Category> categories = null;
        try
        {
            categories = new Gson().fromJson(response, new TypeToken<List<Category>>(){}.getType());
        }
        catch (Exception e)
        {
            KMLog.printThrowableError(KMCategoryInfoStore.class.getSimpleName(), e);
        }

        KMCategoryInfoStoreDelegate delegate = getDelegateOrNull();
        if (categories == null)
        {
            if (delegate != null)
            {
                delegate.didFailLoadingCategoryInfoArray();
            }
        }
        else
        {
            this.categoriesInfoList = categories;
            if (delegate != null)
            {
                delegate.didFinishLoadingCategoryInfoArray();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The list stays null, so the next request call tries again.
        this.categoryInfoRequest = null;
        KMLog.printThrowableError(KMCategoryInfoStore.class.getSimpleName(), error);

        KMCategoryInfoStoreDelegate delegate = getDelegateOrNull();
        if (delegate != null)
        {
            delegate.didFailLoadingCategoryInfoArray();
        }
    }

    private KMCategoryInfoStoreDelegate getDelegateOrNull()
    {
        return (this.delegateReference != null) ? this.delegateReference.get() : null;
    }

    public interface KMCategoryInfoStoreDelegate
    {
        void didFinishLoadingCategoryInfoArray();
        void didFailLoadingCategoryInfoArray();
    }
}

/*
 * Clickable text span that opens its stored URL in KMWebViewActivity, using the context of the
 * view that was tapped.
 */
package com.cyneto.wallpapers.data;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cyneto.wallpapers.activity.KMWebViewActivity;

public class KMURLSpan extends ClickableSpan
{
    private String webURLString;

    public KMURLSpan(String urlString)
    {
        this.webURLString = urlString;
    }

    @Override
    public void onClick(View widget)
    {
        Context context = widget.getContext();
        // The web view is launched only when the view has a context.
        if (context != null)
        {
            KMWebViewActivity.showWebView(context, this.webURLString);
        }
    }
}

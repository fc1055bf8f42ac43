/*
 * Web view client that overlays one indeterminate large ProgressBar on the web view's parent while
 * a page loads, and hands mailto links to another app. onPageStarted adds the bar and
 * onPageFinished removes it, both through runnables passed to
 * SharedManager.executeRunnableOnMainThread. The bar is created on first show and reused
 * afterward.
 */
package com.cyneto.wallpapers.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.utils.SharedManager;

public class KMWebViewClient extends WebViewClient {

    protected ProgressBar progressBar = null;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        final ViewGroup parentView = ViewHelper.getParentView(view);
        showProgressDialog(parentView);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissProgressDialog();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Mailto URLs open as a browsable VIEW intent; NEW_TASK is needed because the web view's
        // context need not be an Activity.
        if(MailTo.isMailTo(url)){
            Uri mailUri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,mailUri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = view.getContext();
            if(context != null){
                try{
                    context.startActivity(intent);
                    // Returning true stops the WebView from loading the link itself.
                    return true;
                }catch (ActivityNotFoundException e){

                }
            }
        }
        // With no context, or no app to handle the mail link, the exception is swallowed and the
        // default handling decides.
        return super.shouldOverrideUrlLoading(view, url);
    }

    protected void showProgressDialog(final ViewGroup parentView){
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(parentView != null) {
                    Context context = parentView.getContext();
                    if (context != null) {

                        // Created once with the context of the first parent shown and then reused,
                        // so later pages move the same bar.
                        if (progressBar == null) {
                            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
                            progressBar.setIndeterminate(true);
                        }
                        ViewHelper.addProgressBar(progressBar, parentView);
                    }
                }
            }
        });
    }

    protected void dismissProgressDialog(){
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewHelper.removeFromSuperView(progressBar);
            }
        });
    }
}

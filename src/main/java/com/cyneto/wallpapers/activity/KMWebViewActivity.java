/*
 * Full-screen activity that shows one URL in a WebView with a close button. The URL arrives as the
 * urlString extra and is loaded in onCreate, and again in onNewIntent when the running activity
 * receives a new intent. showWebView builds that intent and starts the activity from the main
 * thread. The activity's onResume and onPause are forwarded to the WebView's own methods through
 * reflection.
 */
package com.cyneto.wallpapers.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.adapters.KMWebViewClient;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;

import java.lang.reflect.Method;

public class KMWebViewActivity extends Activity implements View.OnClickListener {

    public static final String URL_STRING_KEY = "urlString";
   /**
    * Null when the layout's kmcw_web_view is not a WebView; every use checks for that.
    */
   WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kmcw_web_view_layout);


        View close = findViewById(R.id.kmcw_web_close_button);
        if (close != null) {
            close.setOnClickListener(this);
        }

        View v = findViewById(R.id.kmcw_web_view);
        if (v instanceof WebView) {
            webView = (WebView) v;

            webView.setBackgroundColor(Color.BLACK);

            webView.setWebViewClient(new KMWebViewClient());
            // The WebView switches to a software layer only on API 15; setLayerType is looked up
            // by reflection, and any failure is logged and leaves the default layer.
            if (Build.VERSION.SDK_INT==Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    Method m = WebView.class.getMethod("setLayerType", new Class[]{int.class, Paint.class});
                    m.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception e) {
                    KMLog.printThrowableError(KMWebViewActivity.this.getClass().getSimpleName(), e);
                }
            }
        }

        loadWebViewWithIntent(getIntent());
    }

    @Override
    public void onResume() {

        super.onResume();
        if (webView!=null) {
            // Called by reflection, so a missing or failing method is only logged and the activity
            // still resumes.
            try {
                Method m = WebView.class.getMethod("onResume");
                m.invoke(webView);
            } catch (Exception e) {
                KMLog.printThrowableError(KMWebViewActivity.this.getClass().getSimpleName(), e);
            }
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        if (webView!=null) {
            // Mirrors onResume: a failure to pause the WebView is logged and does not stop the
            // activity from pausing.
            try {
                Method m = WebView.class.getMethod("onPause");
                m.invoke(webView);
            } catch (Exception e) {
                KMLog.printThrowableError(KMWebViewActivity.this.getClass().getSimpleName(), e);
            }
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadWebViewWithIntent(intent);
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.kmcw_web_close_button) {

            finish();

        }


    }

    void loadWebViewWithIntent(Intent intent) {
        // A missing extra leaves the current page as it is. The view is looked up again rather
        // than taken from the field, with the same type check.
        String urlString = intent.getStringExtra(URL_STRING_KEY);

        if (urlString != null) {
            View v = findViewById(R.id.kmcw_web_view);
            if (v instanceof WebView) {
                WebView webView = (WebView) v;
                webView.loadUrl(urlString);
            }
        }
    }

    public static void showWebView(final Context context, final String urlString) {

        // The context is captured now but checked for null only when the runnable runs on the main
        // thread.
        Runnable showWebViewRunnable = new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    Intent i = new Intent(context, KMWebViewActivity.class);
                    i.putExtra(URL_STRING_KEY, urlString);
                    context.startActivity(i);
                }
            }
        };

        SharedManager.executeRunnableOnMainThread(showWebViewRunnable);

    }

}

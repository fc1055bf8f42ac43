/*
 * Sends the message to Twitter, first as a plain-text share restricted to the Twitter app. When no
 * activity takes that intent, it opens the tweet web page with the message in its text parameter.
 * If neither can start, the error is only logged and nothing is shown.
 */
package com.cyneto.wallpapers.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cyneto.wallpapers.helpers.KMLog;

/**
 * Posts a message through the Twitter app, or through the tweet web page when the app is missing.
 */
public class TwitterAdapter {

    static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    static final String TWEET_WEB_URL_STRING = "https://twitter.com/intent/tweet";

    public static void postToTwitter(Activity activity, String message) {
        if (activity == null) {
            return;
        }
        try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setType("text/plain");
            tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
            // Pinning the package makes startActivity throw ActivityNotFoundException when the app
            // is missing, rather than offering other share targets.
            tweetIntent.setPackage(TWITTER_PACKAGE_NAME);
            activity.startActivity(tweetIntent);
        } catch (ActivityNotFoundException appException) {
            try {
                Uri tweetUri = Uri.parse(TWEET_WEB_URL_STRING).buildUpon()
                        .appendQueryParameter("text", message)
                        .build();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, tweetUri));
            } catch (ActivityNotFoundException webException) {
                KMLog.printThrowableError(TwitterAdapter.class.getSimpleName(), webException);
            }
        }
    }
}

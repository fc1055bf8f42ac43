package com.cyneto.wallpapers.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.KMConfigurationInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.GAITrackerWrapper;
import com.cyneto.wallpapers.helpers.KMActivityHelper;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.RequestHelper;
import com.cyneto.wallpapers.view.KMComposeDialog;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A manager that is dedicated to post wallpapers to facebook.
 *
 * Attempts to post an open graph action if the configuration allows it,
 * otherwise falls back to post as regular feed dialog.
 */
public class KMFacebookShareManager implements View.OnClickListener {

    /**
     * Can only store one delegate at a time
     * Use SoftReference to prevent memory leak
     */
    public SoftReference<FacebookShareDelegate> delegateReference = null;

    /**
     * Extending capability, will shows a compose view to ask user for message
     */
    private KMComposeDialog composeDialog = null;

    /**
     * Use this string for calling to open graph action to create a new photo
     */
    private static final String FACEBOOK_ME_PHOTOS_OPEN_GRAPH_ACTION_STRING = "me/photos";

    /**
     * Singleton instance
     */
    private static KMFacebookShareManager _instance = null;

    /**
     * Namespace for the app on facebook side
     */
    private static final String FACEBOOK_APPLICATION_NAMESPACE = "cool_wallpapers_hd";

    /**
     * Delegate to allow other class to provide information additional information
     * while communicating POST TO FACEBOOK event between different classes
     */
    public interface FacebookShareDelegate {
        /**
         * This may return null. Callers check it before showing any view.
         */
        Activity getActivityToDisplayShareView();
        /**
         * This may return null. The open graph and dialog paths then skip or change their checks.
         */
        Wallpaper getWallpaperModelToShare();
    }

    /**
     * Default objects key name, used without the app namespace
     */
    private static final String FACEBOOK_DEFAULT_OBJECT_KEY_NAME = "object";

    /**
     * The key used to identify this action has already posted the create like open graph action before
     */
    private static final String FACEBOOK_LIKED_WALLPAPER_ID_DICTIONARY_JSON_STRING_KEY =
            "FACEBOOK_LIKED_WALLPAPER_ID_DICTIONARY_JSON_STRING_KEY";

    /**
     * The name of the parameter to indicate with the open graph create photo request,
     * which is the image
     */
    private static final String FACEBOOK_OPEN_GRAPH_REQUEST_PICTURE_PARAMETER = "picture";

    /**
     * This timestamp is where the last prompt invite friends to facebook dialog is shown
     * only prompt the dialog once the configured interval has passed
     */
    private static final String FACEBOOK_PROMPT_FRIENDS_INVITE_DIALOG_TIMESTAMP_KEY =
            "FACEBOOK_PROMPT_FRIENDS_INVITE_DIALOG_TIMESTAMP_KEY";

    /**
     * Simple callback
     */
    interface HandleImageDelegate {
        /**
         * The bitmap may be null when there is no activity, the load fails, or nothing was
         * fetched.
         */
        void handleCachedOrFetchImage(Bitmap fetchedBitmap);
    }

    /**
     * While posting, a progress dialog may be show to
     * indicate to users that a process is working
     */
    private ProgressDialog progressDialog = null;

    /**
     * The constructor is private, so getInstance is the only way to create an instance.
     */
    private KMFacebookShareManager() {}

    public static synchronized KMFacebookShareManager getInstance() {

        if (_instance == null) {
            _instance = new KMFacebookShareManager();
            // The application ID is set once, with the first instance, while the class lock is
            // held.
            Settings.setApplicationId("YOUR_FACEBOOK_APP_ID");
        }

        return _instance;
    }

    public void logOutFacebook() {

        // The active session is closed whether or not a share delegate is still registered.
        Session activeFacebookSession = Session.getActiveSession();

        if (activeFacebookSession != null) {
            activeFacebookSession.closeAndClearTokenInformation();
        }
    }

    /**
     * Post wallpaper to facebook feed
     *
     * As default, the sharing action doesn't ask user for a txt message,
     * unless compose is turned on, and can the app post message on user's behalf
     */
    public void postToFacebook(FacebookShareDelegate delegate) {

        try {
            // This replaces any earlier delegate. Pending callbacks from an earlier call will then
            // use this delegate's activity and wallpaper.
            delegateReference = new SoftReference<>(delegate);

            /**
             * Get active session, if any
             */
            Session currentActiveSession = createSession();

            // An open session posts at once. One that exists but is not open asks for publish
            // permissions first. With no session (no activity) nothing happens.
            if ((currentActiveSession != null) && (currentActiveSession.isOpened())) {

                attemptToPostFacebookFeed();

            } else if (currentActiveSession != null) {

                Activity activity = getCurrentActivity();

                if (activity != null) {
                    Session.StatusCallback statusCallback = new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState state, Exception exception) {

                            // The callback runs on session state changes. Only an opened state
                            // without an exception leads to a post.
                            if ((exception == null) && session.isOpened()) {
                                attemptToPostFacebookFeed();
                            } else if (exception != null) {
                                KMLog.warning(getClass().getSimpleName(), exception);
                            }
                        }
                    };

                    /**
                     * User is not logged in, ask user to login first
                     */
                    ArrayList<String> permissionsList = new ArrayList<>();
                    permissionsList.add("publish_stream");
                    permissionsList.add("publish_actions");

                    /**
                     * Ask to open a new session with publish permissions
                     */
                    Session.OpenRequest openRequest =
                            new Session.OpenRequest(activity)
                                    .setPermissions(permissionsList)
                                    .setCallback(statusCallback);

                    openRequest.setIsLegacy(true);
                    currentActiveSession.openForPublish(openRequest);
                }
            }
        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }
    }

    /**
     * Forward this message to the part that will store active session
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        Session currentActiveSession = Session.getActiveSession();
        Activity activity = getCurrentActivity();

        if ((currentActiveSession != null) && (activity != null)) {
            // The session only finishes a login when the host activity forwards its result here.
            // Nothing is forwarded once the delegate or its activity is gone.
            currentActiveSession.onActivityResult(activity, requestCode, resultCode, returnedIntent);
        }
    }

    /**
     * Either open graph action or regular feed dialog
     */
    public void attemptToPostFacebookFeed() {

        try {
            boolean canPostFacebookOpenGraphAction = true;

            /**
             * Fetch configuration data
             */
            KMConfigurationInfo appConfigurationInformation =
                    ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

            /**
             * With a wallpaper available, only post open graph action if the configuration
             * allows it, otherwise fall back to post as regular feed dialog
             */
            Wallpaper currentWallpaper = getWallpaperModelToShare();

            boolean isWallpaperAvailable = (currentWallpaper != null);

            // The share type is only checked when configuration exists. A null configuration is
            // caught by the next check instead.
            if (isWallpaperAvailable) {

                /**
                 * Get open graph action string to post
                 */
                if ((appConfigurationInformation != null) && (appConfigurationInformation.shareType != KMConfigurationInfo.KMFacebookShareType.OpenGraph.value)) {
                    canPostFacebookOpenGraphAction = false;
                }
            }

            // Without a wallpaper neither check runs, so the open graph branch is taken.
            if (isWallpaperAvailable) {

                // Open graph posting needs both graphPathName and objectNameKey.
                // postCustomOpenGraphAction relies on them without checking.
                if ((appConfigurationInformation == null)
                        || (appConfigurationInformation.graphPathName == null)
                        || (appConfigurationInformation.objectNameKey == null)) {
                    canPostFacebookOpenGraphAction = false;
                }

            }

            if (canPostFacebookOpenGraphAction) {

                // A null configuration posts immediately without asking for a message.
                if ((appConfigurationInformation == null)
                        || (!appConfigurationInformation.canPostMessage)) {
                    postFacebookOpenGraphStory(null);

                } else {
                    displayFacebookComposeDialog();
                }

            } else {

                /**
                 * Fall back to use regular web/dialog feed
                 */
                postFacebookDialogFeed();
            }
        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }
    }

    /**
     * Can post message if can
     *
     * Open graph story to post
     *      If the configuration has a graph path and object key, post custom open graph story
     *      otherwise post as photo
     */
    public void postFacebookOpenGraphStory(final String message) {

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    /**
                     * Check if custom open graph story can be used
                     */
                    boolean usingFacebookOpenGraph = false;

                    KMConfigurationInfo configuration =
                            ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

                    Wallpaper wallpaperModelToPost = getWallpaperModelToShare();

                    // The custom story needs a configuration, a wallpaper, and both graphPathName
                    // and objectNameKey. Anything less posts a plain photo.
                    if ((configuration != null) && (wallpaperModelToPost != null)) {

                        /**
                         * Check to see if can use Open graph story
                         * otherwise fall back to use regular picture
                         */
                        if ((configuration.graphPathName == null) || (configuration.objectNameKey == null)) {
                            usingFacebookOpenGraph = false;
                        } else {
                            usingFacebookOpenGraph = true;
                        }
                    }

                    if (usingFacebookOpenGraph) {
                        postCustomOpenGraphAction(message);
                    } else {
                        postPhotoOpenGraphAction(message);
                    }
                } catch (Exception e) {
                    KMLog.printThrowableError(getClass().getSimpleName(), e);
                }
            }
        };

        SharedManager.executeRunnable(r);
    }

    /**
     * Pack feed parameters and return bundle
     * @param message string if can post message and has message otherwise null
     */
    Bundle fetchFacebookOpenGraphParameters(String message) {

        KMConfigurationInfo configuration =
                ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

        final Bundle params = new Bundle();

        // A message is included only when the configuration allows messages and one was given. A
        // null configuration never sends one.
        if ((configuration != null) && (configuration.canPostMessage) && (message != null)) {
            params.putString("message", message);
        }

        /**
         * Appends the explicitly_shared action, indicates the published story is an explicit share attempt
         */
        params.putString("fb:explicitly_shared", "true");
        return params;
    }

    /**
     * Post custom open graph action with the configured graph path and object key
     *
     * @param message if there is any
     */
    void postCustomOpenGraphAction(final String message) {

        // Callers reach this only after checking that graphPathName and objectNameKey are both
        // set.
        final Bundle params;
        final KMConfigurationInfo configuration =
                ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

        /**
         * Simple assumption that at least both parameters are valid
         */
        String openGraphActionString = configuration.graphPathName;

        final Wallpaper wallpaperModel = getWallpaperModelToShare();

        String descriptionDownloadFBParameter =
                getWallpaperLandingPageContainsParameter(wallpaperModel.getDescriptionDownload());

        params = fetchFacebookOpenGraphParameters(message);

        // The configured object key carries the landing page link, extended with the share and
        // og_type parameters.
        params.putString(configuration.objectNameKey, descriptionDownloadFBParameter);

        if (configuration.canIncludePhoto) {

            fetchWallpaperImageAndNotifyListener(new HandleImageDelegate() {
                @Override
                public void handleCachedOrFetchImage(Bitmap fetchedBitmap) {

                    // The photo is attached only when both sides are strictly larger than
                    // minImageSize. With 480, a 480x800 image is left out. Otherwise the story is
                    // posted without an image.
                    if ((fetchedBitmap != null) &&
                            (fetchedBitmap.getWidth() > configuration.minImageSize) && (fetchedBitmap.getHeight() > configuration.minImageSize)) {
                        // The image is sent by its download URL. The fetched bitmap is only used
                        // to check its size.
                        params.putString("image[0][url]", wallpaperModel.getDownload());
                        params.putString("image[0][user_generated]", "true");
                    }

                    // The request goes out whether or not the image qualified.
                    postFacebookOpenGraphRequest(openGraphActionString, params);
                }
            });

        } else {
            postFacebookOpenGraphRequest(openGraphActionString, params);
        }
    }

    /**
     * Post simple image to the user's photos
     *
     * @param message if there is any
     */
    void postPhotoOpenGraphAction(final String message) {

        fetchWallpaperImageAndNotifyListener(new HandleImageDelegate() {
            @Override
            public void handleCachedOrFetchImage(Bitmap imageBitmapToShare) {

                /**
                 * POST as photo
                 */
                String openGraphActionString = FACEBOOK_ME_PHOTOS_OPEN_GRAPH_ACTION_STRING;

                Bundle params = fetchFacebookOpenGraphParameters(message);

                if (imageBitmapToShare != null) {
                    // On this path the bitmap itself is uploaded. A null bitmap sends the request
                    // without a picture.
                    params.putParcelable(FACEBOOK_OPEN_GRAPH_REQUEST_PICTURE_PARAMETER, imageBitmapToShare);
                }

                postFacebookOpenGraphRequest(openGraphActionString, params);
            }
        });
    }

    /**
     * Call to facebook open graph action and will dismiss view if necessary
     */
    private void postFacebookOpenGraphRequest(final String openGraphActionString, final Bundle params) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Request.Callback requestCallback = new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {

                        /**
                         * Remove progress view if exist
                         */
                        dismissProgressViewIfExist();

                        /**
                         * Check to see if any exception occured
                         */
                        FacebookRequestError requestError = response.getError();

                        boolean shouldSendSuccessMessage = (requestError == null);

                        // Only a response without an error shows the toast and may lead to the
                        // invite prompt.
                        if (shouldSendSuccessMessage) {
                            /**
                             * Show small message to notify user that post succeed
                             */
                            handleFinishedPostingFacebookFeed();
                        } else {
                            KMLog.warning(getClass().getSimpleName(), requestError.getErrorMessage());
                        }
                    }
                };

                Request request =
                        new Request(Session.getActiveSession(), openGraphActionString,
                                params, HttpMethod.POST, requestCallback);

                // executeAndWait blocks the calling thread until Facebook responds, so it must not
                // run on the main thread. Network calls there are rejected by Android.
                request.executeAndWait();
            }
        };

        SharedManager.executeRunnable(r);
    }

    /**
     * Show the facebook feed dialog with the wallpaper's link and picture
     */
    private void postFacebookDialogFeed() {

        Activity activity = getCurrentActivity();

        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Wallpaper wallpaperModel = getWallpaperModelToShare();
                        Activity activity = getCurrentActivity();

                        if ((activity != null) && (wallpaperModel != null)) {
                            String downloadLink = wallpaperModel.getDescriptionDownload();
                            String shareString = "&share=facebook";
                            // The share marker is appended with "&" to the existing download link.
                            downloadLink = String.format("%s%s", downloadLink, shareString);

                            String actionName = activity.getString(R.string.Download_It);
                            String actionLink = "https://apps.example/app";
                            // This produces one action, e.g. [{"name":"<Download It
                            // text>","link":"<actionLink>"}]. Both values are inserted as they
                            // are.
                            String actionDictionaryString = String.format("[{\"name\":\"%s\",\"link\":\"%s\"}]", actionName, actionLink);

                            Bundle params = new Bundle();
                            String feedDialogNameParameter = activity.getString(R.string.Cool_Wallpapers_Text_for_Twitter_Post_Android);
                            params.putString("name", feedDialogNameParameter);

                            /**
                             * Caption is left empty
                             */
                            params.putString("caption", "");

                            String description = activity.getString(R.string.Share_Post_Message_Android);
                            params.putString("description", description);

                            params.putString("link", downloadLink);
                            params.putString("picture", wallpaperModel.getDownload());
                            params.putString("actions", actionDictionaryString);

                            /**
                             * Listener to handle completion
                             */
                            WebDialog.OnCompleteListener dialogListener =
                                    new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values, FacebookException error) {

                                    // Any FacebookException, including the user cancelling the
                                    // dialog, is logged and shows no success toast.
                                    boolean shouldTrackSuccess = (error == null);

                                    if (shouldTrackSuccess) {
                                        handleFinishedPostingFacebookFeed();

                                    } else {
                                        KMLog.warning(getClass().getSimpleName(), error);
                                    }
                                }
                            };

                            WebDialog.FeedDialogBuilder feedDialogBuilder =
                                    new WebDialog.FeedDialogBuilder(activity,
                                            Session.getActiveSession(),
                                            params);

                            /**
                             * Assign listener
                             */
                            feedDialogBuilder.setOnCompleteListener(dialogListener);

                            WebDialog dialog = feedDialogBuilder.build();
                            dialog.show();
                        }
                    } catch (Exception e) {
                        KMLog.printThrowableError(getClass().getSimpleName(), e);
                    }
                }
            });
        }
    }

    /**
     * If can post message occurs, compose view will be shown,
     * unless the photo should be included but is too small
     */
    public void displayFacebookComposeDialog() {

        try {

            /**
             * Need to check image size
             */
            KMFacebookShareManager.this.fetchWallpaperImageAndNotifyListener(new HandleImageDelegate() {
                @Override
                public void handleCachedOrFetchImage(Bitmap bitmap) {

                    // This default applies only when there is no configuration, and
                    // canIncludePhoto then stays false.
                    int minWallpaperDimension = KMConfigurationInfo.FB_OPEN_GRAPH_PHOTO_MINIMUM_SIZE;
                    boolean canIncludePhoto = false;
                    boolean shouldIncludePhoto;
                    final boolean shouldFallBackToUseDialogFeed;

                    KMConfigurationInfo configurationInfo =
                            ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

                    if (configurationInfo != null) {
                        minWallpaperDimension = configurationInfo.minImageSize;
                        canIncludePhoto = configurationInfo.canIncludePhoto;
                    }

                    /**
                     * Should make sure bitmap is big enough to post as feed
                     * to use as background to the compose screen
                     */
                    shouldIncludePhoto = ((bitmap != null) && (canIncludePhoto));

                    if (shouldIncludePhoto) {
                        /**
                         * Both width and height must be bigger than the minimum dimension
                         */
                        shouldIncludePhoto = (bitmap.getWidth() > minWallpaperDimension) && (bitmap.getHeight() > minWallpaperDimension);
                    }

                    /**
                     * Post feed dialog with description link only
                     */
                    shouldFallBackToUseDialogFeed = ((canIncludePhoto) && (!shouldIncludePhoto));

                    if (shouldFallBackToUseDialogFeed) {
                        postFacebookDialogFeed();
                    } else {

                        Activity activity = getCurrentActivity();

                        // A finishing activity cannot host a new dialog, so nothing is shown.
                        if ((activity != null) && (!activity.isFinishing())) {
                            activity.runOnUiThread(new DisplayComposeViewRunnable(bitmap));
                        }
                    }
                }
            });
        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }
    }

    /**
     * If a share has been made, show simple message to notify user
     * and ask user to invite friend to the app (if configure so)
     */
    private void handleFinishedPostingFacebookFeed() {

        try {
            final Activity activity = getCurrentActivity();

            if (activity != null) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        Toast toastMessage = SharedManager.getSharedToast(activity, R.string.Successful, Toast.LENGTH_SHORT);

                        /**
                         * Show the toast at the top, a quarter of the screen height down
                         */
                        final int toastTopOffset = SharedManager.metricHeight / 4;

                        toastMessage.setGravity(Gravity.TOP, 0, toastTopOffset);
                        toastMessage.show();
                    }
                };
                SharedManager.executeRunnableOnMainThread(r);
            }

            // The toast above is queued first. Without an activity neither the toast nor the
            // invite happens.
            if (activity == null) {
                return;
            }

            boolean shouldInviteFriend = shallInviteFriendAfterPost(activity);

            if (shouldInviteFriend) {
                startToSendAppInviteToFacebookFriends();

                /**
                 * Mark logging to invite friends now
                 */
                long timestampInMilliseconds = System.currentTimeMillis();
                // The timestamp goes into this activity's own preferences file, the same store
                // shallInviteFriendAfterPost reads. A different activity class keeps a separate
                // timestamp.
                SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putLong(FACEBOOK_PROMPT_FRIENDS_INVITE_DIALOG_TIMESTAMP_KEY, timestampInMilliseconds);
                // apply writes in the background. The value is already visible to later reads in
                // this process.
                editor.apply();

                /**
                 * Track user uses Facebook to share feed
                 */
                String eventCategoryString = "Facebook";
                String eventActionString = "Sent Facebook feed.";
                // This is tracked only when the invite prompt was started.
                GAITrackerWrapper.trackSocial(activity, eventCategoryString, eventActionString, null);
            }

        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }
    }

    /**
     * If timestamp falls into certain time
     */
    public boolean shallInviteFriendAfterPost(Activity activity) {

        try {
            /**
             * Be default, 20 minutes
             */
            final int defaultInterval = KMConfigurationInfo.FB_INVITE_FRIEND_REQUEST_INTERVAL_DEFAULT_VALUE;
            boolean isEnabled = true;
            int promptFacebookAppInviteTimeIntervalInSeconds = defaultInterval;

            KMConfigurationInfo info = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

            if (info != null) {
                isEnabled = info.shouldInviteFriendAfterPost;
                promptFacebookAppInviteTimeIntervalInSeconds = info.inviteFriendInterval;
            }

            if ((isEnabled) && (activity != null)) {

                /**
                 * Track timestamp for the last time the invite friends dialog occurs
                 */
                SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);

                // The default of 0 makes the elapsed time equal to the full epoch milliseconds
                // when no prompt was ever recorded, so the first check after a post passes for any
                // configured interval.
                long lastPromptFacebookInviteTimestampInMillisecond =
                        sharedPreferences.getLong(FACEBOOK_PROMPT_FRIENDS_INVITE_DIALOG_TIMESTAMP_KEY, 0);

                long currentTimestamp = System.currentTimeMillis();

                /**
                 * Time interval in milliseconds
                 */
                long timeIntervalSinceLastPromptInMilliseconds =
                        currentTimestamp - lastPromptFacebookInviteTimestampInMillisecond;

                long multiplier = 1000;

                /**
                 * Time intervals are stored in seconds
                 */
                long timeIntervalForPromptInviteDialogInMilliseconds =
                        promptFacebookAppInviteTimeIntervalInSeconds * multiplier;

                // This is a strict comparison, so a gap exactly equal to the interval does not
                // prompt again.
                boolean shallInviteFriend =
                        (timeIntervalSinceLastPromptInMilliseconds > timeIntervalForPromptInviteDialogInMilliseconds);

                if (shallInviteFriend) {
                    return true;
                }
            }

        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }

        return false;
    }

    /**
     * Show the facebook app request dialog to invite friends to the app
     */
    public void startToSendAppInviteToFacebookFriends() {

        Activity activity = getCurrentActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Session session = createSession();
                        Activity activity = getCurrentActivity();

                        // The invite dialog needs an already open session. A freshly created,
                        // unopened session shows nothing.
                        if ((activity != null) && (session != null) && (session.isOpened())) {

                            String feedTitle = activity.getString(R.string.Email_Body_Top_String);

                            Bundle infoBundle = new Bundle();
                            infoBundle.putString("message", feedTitle);

                            WebDialog.RequestsDialogBuilder requestDialogBuilder =
                                    new WebDialog.RequestsDialogBuilder(activity, session, infoBundle);

                            final WebDialog requestDialog = requestDialogBuilder.build();

                            requestDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    // The dialog is closed on completion, whether requests were
                                    // sent or the user cancelled.
                                    if (requestDialog.isShowing()) {
                                        requestDialog.dismiss();
                                    }

                                }
                            });

                            requestDialog.show();

                            /**
                             * Track shows dialog
                             */
                            String eventCategoryString = "Facebook";
                            String eventActionString = "Showed Facebook app_request dialog";
                            GAITrackerWrapper.trackSocial(activity, eventCategoryString, eventActionString, null);
                        }
                    } catch (Exception e) {
                        KMLog.printThrowableError(getClass().getSimpleName(), e);
                    }
                }
            });
        }
    }

    /**
     * Can the app post like action on facebook
     * @param wallpaperID to check
     */
    public static boolean shallPostFacebookLikeAction(Activity activity, int wallpaperID) {

        /**
         * If feature is turned off, then it is impossible to post open graph like action
         */
        boolean canPostLikeAction = false;

        KMConfigurationInfo configuration =
                ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

        // A like is posted only when the configuration enables it and this wallpaper's ID is not
        // yet stored locally.
        if ((configuration != null) && (configuration.shouldPostLikeAfterFavorite)) {

            /**
             * Check if current wallpaper has already liked or not
             */
            boolean didPostLikeActionForWallpaper = didPostLikeActionForCurrentWallpaper(activity, wallpaperID);

            canPostLikeAction = !didPostLikeActionForWallpaper;
        }

        return canPostLikeAction;
    }

    public void startToPostFacebookLikeActionIfNotDuplicated(FacebookShareDelegate delegate) {

        try {
            delegateReference = new SoftReference<>(delegate);

            Activity activity = getCurrentActivity();
            Wallpaper wallpaperModel = getWallpaperModelToShare();

            if (activity != null) {

                boolean shouldPostLikeAction = shallPostFacebookLikeAction(activity, wallpaperModel.getId());

                if (shouldPostLikeAction) {

                    Session session = createSession();

                    // Likes never prompt for login. They are only sent when a session is already
                    // open.
                    if ((session != null) && (session.isOpened())) {
                        postFacebookLikeOpenGraphStory(wallpaperModel);
                    }
                }
            }
        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }
    }

    private void postFacebookLikeOpenGraphStory(Wallpaper wallpaperModel) {

        try {

            KMConfigurationInfo configuration =
                    ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

            /**
             * The graph path is "me/og.likes"
             */
            if ((configuration != null) && (wallpaperModel != null)) {

                final int wallpaperID = wallpaperModel.getId();

                String object = getWallpaperLandingPageContainsParameter(wallpaperModel.getDescriptionDownload());

                Bundle params = new Bundle();
                params.putString("object", object);

                // This runs for success and error alike. The ID is recorded either way, and later
                // calls for this wallpaper are skipped.
                Request.Callback likeRequestCallback = new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        /**
                         * Store wallpaper id into shared preferences
                         */
                        markCurrentWallpaperAsLikedAndPersistOnDisk(wallpaperID);
                    }
                };

                /**
                 * Make Open Graph Like Call
                 */
                Request request = new Request(Session.getActiveSession(),
                        "me/og.likes",
                        params,
                        HttpMethod.POST,
                        likeRequestCallback);

                // The like request runs asynchronously. The callback stores the ID later.
                request.executeAsync();

                String eventCategoryString = "Facebook Like";
                String eventActionString = "Sent Facebook Like Open Graph action.";
                // The event is tracked when the request is sent, not when Facebook answers.
                GAITrackerWrapper.trackSocial(getCurrentActivity(), eventCategoryString, eventActionString, null);
            }
        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }
    }

    /**
     * In order to load JSON, all keys must be string
     */
    public void markCurrentWallpaperAsLikedAndPersistOnDisk(int wallpaperID) {

        try {
            Activity activity = getCurrentActivity();

            if (activity != null) {
                String wallpaperIDString = Integer.toString(wallpaperID);
                SharedManager sharedManager = SharedManager.getInstance();
                // Liked IDs live in SharedManager's preferences, not in the activity preferences
                // used for the invite timestamp. Reads and writes of each key must use the same
                // store.
                SharedPreferences sharedPreferences = sharedManager.getSharedPreferences(activity);

                /**
                 * Get archive and add current selected wallpaper to the archived dictionary
                 */
                String likeDataJSONString =
                        sharedPreferences.getString(FACEBOOK_LIKED_WALLPAPER_ID_DICTIONARY_JSON_STRING_KEY, null);

                JSONObject likeDataJSONObject = null;

                /**
                 * Restore from the existing value if possible
                 * otherwise create new one
                 */
                if (likeDataJSONString != null) {

                    try {
                        likeDataJSONObject = new JSONObject(likeDataJSONString);
                    } catch (JSONException e) {
                        KMLog.warning(getClass().getSimpleName(), e);
                    }
                }

                // Unparsable stored JSON is replaced by an empty object, which drops every ID
                // recorded before.
                if (likeDataJSONObject == null) {
                    likeDataJSONObject = new JSONObject();
                }

                /**
                 * Append to dictionary
                 */
                likeDataJSONObject.put(wallpaperIDString, wallpaperID);

                /**
                 * Persist value on disk
                 */
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(FACEBOOK_LIKED_WALLPAPER_ID_DICTIONARY_JSON_STRING_KEY, likeDataJSONObject.toString());
                editor.apply();
            }
        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }
    }

    /**
     * @param wallpaperID to detect
     * @return True if this wallpaper has liked via facebook open graph like action
     */
    public static boolean didPostLikeActionForCurrentWallpaper(Activity activity, int wallpaperID) {

        try {
            String wallpaperIDString = Integer.toString(wallpaperID);
            SharedManager sharedManager = SharedManager.getInstance();
            SharedPreferences sharedPreferences = sharedManager.getSharedPreferences(activity);

            /**
             * Get archived dictionary of liked wallpapers
             */
            String likeDataJSONString =
                    sharedPreferences.getString(FACEBOOK_LIKED_WALLPAPER_ID_DICTIONARY_JSON_STRING_KEY, null);

            JSONObject likeDataJSONObject = null;

            /**
             * Check the existing value if any
             */
            if (likeDataJSONString != null) {

                // Unparsable stored JSON throws here and ends in the catch, so the wallpaper
                // counts as not liked.
                likeDataJSONObject = new JSONObject(likeDataJSONString);

                return likeDataJSONObject.has(wallpaperIDString);
            }
        } catch (Throwable t) {
            KMLog.printThrowableError(KMFacebookShareManager.class.getSimpleName(), t);
        }

        return false;
    }

    /**
     * This returns null once the delegate was unregistered or its soft reference was cleared.
     * Every caller has to allow for that.
     */
    private Activity getCurrentActivity() {

        Activity activity = null;

        if (KMFacebookShareManager.this.delegateReference != null) {
            FacebookShareDelegate delegate = KMFacebookShareManager.this.delegateReference.get();

            if (delegate != null) {
                activity = delegate.getActivityToDisplayShareView();
            }
        }

        return activity;
    }

    /**
     * Fetch the large image of the wallpaper to share and pass it to the delegate
     */
    void fetchWallpaperImageAndNotifyListener(final HandleImageDelegate handleImageDelegate) {

        final Activity activity = getCurrentActivity();

        // With no activity the delegate is called right away with null, on the caller's own
        // thread.
        if (activity == null) {

            if (handleImageDelegate != null) {
                handleImageDelegate.handleCachedOrFetchImage(null);
            }

        } else {

            final Wallpaper wallpaper = getWallpaperModelToShare();

            // With no wallpaper neither listener method runs, so the delegate is never called and
            // nothing that waits on it gets posted.
            if (wallpaper != null) {
                RequestHelper.fetchLargeImageAndNotifyListener(activity, wallpaper, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap requestedBitmap = response.getBitmap();
                        // Volley's ImageLoader first calls back at once with a null bitmap when
                        // the image is not cached (isImmediate true), then again once loading
                        // finishes. Skipping only that first empty call means the delegate runs
                        // once, with either the cached bitmap or the loaded one.
                        boolean canHandleResponse = !(requestedBitmap == null && isImmediate);

                        if (canHandleResponse) {
                            handleImageDelegate.handleCachedOrFetchImage(requestedBitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (handleImageDelegate != null) {
                            handleImageDelegate.handleCachedOrFetchImage(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * This follows the same rules as getCurrentActivity and returns null when no live delegate is
     * held.
     */
    private Wallpaper getWallpaperModelToShare() {

        Wallpaper wallpaper = null;

        if (delegateReference != null) {
            FacebookShareDelegate delegate = delegateReference.get();

            if (delegate != null) {
                wallpaper = delegate.getWallpaperModelToShare();
            }
        }

        return wallpaper;
    }

    /**
     * Append post parameter as the real objectNameKey for the object action as string
     * @return appended post parameter
     */
    public static String getWallpaperLandingPageContainsParameter(String superString) {

        String objectNameString = superString;

        KMConfigurationInfo configuration = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();

        if (configuration != null) {

            // The extra parameters are joined with "&", the same suffix the feed dialog adds to
            // its link.
            final String postParameterString = "&share=facebook";
            String postTypeParameterString = null;

            // A configuration without an object name key uses the default one.
            if ((configuration.objectNameKey == null) || configuration.objectNameKey.equals(FACEBOOK_DEFAULT_OBJECT_KEY_NAME)) {
                /**
                 * Use origin objectNameKey
                 */
                postTypeParameterString = FACEBOOK_DEFAULT_OBJECT_KEY_NAME;
            } else {
                /**
                 * Custom object keys are prefixed with the app namespace
                 */
                postTypeParameterString =
                        String.format("%s:%s", FACEBOOK_APPLICATION_NAMESPACE, configuration.objectNameKey);
            }

            String ogTypeParameterString =
                    String.format("&og_type=%s", postTypeParameterString);

            // The input is returned unchanged when there is no configuration. Otherwise, with key
            // "object" it gains "&share=facebook&og_type=object". With a custom key "photo" it
            // gains "&share=facebook&og_type=cool_wallpapers_hd:photo".
            objectNameString = String.format("%s%s%s", objectNameString, postParameterString,
                    ogTypeParameterString);
        }

        return objectNameString;
    }

    /**
     * Show progress view
     */
    public void showProgressViewIfCurrentActivityExist() {

        // This and dismissProgressViewIfExist touch progressDialog only inside runnables given to
        // executeRunnableOnMainThread.
        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {
                    Activity activity = getCurrentActivity();

                    boolean canShowProgressDialog = KMActivityHelper.isActivityRunning(activity);

                    if (canShowProgressDialog) {

                        int stringResourceID = R.string.Saving_Data;
                        String progressStatusString = activity.getString(stringResourceID);

                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(progressStatusString);
                        progressDialog.show();
                    }
                } catch (Throwable t) {
                    KMLog.printThrowableError(KMFacebookShareManager.class.getSimpleName(), t);
                }
            }
        };

        SharedManager.executeRunnableOnMainThread(r);
    }

    /**
     * Dismiss progress view
     */
    public void dismissProgressViewIfExist() {

        /**
         * This method shall always be executed on the main thread
         * in order for UI events to take place
         */
        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {
                    // Nulling the field after dismissing makes repeated calls do nothing.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Throwable t) {
                    KMLog.printThrowableError(getClass().getSimpleName(), t);
                }
            }
        };

        SharedManager.executeRunnableOnMainThread(r);
    }


    /**
     * Unreference all UI event listeners
     */
    public void dismissComposeDialog() {

        // The listeners and the preview bitmap are detached before dismissing, so the dialog's
        // views no longer point at the manager or the bitmap. Nulling the field lets the next
        // compose build a fresh dialog.
        if (composeDialog != null) {
            composeDialog.cancelButton.setOnClickListener(null);
            composeDialog.shareButton.setOnClickListener(null);
            composeDialog.contentImageView.setImageBitmap(null);
            composeDialog.dismiss();
            composeDialog = null;
        }
    }

    /**
     * Returns the active session, creating a new one if none exists or it is closed
     */
    private Session createSession() {

        /**
         * Get active session, if any
         */
        Session currentActiveSession = Session.getActiveSession();

        // The new session is built and made the global active one, but it is not opened. Callers
        // check isOpened before using it.
        if ((currentActiveSession == null) || (currentActiveSession.getState().isClosed())) {

            Activity activity = getCurrentActivity();

            if (activity != null) {
                Session.Builder builder = new Session.Builder(activity);
                String appIdString = "YOUR_FACEBOOK_APP_ID";
                builder.setApplicationId(appIdString);
                currentActiveSession = builder.build();
                Session.setActiveSession(currentActiveSession);
            }
        }

        return currentActiveSession;
    }

    @Override
    public void onClick(View view) {

        try {
            int viewID = view.getId();

            /**
             * Check to see if either the cancel button or the share button
             */
            boolean isCancelButtonViewID = (viewID == R.id.km_compose_cancel_button);

            if (isCancelButtonViewID) {
                dismissComposeDialog();
                return;
            }

            boolean isShareButtonViewID = (viewID == R.id.km_compose_share_button);

            if ((isShareButtonViewID) && (composeDialog != null) && (composeDialog.messageTextView != null)) {
                String messageString = composeDialog.messageTextView.getText().toString();

                // The message is read and the post started before dismissComposeDialog, which
                // nulls composeDialog. Reversing the order would lose the text. An empty field
                // still sends an empty, non-null message.
                postFacebookOpenGraphStory(messageString);
                dismissComposeDialog();
            }

        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }
    }


    /**
     * This builds and shows the compose dialog with the preview bitmap. It is given to
     * runOnUiThread because it creates views.
     */
    class DisplayComposeViewRunnable implements Runnable {

        Bitmap previewBitmap = null;

        DisplayComposeViewRunnable(Bitmap previewBitmap) {
            this.previewBitmap = previewBitmap;
        }

        @Override
        public void run() {

            /**
             * Safe protecting ui creating
             */
            try {
                Activity activity = getCurrentActivity();

                // The activity is checked again on the UI thread, because it may have started
                // finishing after the runnable was queued.
                if ((activity != null) && (!activity.isFinishing())) {

                    // The singleton is the click listener, so onClick handles both compose
                    // buttons.
                    KMFacebookShareManager instance = KMFacebookShareManager.getInstance();

                    composeDialog = new KMComposeDialog(activity);
                    composeDialog.cancelButton.setOnClickListener(instance);
                    composeDialog.shareButton.setOnClickListener(instance);
                    composeDialog.contentImageView.setImageBitmap(previewBitmap);
                    composeDialog.show();
                }
            } catch (Throwable t) {
                KMLog.printThrowableError(getClass().getSimpleName(), t);
            }
        }
    };

    /**
     * Drop the delegate reference if it still points to the given delegate
     */
    public void unregisterDelegateIfNecessary(FacebookShareDelegate delegate) {

        // This is an identity comparison, so tearing down an older delegate never drops one
        // registered later.
        boolean shouldUnloadMemory = (delegate != null)
                && (delegateReference != null)
                && (delegateReference.get() == delegate);

        if (shouldUnloadMemory) {
            delegateReference = null;
        }
    }
}

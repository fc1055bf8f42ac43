/*
 * Wear activity that shows images sent from the handheld in a GridViewPager, with a clock updated
 * every second. After the watch layout inflates, it starts the clock and registers itself as the
 * delegate of the shared client manager. It then either fetches data items right away or connects
 * and waits for onConnected. The data-item result is handled on a background thread that reads the
 * first item, blocks for its "bitmap_asset" descriptor, decodes it and posts it to the UI thread
 * to append to the adapter; with no items or a failed decode, a tutorial text and background icon
 * are shown instead. onDestroy posts a notification that uses the last image as its background;
 * its action reopens this activity with a flag that suppresses refetching when images are already
 * cached.
 */
package com.cyneto.wallpapers;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyneto.wallpapers.adapters.ImageGridPagerAdapter;
import com.cyneto.wallpapers.helpers.KMLog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KMWearWallpaperActivity extends Activity
    implements
        KMGoogleClientManager.KMGoogleClientManagerDelegate {

    //------------------------------------------------------
    //region Constant members
    //------------------------------------------------------

    static final int FIRST_ROW_INDEX = 0;

    /**
     * Intent extra key; a true value marks a launch through the notification action.
     */
    public static final String COME_FROM_NOTIFICATION_INTENT_FLAG = "comeFromNotification";

    /**
     * A fixed id, so each notification replaces the previous one.
     */
    static final int NOTIFICATION_ID = 1;

    //endregion Constant members
    //------------------------------------------------------
    //region Properties
    //------------------------------------------------------

    private GridViewPager mImageScrollView;

    /**
     * Created in onCreate before any view exists and holds every decoded bitmap; the pager is
     * attached to it lazily.
     */
    private ImageGridPagerAdapter mImageScrollViewAdapter;

    private TextView mTutorialTextView;

    private TextView mClockTextView;

    private FrameLayout mRootFrameLayout;

    /**
     * Kept for the activity's whole life; only the task is cancelled on stop, and the timer itself
     * is cancelled in onDestroy.
     */
    private Timer mClockTimer;

    /**
     * Set to null on stop, because a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask mClockTimerTask;

    /**
     * Re-read from each incoming intent in onCreate and onNewIntent.
     */
    boolean mWasAppLaunchedFromNotification = false;

    /**
     * A new lock is acquired in every onStart and released in the matching onStop.
     */
    private PowerManager.WakeLock mWakeLock;

    //endregion Properties
    //------------------------------------------------------
    //region Lifecycle
    //------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.km_w_wallpaper_activity);

        Window mainActivityWindow = getWindow();
        // Turns the screen on when this window is shown.
        mainActivityWindow.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mWasAppLaunchedFromNotification = didLaunchFromNofitication(getIntent());

        mImageScrollViewAdapter = new ImageGridPagerAdapter(this);

        WatchViewStub stub = (WatchViewStub)
                findViewById(R.id.watch_view_stub);
        // The round or square layout exists only after the stub inflates, so view lookups, the
        // clock and the first fetch all wait for this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mRootFrameLayout = (FrameLayout)stub.findViewById(R.id.km_w_root_frame_view);
                mClockTextView = (TextView)stub.findViewById(R.id.km_w_clock_label);

                startUpdatingClock();

                KMGoogleClientManager googleClientManager = KMGoogleClientManager.getSharedInstance();
                // Registered before connecting so that onConnected can reach this activity.
                googleClientManager.setDelegateReference(KMWearWallpaperActivity.this);

                GoogleApiClient clientIfConnectedOrNull = googleClientManager.getGoogleApiClientIfConnectedOrNull();

                // If the shared client is already connected, data is fetched now; otherwise the
                // manager's onConnected calls displayRequestedImageData later.
                if(clientIfConnectedOrNull!=null) {
                    displayRequestedImageDataWithClient(clientIfConnectedOrNull);
                } else {
                    googleClientManager.connectGoogleClientIfNecessary(KMWearWallpaperActivity.this);
                }

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWasAppLaunchedFromNotification = didLaunchFromNofitication(intent);

        // Re-evaluates the fetch using the new intent's flag; nothing happens if the client is not
        // connected.
        displayRequestedImageData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before inflation the view is null; the inflation callback starts the clock itself in
        // that case.
        boolean didAllocateClockTextView = (mClockTextView != null);
        if(didAllocateClockTextView) {
            startUpdatingClock();
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "tag");
        // Keeps the screen on, dimmed, while the activity is visible.
        mWakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopUpdatingClock();

        mWakeLock.release();
    }

    @Override
    protected void onDestroy() {
        // The last appended image becomes the notification background.
        LinkedList<Bitmap> imageArray = mImageScrollViewAdapter.getBitmapsArrayOrNull();

        Bitmap backgroundBitmap = null;
        if(imageArray != null) {
            if(imageArray.size() > 0) {
                backgroundBitmap = imageArray.getLast();
            }
        }

        // Runs on every destroy; with no image, the notification simply has no background.
        sendNotificationToWearDevice(this.getApplicationContext(), backgroundBitmap);

        super.onDestroy();

        // Detaches this activity so that later client callbacks do not reach a destroyed instance.
        KMGoogleClientManager.getSharedInstance().delegateReference = null;

        // The clock's timer thread, kept across stops, ends with the activity.
        if (mClockTimer != null) {
            // Ends the timer's background thread, which stopUpdatingClock leaves alive.
            mClockTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Result of the resolution or error dialog started by the client manager; only success
            // triggers a reconnect.
            case KMGoogleClientManager.RESOLVE_ERROR_ACTIVITY_CODE:
                if (resultCode == RESULT_OK) {
                    KMGoogleClientManager.getSharedInstance()
                            .connectGoogleClientIfNecessary(this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //endregion Lifecycle
    //------------------------------------------------------
    //region Clock methods
    //------------------------------------------------------

    void startUpdatingClock() {
        // The clock is treated as running only while both exist; stopUpdatingClock nulls the task,
        // so a restart builds a fresh one.
        boolean clockUpdatingIsStillRunning = (mClockTimerTask!=null && mClockTimer!=null);

        if(!clockUpdatingIsStillRunning) {

            if(mClockTimerTask==null) {
                mClockTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Date unixDateNow = new Date();
                        // "hh" is a 12-hour field, so 14:05 is shown as 02:05.
                        SimpleDateFormat dateFormater = new SimpleDateFormat("hh:mm");
                        final String clockString = dateFormater.format(unixDateNow);

                        // The task runs on the timer thread, but views may only be changed on the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mClockTextView != null) {
                                    mClockTextView.setText(clockString);
                                }
                            }
                        });
                    }
                };
            }

            if(mClockTimer==null) {
                // A daemon thread does not keep the process alive.
                mClockTimer = new Timer(true);// Run as deamon thread
            }

            long delayMilliSeconds = 0;
            long oneSecond = 1000;

            // The first tick is immediate and the rest follow every second, so the minute change
            // appears within about a second.
            mClockTimer.scheduleAtFixedRate(mClockTimerTask, delayMilliSeconds, oneSecond);
        }
    }

    void stopUpdatingClock() {
        // Cancels only the task; the timer is reused by the next startUpdatingClock.
        boolean clockUpdatingIsStillRunning = (mClockTimerTask!=null);

        if(clockUpdatingIsStillRunning) {
            mClockTimerTask.cancel();
            mClockTimerTask = null;
        }
    }

    //endregion Clock methods
    //------------------------------------------------------
    //region KMGoogleClientManagerDelegate methods
    //------------------------------------------------------

    @Override
    public Activity getActivity() {
        return this;
    }

    //endregion KMGoogleClientManagerDelegate methods
    //------------------------------------------------------
    //region Private methods
    //------------------------------------------------------

    @Override
    public void displayRequestedImageData() {
        // Reached from the manager's onConnected and from onNewIntent; a null client means nothing
        // is fetched.
        KMGoogleClientManager googleClientManager = KMGoogleClientManager.getSharedInstance();
        GoogleApiClient clientIfConnectedOrNull = googleClientManager.getGoogleApiClientIfConnectedOrNull();
        displayRequestedImageDataWithClient(clientIfConnectedOrNull);
    }

    void displayRequestedImageDataWithClient(GoogleApiClient clientIfConnectedOrNull) {


        // Fetches when the adapter has no images or the launch was not from the notification. For
        // example, a notification launch with 2 cached images fetches nothing, while one with none
        // fetches.
        boolean shouldAppendImageSentFromHandheld = false;
        List<Bitmap> cachedImageArray = mImageScrollViewAdapter.getBitmapsArrayOrNull();
        boolean imageArrayIsNotEmpty = cachedImageArray != null && cachedImageArray.size() > 0;
        if (!imageArrayIsNotEmpty) {
            shouldAppendImageSentFromHandheld = true;
        }

        if (!mWasAppLaunchedFromNotification) {
            shouldAppendImageSentFromHandheld = true;
        }

        if (shouldAppendImageSentFromHandheld) {
            if(clientIfConnectedOrNull!=null) {
                // The request is asynchronous; the callback below moves the blocking work onto its
                // own thread.
                PendingResult<DataItemBuffer> dataItemResult =
                        Wearable.DataApi.getDataItems(clientIfConnectedOrNull);
                dataItemResult.setResultCallback(new DisplayImageFromDataItemBuffer());
            }
        }
    }

    boolean didLaunchFromNofitication(Intent inputIntent) {

        boolean didLaunchFromNofitication = false;

        // A null intent or a missing extra counts as not launched from the notification.
        if (inputIntent != null) {
            didLaunchFromNofitication = inputIntent.getBooleanExtra(COME_FROM_NOTIFICATION_INTENT_FLAG, false);
        }

        return didLaunchFromNofitication;
    }

    /**
     * Called on the background reader thread, so decoding happens there and only view changes are
     * posted to the UI thread.
     */
    public void appendImageOnScrollView(DataApi.GetFdForAssetResult fdForAssetResult) {
        InputStream assetInputStream = fdForAssetResult.getInputStream();

        if (assetInputStream != null) {
            final Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);

            if (bitmap != null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImageScrollViewAdapter.appendImage(bitmap);

                        // The first image creates the pager, places it below the other children of
                        // the root frame, and removes the tutorial.
                        if (mImageScrollView == null) {
                            mImageScrollView = new GridViewPager(KMWearWallpaperActivity.this);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);

                            mImageScrollView.setLayoutParams(params);

                            /* Make the new added scroll view the first in the array of sub views */
                            mRootFrameLayout.addView(mImageScrollView, FIRST_ROW_INDEX);

                            mImageScrollView.setAdapter(mImageScrollViewAdapter);

                            removeTutorialTextAndBackgroundImageIfNecessary();
                        } else {
                            // Later images scroll row 0 to its last column, computed as the count
                            // minus one; a count of 3 gives column 2.
                            int currentRow = FIRST_ROW_INDEX;
                            int lastColumn = mImageScrollViewAdapter.getColumnCount(currentRow);

                            mImageScrollView.setCurrentItem(currentRow, lastColumn - 1, true);
                        }
                    }
                });
            } else {
                // A failed decode shows the tutorial, but only if no image is cached.
                addTutorialTextAndBackgroundImageIfImageArrayIsEmpty();
            }

            // Reached whether or not decoding succeeded, so the stream is always closed once it
            // was obtained.
            try {
                assetInputStream.close();
            } catch (IOException e) {
                KMLog.printThrowableError(getClass().getSimpleName(),e);
            }
        }
        // Released also without a stream or when close() throws.
        fdForAssetResult.release();
    }

    /**
     * Tolerates a null adapter or list; either one counts as empty.
     */
    void addTutorialTextAndBackgroundImageIfImageArrayIsEmpty() {
        boolean imageArrayContainsOneOrMoreImages = false;
        if (mImageScrollViewAdapter != null) {
            List<Bitmap> imageArray = mImageScrollViewAdapter.getBitmapsArrayOrNull();
            if (imageArray != null) {
                if (imageArray.size() > 0) {
                    imageArrayContainsOneOrMoreImages = true;
                }
            }
        }
        if (!imageArrayContainsOneOrMoreImages) {

            addTutorialTextAndBackgroundImage();
        }
    }

    void addTutorialTextAndBackgroundImage() {
        // Posted to the UI thread because the callers run on the background reader thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LayoutInflater inflater = getLayoutInflater();
                if (inflater != null) {

                    // With a root given, inflate attaches the tutorial layout to the root frame
                    // and returns the root, so the label is found inside it.
                    View inflatedLayoutView = inflater.inflate(
                            R.layout.km_w_tutorial_text,
                            mRootFrameLayout);

                    View tutorialTextViewContainer = inflatedLayoutView.findViewById(R.id.km_w_tutorial_label);

                    if (tutorialTextViewContainer instanceof TextView) {
                        mTutorialTextView = (TextView) tutorialTextViewContainer;
                    }
                }

                mRootFrameLayout.setBackgroundResource(R.drawable.km_w_icon_300);
            }
        });

    }

    /**
     * Runs on the UI thread from the pager-creation path; the tutorial is removed from whatever
     * parent it has, and the background is reset to black.
     */
    void removeTutorialTextAndBackgroundImageIfNecessary() {
        // Remove tutorial text
        if (mTutorialTextView != null) {
            ViewParent tutorialTextViewParent = mTutorialTextView.getParent();

            boolean tutorialTextViewIsContainedInsideFrameLayout = (tutorialTextViewParent != null && tutorialTextViewParent instanceof ViewGroup);
            if (tutorialTextViewIsContainedInsideFrameLayout) {
                ViewGroup tutorialTextViewParentViewGroup = (ViewGroup) tutorialTextViewParent;
                tutorialTextViewParentViewGroup.removeView(mTutorialTextView);
            }
        }

        // Reset the background
        mRootFrameLayout.setBackgroundColor(Color.BLACK);
    }

    //endregion Private methods
    //------------------------------------------------------
    //region Notification methods
    //------------------------------------------------------

    public static void sendNotificationToWearDevice(Context context, Bitmap bitmap) {
        Intent openWearAppIntent = new Intent(context, KMWearWallpaperActivity.class);
        // A reopened activity with this flag skips refetching when images are already cached.
        openWearAppIntent.putExtra(COME_FROM_NOTIFICATION_INTENT_FLAG, true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and refreshes its
        // extras.
        PendingIntent openWearAppPendingIntent = PendingIntent.getActivity(context, 0,
                openWearAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String actionTitleString = context.getString(R.string.Button_Title_Show_Me);
        NotificationCompat.Action openWearAppAction = new NotificationCompat.Action.Builder(
                R.drawable.icon, actionTitleString, openWearAppPendingIntent).build();

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        // The action is attached through the wearable extender, so it appears on the watch's
        // notification pages.
        wearableExtender.addAction(openWearAppAction);

        // Use the last displayed image as the notification background
        if (bitmap != null) {
            wearableExtender.setBackground(bitmap);
        }

        String notificationTitleString = context.getString(R.string.Notification_message);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(notificationTitleString)
                .extend(wearableExtender);

        Notification notification = notificationBuilder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    //endregion Notification methods
    //------------------------------------------------------
    //region Inline classes
    //------------------------------------------------------

    class DisplayImageFromDataItemBuffer implements ResultCallback<DataItemBuffer> {

        @Override
        public void onResult(final DataItemBuffer dataItemBuffer) {
            // A new thread is used because await() below blocks until the asset descriptor
            // arrives.
            Thread readImageAssetThread = new Thread() {
                @Override
                public void run() {
                    // Re-read on this thread; if the client disconnected in the meantime, nothing
                    // is read, but the buffer is still released below.
                    GoogleApiClient clientIfConnectedOrNull = KMGoogleClientManager.getSharedInstance()
                            .getGoogleApiClientIfConnectedOrNull();
                    int dataItemCount = 0;
                    if (clientIfConnectedOrNull != null) {
                        dataItemCount = dataItemBuffer.getCount();
                        if (dataItemCount > 0) {
                            Iterator<DataItem> dataItemIterator = dataItemBuffer.iterator();

                            // Only the first data item is examined, even when the buffer holds
                            // several.
                            if (dataItemIterator.hasNext()) {
                                DataItem dataItem = dataItemIterator.next();
                                Uri dataItemUri = dataItem.getUri();

                                String uriPath = dataItemUri.getPath();
                                // Items with any other path are ignored, leaving the display
                                // unchanged.
                                if (uriPath.equals("/image")) {
                                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                                    Asset bitmapImageAsset = dataMapItem.getDataMap().getAsset("bitmap_asset");
                                    PendingResult<DataApi.GetFdForAssetResult> fdForAssetPendingResult =
                                            Wearable.DataApi.getFdForAsset(clientIfConnectedOrNull,
                                                    bitmapImageAsset);
                                    // Blocks this thread until the asset's file descriptor is
                                    // available.
                                    DataApi.GetFdForAssetResult fdAssetResult = fdForAssetPendingResult.await();
                                    appendImageOnScrollView(fdAssetResult);
                                }
                            }
                        } else {
                            // An empty buffer shows the tutorial if no images are cached.
                            addTutorialTextAndBackgroundImageIfImageArrayIsEmpty();
                        }
                    }

                    // The asset has already been read by this point, so the buffer can be
                    // released, on every branch.
                    dataItemBuffer.release();
                }
            };

            readImageAssetThread.start();
        }
    }

    //endregion Inline classes
}

/*
 * Sends an image from a URL to connected wearable nodes through the Wearable APIs.
 * attemptToSendingImageToWatch looks up connected nodes and sends each a no-op message. After the
 * last send's result, or a 30-second timeout, it waits another 10 seconds before
 * requestImageBeforeSendingImageToWatch downloads the image with Volley. putBitmapDataRequest then
 * crops it to a 320-pixel square, stores it as a PNG asset in an "/image" data item and, when the
 * same URL was sent just before, also messages each node on START_ACTIVITY_PATH. Progress and
 * failures reach a delegate, which, like the context, is only weakly held.
 */
package com.cyneto.wallpapers.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cyneto.wallpapers.utils.KMGoogleClientManager;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class KMSendImageToWatchRequest {
    /**
     * Message path sent to each node by sendMessageToNodesList.
     */
    static final String START_ACTIVITY_PATH = "start_activity";
    /**
     * Static, so it is shared by every request instance; it holds the URL of the last image put as
     * a data item.
     */
    static String previousSentImageUrlString;

    /**
     * didStartSendingImageToWearDevice comes just before the image download is queued, and
     * didSendImageToWatch once the data item put returns a result, whatever its status.
     */
    public interface KMSendImageToWatchRequestDelegate {
        void didNotConnectGoogleClient();
        void didFailToFindWearDevice();
        void didStartSendingImageToWearDevice();
        void didFailToRequestImageToSendToWatch(final VolleyError error);
        void didSendImageToWatch();
    }

    String mImageUrlString;
    GoogleApiClient mConnectedGoogleApiClient;

    /**
     * Weak references let the context and delegate be collected while the request waits; a null
     * argument leaves the reference itself null, which the getters below handle.
     */
    public WeakReference<Context> contextReference;
    public WeakReference<KMSendImageToWatchRequestDelegate> delegateReference;

    public KMSendImageToWatchRequest(String urlString, GoogleApiClient connectedGoogleApiClient, final Context context, final KMSendImageToWatchRequestDelegate delegate) {
        mImageUrlString = urlString;
        mConnectedGoogleApiClient = connectedGoogleApiClient;
        if (context != null) {
            contextReference = new WeakReference<Context>(context);
        }
        if (delegate != null) {
            delegateReference = new WeakReference<KMSendImageToWatchRequestDelegate>(delegate);
        }
    }

    /**
     * Returns null when no delegate was given or it has been collected, so every notification is
     * skipped in those cases.
     */
    KMSendImageToWatchRequestDelegate getDelegateOrNull() {
        KMSendImageToWatchRequestDelegate delegate = null;
        if (delegateReference != null) {
            delegate = delegateReference.get();
        }
        return delegate;
    }

    Context getContextOrNull() {
        Context context = null;
        if (contextReference != null) {
            context = contextReference.get();
        }
        return context;
    }

    public void attemptToSendingImageToWatch() {
        if (mConnectedGoogleApiClient != null) {
            // Runs asynchronously; the callback below holds the rest of the flow.
            PendingResult<NodeApi.GetConnectedNodesResult> pendingResult = Wearable.NodeApi.getConnectedNodes(mConnectedGoogleApiClient);
            pendingResult.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                    List<Node> connectedNodesList = getConnectedNodesResult.getNodes();
                    boolean didConnectedToWearDevice = (connectedNodesList.size() > 0);
                    if (didConnectedToWearDevice) {
                        // Send a no-op message to every connected node, then wait before downloading the image
                        PendingResult<MessageApi.SendMessageResult> messagePendingResult = null;
                        // Each assignment replaces the previous one, so only the last node's
                        // pending result gets the callback below.
                        for (Node node : connectedNodesList) {
                            messagePendingResult = Wearable.MessageApi.sendMessage(mConnectedGoogleApiClient, node.getId(), "no_op_path", null);
                        }
                        if (messagePendingResult != null) {
                            messagePendingResult.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                    waitForDelayBeForeDownloadingImage(connectedNodesList);
                                }
                            }, 30L, TimeUnit.SECONDS);
                        }
                    } else {
                        // If there are no connected devices, notify the delegate
                        KMSendImageToWatchRequestDelegate delegate = getDelegateOrNull();
                        if (delegate != null) {
                            delegate.didFailToFindWearDevice();
                        }
                    }
                }
            });
        } else {
            // A null client is reported to the delegate and nothing is sent.
            KMSendImageToWatchRequestDelegate delegate = getDelegateOrNull();
            if (delegate != null) {
                delegate.didNotConnectGoogleClient();
            }
        }
    }

    void requestImageBeforeSendingImageToWatch(final List<Node> connectedNodesList) {
        final Context context = getContextOrNull();
        // If the context has been collected, the image is not requested and no delegate method is
        // called.
        if (context != null) {
            final KMSendImageToWatchRequestDelegate delegate = getDelegateOrNull();
            if (delegate != null) {
                delegate.didStartSendingImageToWearDevice();
            }

            ImageRequest request = new ImageRequest(mImageUrlString,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (bitmap != null) { putBitmapDataRequest(bitmap, connectedNodesList); }
                            else {
                                // A null bitmap is reported as a failure with a null error.
                                notifyDelegateDidFailToRequestImageToSendToWatch(null);
                            }
                        }
                    }, 0, 0, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            notifyDelegateDidFailToRequestImageToSendToWatch(error);
                        }
                    });
            RequestQueue requestQueue = SharedManager.getInstance().getRequestQueue(context);
            requestQueue.add(request);
        }
    }

    /**
     * The download starts on the worker thread after 10 seconds, not on the thread that called
     * this.
     */
    void waitForDelayBeForeDownloadingImage(final List<Node> connectedNodesList) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestImageBeforeSendingImageToWatch(connectedNodesList);
            }
        };
        // Each call creates a new single-thread executor for one delayed task. Shut down at once,
        // it still runs the task when the delay ends, and then its thread ends.
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker.schedule(task, 10, TimeUnit.SECONDS);
        worker.shutdown();
    }

    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    void putBitmapDataRequest(Bitmap bitmap, final List<Node> connectedNodesList) {
        if (mConnectedGoogleApiClient != null) {
            // The bitmap is replaced by its centred square, scaled down so each edge is at most
            // 320 pixels.
            bitmap = KMImageHelper.createCenterCroppedSquareBitmap(bitmap, 320.0f);
            Asset asset = createAssetFromBitmap(bitmap);
            PutDataMapRequest dataMap = PutDataMapRequest.create("/image");

            dataMap.getDataMap().putAsset("bitmap_asset", asset);

            PutDataRequest request = dataMap.asPutDataRequest();
            PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(mConnectedGoogleApiClient, request);
            // The delegate hears didSendImageToWatch as soon as any result arrives; the result's
            // status is not checked.
            pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult dataItemResult) {
                    KMSendImageToWatchRequestDelegate delegate = getDelegateOrNull();
                    if (delegate != null) {
                        delegate.didSendImageToWatch();
                    }
                }
            });

            // A URL matching the one sent last, by this or any other instance, also triggers the
            // START_ACTIVITY_PATH messages; a new URL is only recorded, so sending it a second
            // time later triggers them.
            if (mImageUrlString.equals(previousSentImageUrlString)) {
                sendMessageToNodesList(connectedNodesList);
            } else {
                previousSentImageUrlString = mImageUrlString;
            }
        } else {
            // If google client isn't connected
            notifyDelegateDidNotConnectGoogleClient();
        }
    }

    void notifyDelegateDidFailToRequestImageToSendToWatch(final VolleyError error) {
        KMSendImageToWatchRequestDelegate delegate = getDelegateOrNull();
        if (delegate != null) {
            delegate.didFailToRequestImageToSendToWatch(error);
        }
    }

    void notifyDelegateDidNotConnectGoogleClient() {
        KMSendImageToWatchRequestDelegate delegate = getDelegateOrNull();
        if (delegate != null) {
            delegate.didNotConnectGoogleClient();
        }
    }

    /**
     * Uses the shared client from KMGoogleClientManager, not this request's client, and sends
     * nothing when that returns null.
     */
    static void sendMessageToNodesList(List<Node> nodesList) {
        GoogleApiClient googleApiClient = KMGoogleClientManager.getSharedInstance().getGoogleApiClientIfConnectedOrNull();
        if (googleApiClient != null) {
            for (Node node : nodesList) {
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), START_ACTIVITY_PATH, null);
            }
        }
    }
}

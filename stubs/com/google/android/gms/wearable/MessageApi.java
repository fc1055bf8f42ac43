/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: a message sent to it reaches the listener service's onMessageReceived
   later on the main looper. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class MessageApi {

    MessageApi() {}

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        WearableListenerService.deliverMessage(new MessageEvent(path));
        return new PendingResult<>(new SendMessageResult());
    }

    public static final class SendMessageResult {

        SendMessageResult() {}
    }
}

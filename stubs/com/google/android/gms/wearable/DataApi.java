/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: it keeps one data item per path, shared by every client in the
   process; a put is handed to the listener service's onDataChanged later on the main looper. */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataApi {

    private final Map<String, DataItem> items = new LinkedHashMap<>();

    DataApi() {}

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(NodeApi.NODE_ID).path(request.path).build();
        synchronized (items) {
            items.put(request.path, new DataItem(uri, request.dataMap));
        }
        WearableListenerService.deliverDataChanged();
        return new PendingResult<>(new DataItemResult());
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        synchronized (items) {
            return new PendingResult<>(new DataItemBuffer(new ArrayList<>(items.values())));
        }
    }

    /** An asset the device does not hold (none in the item) gives a result without a stream. */
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset == null ? null : new ByteArrayInputStream(asset.data)));
    }

    public static final class DataItemResult {

        DataItemResult() {}
    }

    public static final class GetFdForAssetResult {

        private final InputStream inputStream;

        GetFdForAssetResult(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public void release() {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
                // A stream over bytes in memory does not fail to close.
            }
        }
    }
}

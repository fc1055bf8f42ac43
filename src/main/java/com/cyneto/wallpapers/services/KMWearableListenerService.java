/*
 * Brings the wallpaper activity to the front for any data-layer change, or for a message whose
 * path is start_activity; messages on other paths are ignored.
 */
package com.cyneto.wallpapers.services;

import android.content.Intent;

import com.cyneto.wallpapers.KMWearWallpaperActivity;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class KMWearableListenerService extends WearableListenerService {

    static final String START_ACTIVITY_PATH = "start_activity";

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        startWallpaperActivityToDisplayReceivedImage();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        if (START_ACTIVITY_PATH.equals(path)) {
            startWallpaperActivityToDisplayReceivedImage();
        }
    }

    void startWallpaperActivityToDisplayReceivedImage() {
        Intent startIntent = new Intent(this, KMWearWallpaperActivity.class);
        // NEW_TASK is required because the activity is started from a service rather than an
        // activity context.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
    }
}

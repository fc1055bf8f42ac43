package com.cyneto.wallpapers.helpers;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.Wallpaper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WallpaperImageHelpers {

    /**
     * Keyboard state of the page number field, kept as the field's tag.
     */
    public enum EditTextViewState {
        STARTING_TYPING_ON_KEYBOARD,
        DID_STARTED_TYPING_ON_KEYBOARD,
        DO_NOT_NEED_KEYBOARD
    }

    /**
     * True when some installed app handles the live wallpaper chooser intent that the left panel
     * launches.
     */
    public static boolean canShowLiveWallpaperChooser(Context context) {
        Intent liveWallpaperChooserIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        return context != null && liveWallpaperChooserIntent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Maps a host button ID to the host name shown to the user. Any unknown ID gives Kappboom.
     */
    public static String getImageContentHostNameFromId(int hostButtonId) {
        String hostName = "Kappboom";
        if (hostButtonId == R.id.kmcw_picassa_image_btn) {
            hostName = "Picasa";
        } else if (hostButtonId == R.id.kmcw_flickr_image_btn) {
            hostName = "Flickr";
        }
        return hostName;
    }

    public static boolean isWallpaperListEmpty(List<Wallpaper> wallpaperList) {
        return wallpaperList == null || wallpaperList.isEmpty();
    }

    /**
     * Reads the whole file as UTF-8 text. Returns null when the file can't be read.
     */
    public static String getStringFromFile(String filePath) {
        String fileContent = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int readCount;
            while ((readCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readCount);
            }
            fileContent = outputStream.toString("UTF-8");
        } catch (IOException e) {
            KMLog.printThrowableError(WallpaperImageHelpers.class.getSimpleName(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return fileContent;
    }
}

package com.cyneto.wallpapers.helpers;

import com.cyneto.wallpapers.R;

public class KMWallpaperHelper {

    /**
     * Maps a host button ID to its content host ID, or -1 if the button is unknown.
     */
    public static int convertOptionalHostContentID(int clickedHostButtonID) {
        int sourceHostContentID = -1;
        if (clickedHostButtonID == R.id.kmcw_picassa_image_btn) {
            sourceHostContentID = 1;
        } else if (clickedHostButtonID == R.id.kmcw_flickr_image_btn) {
            sourceHostContentID = 2;
        } else if (clickedHostButtonID == R.id.kmcw_kappboom_image_btn) {
            sourceHostContentID = 3;
        }
        return sourceHostContentID;
    }
}

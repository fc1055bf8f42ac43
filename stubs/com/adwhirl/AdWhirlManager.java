/* Stand-in for the AdWhirl configuration manager, which no registry serves: no configuration
   server, no location lookup (location stays null), one ration and so nothing to roll over. */
package com.adwhirl;

import android.location.Location;
import android.util.Log;

public class AdWhirlManager {

    public Location location;

    public void resetRollover() {
        Log.d("AdWhirl", "rollover reset");
    }

    public static void setConfigExpireTimeout(long timeoutInMilliseconds) {
        Log.d("AdWhirl", "configuration expires after " + timeoutInMilliseconds + " ms");
    }
}

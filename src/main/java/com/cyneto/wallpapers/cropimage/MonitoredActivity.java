package com.cyneto.wallpapers.cropimage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity that tells registered listeners when it is destroyed, so work started for it (see
 * Util.startBackgroundJob) can drop its progress dialog instead of leaking the window.
 */
public class MonitoredActivity extends Activity {

    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final ArrayList<LifeCycleListener> mListeners = new ArrayList<>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A copy, because listeners remove themselves while being told.
        for (LifeCycleListener listener : new ArrayList<>(mListeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}

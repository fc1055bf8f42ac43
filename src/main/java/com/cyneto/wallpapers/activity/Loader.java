package com.cyneto.wallpapers.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyneto.wallpapers.R;

/**
 * Splash screen the root activity starts over itself on a fresh launch. It shows the app icon and
 * name, then finishes itself and uncovers the root activity.
 */
public class Loader extends Activity {

    static final long SPLASH_DISPLAY_DURATION_MILLIS = 1500L;

    private final Handler handler = new Handler();
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout splashLayout = new LinearLayout(this);
        splashLayout.setOrientation(LinearLayout.VERTICAL);
        splashLayout.setGravity(Gravity.CENTER);

        ImageView iconImageView = new ImageView(this);
        iconImageView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        splashLayout.addView(iconImageView);

        TextView appNameTextView = new TextView(this);
        appNameTextView.setText(R.string.App_Name);
        appNameTextView.setGravity(Gravity.CENTER);
        splashLayout.addView(appNameTextView);

        setContentView(splashLayout);

        handler.postDelayed(finishRunnable, SPLASH_DISPLAY_DURATION_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // A splash closed early, e.g. with the back key, must not finish again later.
        handler.removeCallbacks(finishRunnable);
        super.onDestroy();
    }
}

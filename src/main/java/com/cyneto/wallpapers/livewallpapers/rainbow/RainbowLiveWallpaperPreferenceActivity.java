/*
 * Offers a choice of 10 or 20 circles for the rainbow wallpaper and keeps it in a private
 * SharedPreferences file. The wallpaper service reads that file through the static helpers here.
 * onCreate ticks the button matching the stored count. Changing the selection writes the new count
 * and closes the screen; the cancel button only closes it.
 */
package com.cyneto.wallpapers.livewallpapers.rainbow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.cyneto.wallpapers.R;

public class RainbowLiveWallpaperPreferenceActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public static final int LIVE_WALLPAPER_CIRCLE_DEFAULT_COUNT = 10;
    public static final String LIVE_WALLPAPER_CIRCLE_COUNT_KEY = "kLiveWallpaperCircleCount";

    /**
     * This is cached on the first getPreferences call and shared by every caller in the process,
     * including the wallpaper engine.
     */
    private static SharedPreferences _preferences = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.kmcw_rainbow_live_wallpaper_preference);

        View view = findViewById(R.id.kmcw_live_wallpaper_count_radio_group);
        if (view instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) view;
            // Any stored count other than the default 10 ticks the 20-circle button.
            int checked_id = (getCircleCountFromPreferences(this) == LIVE_WALLPAPER_CIRCLE_DEFAULT_COUNT) ? R.id.kmcw_live_wallpaper_10_circle : R.id.kmcw_live_wallpaper_20_circle;
            // check runs before the listener is attached, so restoring the stored choice neither
            // writes a value nor finishes the screen.
            radioGroup.check(checked_id);
            radioGroup.setOnCheckedChangeListener(this);
        }

        view = findViewById(R.id.kmcw_live_wallpaper_cancel_button);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static SharedPreferences getPreferences(Context context) {
        if (_preferences == null) {
            // The preference file is named after this class's simple name, so every reader that
            // goes through this method shares one file.
            _preferences = context.getSharedPreferences(RainbowLiveWallpaperPreferenceActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        }
        return _preferences;
    }

    public static int getCircleCountFromPreferences(Context context) {
        return getPreferences(context).getInt(LIVE_WALLPAPER_CIRCLE_COUNT_KEY, LIVE_WALLPAPER_CIRCLE_DEFAULT_COUNT);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves the value at 0, so nothing is written, but the screen still closes.
        int value = 0;
        if (checkedId == R.id.kmcw_live_wallpaper_10_circle)
            value = 10;
        else if (checkedId == R.id.kmcw_live_wallpaper_20_circle)
            value = 20;

        if (value > 0) {
            SharedPreferences preferences = getPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt( LIVE_WALLPAPER_CIRCLE_COUNT_KEY, value );
            // apply updates the in-memory values and notifies registered listeners, such as the
            // wallpaper engine, without waiting for the disk write.
            editor.apply();
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kmcw_live_wallpaper_cancel_button) {
            finish();
        }
    }
}

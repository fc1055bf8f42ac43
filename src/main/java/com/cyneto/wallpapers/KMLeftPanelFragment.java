/*
 * Shows a side list of exactly two fixed rows: the app's own still wallpapers and the system live
 * wallpaper chooser. The adapter holds the integers 0 and 1, and getView picks each row's icon and
 * title by position. A tap on row 0 opens the center sliding menu, and a tap on row 1 launches the
 * chooser.
 */
package com.cyneto.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneto.wallpapers.helpers.SlidingMenuHelper;

public class KMLeftPanelFragment extends ListFragment {

    /**
     * Row count. The row constants below serve as both positions and ids, since ArrayAdapter
     * reports a row's position as its item id.
     */
    public static final int APP_LIST_COUNT = 2;

    public static final int STILL_WALLPAPER_APP_ROW_INDEX = 0;

    public static final int LIVE_WALLPAPER_APP_ROW_INDEX = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kmcw_left_panel_layout,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppListAdapter adapter = new AppListAdapter(getActivity());
        // Adds the values 0 and 1. getView never reads these values; only the count matters.
        for (int i = 0; i < APP_LIST_COUNT; i++) {
            adapter.add(i);
        }
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if(id == STILL_WALLPAPER_APP_ROW_INDEX)
        {
            SlidingMenuHelper.showCenterSlidingMenu(this, true);
        }
        else if(id == LIVE_WALLPAPER_APP_ROW_INDEX)
        {
            // Uses the platform action string for the system live wallpaper chooser.
            Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            startActivity(intent);
        }
    }

    public class AppListAdapter extends ArrayAdapter<Integer> {

        public AppListAdapter(Context context) {
            // The resource id is 0 because getView inflates its own row layout instead of relying
            // on ArrayAdapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and their icon and title are overwritten below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.kmcw_list_row_layout, parent, false);
            }

            // Only positions 0 and 1 exist, so one of the two branches below always sets these
            // ids.
            int iconResourceId = 0;

            int appNameStringResourceId = 0;

            if(position == STILL_WALLPAPER_APP_ROW_INDEX)
            {
                iconResourceId = R.drawable.kmcw_wallpaper_rounded_icon;
                appNameStringResourceId = R.string.App_Name;
            }
            else if(position == LIVE_WALLPAPER_APP_ROW_INDEX)
            {
                iconResourceId = R.drawable.kmcw_live_wallpaper_chooser_icon;
                appNameStringResourceId = R.string.Live_wallpapers_app_name;
            }

            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.row_icon);
            iconImageView.setImageResource(iconResourceId);

            TextView appNameTextView = (TextView) convertView.findViewById(R.id.row_title);
            appNameTextView.setText(appNameStringResourceId);

            return convertView;
        }

    }
}

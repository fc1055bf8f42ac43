/*
 * Fills the left sliding menu with two fixed rows: this wallpaper app and the device's live
 * wallpaper chooser. The adapter holds the integers 0 and 1 only to give the list its row count;
 * each row's icon and title are picked from its position. Tapping row 0 slides the menu back to
 * the centre, and tapping row 1 logs an analytics event and opens the system live wallpaper
 * chooser.
 */
package com.cyneto.wallpapers.fragment;

import android.app.WallpaperManager;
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

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.helpers.SlidingMenuHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

public class KMLeftPanelFragment extends ListFragment {

    /**
     * Row count; each index below it needs its own branch in getView and onListItemClick.
     */
    public static final int APP_LIST_COUNT = 2;

    public static final int STILL_WALLPAPER_APP_ROW_INDEX = 0;
    public static final int LIVE_WALLPAPER_APP_ROW_INDEX = 1;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // load left panel list layout
        return inflater.inflate(R.layout.kmcw_left_panel_layout, container, false);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Items 0 and 1 carry no data of their own; getView draws by position.
        AppListAdapter adapter = new AppListAdapter(getActivity());
        for (int i = 0; i < APP_LIST_COUNT; i++) {
            adapter.add(i);
        }
        setListAdapter(adapter);


    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ArrayAdapter reports each item's id as its position, so the id checks below match row
        // indexes.
        super.onListItemClick(l, v, position, id);


        // clicked on wallpapers list row, so just close the menu
        if (id == STILL_WALLPAPER_APP_ROW_INDEX) {
            // Close the sliding menu
            SlidingMenuHelper.showCenterSlidingMenu(this, true);

            // clicked on live wallpapers row, so show list of live wallpapers on the device
        } else if (id == LIVE_WALLPAPER_APP_ROW_INDEX) {
            // Logged before the chooser is started.
            FirebaseAnalytics.getInstance( getContext() ).logEvent("Live_WallPaper", null);
            Intent i = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            startActivity(i);
        }

    }



    public class AppListAdapter extends ArrayAdapter<Integer> {
        public AppListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only its icon and title are reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.kmcw_list_row_layout, parent, false);
            }

            // Positions beyond the two known rows keep 0 for both resources.
            int rowIconResource = 0;
            int rowTitleID = 0;

            if(position == STILL_WALLPAPER_APP_ROW_INDEX){
                rowIconResource = R.drawable.kmcw_wallpaper_rounded_icon;
                rowTitleID = R.string.App_Name;
            }else if (position == LIVE_WALLPAPER_APP_ROW_INDEX){
                rowIconResource = R.drawable.kmcw_live_wallpaper_chooser_icon;
                rowTitleID = R.string.Live_wallpapers_app_name;
            }


            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.row_icon);
            iconImageView.setImageResource(rowIconResource);
            TextView titleView = (TextView) convertView.findViewById(R.id.row_title);
            titleView.setText(rowTitleID);

            return convertView;
        }

    }



}

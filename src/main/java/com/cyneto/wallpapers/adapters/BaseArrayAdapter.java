package com.cyneto.wallpapers.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter using the holder pattern: a new row view is inflated from the resource and gets a
 * holder from getViewHolder, kept as the view's tag; every row is then shown with setData(position),
 * position being the raw row position.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    protected Activity mActivity;
    private final int mResource;

    public BaseArrayAdapter(Activity activity, int resource, List<T> objects) {
        super(activity, resource, objects);
        mActivity = activity;
        mResource = resource;
    }

    protected abstract ViewHolderBase getViewHolder();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBase holder;
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(mResource, parent, false);
            holder = getViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBase) convertView.getTag();
        }
        holder.setData(position);
        return convertView;
    }
}

package com.cyneto.wallpapers.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list. The list is kept by reference, not copied: the owner of the list
 * may add to it and only call notifyDataSetChanged. Each position is shown with
 * holder.setData(getItem(position)).
 */
public abstract class BaseRecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    protected List<T> list;
    protected int layoutId;

    public BaseRecyclerArrayAdapter(List<T> list, int layoutId) {
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract BaseViewHolder<T> getViewHolder(View view);

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return getViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.setData(getItem(position));
    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    /**
     * Appends to the list. Subclasses may put extra items (ads) between list items, so the whole
     * data set is announced as changed.
     */
    public void addItem(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
}

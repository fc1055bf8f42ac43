package com.cyneto.wallpapers.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

/**
 * RecyclerView holder that binds its ButterKnife fields on creation and reports taps on the item
 * with its adapter position (ad slots included) to the listener, if one is given.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView, final ViewHolderClickListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // No position while the adapter is being updated; such a tap is dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public abstract void setData(T data);

    public interface ViewHolderClickListener {
        void onItemClick(int position);
    }
}

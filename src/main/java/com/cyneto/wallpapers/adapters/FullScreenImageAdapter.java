/*
 * Feeds a RecyclerView of full-screen wallpaper pages in which one ad slot follows every
 * NUMBER_SHOW_ADS_IN_FULLSCREEN wallpapers, and maps adapter positions to list indices by integer
 * division. A scroll listener asks the OnLoadingListener for more data when the user nears the
 * end, then stays quiet until setLoaded is called. Ad slots are sized from the ads loader's cache
 * state when bound. They are emptied and collapsed again when their view detaches, which the
 * adapter sees by registering itself on the RecyclerView.
 */
package com.cyneto.wallpapers.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.cyneto.wallpapers.data.DeepLinkWallpaper;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.ads_helper.AdsShowType;
import com.cyneto.wallpapers.helpers.ads_helper.BaseAdsLoader;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsConfig;
import com.cyneto.wallpapers.view.ImageDetailView;

import java.util.ArrayList;
import java.util.List;

public class FullScreenImageAdapter extends BaseRecyclerArrayAdapter<Wallpaper> implements RecyclerView.OnChildAttachStateChangeListener {

    private final int screenWidth;
    private boolean isLoading = false;
    private GalleryImagesAdapter.OnLoadingListener onLoadingListener;
    private RecyclerView recyclerView;
    private BaseViewHolder.ViewHolderClickListener viewHolderClickListener;

    @Override
    public BaseViewHolder<Wallpaper> getViewHolder(View view) {
        return new ViewHolder(view, viewHolderClickListener);
    }

    public FullScreenImageAdapter(List<Wallpaper> list, RecyclerView recyclerView, BaseViewHolder.ViewHolderClickListener onViewHolderClickListener) {
        // A null list becomes an empty one; the layout id is 0 because onCreateViewHolder inflates
        // its own layouts.
        super((list == null) ? new ArrayList<Wallpaper>() : list, 0);
        this.recyclerView = recyclerView;
        // Must follow the recyclerView assignment, and the RecyclerView must already hold a
        // LinearLayoutManager, since setUpLoadingMoreListener casts and captures it.
        setUpLoadingMoreListener();
        this.viewHolderClickListener = onViewHolderClickListener;
        this.recyclerView.addOnChildAttachStateChangeListener(this);
        screenWidth = KMWallpaperApplication.getInstance().mScreenWidth;
    }

    @Override
    public BaseViewHolder<Wallpaper> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Type 1 marks an ad slot; its container is tagged so onChildViewDetachedFromWindow can
        // tell it apart from wallpaper pages.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_container_view_fullscreen, parent, false);
            view.setTag(R.id.tag_view_type, 1);
            holder = new AdsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_detail_view, parent, false);
            holder = new ViewHolder(view, viewHolderClickListener);
        }
        return holder;
    }

    /**
     * Inverse of getItem's mapping: one ad sits after each full block of N wallpapers. With N = 4,
     * wallpaper 5 lands at 5 / 4 + 5 = 6, after pages 0-3, the ad at 4 and wallpaper 4 at 5.
     */
    public static int getPositionWithAds(int wallpaperPosInList) {
        return wallpaperPosInList / KMAdsConfig.NUMBER_SHOW_ADS_IN_FULLSCREEN + wallpaperPosInList;
    }

    @Override
    public int getItemCount() {
        // One ad per complete block of N wallpapers: with N = 4 and 8 wallpapers this gives 8 + 2
        // = 10 positions, with ads at 4 and 9.
        return list == null ? 0 : list.size() + list.size() / KMAdsConfig.NUMBER_SHOW_ADS_IN_FULLSCREEN;
    }

    @Override
    public Wallpaper getItem(int position) {
        // Subtracts the ad slots before position: with N = 4, position 6 maps to 6 - 6 / 5 = 5. Ad
        // slots and an empty list yield null.
        return (getItemViewType(position) == 1 || list == null || list.isEmpty()) ? null : list.get(position - position / (KMAdsConfig.NUMBER_SHOW_ADS_IN_FULLSCREEN + 1));
    }

    @Override
    public int getItemViewType(int position) {
        // Every (N + 1)th position is an ad: with N = 4, positions 4, 9, 14 and so on.
        return (position != 0 && (position + 1) % (KMAdsConfig.NUMBER_SHOW_ADS_IN_FULLSCREEN + 1) == 0) ? 1 : 0;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (view instanceof ViewGroup) {
            Integer viewType = (Integer) view.getTag(R.id.tag_view_type);
            // Only ad containers carry the tag, so wallpaper pages and views with no tag are left
            // alone.
            if (viewType == null || viewType != 1) return;
            KMAdsManager.getAdsLoader().releaseView((ViewGroup) view);
            ((ViewGroup) view).removeAllViews();
            // Width 0 keeps the emptied slot collapsed until AdsViewHolder.setData sizes it again.
            view.getLayoutParams().width = 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void setUpLoadingMoreListener() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position is within three of the end, for example
                // with 10 items once position 7 shows; the count passed on includes ad slots.
                // isLoading is set even with no listener, so nothing fires again until setLoaded.
                if (!isLoading && totalItemCount <= lastVisibleItem + 3) {
                    if (onLoadingListener != null) {
                        onLoadingListener.onLoadingMore(totalItemCount);
                    }
                    isLoading = true;
                }
            }
        });
    }

    public void setLoaded() {
        isLoading = false;
    }

    public FullScreenImageAdapter setOnLoadingListener(GalleryImagesAdapter.OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
        return this;
    }

    class ViewHolder extends BaseViewHolder<Wallpaper> {

        @BindView(R.id.imageDetailView)
        ImageDetailView imageDetailView;

        public ViewHolder(View itemView, BaseViewHolder.ViewHolderClickListener onViewHolderClickListener) {
            super(itemView, onViewHolderClickListener);
        }

        @Override
        public void setData(Wallpaper wallpaper) {
            // The position passed on includes ad slots. A deep-linked page loads its image from
            // the attribution answer.
            imageDetailView.setShowingDeepLink(wallpaper instanceof DeepLinkWallpaper);
            imageDetailView.setWallpaperInfo(wallpaper, getAdapterPosition());
        }
    }

    class AdsViewHolder extends BaseViewHolder<Wallpaper> {

        public AdsViewHolder(View itemView) {
            super(itemView, null);
            // Starts collapsed so an ad slot takes no width before setData checks for a cached ad.
            itemView.getLayoutParams().width = 0;
        }

        @Override
        public void setData(Wallpaper data) {
            BaseAdsLoader adsLoader = KMAdsManager.getAdsLoader();
            if (adsLoader.isCachedAdsAvailable()) {
                // Full screen width only when a cached ad exists; otherwise the slot stays
                // collapsed while loadAds fills the container.
                itemView.getLayoutParams().width = screenWidth;
            } else {
                itemView.getLayoutParams().width = 0;
            }
            adsLoader.loadAds((ViewGroup) itemView, AdsShowType.Fullscreen);
        }
    }
}

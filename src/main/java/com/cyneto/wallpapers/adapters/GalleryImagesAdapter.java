/*
 * Feeds a grid of wallpaper thumbnails in which one ad cell follows every NUMBER_SHOW_ADS
 * wallpapers, using the same position arithmetic as the full-screen adapter. Thumbnail cells are a
 * third of the screen high and load their images through Glide with a progress spinner and a color
 * placeholder. Every bind replays a scale animation, which is cleared on detach. A scroll listener
 * on the grid requests more data near the end until setLoaded is called. Ad cells are sized by the
 * ads loader's cache state and collapse to zero height when they detach.
 */
package com.cyneto.wallpapers.adapters;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.ads_helper.AdsShowType;
import com.cyneto.wallpapers.helpers.ads_helper.BaseAdsLoader;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsConfig;
import com.cyneto.wallpapers.view.KMThumbnailCellLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

public class GalleryImagesAdapter extends BaseRecyclerArrayAdapter<Wallpaper> implements RecyclerView.OnChildAttachStateChangeListener {
    /**
     * Screen size is read once, when the adapter is created, from the application instance.
     */
    private int screenHeight = KMWallpaperApplication.getInstance().mScreenHeight;
    private int screenWidth = KMWallpaperApplication.getInstance().mScreenWidth;
    private boolean isLoading = false;
    private OnLoadingListener onLoadingListener;
    private RecyclerView recyclerView;
    private BaseViewHolder.ViewHolderClickListener viewHolderClickListener;

    @Override
    public BaseViewHolder<Wallpaper> getViewHolder(View view) {
        return new ViewHolder(view, viewHolderClickListener);
    }

    public GalleryImagesAdapter(List<Wallpaper> list, RecyclerView recyclerView, BaseViewHolder.ViewHolderClickListener onViewHolderClickListener) {
        // The list is passed on as given; getItemCount and getWallPapersCount treat null as empty.
        super(list, R.layout.kmcw_thumbnail_cell_layout);
        this.recyclerView = recyclerView;
        // Needs recyclerView already assigned and a GridLayoutManager attached to it, since the
        // listener casts and keeps the layout manager.
        setUpLoadingMoreListener();
        this.viewHolderClickListener = onViewHolderClickListener;
        this.recyclerView.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public BaseViewHolder<Wallpaper> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_container_view, parent, false);
            view.setTag(R.id.tag_view_type, 1);
            holder = new AdsViewHolder(view);
        } else {
            // Wallpaper cells use the layout id handed to the base class; ad cells are tagged so
            // the detach callback can recognise them.
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ViewHolder(view, viewHolderClickListener);
        }
        return holder;
    }

    public int getWallPapersCount() {
        // Counts wallpapers only, unlike getItemCount, which adds one ad slot per full block of
        // NUMBER_SHOW_ADS.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size() + list.size() / KMAdsConfig.NUMBER_SHOW_ADS;
    }

    @Override
    public Wallpaper getItem(int position) {
        // With NUMBER_SHOW_ADS = 6, position 8 maps to 8 - 8 / 7 = 7, and position 6 is an ad and
        // returns null.
        return getItemViewType(position) == 1 ? null : list.get(position - position / (KMAdsConfig.NUMBER_SHOW_ADS + 1));
    }

    @Override
    public int getItemViewType(int position) {
        // With NUMBER_SHOW_ADS = 6, every seventh position (6, 13, 20 and so on) is an ad.
        return (position != 0 && (position + 1) % (KMAdsConfig.NUMBER_SHOW_ADS + 1) == 0) ? 1 : 0;
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder<Wallpaper> holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the scale animation started in setData so a recycled view does not carry it on.
        holder.itemView.clearAnimation();
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (view instanceof ViewGroup) {
            Integer viewType = (Integer) view.getTag(R.id.tag_view_type);
            if (viewType == null || viewType != 1) return;
            KMAdsManager.getAdsLoader().releaseView((ViewGroup) view);
            ((ViewGroup) view).removeAllViews();
            // Collapses the emptied ad cell; AdsViewHolder.setData gives it height again if a
            // cached ad is available.
            view.getLayoutParams().height = 0;
        }
    }

    private void startAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_animation);
        view.startAnimation(animation);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void setUpLoadingMoreListener() {
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Requests more when the last visible cell is within three of the end, passing the
                // count with ad slots, then waits for setLoaded.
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

    public GalleryImagesAdapter setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
        return this;
    }

    /**
     * Also used by FullScreenImageAdapter; totalItemsCount is the adapter count including ad
     * slots.
     */
    public interface OnLoadingListener {
        void onLoadingMore(int totalItemsCount);
    }

    class ViewHolder extends BaseViewHolder<Wallpaper> {

        @BindView(R.id.kmcw_thumbnail_progress_bar)
        CircularProgressBar circularProgressBar;
        @BindView(R.id.kmcw_thumbnail_image_view)
        ImageView imageView;
        @BindView(R.id.rowElement)
        KMThumbnailCellLayout kmThumbnailCellLayout;

        public ViewHolder(View itemView, BaseViewHolder.ViewHolderClickListener onViewHolderClickListener) {
            super(itemView, onViewHolderClickListener);
            // Reads the bound cell layout right after super returns, so the views must be bound by
            // then; every cell is a third of the screen high.
            kmThumbnailCellLayout.getLayoutParams().height = screenHeight / 3;
        }

        @Override
        public void setData(Wallpaper wallpaper) {
            circularProgressBar.setVisibility(View.VISIBLE);
            if (wallpaper != null) {
                // The progress bar shown above is hidden by the listener on success or failure,
                // and returning false leaves Glide to set the image or error as usual. Images are
                // decoded at a third of the screen in each dimension, kept out of the memory cache
                // and stored on disk in their resized form.
                Glide.with(itemView.getContext())
                        .load(wallpaper.getThumbnail())
                        .placeholder(new ColorDrawable(wallpaper.getColorAverage()))
                        .crossFade(500)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                circularProgressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                circularProgressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .override(screenWidth / 3, screenHeight / 3)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(imageView);
            } else {
                // A null wallpaper cancels any pending load into this recycled ImageView.
                Glide.clear(imageView);
            }
            startAnimation(itemView);
        }
    }

    class AdsViewHolder extends BaseViewHolder<Wallpaper> {

        public AdsViewHolder(View itemView) {
            super(itemView, null);
            // Zero height until setData finds a cached ad, so empty ad cells leave no gap in the
            // grid.
            itemView.getLayoutParams().height = 0;
        }

        @Override
        public void setData(Wallpaper data) {
            BaseAdsLoader adsLoader = KMAdsManager.getAdsLoader();
            if (adsLoader.isCachedAdsAvailable()) {
                itemView.getLayoutParams().height = screenHeight / 3;
            } else {
                itemView.getLayoutParams().height = 0;
            }
            adsLoader.loadAds((ViewGroup) itemView, AdsShowType.Gallery);
            startAnimation(itemView);
        }
    }
}

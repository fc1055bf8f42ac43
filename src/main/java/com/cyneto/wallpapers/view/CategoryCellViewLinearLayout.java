/*
 * Lays out one category cell: it finds its child views by id, reports checked state through a
 * child CheckBox, and fills its thumbnail through Volley's ImageLoader with itself as listener.
 * updateImageViewWithURL cancels any earlier request and stores the new request's container, and
 * the response and error callbacks clear it again. Progress bar changes are posted to the view's
 * queue, and a posted show takes effect only while that container is still set, so a later answer
 * or rebind wins.
 */
package com.cyneto.wallpapers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.utils.SharedManager;

/**
 *
 * Custom View implementation
 *
 */
public class CategoryCellViewLinearLayout extends LinearLayout implements Checkable, ImageLoader.ImageListener {

    /**
     * Found on first use by the matching getter and kept, so later calls skip findViewById.
     */
    private TextView categoryTextView;

    private ImageView categoryImageView;

    private ProgressBar categoryProgressBar;

    public CategoryCellViewLinearLayout(Context context) {
        super(context);
    }

    public CategoryCellViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        boolean checked = false;
        // With no CheckBox under that id, the cell reports unchecked, and setChecked and toggle do
        // nothing.
        CheckBox checkBox = this.getCheckBox();
        if (checkBox != null) {
            checked = checkBox.isChecked();
        }
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        CheckBox checkBox = this.getCheckBox();
        if (checkBox != null) {
            if(checkBox.isChecked() != checked)
                checkBox.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        CheckBox checkBox = this.getCheckBox();
        if (checkBox != null) {
            boolean checked = checkBox.isChecked();
            checkBox.setChecked(!checked);
        }
    }

    /**
     * Unlike the three getters below, this looks the view up on every call. It returns null when
     * the id is absent or the view there is not a CheckBox.
     */
    public CheckBox getCheckBox() {
        CheckBox checkBox = null;
        View checkBoxView = this.findViewById(R.id.kmcw_checkmark);
        if (checkBoxView instanceof CheckBox) {
            checkBox = (CheckBox) checkBoxView;
        }
        return checkBox;
    }

    public TextView getCategoryTextViewOrNull() {
        // Only a successful lookup is cached; a miss stays null and is retried on the next call.
        if (categoryTextView == null) {
            View textViewView = this.findViewById(R.id.kmcw_category_name);
            if (textViewView instanceof TextView) {
                categoryTextView = (TextView) textViewView;
            }
        }
        return categoryTextView;
    }

    public ImageView getCategoryImageViewOrNull() {
        if (categoryImageView == null) {
            View imageViewView = this.findViewById(R.id.kmcw_category_thumb_image);
            if (imageViewView instanceof ImageView) {
                categoryImageView = (ImageView) imageViewView;
            }
        }
        return categoryImageView;
    }

    public ProgressBar getCategoryProgressBarOrNull() {
        if (categoryProgressBar == null) {
            View progressBarView = this.findViewById(R.id.kmcw_category_thumb_progress);
            if (progressBarView instanceof ProgressBar) {
                categoryProgressBar = (ProgressBar) progressBarView;
            }
        }
        return categoryProgressBar;
    }

    void showProgressView() {
        final ProgressBar progressBar = this.getCategoryProgressBarOrNull();
        if (progressBar != null) {
            if (progressBar.getVisibility() != VISIBLE) {
                // The visibility check runs now but the change runs later, so repeated calls
                // before the queued runnable runs can post it more than once. It shows only while
                // a request is still pending: a rebind or an answer in between has ended it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageLoaderContainer != null) {
                            progressBar.setVisibility(VISIBLE);
                        }
                    }
                });
            }
        }
    }

    void hideProgressView() {
        final ProgressBar progressBar = this.getCategoryProgressBarOrNull();
        if (progressBar != null) {
            if (progressBar.getVisibility() != GONE) {
                // No pending-request check here, unlike showProgressView, so a queued hide always
                // hides when it runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                    }
                });
            }
        }
    }

    /**
     * Container of the pending thumbnail request. It is set by updateImageViewWithURL and cleared
     * by a final response, an error or a cancel.
     */
    ImageLoader.ImageContainer imageLoaderContainer;

    /**
     * Cancel any on-going network request for loading an image with a specific URL.
     */
    public void cancelImageRequest(){
        if(imageLoaderContainer != null){
            imageLoaderContainer.cancelRequest();
            imageLoaderContainer = null;
        }
    }

    /**
     * Update this class's ImageView with the given URL.
     */
    public void updateImageViewWithURL(String urlString){
        // Cancelling first keeps an earlier request's answer for this recycled cell from reaching
        // this listener after the URL changes.
        cancelImageRequest();
        ImageLoader imageLoader = SharedManager.getInstance().getCategoryImageLoader(this.getContext());
        // Volley's get may call onResponse at once, with isImmediate true, before it returns and
        // this assignment runs.
        imageLoaderContainer = imageLoader.get(urlString, this);
    }

    /** Volley ImageListener functions **/

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        final Bitmap requestedBitmap = response.getBitmap();
        // An immediate call with no bitmap is a cache miss, so the network request is still
        // pending and the spinner is shown.
        if(isImmediate && requestedBitmap == null){
            this.showProgressView();
        }
        // Cases: immediate with bitmap (cache hit) gives true; immediate without bitmap gives
        // false, so it waits for a second call; any later call gives true, even when its bitmap is
        // null.
        boolean didFetchImageAndWillNotInvokeAgain = (requestedBitmap != null || !isImmediate);
        if(didFetchImageAndWillNotInvokeAgain) {
            if (requestedBitmap != null) {
                // Posted so the bitmap is set on the view's thread, through its message queue.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView requestingImageView = CategoryCellViewLinearLayout.this.getCategoryImageViewOrNull();
                        if (requestingImageView != null) {
                            requestingImageView.setImageBitmap(requestedBitmap);
                        }
                    }
                });
            }
            this.hideProgressView();
            imageLoaderContainer = null;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the container also stops any queued show runnable from showing the bar.
        this.hideProgressView();
        imageLoaderContainer = null;
    }
}

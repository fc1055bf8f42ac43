/*
 * Wraps an ImageView whose background, not its image source, may be a frame animation, and offers
 * start, stop-and-rewind and total-duration helpers. Each helper goes through
 * getAnimationDrawable, which returns the background only when it is an AnimationDrawable. With
 * any other background, or none, start and stop do nothing and the duration is 0.
 */
package com.cyneto.wallpapers.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewAutoAnimate extends ImageView {
    public ImageViewAutoAnimate(Context context) {
        super(context);
    }

    public ImageViewAutoAnimate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAutoAnimate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageViewAutoAnimate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void startAnimation() {
        AnimationDrawable animationDrawable = getAnimationDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }

    }

    /**
     * Adds up the duration of every frame; for example, three frames of 100, 100 and 200 ms give
     * 400. It returns 0 when there is no animated background or the animation has no frames.
     */
    public int getTotalDuration() {
        int duration = 0;
        AnimationDrawable animationDrawable = getAnimationDrawable();
        if (animationDrawable != null && animationDrawable.getNumberOfFrames() > 0) {
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                duration += animationDrawable.getDuration(i);
            }
        }

        return duration;
    }

    public void stopAnimation() {
        AnimationDrawable animationDrawable = getAnimationDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
            // Rewinds to the first frame, so a stopped view shows the opening frame rather than
            // the frame where playback stopped.
            animationDrawable.selectDrawable(0);
        }

    }

    public AnimationDrawable getAnimationDrawable() {
        return getBackground() != null && getBackground() instanceof AnimationDrawable ? (AnimationDrawable) this.getBackground() : null;
    }

}

/*
 * A PhotoView that changes measuring only on API 17 and older. There, a drawable smaller than the
 * available space in either dimension is sized to the full available width with its aspect ratio
 * kept. In every other case, measuring is left to PhotoView.
 */
package com.cyneto.wallpapers.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoView;

public class KMScaleAspectFillImageView extends PhotoView {

    public KMScaleAspectFillImageView(Context context) {
        super(context);
    }

    public KMScaleAspectFillImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public KMScaleAspectFillImageView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            float maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            float maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            Drawable d = getDrawable();
            if (d != null) {
                float w = d.getIntrinsicWidth();
                float h = d.getIntrinsicHeight();
                boolean isDrawableSmaller = false;
                if (w < maxWidth) isDrawableSmaller = true;
                if (h < maxHeight) isDrawableSmaller = true;
                // Smaller drawables are stretched to the full width, keeping their aspect ratio
                if (isDrawableSmaller && h > 0.0f) {
                    float drawableAspectRatio = w / h;
                    if (drawableAspectRatio > 0 && maxWidth > 0) {
                        // For example, a width of 1080 and a 540×360 drawable give a ratio of 1.5
                        // and a height of 720; the result may exceed the height spec.
                        float resultHeight = maxWidth / drawableAspectRatio;
                        setMeasuredDimension((int) maxWidth, (int) resultHeight);
                        return;
                    }
                }
            }
        }

        // Reached on newer platforms, with no drawable, with a zero height, or when the drawable
        // fills both dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

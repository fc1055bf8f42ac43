/* Stand-in for the qozix layouts, which no registry serves: lays its children out at their own
   (unscaled) size and draws them scaled by the layout's scale. Touch coordinates are left as they
   come; a subclass maps them. */
package com.qozix.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class ScalingLayout extends ViewGroup {

    private double scale = 1;

    public ScalingLayout(Context context) {
        super(context);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) / scale);
        int availableHeight = (int) (MeasureSpec.getSize(heightMeasureSpec) / scale);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(childSpec(params.width, availableWidth), childSpec(params.height, availableHeight));
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize((int) (width * scale), widthMeasureSpec),
                resolveSize((int) (height * scale), heightMeasureSpec));
    }

    private static int childSpec(int size, int available) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(available, (size == LayoutParams.MATCH_PARENT) ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.scale((float) scale, (float) scale);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}

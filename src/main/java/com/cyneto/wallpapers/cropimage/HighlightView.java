package com.cyneto.wallpapers.cropimage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop box drawn over CropImageView. The box is kept in image (bitmap) coordinates and mapped
 * to the screen with the image view's matrix. Dragging inside moves it; dragging an edge, or a
 * corner for two edges, resizes it, keeping its width-to-height ratio when that is fixed. It never
 * leaves the image.
 */
class HighlightView {

    static final int GROW_NONE = 0;
    static final int GROW_LEFT_EDGE = 1;
    static final int GROW_RIGHT_EDGE = 1 << 1;
    static final int GROW_TOP_EDGE = 1 << 2;
    static final int GROW_BOTTOM_EDGE = 1 << 3;
    static final int MOVE = 1 << 5;

    /**
     * How far from an edge, in dips, a touch still grabs it.
     */
    private static final float HIT_SLOP_DIPS = 20f;

    /**
     * The smallest box side, in dips on screen. Larger than two hit slops, so the middle of the
     * smallest box still moves it instead of grabbing an edge.
     */
    private static final float MIN_SIZE_DIPS = 64f;

    private static final float HANDLE_RADIUS_DIPS = 6f;
    private static final float OUTLINE_WIDTH_DIPS = 2f;
    private static final int OUTSIDE_COLOR = 0x99000000;

    private final View mImageView;
    private final float mDensity;

    /**
     * Image to screen, kept equal to the image view's matrix by CropImageView.
     */
    final Matrix mMatrix = new Matrix();

    /**
     * The box on screen, recomputed by invalidate.
     */
    Rect mDrawRect = new Rect();

    private RectF mImageRect;
    private RectF mCropRect;
    private boolean mMaintainAspectRatio;
    private float mAspectRatio;

    private final Paint mOutsidePaint = new Paint();
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    HighlightView(View imageView) {
        mImageView = imageView;
        mDensity = imageView.getResources().getDisplayMetrics().density;

        mOutsidePaint.setColor(OUTSIDE_COLOR);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(OUTLINE_WIDTH_DIPS * mDensity);
        mOutlinePaint.setColor(Color.WHITE);
        mHandlePaint.setColor(Color.WHITE);
    }

    /**
     * Starts a new box: imageRect is the whole bitmap, cropRect the box within it, both in bitmap
     * pixels. With maintainAspectRatio the box keeps cropRect's ratio while resized.
     */
    void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        mMatrix.set(matrix);
        mImageRect = new RectF(imageRect);
        mCropRect = new RectF(cropRect);
        mMaintainAspectRatio = maintainAspectRatio;
        mAspectRatio = cropRect.height() > 0 ? cropRect.width() / cropRect.height() : 1f;
        invalidate();
    }

    /**
     * The box in bitmap pixels.
     */
    Rect getCropRect() {
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    /**
     * Maps the box to the screen again and redraws the image view.
     */
    void invalidate() {
        if (mCropRect == null) {
            return;
        }
        RectF screenRect = new RectF(mCropRect);
        mMatrix.mapRect(screenRect);
        screenRect.round(mDrawRect);
        mImageView.invalidate();
    }

    void draw(Canvas canvas) {
        if (mCropRect == null) {
            return;
        }
        Rect r = mDrawRect;
        int width = mImageView.getWidth();
        int height = mImageView.getHeight();

        // Darkens everything outside the box.
        canvas.drawRect(0, 0, width, r.top, mOutsidePaint);
        canvas.drawRect(0, r.bottom, width, height, mOutsidePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mOutsidePaint);
        canvas.drawRect(r.right, r.top, width, r.bottom, mOutsidePaint);

        canvas.drawRect(r, mOutlinePaint);

        // One handle in the middle of each edge.
        float radius = HANDLE_RADIUS_DIPS * mDensity;
        canvas.drawCircle(r.left, r.exactCenterY(), radius, mHandlePaint);
        canvas.drawCircle(r.right, r.exactCenterY(), radius, mHandlePaint);
        canvas.drawCircle(r.exactCenterX(), r.top, radius, mHandlePaint);
        canvas.drawCircle(r.exactCenterX(), r.bottom, radius, mHandlePaint);
    }

    /**
     * What a touch at (x, y) on screen grabs: a combination of edge flags, MOVE inside the box,
     * or GROW_NONE outside it.
     */
    int getHit(float x, float y) {
        if (mCropRect == null) {
            return GROW_NONE;
        }
        Rect r = mDrawRect;
        float slop = HIT_SLOP_DIPS * mDensity;
        boolean withinVertically = y >= r.top - slop && y < r.bottom + slop;
        boolean withinHorizontally = x >= r.left - slop && x < r.right + slop;

        int edges = GROW_NONE;
        if (withinVertically) {
            // On a narrow box both edges are in reach; the nearer one wins.
            float toLeft = Math.abs(r.left - x);
            float toRight = Math.abs(r.right - x);
            if (toLeft < slop && toLeft <= toRight) {
                edges |= GROW_LEFT_EDGE;
            } else if (toRight < slop) {
                edges |= GROW_RIGHT_EDGE;
            }
        }
        if (withinHorizontally) {
            float toTop = Math.abs(r.top - y);
            float toBottom = Math.abs(r.bottom - y);
            if (toTop < slop && toTop <= toBottom) {
                edges |= GROW_TOP_EDGE;
            } else if (toBottom < slop) {
                edges |= GROW_BOTTOM_EDGE;
            }
        }

        if (edges == GROW_NONE && r.contains((int) x, (int) y)) {
            edges = MOVE;
        }
        return edges;
    }

    /**
     * Applies a finger movement of (dx, dy) screen pixels to what getHit returned.
     */
    void handleMotion(int edges, float dx, float dy) {
        if (mCropRect == null || mDrawRect.width() <= 0 || mDrawRect.height() <= 0) {
            return;
        }
        // Screen pixels to bitmap pixels.
        float xScale = mCropRect.width() / mDrawRect.width();
        float yScale = mCropRect.height() / mDrawRect.height();

        if (edges == MOVE) {
            moveBy(dx * xScale, dy * yScale);
        } else if (edges != GROW_NONE) {
            growBy(edges, dx * xScale, dy * yScale);
        }
        invalidate();
    }

    private void moveBy(float dx, float dy) {
        mCropRect.offset(dx, dy);
        // Pushed back inside the image.
        mCropRect.offset(
                Math.max(0, mImageRect.left - mCropRect.left) - Math.max(0, mCropRect.right - mImageRect.right),
                Math.max(0, mImageRect.top - mCropRect.top) - Math.max(0, mCropRect.bottom - mImageRect.bottom));
    }

    /**
     * Moves the grabbed edges; the opposite edges stay put. An axis with no grabbed edge only
     * changes with a fixed ratio, and then grows evenly around the box's centre.
     */
    private void growBy(int edges, float dx, float dy) {
        RectF old = mCropRect;
        boolean left = (edges & GROW_LEFT_EDGE) != 0;
        boolean right = (edges & GROW_RIGHT_EDGE) != 0;
        boolean top = (edges & GROW_TOP_EDGE) != 0;
        boolean bottom = (edges & GROW_BOTTOM_EDGE) != 0;

        float width = old.width() + (left ? -dx : right ? dx : 0);
        float height = old.height() + (top ? -dy : bottom ? dy : 0);

        // The largest size that still fits in the image with the fixed edges where they are.
        float maxWidth = left ? old.right - mImageRect.left
                : right ? mImageRect.right - old.left
                : 2 * Math.min(old.centerX() - mImageRect.left, mImageRect.right - old.centerX());
        float maxHeight = top ? old.bottom - mImageRect.top
                : bottom ? mImageRect.bottom - old.top
                : 2 * Math.min(old.centerY() - mImageRect.top, mImageRect.bottom - old.centerY());
        float minSize = MIN_SIZE_DIPS * mDensity * (old.width() / mDrawRect.width());

        if (mMaintainAspectRatio) {
            // The axis that changed more, relative to its size, decides.
            boolean horizontalLeads = (left || right)
                    && (!(top || bottom) || Math.abs(width / old.width() - 1) >= Math.abs(height / old.height() - 1));
            if (!horizontalLeads) {
                width = height * mAspectRatio;
            }
            maxWidth = Math.min(maxWidth, maxHeight * mAspectRatio);
            float minWidth = Math.min(Math.max(minSize, minSize * mAspectRatio), maxWidth);
            width = clamp(width, minWidth, maxWidth);
            height = width / mAspectRatio;
        } else {
            width = clamp(width, Math.min(minSize, maxWidth), maxWidth);
            height = clamp(height, Math.min(minSize, maxHeight), maxHeight);
        }

        float newLeft = left ? old.right - width : right ? old.left : old.centerX() - width / 2;
        float newTop = top ? old.bottom - height : bottom ? old.top : old.centerY() - height / 2;
        mCropRect = new RectF(newLeft, newTop, newLeft + width, newTop + height);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}

package com.cyneto.wallpapers.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the bitmap to crop, fitted and centered in the view, with the crop box (HighlightView)
 * drawn on top. Touches move or resize the box.
 *
 * The image matrix is the base matrix (fits the bitmap into the view) followed by the supplementary
 * matrix (translation and zoom on top of the fit, identity when untouched). getScale() is the
 * supplementary zoom, so 1 means "not zoomed".
 */
public class CropImageView extends ImageView {

    /**
     * The crop box, created and set up by KMCropRotateAndSaveWallpaperActivity. Null until then.
     */
    HighlightView mMotionHighlightView;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    private RotateBitmap mBitmapDisplayed;

    private int mMotionEdge = HighlightView.GROW_NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageRotateBitmapResetBase(new RotateBitmap(bitmap), resetSupp);
    }

    /**
     * Shows the bitmap fitted to the view. With resetSupp any pan or zoom is dropped as well.
     */
    public void setImageRotateBitmapResetBase(RotateBitmap rotateBitmap, boolean resetSupp) {
        mBitmapDisplayed = rotateBitmap;
        super.setImageBitmap(rotateBitmap.getBitmap());
        computeBaseMatrix();
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        applyDisplayMatrix();
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * Centers the image on each requested axis where it is smaller than the view, and otherwise
     * pulls it back so no empty band shows at an edge.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (mBitmapDisplayed == null || mBitmapDisplayed.getBitmap() == null) {
            return;
        }

        RectF rect = new RectF(0, 0, mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight());
        getDisplayMatrix().mapRect(rect);

        float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;

        mSuppMatrix.postTranslate(deltaX, deltaY);
        applyDisplayMatrix();
    }

    private static float centerDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    /**
     * Pans so the crop box sits in the middle of the view, as far as the image allows, then
     * keeps the image in bounds. Without a crop box this is center(true, true).
     */
    public void centerBasedOnHighlightViewIfExist() {
        if (mMotionHighlightView != null) {
            mSuppMatrix.postTranslate(getWidth() / 2f - mMotionHighlightView.mDrawRect.exactCenterX(),
                    getHeight() / 2f - mMotionHighlightView.mDrawRect.exactCenterY());
        }
        center(true, true);
    }

    /**
     * Fits the bitmap inside the view, keeping its ratio, and centers it. Left as identity until
     * the view has a size; onLayout computes it again then.
     */
    private void computeBaseMatrix() {
        mBaseMatrix.reset();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float width = mBitmapDisplayed.getWidth();
        float height = mBitmapDisplayed.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }

        float scale = Math.min(viewWidth / width, viewHeight / height);
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewWidth - width * scale) / 2F, (viewHeight - height * scale) / 2F);
    }

    private Matrix getDisplayMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * Sets the image matrix and keeps the crop box mapped with the same matrix.
     */
    private void applyDisplayMatrix() {
        Matrix displayMatrix = getDisplayMatrix();
        setImageMatrix(displayMatrix);
        if (mMotionHighlightView != null) {
            mMotionHighlightView.mMatrix.set(displayMatrix);
            mMotionHighlightView.invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout, or a new size, needs a new fit.
        if (changed && mBitmapDisplayed != null) {
            computeBaseMatrix();
            applyDisplayMatrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMotionHighlightView != null) {
            mMotionHighlightView.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMotionHighlightView == null) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMotionEdge = mMotionHighlightView.getHit(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mMotionEdge != HighlightView.GROW_NONE) {
                    mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotionEdge = HighlightView.GROW_NONE;
                break;

            default:
        }
        return true;
    }
}

package com.cyneto.wallpapers.cropimage;

import android.graphics.Bitmap;

/**
 * The bitmap CropImageView shows. Rotation is applied to the pixels beforehand by
 * Util.rotateImage, so the width and height here are those of the displayed image.
 */
public class RotateBitmap {

    private final Bitmap mBitmap;

    public RotateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }
}

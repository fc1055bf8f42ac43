/*
 * Decodes images from content URIs and shrinks them to sizes the device can handle.
 * getBitmapFromDiskUri first calls getRecommendedBitmapSampleSize, which reads only the image
 * bounds from one stream and compares them with getMaxImageSize. That limit is the GL texture
 * limit, or 2048 when the query gives 0. The full image is then decoded from a second stream.
 * createCenterCroppedSquareBitmap separately cuts the centred square out of a bitmap and scales it
 * down to a given edge.
 */
package com.cyneto.wallpapers.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES10;

import java.io.IOException;
import java.io.InputStream;

public class KMImageHelper {
    public static final int IMAGE_CROP_MAX_IMAGE_DIMENSION = 2048;

    /**
     * Get a square & centercropped square bitmap.
     */
    public static Bitmap createCenterCroppedSquareBitmap(Bitmap inputBitmap, float maximumDimension) {
        // Stays null, and null is returned, when the input is null or has a zero width or height.
        Bitmap centeredCroppedSquareBitmap = null;
        if (inputBitmap != null) {
            float width = inputBitmap.getWidth();
            float height = inputBitmap.getHeight();
            float squareDimension = Math.min(width, height);

            // Offsets that centre the square; e.g. 1920x1080 gives a 1080 square at left 420, top
            // 0.
            float left = (width - squareDimension) / 2.0f;
            float top = (height - squareDimension) / 2.0f;
            if (squareDimension > 0.0f && left >= 0.0f && top >= 0.0f) {
                Matrix bitmapMatrix = new Matrix();
                // Only shrinks, never enlarges: with a 320 maximum the 1080 square is scaled by
                // 320/1080, giving roughly 320x320.
                if (squareDimension > maximumDimension) {
                    float resizeFactor = maximumDimension/squareDimension;
                    bitmapMatrix.postScale(resizeFactor, resizeFactor);
                }

                // Float offsets and size are truncated to int; the final true filters the scaled
                // pixels.
                centeredCroppedSquareBitmap = Bitmap.createBitmap(inputBitmap, (int) left, (int) top, (int) squareDimension, (int) squareDimension, bitmapMatrix, true);
            }
        }
        return centeredCroppedSquareBitmap;
    }

    /**
     * Create a bitmap from local file with recommended sample size.
     */
    public static Bitmap getBitmapFromDiskUri(Context context, Uri uri)  {
        InputStream stream = null;
        Bitmap inputImage = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size is computed first with its own stream, so a fresh stream is opened
            // below for the real decode.
            options.inSampleSize = getRecommendedBitmapSampleSize(context, uri);
            stream = context.getContentResolver().openInputStream(uri);
            inputImage = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            KMLog.printThrowableError(KMImageHelper.class.getSimpleName(), e);
        } catch (OutOfMemoryError e) {
            KMLog.printThrowableError(KMImageHelper.class.getSimpleName(), e);
        } finally {
            closeInputStream(stream);
        }
        return inputImage;
    }

    /**
     * Smallest power-of-two sample size that keeps both dimensions within the maximum image size.
     */
    static int getRecommendedBitmapSampleSize(Context context, Uri uri) throws IOException {
        // Decode image size (without loading the contents into memory)
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
        } finally {
            closeInputStream(stream);
        }
        // Determine maximum size of the bitmap
        int maxDimension = getMaxImageSize();
        // Doubles the sample size until both dimensions fit after integer division; e.g. 5000x3000
        // with a 2048 limit tries 1 (5000), then 2 (2500), then 4 (1250x750) and returns 4.
        int sampleSize = 1;
        while (options.outHeight / sampleSize > maxDimension
                || options.outWidth / sampleSize > maxDimension) {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    /**
     * close input stream.
     */
    public static void closeInputStream(InputStream inputStream) {
        try {
            // Null streams are accepted, so callers can pass a stream whose opening failed; close
            // errors are only logged.
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            KMLog.printThrowableError(KMImageHelper.class.getSimpleName(), e);
        }
    }

    /**
     * Gets the maximum size of image.
     */
    static int getMaxImageSize() {
        int textureLimit = getMaxTextureSize();
        // A texture limit of 0 means the query gave no value, so the fixed 2048 cap is used
        // instead.
        if (textureLimit == 0) {
            return IMAGE_CROP_MAX_IMAGE_DIMENSION;
        } else {
            return textureLimit;
        }
    }

    /**
     * Gets the max texture size.
     */
    static int getMaxTextureSize() {
        // The array starts at 0, so if the GL query writes nothing the result is 0.
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return maxTextureSize[0];
    }
}

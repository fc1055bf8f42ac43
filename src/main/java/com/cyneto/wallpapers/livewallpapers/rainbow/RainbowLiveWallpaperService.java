/*
 * Runs a live wallpaper where coloured circles drift, grow and fade over black. Each
 * DrawCircleEngine keeps a list of CircleShapeColor objects. drawFrame locks the surface, lets
 * drawCircles age and paint them, then re-posts itself on mHandler every 41 ms while visible, so
 * the lifecycle callbacks only call drawFrame or cancel the pending post. The count set in
 * RainbowLiveWallpaperPreferenceActivity arrives through a preference listener, and taps add
 * circles up to a cap of 40.
 */
package com.cyneto.wallpapers.livewallpapers.rainbow;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.cyneto.wallpapers.helpers.KMLog;

import java.util.Vector;

public class RainbowLiveWallpaperService extends WallpaperService {

    /**
     * At about 24 frames per second, this value is also passed to update as the elapsed time, so
     * motion speed follows this constant rather than the real delay.
     */
    public static final int UPDATE_TIME_INTERVAL = 41;

    public static final int MAXIMUM_CIRCLE_COUNT = 40;
    /**
     * This is a field of the service, not of the engine, so every engine of this service reads and
     * writes the same count.
     */
    int mMinimumCircleCount = RainbowLiveWallpaperPreferenceActivity.LIVE_WALLPAPER_CIRCLE_DEFAULT_COUNT;

    class DrawCircleEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        final Handler mHandler = new Handler();
        final Paint mPaint = new Paint();
        Vector<CircleShapeColor> circleShapeColorsVector = new Vector<CircleShapeColor>();

        int mWidth;
        int mHeight;
        int mVisibleWidth;
        boolean mVisible;

        float mOffsetX;
        float mOffsetY;

        @Override
        public void onSharedPreferenceChanged( SharedPreferences prefs, String key ) {
            // The call from onCreate passes a null key, which this check ignores.
            if ( key != null && key.equalsIgnoreCase( RainbowLiveWallpaperPreferenceActivity.LIVE_WALLPAPER_CIRCLE_COUNT_KEY ) ) {
                int count_value = prefs.getInt( key, RainbowLiveWallpaperPreferenceActivity.LIVE_WALLPAPER_CIRCLE_DEFAULT_COUNT );
                if ( mMinimumCircleCount != count_value ) {
                    mMinimumCircleCount = count_value;
                    // The bound is inclusive: going from 10 circles to a count of 20 adds indices
                    // 10 through 20, leaving 21.
                    for ( int index = circleShapeColorsVector.size() ; index <= mMinimumCircleCount ; ++ index ) {
                        circleShapeColorsVector.add( CircleShapeColor.createRandomCircle( mWidth, mHeight ) );
                    }

                    // The first index equals the size and is skipped by the guard. Going from 21
                    // circles to a count of 10 removes indices 20 down to 11, leaving 11; circles
                    // added by taps are trimmed the same way.
                    for ( int index = circleShapeColorsVector.size() ; index > mMinimumCircleCount ; -- index ) {
                        if ( index < circleShapeColorsVector.size() ) {
                            circleShapeColorsVector.remove( index );
                        }
                    }
                }
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);

            SharedPreferences preferences = RainbowLiveWallpaperPreferenceActivity.getPreferences( RainbowLiveWallpaperService.this );
            preferences.registerOnSharedPreferenceChangeListener( this );
            onSharedPreferenceChanged( preferences, null );

            // The count is read directly, before any surface exists; circles are created later in
            // onSurfaceChanged.
            mMinimumCircleCount = RainbowLiveWallpaperPreferenceActivity.getCircleCountFromPreferences( RainbowLiveWallpaperService.this );

            // The width of 3 is used by the outline pass in CircleShapeColor.drawOnCanvas.
            mPaint.setStrokeWidth(3);
            mPaint.setAntiAlias(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Cancelling the pending frame and unregistering stops the handler and preference
            // changes from reaching a destroyed engine.
            mHandler.removeCallbacks(mDrawCircles);
            RainbowLiveWallpaperPreferenceActivity.getPreferences( RainbowLiveWallpaperService.this ).unregisterOnSharedPreferenceChangeListener( this );
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;

            if (visible) {
                // drawFrame paints at once and restarts the 41 ms loop that hiding stopped.
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawCircles);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mHeight = height;
            // Outside the preview, respawned circles spread over twice the screen width, while
            // mVisibleWidth keeps the screen width for the visibility test in drawCircles.
            if (isPreview())
                mWidth = width;
            else
                mWidth = width * 2;
            mVisibleWidth = width;

            // Initial circles use the screen size rather than mWidth. The inclusive bound makes
            // the default count of 10 produce 11 circles.
            for ( int index = circleShapeColorsVector.size() ; index <= mMinimumCircleCount ; ++ index ) {
                circleShapeColorsVector.add( CircleShapeColor.createRandomCircle( width, height ) );
            }

            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing mVisible stops drawFrame from re-posting itself.
            mVisible = false;

            mHandler.removeCallbacks(mDrawCircles);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // drawCircles adds these pixel offsets to every circle's position.
            mOffsetX = xPixelOffset;
            mOffsetY = yPixelOffset;
            drawFrame();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // A tap adds a circle at the touch point, with its hue taken from the touch height,
            // until the cap is reached. The point is taken into scene coordinates, as circles are
            // drawn shifted by the offset.
            if (event.getAction() == MotionEvent.ACTION_DOWN && circleShapeColorsVector.size() < MAXIMUM_CIRCLE_COUNT) {
                SurfaceHolder holder = getSurfaceHolder();
                Rect frame = holder.getSurfaceFrame();

                // The frame size, not mWidth, sets the new circle's hue range and radius.
                CircleShapeColor shape = CircleShapeColor.createRandomCircle((int) (event.getX() - mOffsetX), (int) (event.getY() - mOffsetY), frame.width(), frame.height());
                circleShapeColorsVector.add(shape);
            }

            super.onTouchEvent(event);
        }

        /*
         * Draw a wallpaper.
         */
        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas returns null while the surface is not ready. The finally block still
                // posts a locked canvas if drawing throws.
                c = holder.lockCanvas();
                if (c != null) {
                    drawCircles(c);
                }
            } finally {
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch ( IllegalArgumentException e ) {
                        // The error is logged and not rethrown, so the rescheduling below still
                        // runs.
                        KMLog.printThrowableError( getClass().getSimpleName(), e );
                    }
                }
            }

            // Removing before posting keeps at most one frame queued, even when several callbacks
            // call drawFrame.
            mHandler.removeCallbacks(mDrawCircles);
            if (mVisible) {
                mHandler.postDelayed(mDrawCircles, UPDATE_TIME_INTERVAL);
            }
        }

        /*
         * Draw the circles on to the canvas; faded-out circles are recycled
         * or removed once the maximum count is reached.
         */
        void drawCircles(Canvas c) {
            c.save();
            c.drawColor(Color.BLACK); // Clear everything.

            int index = 0;

            while (index < circleShapeColorsVector.size()) {
                CircleShapeColor shape = circleShapeColorsVector.get(index);

                // Every circle ages by the fixed interval, whether or not it is drawn.
                shape.update(UPDATE_TIME_INTERVAL);

                if (shape.alpha > 0) {
                    // The index advances only for kept circles, because a removal shifts later
                    // circles down into the current slot.
                    ++index;

                    float max_x = shape.x + shape.radius;
                    float min_x = shape.x - shape.radius;

                    // A circle is drawn only if its shifted horizontal span overlaps the screen.
                    // With mOffsetX -500, a circle at x 400 and radius 50 spans 350 to 450 and is
                    // skipped, since 450 is not above 500.
                    if ((max_x > -mOffsetX)
                            && (min_x < (mVisibleWidth - mOffsetX))) {
                        shape.drawOnCanvas(c, mPaint, mOffsetX, mOffsetY);
                    }
                } else {
                    // Below the cap, a faded circle is reused in place, with its coordinates set
                    // first because the hue depends on y. At 40 it is removed, so the list settles
                    // at 39.
                    if (circleShapeColorsVector.size() < MAXIMUM_CIRCLE_COUNT) {
                        ++index;
                        shape.setRandomCoordinate(mWidth, mHeight);
                        shape.setRandomShapeColor(mWidth, mHeight);
                    } else {
                        circleShapeColorsVector.remove(index);
                    }
                }
            }
            c.restore();
        }

        private final Runnable mDrawCircles = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
    }

    /*
     * Overrides
     */

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // Each request gets its own engine with its own circle list, though all share
        // mMinimumCircleCount.
        return new DrawCircleEngine();
    }
}

/*
 * Shows the rainbow live wallpaper's DrawCircleEngine through WallpaperHost and advances the main
 * looper's clock by hand, so frames, touches and fades happen on demand. Tests read the engine's
 * circleShapeColorsVector directly and sample pixels of the bitmap WallpaperHost returns. The
 * settings test opens RainbowLiveWallpaperPreferenceActivity while the engine runs and expects the
 * engine to pick up the saved count. Each test gets a fresh engine from showWallpaper.
 */
package com.cyneto.wallpapers.livewallpapers.rainbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.WallpaperHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.Engine.class)
public class RainbowWallpaperTest {

    private RainbowLiveWallpaperService.DrawCircleEngine engine;

    @Before
    public void showWallpaper() {
        // WallpaperHost.show returns a plain WallpaperService.Engine; the cast relies on this
        // service creating a DrawCircleEngine.
        engine = (RainbowLiveWallpaperService.DrawCircleEngine)
                WallpaperHost.show(Robolectric.buildService(RainbowLiveWallpaperService.class).create().get());
    }

    /** J35: the shown wallpaper animates its circles; a touch adds one there, coloured by its height; scrolling moves it. */
    @Test
    public void drawsCirclesATouchAddsOneAndScrollingMovesIt() {
        idle(1000);
        // At least 20 frames in one second of looper time.
        assertTrue(WallpaperHost.framesPosted(engine) >= 20);
        Bitmap frame = WallpaperHost.frame(engine);
        int coloured = 0;
        // Samples every eighth pixel along each axis; one non-black sample is enough.
        for (int y = 0; y < WallpaperHost.HEIGHT; y += 8) {
            for (int x = 0; x < WallpaperHost.WIDTH; x += 8) {
                coloured += frame.getPixel(x, y) == Color.BLACK ? 0 : 1;
            }
        }
        assertTrue(coloured > 0);

        // Emptying the list first makes the touch's circle the only one, so the count and the
        // pixel at 300,200 come from it alone.
        engine.circleShapeColorsVector.clear();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        idle(RainbowLiveWallpaperService.UPDATE_TIME_INTERVAL);
        assertEquals(1, engine.circleShapeColorsVector.size());
        // The earlier frame bitmap is read again without a new WallpaperHost.frame call, so it
        // must be the bitmap the engine keeps drawing into.
        int touched = frame.getPixel(300, 200);
        // A quarter of the height is hue 90: more green than red, no blue.
        assertTrue(Color.green(touched) > Color.red(touched) && Color.red(touched) > 0 && Color.blue(touched) == 0);

        // An x pixel offset of -200 shifts drawing left: the circle touched at x 300 is now drawn
        // at 300 - 200 = 100. No idle follows, so the offset change must redraw at once.
        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -200, 0);
        assertEquals(Color.BLACK, frame.getPixel(300, 200));
        assertNotEquals(Color.BLACK, frame.getPixel(100, 200));
    }

    /** A touch while the home screen is scrolled places the circle under the finger. */
    @Test
    public void touchOnAScrolledScreenAddsTheCircleThere() {
        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -200, 0);
        engine.circleShapeColorsVector.clear();
        // The touch comes after the -200 offset, so the circle has to be stored in unscrolled
        // coordinates to be drawn back under the finger at x 300.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        idle(RainbowLiveWallpaperService.UPDATE_TIME_INTERVAL);
        assertNotEquals(Color.BLACK, WallpaperHost.frame(engine).getPixel(300, 200));
    }

    /** J35 settings: 20 or 10 circles is saved, checked when the screen opens again and read by the running engine. */
    @Test
    public void settingsChooseTwentyOrTenCirclesForTheRunningEngine() {
        // The engine starts with 11 circles; the settings give one more than the chosen number, 10
        // giving 11 and 20 giving 21.
        assertEquals(11, engine.circleShapeColorsVector.size());
        int ten = R.id.kmcw_live_wallpaper_10_circle;
        int twenty = R.id.kmcw_live_wallpaper_20_circle;
        // Each row is the button checked before, the button to click and the expected count. The
        // second row expects the first round's choice of twenty to be checked, so the row order
        // matters.
        for (int[] choice : new int[][] {{ten, twenty, 21}, {twenty, ten, 11}}) {
            RainbowLiveWallpaperPreferenceActivity settings =
                    Robolectric.buildActivity(RainbowLiveWallpaperPreferenceActivity.class).setup().get();
            RadioGroup group = settings.findViewById(R.id.kmcw_live_wallpaper_count_radio_group);
            assertEquals(choice[0], group.getCheckedRadioButtonId());
            settings.findViewById(choice[1]).performClick();
            // Clicking a choice finishes the settings screen at once.
            assertTrue(settings.isFinishing());
            assertEquals(choice[2], engine.circleShapeColorsVector.size());
        }
    }

    /** Touches add circles up to forty; at forty a faded circle is dropped, below it is reused. */
    @Test
    public void touchesAddCirclesUpToFortyAndFadedOnesAreDroppedThere() {
        // All 45 touches land before any idle, so no circle has faded yet and the count stops at
        // MAXIMUM_CIRCLE_COUNT.
        for (int i = 0; i < 45; i++) {
            engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        assertEquals(RainbowLiveWallpaperService.MAXIMUM_CIRCLE_COUNT, engine.circleShapeColorsVector.size());
        idle(5000);
        assertEquals(RainbowLiveWallpaperService.MAXIMUM_CIRCLE_COUNT - 1, engine.circleShapeColorsVector.size());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

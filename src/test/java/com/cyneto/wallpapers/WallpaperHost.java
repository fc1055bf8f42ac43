package com.cyneto.wallpapers;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The system's part of a live wallpaper under Robolectric, which has no window server: the engine
 * runs as the home screen's wallpaper (not a preview) on a surface of 480x800 pixels kept in a
 * bitmap, and GIF movies are decoded to their first frame. Tests and starts use it with
 * {@code @Config(shadows = {WallpaperHost.Engine.class, WallpaperHost.GifMovie.class})}.
 */
public class WallpaperHost {

    /**
     * The system's wallpaper, for every test and start (robolectric.properties): Robolectric's own
     * WallpaperManager shadow does not load on SDK 35 (it names a class of a later SDK). It keeps the
     * suggested size and the bitmap it is given.
     */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        static int width, height;
        public static Bitmap bitmap;
        public static boolean refuse;

        @Implementation
        protected void suggestDesiredDimensions(int w, int h) {
            width = w;
            height = h;
        }

        @Implementation
        protected int getDesiredMinimumWidth() {
            return width;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return height;
        }

        @Implementation
        protected int setBitmap(Bitmap image, Rect crop, boolean backup, int which) throws IOException {
            if (refuse) throw new IOException("no space left");
            bitmap = image;
            return 1;
        }
    }


    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    /** Creates the service's engine and shows it as the system does; null when it gives none. */
    public static WallpaperService.Engine show(WallpaperService service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        if (engine != null) {
            SurfaceHolder holder = engine.getSurfaceHolder();
            engine.onCreate(holder);
            engine.onSurfaceCreated(holder);
            engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
            engine.onVisibilityChanged(true);
        }
        return engine;
    }

    /** The last frame the engine posted, and how many it posted. */
    public static Bitmap frame(WallpaperService.Engine engine) {
        return ((Engine) Shadow.extract(engine)).surface.bitmap;
    }

    public static int framesPosted(WallpaperService.Engine engine) {
        return ((Engine) Shadow.extract(engine)).surface.posted;
    }

    @Implements(WallpaperService.Engine.class)
    public static class Engine {

        final BitmapSurface surface = new BitmapSurface();

        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            return surface;
        }

        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }

    @Implements(Movie.class)
    public static class GifMovie {

        private Bitmap frame;

        @Implementation
        protected static Movie decodeStream(InputStream in) {
            Bitmap frame = BitmapFactory.decodeStream(in);
            if (frame == null) {
                return null;
            }
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
            ((GifMovie) Shadow.extract(movie)).frame = frame;
            return movie;
        }

        @Implementation
        protected int width() {
            return frame.getWidth();
        }

        @Implementation
        protected int height() {
            return frame.getHeight();
        }

        @Implementation
        protected int duration() {
            return 0;
        }

        @Implementation
        protected boolean setTime(int time) {
            return false;
        }

        @Implementation
        protected void draw(Canvas canvas, float x, float y) {
            canvas.drawBitmap(frame, x, y, null);
        }
    }

    static class BitmapSurface implements SurfaceHolder {

        final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        int posted;

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { posted++; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
        @Override public Surface getSurface() { return null; }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) {}
        @Override public void removeCallback(Callback callback) {}
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
    }
}

/*
 * Plays a GIF file as a live wallpaper. onCreateEngine takes the path from
 * SharedManager.liveWallpaperFilePath, and GifWallpaperEngine decodes it into a Movie. While
 * visible, the engine redraws every 20 ms on its Handler, choosing the frame from wall-clock time
 * modulo the movie's duration. A String posted on the default EventBus swaps in a new file; the
 * engine registers in its constructor and unregisters in onDestroy.
 */
package com.cyneto.wallpapers.services;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GifLiveWallpaperService extends WallpaperService {

    /**
     * Only the most recently created engine is held here, and the log reports whether one exists.
     */
    private GifWallpaperEngine gifWallpaperEngine;

    @Override
    public Engine onCreateEngine() {

        LogUtils.e("onCreateEngine " + SharedManager.liveWallpaperFilePath + ", is engine not null? :" + (gifWallpaperEngine != null));

        // Without a stored file path there is nothing to show, so the service stops and a blank
        // engine is returned, as the system needs one.
        if (TextUtils.isEmpty(SharedManager.liveWallpaperFilePath)) {
            stopSelf();
            return new Engine();
        } else {

            try {

                gifWallpaperEngine = new GifWallpaperEngine(SharedManager.liveWallpaperFilePath);

                return gifWallpaperEngine;

            } catch (Exception e) {

                // A file that cannot be opened or read also falls back to a blank engine.
                stopSelf();
                return new Engine();
            }
        }
    }

    // Public, as EventBus calls onWallpaperChanged by reflection from its own package.
    public class GifWallpaperEngine extends Engine {

        /**
         * This is the delay between redraws in ms, about 50 per second.
         */
        private final int frameDuration = 20;
        private SurfaceHolder holder;
        private Movie movie;
        private boolean visible = false;
        /**
         * The scale starts at 3 and is replaced by calculateScaleAndPos once a surface size is
         * known.
         */
        float maxScale = 3.0f;
        /**
         * This is the origin passed to movie.draw, in movie pixels, because the canvas is scaled
         * before drawing.
         */
        int posX = 0;
        int posY = 0;
        private Handler handler = new Handler();
        private Runnable drawGIF = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        public GifWallpaperEngine(String source) throws IOException {
            // The stream is closed on every path. An open or read failure throws before
            // registration, so a failed engine never joins the bus.
            try (FileInputStream stream = new FileInputStream(new File(source))) {
                movie = Movie.decodeStream(stream);
            }
            EventBus.getDefault().register(this);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
        }

        /**
         * With EventBus's default posting mode, this method runs on the poster's thread, so the
         * reload is handed to the handler.
         */
        @Subscribe
        public void onWallpaperChanged(final String filePath) {

            LogUtils.e("onWallpaperChanged: " + filePath);
            // Cancelling the queued frame stops the old movie from drawing while the new file
            // loads.
            handler.removeCallbacks(drawGIF);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try (FileInputStream stream = new FileInputStream(new File(filePath))) {
                        // If decoding gives null, draw does nothing and stops re-posting until
                        // another file arrives.
                        movie = Movie.decodeStream(stream);
                        // Each movie takes its own scale and position for the surface.
                        if (movie != null) calculateScaleAndPos(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
                        handler.post(drawGIF);
                    } catch (IOException e) {
                        //file not found or unreadable: the current movie plays on
                        handler.post(drawGIF);
                    }
                }
            });
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            // The stored flag lets draw stop re-posting once the wallpaper is hidden.
            this.visible = visible;
            if (visible) {
                handler.post(drawGIF);
            } else {
                handler.removeCallbacks(drawGIF);
            }
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(drawGIF);
            // Unregistering stops wallpaper-change events from reaching a destroyed engine.
            EventBus.getDefault().unregister(this);
            LogUtils.e("Ondestroy livewallpaper");
            super.onDestroy();
        }


        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);


            if (movie != null) {
                calculateScaleAndPos(width, height);

            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            LogUtils.e("onSurfaceDestroyed livewallpaper");
        }

        private void calculateScaleAndPos(int width, int height) {
            // The larger ratio fills the whole surface and crops one axis. A 200x400 GIF on
            // 1080x1920 gives 5.4 and 4.8, so 5.4 is used and 2160 px of height cover 1920.
            float scaleX = width / (movie.width() * 1.0f);
            float scaleY = height / (movie.height() * 1.0f);

            maxScale = Math.max(scaleX,scaleY);


            LogUtils.e("width, height=" + width + ", " + height);
            LogUtils.e("movie width, height=" + movie.width() + ", " + movie.height());
            LogUtils.e("scaleX,scaleY = " + scaleX + ", " + scaleY);
            LogUtils.e("maxScale: " + maxScale);
            LogUtils.e("PosX: " + posX + ", posY : " + posY);

        }

        private void draw() {

                // When hidden or without a movie, nothing is drawn and no further redraw is
                // posted.
                if (visible && movie != null) {
                    Canvas c = holder.lockCanvas();
                    // The surface may not be ready yet
                    if (c != null) {
                        c.save();
                        // Scaling first means posX and posY are applied in unscaled movie pixels.
                        c.scale(maxScale, maxScale);
                        movie.draw(c, posX, posY);
                        c.restore();
                        holder.unlockCanvasAndPost(c);
                    }
                    // Single-frame GIFs report a duration of 0
                    int duration = movie.duration();
                    // With a 1000 ms duration and a clock ending in 12345, the frame at 345 ms is
                    // shown, so playback keeps wall-clock pace even when redraws run late.
                    movie.setTime(duration > 0 ? (int) (System.currentTimeMillis() % duration) : 0);
                    // Removing before posting keeps a single redraw queued, even after the extra
                    // posts from visibility changes or file swaps.
                    handler.removeCallbacks(drawGIF);
                    handler.postDelayed(drawGIF, frameDuration);
                }

        }


    }
}

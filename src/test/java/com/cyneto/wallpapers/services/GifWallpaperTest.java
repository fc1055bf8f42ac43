package com.cyneto.wallpapers.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.cyneto.wallpapers.WallpaperHost;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WallpaperHost.Engine.class, WallpaperHost.GifMovie.class})
public class GifWallpaperTest {

    @After
    public void forgetPath() {
        SharedManager.liveWallpaperFilePath = "";
    }

    /** J36: the wallpaper plays the GIF its path names, covering the screen, and switches to a path posted on EventBus. */
    @Test
    public void playsTheNamedGifAndSwitchesToAPostedOne() throws Exception {
        SharedManager.liveWallpaperFilePath = path("/squares.gif");
        WallpaperService.Engine engine =
                WallpaperHost.show(Robolectric.buildService(GifLiveWallpaperService.class).create().get());
        idle();
        // 16x16 squares scaled by 50 (800 / 16) from the top-left: red, yellow / blue.
        Bitmap frame = WallpaperHost.frame(engine);
        assertEquals(0xffe53935, frame.getPixel(10, 10));
        assertEquals(0xfffdd835, frame.getPixel(470, 10));
        assertEquals(0xff1e88e5, frame.getPixel(10, 790));

        EventBus.getDefault().post(path("/purple.gif"));
        idle();
        assertEquals(0xff8e24aa, frame.getPixel(10, 10));

        // A 1x1 teal GIF takes its own scale (800) and covers the frame to the far corner.
        File dot = File.createTempFile("dot", ".gif");
        dot.deleteOnExit();
        Files.write(dot.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                0x00, 0x69, 0x5c, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';'});
        EventBus.getDefault().post(dot.getPath());
        idle();
        assertEquals(0xff00695c, frame.getPixel(479, 799));
        engine.onDestroy();
    }

    /** Without a path, or with a path to no file, the service gives a blank engine the system can show, and stops. */
    @Test
    public void stopsWithoutAGifFile() {
        for (String path : new String[] {"", "/nowhere/wallpaper.gif"}) {
            SharedManager.liveWallpaperFilePath = path;
            GifLiveWallpaperService service = Robolectric.buildService(GifLiveWallpaperService.class).create().get();
            assertNotNull(WallpaperHost.show(service));
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    private String path(String resource) throws Exception {
        return new File(getClass().getResource(resource).toURI()).getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

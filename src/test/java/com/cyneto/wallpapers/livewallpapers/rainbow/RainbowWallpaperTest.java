package com.cyneto.wallpapers.livewallpapers.rainbow;

import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.cyneto.wallpapers.WallpaperHost;
import com.cyneto.wallpapers.services.GifLiveWallpaperService;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WallpaperHost.Engine.class, WallpaperHost.GifMovie.class})
public class RainbowWallpaperTest {

    @Test
    public void experiment() throws Exception {
        RainbowLiveWallpaperService service = Robolectric.setupService(RainbowLiveWallpaperService.class);
        WallpaperService.Engine engine = WallpaperHost.show(service);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Bitmap b = WallpaperHost.frame(engine);
        int colored = 0;
        for (int y = 0; y < 800; y += 4) for (int x = 0; x < 480; x += 4) if ((b.getPixel(x, y) & 0xffffff) != 0) colored++;
        System.out.println("rainbow frames " + WallpaperHost.framesPosted(engine) + " colored " + colored + " circles " + ((RainbowLiveWallpaperService.DrawCircleEngine) engine).circleShapeColorsVector.size());

        SharedManager.liveWallpaperFilePath = new File(getClass().getResource("/squares.gif").toURI()).getPath();
        GifLiveWallpaperService gif = Robolectric.setupService(GifLiveWallpaperService.class);
        WallpaperService.Engine ge = WallpaperHost.show(gif);
        System.out.println("gif engine " + ge);
        System.out.println("movie " + android.graphics.Movie.decodeStream(new java.io.FileInputStream(SharedManager.liveWallpaperFilePath)));
        try { Class<?> c = Class.forName("com.cyneto.wallpapers.services.GifLiveWallpaperService$GifWallpaperEngine"); java.lang.reflect.Constructor<?> k = c.getDeclaredConstructors()[0]; k.setAccessible(true); k.newInstance(gif, SharedManager.liveWallpaperFilePath);} catch (java.lang.reflect.InvocationTargetException e) { e.getCause().printStackTrace(System.out); }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        b = WallpaperHost.frame(ge);
        System.out.println("gif frames " + WallpaperHost.framesPosted(ge) + " px " + Integer.toHexString(b.getPixel(10, 10)) + " " + Integer.toHexString(b.getPixel(470, 10)) + " " + Integer.toHexString(b.getPixel(10, 790)));
    }
}

/*
 * Runs one program of the app under Robolectric from the command line and reports what it shows.
 * main starts a StubServer, runs the single test method named by the first argument through
 * JUnitCore, stops the server, prints failure traces and exits 0 or 1. The activity methods build
 * their activity, run the main looper for a while with runFor, then call show. show lays the
 * screen out at 480 × 800, prints its visible texts, lists and pagers, and writes a PNG. The live
 * wallpaper methods go through showWallpaper, which takes its frame from WallpaperHost instead.
 */
package com.cyneto.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.livewallpapers.rainbow.RainbowLiveWallpaperService;
import com.cyneto.wallpapers.services.GifLiveWallpaperService;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of each program's start under Robolectric, with the server stand-in running:
 * {@code mvn -q test-compile exec:exec@start -Dstart=phone} (or oldphone, watch, rainbow, gif).
 * It starts the program as the system would, lets the main looper run while the answers arrive,
 * prints what the screen shows and writes target/screens/PROGRAM.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) throws Throwable {
        // There is no class rule here, so the server is started and stopped by hand around the
        // run.
        StubServer server = new StubServer();
        server.before();
        // Request.method runs only the named method, so args[0] must be one of the test names.
        Result result = new JUnitCore().run(Request.method(Start.class, args[0]));
        server.after();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the single test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone app: the launcher activity of the manifest. */
    @Test
    public void phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent from the manifest, so the class built is whichever activity the
        // manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The activity the launcher started during setup, if any; when there is none, the splash
        // part is skipped.
        Intent splash = shadowOf(activity).getNextStartedActivity();
        System.out.println("started on top: " + (splash == null ? "nothing" : splash.getComponent().getClassName()));
        if (splash != null) {
            // The started intent is built into its own activity, since Robolectric only records
            // started intents and does not run them.
            Activity loader = Robolectric.buildActivity(Class.forName(splash.getComponent().getClassName()).asSubclass(Activity.class), splash).setup().get();
            show("splash", loader);
            // Two seconds of looper time for the splash to finish itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("splash finished after 2 s: " + loader.isFinishing());
        }
        runFor(8000);
        show("phone", activity);
        List<Wallpaper> wallpapers = SharedManager.getInstance().galleryInfo.currentWallpaperList;
        StringBuilder ids = new StringBuilder();
        // Prints at most six ids, fewer if the list is shorter.
        for (int i = 0; i < Math.min(6, wallpapers.size()); i++) {
            ids.append(' ').append(wallpapers.get(i).getId());
        }
        System.out.println(wallpapers.size() + " wallpapers loaded, the first:" + ids);
    }

    /** The old phone app: its root activity, started by its explicit component (it has no launcher filter). */
    @Test
    public void oldphone() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.cyneto.wallpapers.KMPSRootViewActivity");
        Activity activity = Robolectric.buildActivity(KMPSRootViewActivity.class, intent).setup().get();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        System.out.println("started on top: " + (splash == null ? "nothing" : splash.getComponent().getClassName()));
        runFor(8000);
        show("oldphone", activity);
    }

    /** The watch app: the activity of its manifest entry, showing what the in-process data layer holds. */
    @Test
    public void watch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, "com.cyneto.wallpapers.KMWearWallpaperActivity");
        // Resolved through the package manager, so the class built is the one named by the
        // matching manifest entry.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        runFor(2000);
        show("watch", activity);
    }

    /** The rainbow live wallpaper: its service as the system creates and shows it. */
    @Test
    @Config(shadows = WallpaperHost.Engine.class)
    public void rainbow() throws Exception {
        showWallpaper("rainbow", Robolectric.buildService(RainbowLiveWallpaperService.class).create().get());
    }

    /** The GIF live wallpaper, handed a GIF file as a caller would (SharedManager.liveWallpaperFilePath). */
    @Test
    @Config(shadows = {WallpaperHost.Engine.class, WallpaperHost.GifMovie.class})
    public void gif() throws Exception {
        // Resolved from the test classpath into a file path before the service is created.
        SharedManager.liveWallpaperFilePath = new File(Start.class.getResource("/squares.gif").toURI()).getPath();
        System.out.println("GIF: " + SharedManager.liveWallpaperFilePath);
        showWallpaper("gif", Robolectric.buildService(GifLiveWallpaperService.class).create().get());
    }

    /** Shows a live wallpaper for a second, prints the colours of its last frame and writes the frame. */
    static void showWallpaper(String name, WallpaperService service) throws Exception {
        WallpaperService.Engine engine = WallpaperHost.show(service);
        // One second of looper time for the engine to post frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap frame = WallpaperHost.frame(engine);
        System.out.println(engine.getClass().getName() + ": " + WallpaperHost.framesPosted(engine) + " frames of "
                + frame.getWidth() + "x" + frame.getHeight() + " drawn in 1 s; colours of the last one:");
        Map<Integer, Integer> colours = new HashMap<>();
        // Samples every 8th pixel in each direction; the alpha byte is masked off so only RGB
        // counts.
        for (int y = 0; y < frame.getHeight(); y += 8) {
            for (int x = 0; x < frame.getWidth(); x += 8) {
                colours.merge(frame.getPixel(x, y) & 0xffffff, 1, Integer::sum);
            }
        }
        // Example: a 480 × 800 frame gives 60 × 100 = 6000 samples, so a colour seen 3000 times
        // prints 50%. The percentage is truncated by integer division.
        int samples = (frame.getWidth() / 8) * (frame.getHeight() / 8);
        // The six most frequent colours, most frequent first.
        colours.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed()).limit(6).forEach(
                e -> System.out.println(String.format("  #%06x %3d%%", e.getKey(), 100 * e.getValue() / samples)));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    /** Lets the main looper run while other threads (the network, image loads) work. */
    public static void runFor(long millis) throws InterruptedException {
        // Wall-clock time: runFor(300) is about six rounds of idle and a 50 ms sleep. The sleeps
        // let other threads post to the main looper.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Prints the texts and lists on the screen and writes the screen to target/screens/NAME.png. */
    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at a fixed 480 × 800, the size of the bitmap drawn below, so the
        // picture matches the printed layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("screen of " + activity.getClass().getName() + ":");
        print(root, "  ");
        // Robolectric keeps the latest toast shown in this test, even one already gone from the
        // screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons and edit fields print their text; empty ones print
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            // Shows the items the adapter holds against the child views laid out, which are only
            // those that fit on screen.
            System.out.println(indent + "list of " + ((RecyclerView) view).getAdapter().getItemCount() + " items, "
                    + ((ViewGroup) view).getChildCount() + " shown");
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            // The page number is printed one-based.
            System.out.println(indent + "pager of " + ((ViewPager) view).getAdapter().getCount() + " pages, on page "
                    + (((ViewPager) view).getCurrentItem() + 1));
        }
        // Recursion goes into every ViewGroup, lists and pagers included, so their visible cells
        // print beneath them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

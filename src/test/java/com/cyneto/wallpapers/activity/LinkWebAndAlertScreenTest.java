/*
 * Checks three screens under Robolectric. A view link whose `p` query gives a wallpaper number
 * opens the root activity on a detail page for that single wallpaper, loaded from the local
 * server. `showWebView` starts a screen whose `WebViewClient` adds and removes a spinner and
 * passes mailto links on as view intents. `showAlert` starts an activity that shows one dialog and
 * finishes when it is dismissed. For the last two, the helper starts the screen from a plain host
 * activity, and the test builds it from the intent recorded on the host.
 */
package com.cyneto.wallpapers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.Start;
import com.cyneto.wallpapers.StubServer;
import com.cyneto.wallpapers.adapters.FullScreenImageAdapter;
import com.cyneto.wallpapers.utils.AlertAdapter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J18 the deep link, J32 the web view screen, J33 the alert screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkWebAndAlertScreenTest {

    /**
     * Starts the local server that supplies the linked wallpaper's data and image.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void deepLinkOpensTheDetailViewOnTheLinkedWallpaper() throws Exception {
        // Wallpaper 105 of the server stand-in is by Alice Moreau.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m1.sample-host.example/gallery/l?p=105"));
        // Building with the link as start intent takes the deep-link route into the detail view.
        KMPSRootViewActivity activity = Robolectric.buildActivity(KMPSRootViewActivity.class, link).setup().get();
        View page = activity.findViewById(R.id.imageDetailView);
        ImageView image = page.findViewById(R.id.ivImageView);
        // Polls for up to about 10 seconds, in 100 ms steps, until the image is a bitmap taller
        // than 1000 pixels. A placeholder or a small thumbnail does not pass.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getIntrinsicHeight() > 1000); i++) {
            Start.runFor(100);
        }
        assertTrue(image.getDrawable().getIntrinsicHeight() > 1000);
        RecyclerView pager = activity.findViewById(R.id.fragment_container).findViewById(R.id.recyclerView);
        // The pager holds only the linked wallpaper, not a gallery around it.
        assertEquals(1, pager.getAdapter().getItemCount());
        assertEquals("https://gallery-host.example/images/large/105.png", ((FullScreenImageAdapter) pager.getAdapter()).getItem(0).getDownload());
        // The author text comes from the server's data for the linked wallpaper.
        assertEquals("Alice Moreau", ((TextView) page.findViewById(R.id.tvAuthor)).getText().toString());
    }

    @Test
    public void webViewScreenLoadsThePageShowsASpinnerAndHandsMailLinksOn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://m1.share-host.example/gallery/l?p=105";
        KMWebViewActivity.showWebView(host, url);
        // `showWebView` only requests the start; idling lets it be recorded on the host.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        KMWebViewActivity screen = Robolectric.buildActivity(KMWebViewActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.kmcw_web_view);
        // The screen must load exactly the URL passed to `showWebView`.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        ViewGroup parent = (ViewGroup) web.getParent();
        // The spinner is added as the last child of the web view's parent while a page loads, and
        // removed when it finishes.
        client.onPageStarted(web, url, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(parent.getChildAt(parent.getChildCount() - 1) instanceof ProgressBar);
        client.onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!(parent.getChildAt(parent.getChildCount() - 1) instanceof ProgressBar));

        // Returning true means the screen handles the mailto link itself, by starting a view
        // intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:report@example.com?subject=105"));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:report@example.com?subject=105", mail.getDataString());

        screen.findViewById(R.id.kmcw_web_close_button).performClick();
        // The close button finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alertScreenShowsOneDialogAndClosesWithIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlertAdapter.showAlert(host, R.string.Successful, R.string.Save_Wallpaper_Success_Message);
        // Builds the alert activity from the intent `showAlert` started on the host.
        AlertAdapter screen = Robolectric.buildActivity(AlertAdapter.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Title and message come from the two string resources passed to `showAlert`.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.Successful), shadowOf(dialog).getTitle().toString());
        assertEquals(host.getString(R.string.Save_Wallpaper_Success_Message), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog; idling lets the activity react and finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}

/* Stand-in for the PlayHaven SDK, which no registry serves: a request reports its result later on
   the main looper; a content request preloads content at most once and send() shows it. */
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.playhaven.src.common.PHAPIRequest;

import org.json.JSONObject;

public class PHPublisherContentRequest extends PHAPIRequest {

    public interface ContentDelegate {

        void requestSucceeded(PHAPIRequest request, JSONObject responseData);

        void requestFailed(PHAPIRequest request, Exception exception);

        void willGetContent(PHPublisherContentRequest request);

        void willDisplayContent(PHPublisherContentRequest request, PHContent content);

        void didDisplayContent(PHPublisherContentRequest request, PHContent content);

        void didDismissContent(PHPublisherContentRequest request, PHDismissType type);
    }

    public interface FailureDelegate {

        void didFail(PHPublisherContentRequest request, String error);

        void contentDidFail(PHPublisherContentRequest request, Exception exception);
    }

    public enum PHDismissType { CloseButtonTriggered, NoContentTriggered }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placement;
    private ContentDelegate contentDelegate;
    private FailureDelegate failureDelegate;
    private boolean didPreload;
    private PHContent content;

    public PHPublisherContentRequest(Activity activity, String placement) {
        this.placement = placement;
    }

    public void setOnContentListener(ContentDelegate contentDelegate) {
        this.contentDelegate = contentDelegate;
    }

    public void setOnFailureListener(FailureDelegate failureDelegate) {
        this.failureDelegate = failureDelegate;
    }

    /** Sets every delegate the object implements; null clears them all. */
    public void setDelegates(Object delegate) {
        contentDelegate = (delegate instanceof ContentDelegate) ? (ContentDelegate) delegate : null;
        failureDelegate = (delegate instanceof FailureDelegate) ? (FailureDelegate) delegate : null;
    }

    /** The first preload reports success later; a further preload on this request fails. */
    public void preload() {
        final boolean fills = !didPreload;
        didPreload = true;
        handler.post(() -> {
            if (fills) {
                content = new PHContent(placement);
                if (contentDelegate != null) {
                    contentDelegate.requestSucceeded(this, new JSONObject());
                }
            } else if (failureDelegate != null) {
                failureDelegate.didFail(this, "No content");
            }
        });
    }

    /** Shows the preloaded content (displayed, then dismissed); without content it is dismissed as none. */
    public void send() {
        final PHContent shownContent = content;
        content = null;
        if (shownContent != null) {
            Log.i("PlayHaven", "content shown for " + placement);
        }
        handler.post(() -> {
            if (contentDelegate == null) {
                return;
            }
            if (shownContent != null) {
                contentDelegate.didDisplayContent(this, shownContent);
                contentDelegate.didDismissContent(this, PHDismissType.CloseButtonTriggered);
            } else {
                contentDelegate.didDismissContent(this, PHDismissType.NoContentTriggered);
            }
        });
    }
}

package com.cyneto.wallpapers.helpers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports viewed wallpapers to App Indexing as VIEW actions on their deep links, the links the
 * root activity opens. Callers index from background threads, so the started actions are kept in
 * a concurrent map.
 */
public class AppIndexingManager {

    static final String DEEP_LINK_PATH = "/gallery/l";
    static final String DEEP_LINK_PRIMARY_KEY = "p";

    private static AppIndexingManager instance;

    private final Context context;
    private volatile GoogleApiClient googleApiClient;
    // Started actions by deep link, so a wallpaper indexed again starts no second action.
    private final Map<String, Action> startedActionMap = new ConcurrentHashMap<>();

    AppIndexingManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context; a null context falls back to the application instance.
     */
    public static synchronized AppIndexingManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppIndexingManager(context != null ? context.getApplicationContext() : KMWallpaperApplication.getInstance());
        }
        return instance;
    }

    /**
     * Connects a new client; the callbacks hear about this connection.
     */
    public synchronized void connectAppIndex(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        disconnectAppIndex();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(AppIndex.API)
                .addConnectionCallbacks(connectionCallbacks)
                .build();
        googleApiClient.connect();
    }

    public synchronized void disconnectAppIndex() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    public boolean isGoogleConnected() {
        GoogleApiClient client = googleApiClient;
        return client != null && client.isConnected();
    }

    /**
     * Starts a VIEW action for the wallpaper with this id. The scheme picks the deep link host the
     * same way the root activity maps it back: "https" gives the HTTPS host, anything else the HTTP
     * host. Does nothing while not connected.
     */
    public void startIndexing(String title, String description, String idString, String scheme) {
        GoogleApiClient client = googleApiClient;
        if (client == null || !client.isConnected() || TextUtils.isEmpty(idString)) {
            return;
        }

        boolean isHttps = KMPSRootViewActivity.SCHEME_HTTPS.equals(scheme);
        Uri deepLinkUri = new Uri.Builder()
                .scheme(isHttps ? KMPSRootViewActivity.SCHEME_HTTPS : KMPSRootViewActivity.SCHEME_HTTP)
                .authority(isHttps ? KMPSRootViewActivity.DEEP_LINK_HTTPS_HOST_STRING : KMPSRootViewActivity.DEEP_LINK_HTTP_HOST_STRING)
                .path(DEEP_LINK_PATH)
                .appendQueryParameter(DEEP_LINK_PRIMARY_KEY, idString)
                .build();

        String deepLinkString = deepLinkUri.toString();
        if (!startedActionMap.containsKey(deepLinkString)) {
            Thing wallpaperThing = new Thing.Builder()
                    .setName(title)
                    .setDescription(description)
                    .setUrl(deepLinkUri)
                    .build();
            Action viewAction = new Action.Builder(Action.TYPE_VIEW)
                    .setObject(wallpaperThing)
                    .build();

            startedActionMap.put(deepLinkString, viewAction);
            AppIndex.AppIndexApi.start(client, viewAction);
        }
    }

    /**
     * Ends every started action while the client is still connected, then forgets them.
     */
    public void endAllIndexingActions() {
        GoogleApiClient client = googleApiClient;
        for (Action action : startedActionMap.values()) {
            if (client != null && client.isConnected()) {
                AppIndex.AppIndexApi.end(client, action);
            }
        }
        startedActionMap.clear();
    }
}

/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: the service the data layer hands changes and messages to. As the
   system would, the stand-in creates the service this app declares for BIND_LISTENER in its
   manifest, attaches it to the application, delivers one event and destroys it again. */
package com.google.android.gms.wearable;

import android.app.ActivityThread;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public abstract class WearableListenerService extends Service {

    static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    public void onDataChanged(DataEventBuffer dataEvents) {}

    public void onMessageReceived(MessageEvent messageEvent) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void deliverDataChanged() {
        deliver(null);
    }

    static void deliverMessage(MessageEvent messageEvent) {
        deliver(messageEvent);
    }

    /**
     * Later on the main looper, to the app's process whichever context the client was built with: a
     * message event goes to onMessageReceived, none to onDataChanged.
     */
    private static void deliver(final MessageEvent messageEvent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WearableListenerService service = createDeclaredService(ActivityThread.currentApplication());
                if (service != null) {
                    if (messageEvent == null) {
                        service.onDataChanged(new DataEventBuffer());
                    } else {
                        service.onMessageReceived(messageEvent);
                    }
                    service.onDestroy();
                }
            }
        });
    }

    private static WearableListenerService createDeclaredService(Context application) {
        Intent intent = new Intent(BIND_LISTENER).setPackage(application.getPackageName());
        List<ResolveInfo> services = application.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            Log.w("WearableListenerService", "no service declared for " + BIND_LISTENER);
            return null;
        }
        try {
            String name = services.get(0).serviceInfo.name;
            WearableListenerService service = (WearableListenerService) application.getClassLoader().loadClass(name).newInstance();
            service.attachBaseContext(application);
            service.onCreate();
            return service;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w("WearableListenerService", "cannot create the listener service", e);
            return null;
        }
    }
}

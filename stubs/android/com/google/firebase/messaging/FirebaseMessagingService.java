/*
 * STAND-IN for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging),
 * which no registry reachable here serves. Only what Services/MyFcmListenerService uses. Nothing
 * delivers pushes to it; tests call onMessageReceived directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each incoming message; the app overrides it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This gives null here, whereas the library's service hands back its own binder.
        return null;
    }
}

// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): the
// service a push is handed to. The host (a run) delivers a push by calling onMessageReceived,
// which subclasses override.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Google Cloud Messaging's GcmListenerService (play-services-gcm): the service a GCM
// message is handed to. The host (a run) delivers a message by calling onMessageReceived, which
// subclasses override.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** from: the sender; data: the message's key/value pairs. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

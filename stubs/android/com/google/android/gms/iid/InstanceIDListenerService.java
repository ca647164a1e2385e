// Stand-in for Google Play Services' InstanceIDListenerService (play-services-iid): the service
// told when tokens must be fetched again (onTokenRefresh, which subclasses override).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Reruns GCMRegistrationIntentService whenever Play services reports a changed token, so the new
 * token replaces the saved one.
 */
package mellalia.maalgaadidriverapp.GCMUtils;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        startService(new Intent(this, GCMRegistrationIntentService.class));
    }


}

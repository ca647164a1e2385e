package mellalia.maalgaadidriverapp.GCMUtils;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * The system calls this service when the instance ID token is refreshed.
 */
public class GCMTokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

    }


}

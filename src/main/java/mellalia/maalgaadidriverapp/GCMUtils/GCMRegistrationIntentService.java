/*
 * Fetches a messaging token for the app's sender ID and saves it in the private "GCM" preferences
 * under KEY_TOKEN. Each start runs registerGCM once on the IntentService worker thread. On any
 * failure the exception is logged and the stored token is left as it was.
 */
package mellalia.maalgaadidriverapp.GCMUtils;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import mellalia.maalgaadidriverapp.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class GCMRegistrationIntentService extends IntentService {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Action names for result intents; AccountSummaryActivity listens for REGISTRATION_SUCCESS.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";
    public static final String KEY_TOKEN = "GCMTOKEN";
    String gcmResponse;

    public GCMRegistrationIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGCM();

    }

    private void registerGCM() {
        sharedPreferences = getSharedPreferences("GCM", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Intent registrationComplete = null;
        String token = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            // getToken blocks on network I/O, which is allowed here because onHandleIntent runs on
            // the worker thread.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.w("GCMRegIntentService", "token received");
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
            // commit writes synchronously, so the token is stored before this intent is done.
            editor.putString(KEY_TOKEN, token).commit();
        } catch (Exception e) {
            Log.w("GCMRegIntentService 11", "Registration error" + e.toString());
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }
    }
}

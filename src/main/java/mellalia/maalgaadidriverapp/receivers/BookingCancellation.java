/*
 * Forwards each intent it receives, unchanged, through LocalBroadcastManager so in-process
 * receivers registered for that action receive it.
 */
package mellalia.maalgaadidriverapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BookingCancellation extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Relay the broadcast to local receivers
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

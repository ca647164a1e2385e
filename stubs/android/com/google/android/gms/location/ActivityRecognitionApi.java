// Stand-in for Google Play Services' ActivityRecognitionApi (play-services-location). It keeps the
// PendingIntents the app asks activity updates for; there is no motion sensor model here, so the
// host (a run) says what was detected through deliver(), which sends every kept PendingIntent an
// intent that ActivityRecognitionResult reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionApi {
    private final List<PendingIntent> kept = new ArrayList<>();
    private Context application;

    public synchronized PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
                                                                     PendingIntent callbackIntent) {
        if (application != client.getContext().getApplicationContext()) {
            // another application (a run may start several): its PendingIntents are not ours
            kept.clear();
            application = client.getContext().getApplicationContext();
        }
        kept.remove(callbackIntent);
        kept.add(callbackIntent);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        kept.remove(callbackIntent);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Host side: a detection, handed to every PendingIntent asked for; returns how many were sent. */
    public synchronized int deliver(Context context, ActivityRecognitionResult result) {
        int sent = 0;
        if (application != context.getApplicationContext()) {
            return sent;
        }
        for (PendingIntent pendingIntent : new ArrayList<>(kept)) {
            try {
                pendingIntent.send(context, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT, result));
                sent++;
            } catch (PendingIntent.CanceledException e) {
                kept.remove(pendingIntent);
            }
        }
        return sent;
    }
}

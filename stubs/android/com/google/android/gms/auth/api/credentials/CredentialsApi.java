// Stand-in for Google Play Services' CredentialsApi (play-services-auth): the hint picker. The
// PendingIntent opens the picker (ACTION_PICK_HINT; the host plays it); its answer is an Intent
// carrying the chosen Credential under Credential.EXTRA_KEY.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {
    public static final String ACTION_PICK_HINT = "com.google.android.gms.auth.api.credentials.PICK_HINT";
    public static final String EXTRA_PHONE_NUMBER_SUPPORTED = "com.google.android.gms.auth.api.credentials.EXTRA_PHONE_NUMBER_SUPPORTED";

    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Context context = client.getContext();
        Intent picker = new Intent(ACTION_PICK_HINT)
                .putExtra(EXTRA_PHONE_NUMBER_SUPPORTED, request.isPhoneNumberIdentifierSupported());
        return PendingIntent.getActivity(context, 0, picker,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

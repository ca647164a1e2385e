// Stand-in for Google Play Services' SmsRetrieverClient (play-services-auth-api-phone): starting
// the retriever always succeeds; the SMS itself comes as the host's SMS_RETRIEVED broadcast.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Task.forResult(null);
    }
}

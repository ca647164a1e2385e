// Stand-in for Google Play Services' SmsRetriever (play-services-auth-api-phone): the SMS_RETRIEVED
// broadcast and its extras (EXTRA_STATUS, a Status; EXTRA_SMS_MESSAGE, the text), which the host
// sends when an SMS for the app arrives, and the client that starts listening.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}

/*
 * Receives SMS Retriever results and turns the message text into local broadcasts. An OTP is
 * passed on as a code, a trip-charge JSON message as payment and balance extras, and a
 * cancellation JSON message is acted on only when it names the stored booking. Any failure while
 * reading the retriever result sends an "OTP not received" broadcast instead.
 */
package mellalia.maalgaadidriverapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AlertActivity;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = SmsReceiver.class.getSimpleName();
    /**
     * OTP_KEY is the extra key for the code or error text; SMS_OTP_RECEIVED and
     * SMS_OTP_NOT_RECEIVED are used as broadcast action strings.
     */
    public static final String OTP_KEY = "sms_received";
    public static final String TRIP_CHARGE_KEY = "trip_charge_key";
    public static final String CUSTOMER_BAL_KEY = "sms_customer_bal_key";
    public static final String PAID_TO_DRIVER = "sms_paid_to_driver";
    public static final String SMS_TRIP_CHARGE = "sms_trip_charge";
    public static final String SMS_OTP_RECEIVED = "sms is received";
    public static final String SMS_OTP_NOT_RECEIVED = "sms is not received";

    /**
     * Used only in the exception path of onReceive.
     */
    Intent smsIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // Other actions are ignored.
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {

                Bundle bundle = intent.getExtras();
                //Extract the retriever status from the bundle
                Status smsRetrieverStatus = (Status) bundle.get(SmsRetriever.EXTRA_STATUS);

                // Status codes other than SUCCESS and TIMEOUT fall through with no action.
                switch (smsRetrieverStatus.getStatusCode()) {

                    case CommonStatusCodes.SUCCESS:

                        String message = (String) bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                        decodeSMS(context, message);
                        break;

                    case CommonStatusCodes.TIMEOUT:

                        // Waiting for SMS timed out
                        Log.d("respo", "timeout");
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            smsIntent = new Intent(SMS_OTP_NOT_RECEIVED);
            smsIntent.putExtra(OTP_KEY, "Could not fetch the OTP");
            LocalBroadcastManager.getInstance(context).sendBroadcast(smsIntent);
        }

    }

    /**
     * Message types are tested in order (OTP, then paid_to_driver, then cancelled) and only the
     * first match is handled.
     */
    private void decodeSMS(Context context, String msg) {
        if (msg.contains("OTP:")) {
            int index = msg.indexOf("OTP:");
            if (index != -1) {
                // For "Your OTP: 123456 thanks", the text after "OTP:" is trimmed to "123456
                // thanks" and cut to its first six characters, "123456"; shorter remainders are
                // kept whole.
                String vCode = msg.substring(index + "OTP:".length()).trim();
                vCode = vCode.substring(0, Math.min(6, vCode.length()));
                Log.d(TAG, "OTP received: " + vCode);
                Intent smsIntent = new Intent(SMS_OTP_RECEIVED);
                smsIntent.putExtra(OTP_KEY, vCode);
                LocalBroadcastManager.getInstance(context).sendBroadcast(smsIntent);
            }
        } else if (msg.contains("paid_to_driver")) {
            // This broadcast is sent even when the JSON fails to parse, and then it carries no
            // extras.
            Intent tripCharge = new Intent(SMS_TRIP_CHARGE);
            try {
                JSONObject job = new JSONObject(msg);
                try {
                    // optDouble returns NaN for a missing key, so the extra becomes the text
                    // "NaN".
                    double paidToDriver = job.optDouble("paid_to_driver");
                    tripCharge.putExtra(PAID_TO_DRIVER, String.valueOf((float) paidToDriver));
                } catch (Exception e) {

                }
                // The customer balance is read from the "CW" field, converted to float and then to
                // text.
                double customeBal = job.optDouble("CW");
                tripCharge.putExtra(CUSTOMER_BAL_KEY, String.valueOf((float) customeBal));
            } catch (Exception e) {

            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(tripCharge);
        }
        else if (msg.contains("cancelled")) {
            Intent bookingCancelled = new Intent("booking_canceled");
            try {
                JSONObject job = new JSONObject(msg);
                String bookingId = job.optString("cancelled");
                // Cancellations for any other booking ID are ignored.
                if (bookingId.equals(AppPreference.getBookingID(context))) {

                    // In the foreground the screen is told via a local broadcast; in the
                    // background local state is cleaned up and an alert is shown directly.
                    if (UtilityMethods.isForeground(context)) {
                        bookingCancelled.putExtra("booking_id", bookingId);
                        bookingCancelled.putExtra("message", context.getResources().getString(R.string.booking_is_canclled));
                        AppPreference.setActivityName(context, ActivityNames.NoBookingActivity);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(bookingCancelled);
                        Log.e("GCMPush...Cancel", "foreground");

                    } else {
                        UtilityMethods.cleanupOnCancellation(context, bookingId);
                        AlertActivity.getInstance(context, context.getResources().getString(R.string.booking_is_canclled), false, false, true, false, false);
                        Log.e("GCMPush...Cancel", "background");

                    }
                }
            } catch (Exception e) {
                // Errors are only logged; nothing is broadcast for a failed cancellation.
                Log.e(TAG, "Cancellation handling failed: " + e.getMessage(), e);
            }
        }
    }

}

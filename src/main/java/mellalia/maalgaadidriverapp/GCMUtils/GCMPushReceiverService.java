/*
 * Handles incoming push messages: each one carries a JSON string under the "message" extra, and
 * the first recognised top-level key decides what happens. Some keys are acted on at once: offer,
 * complaint and image notifications, a location-service restart, the favourite-driver count, the
 * reached-pickup broadcast and the add-new-booking screen. Booking, incomplete-booking, edit,
 * cancel and truncate payloads only fill local variables, and a decision chain after the parse
 * picks at most one of them by checking driver state in AppPreference. Booking payloads pass
 * through parseBooking, which writes the shared mBookingDetails field, AppPreference and the
 * DataBaseHelper table before any notification is posted. Cancellation and truncation reach a
 * running activity through LocalBroadcastManager when the app is in the foreground, and through
 * AlertActivity otherwise.
 */
package mellalia.maalgaadidriverapp.GCMUtils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.activities.AddNewPendingBookingActivity;
import mellalia.maalgaadidriverapp.activities.AlertActivity;
import mellalia.maalgaadidriverapp.activities.BookingDetailsActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.LoadingActivity;
import mellalia.maalgaadidriverapp.activities.PODActivity;
import mellalia.maalgaadidriverapp.activities.PickupDetailsActivity;
import mellalia.maalgaadidriverapp.activities.PostPaymentActivity;
import mellalia.maalgaadidriverapp.activities.PrePaymentActivity;
import mellalia.maalgaadidriverapp.activities.RatingBarActivity;
import mellalia.maalgaadidriverapp.activities.SplashScreenActivity;
import mellalia.maalgaadidriverapp.activities.StartTripActivity;
import mellalia.maalgaadidriverapp.activities.TripActivity;
import mellalia.maalgaadidriverapp.activities.UnloadingActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.fragments.AccountSummaryFragment;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.LandmarkModel;
import mellalia.maalgaadidriverapp.model.ScreenName;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMPushReceiverService extends GcmListenerService {
    /**
     * Fixed id shared by both booking paths of sendNotification, so a newer booking or
     * resumed-booking notification replaces the one already in the status bar.
     */
    public static final int BOOKING_NOTIFICATION_ID = 97365;
    /**
     * Intent extra names and broadcast actions below are the contract with the receiving
     * activities, so renaming a value breaks any reader that uses the old string.
     */
    public static final String KEY_BOOKING_ID = "booking_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DISPLAY_MESSAGE = "displayMesage";
    public static final String KEY_LOGOUT_DRIVER_MESSAGE = "logout_driver";
    /**
     * No code in this class changes it, so the offer, complaint, image and booking notifications
     * all show a badge number of 1; only the favourite-driver notification uses a real count.
     */
    int numMessages = 1;
    /**
     * Overwritten by every parseBooking call; callers use the value parseBooking returns rather
     * than reading this field.
     */
    BookingDetails mBookingDetails;
    /**
     * Extra under which the parsed BookingDetails travels to the booking and trip-stage screens.
     */
    public final static String KEY_BOOKING = "push_notification_data";
    /**
     * Broadcast action sent by notifyBookingCancellation with the booking id and message as
     * extras.
     */
    public final static String BOOKING_CANCELED = "booking_canceled";
    public final static String BOOKING_RECEIVED = "RegistrationSuccess";
    /**
     * Broadcast action with no extras, sent by notifyTruncated when the driver is truncated while
     * the app is in the foreground.
     */
    public final static String DRIVER_TRUNCATED = "driver_truncated";
    /**
     * Extra name for the re-parsed booking that notifyEditBooking hands to the current activity.
     */
    public final static String EDIT_BOOKING = "edit_booking";
    /**
     * Broadcast action sent when the server reports arrival at pickup for the booking stored in
     * AppPreference.
     */
    public final static String DRIVER_REACHED_TO_PICKUP = "reached_to_pickup";

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        super.onMessageReceived(from, bundle);
        // If the "message" extra is absent, every local below keeps its initial value, no branch
        // of the decision chain fires, and only the two log lines run.
        String msg = bundle.getString("message");
        // Locals filled by the JSON branches and read by the decision chain after the try block; a
        // branch that returns early never reaches that chain.
        String booking = null;
        String incompleteBooking = null;
        String bookingCancelID = null;
        // Starts as "" because the log line before the decision chain compares it with the stored
        // booking id even when no edit arrived.
        String bookingEditID = "";
        String bookingEdit = null;
        String message = null;
        String title = null;
        boolean isTruncated = false;
        String screen = null;
        // Only the first key found, in this order, is handled; a payload holding both "booking"
        // and "cancel_booking" is treated only as a new booking.
        if (msg != null) {
            Log.e("GCM Push msg", msg);
            try {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(msg);
                // New booking: the object is kept as a string so parseBooking can re-read it
                // later, and only if the state checks in the decision chain pass.
                if (jsonObject.has("booking")) {
                    JSONObject bookingED = null;
                    bookingED = jsonObject.optJSONObject("booking");
                    booking = bookingED.toString();
                    message = jsonObject.optString("message");
                } else if (jsonObject.has("incomplete_booking")) {
                    JSONObject bookingED = null;
                    bookingED = jsonObject.optJSONObject("incomplete_booking");
                    screen = jsonObject.optString("screen");
                    incompleteBooking = bookingED.toString();
                    message = jsonObject.optString("message");
                    JSONObject status = jsonObject.optJSONObject("status");
                    AppPreference.setTimeToBackgroundPickupDetails(this, status.optLong("to_customer_time"));
                    // Converts minutes to milliseconds, e.g. a time_to_customer of 15 gives 15 *
                    // 60 * 1000 = 900000.
                    AppPreference.setBookingTime(this, bookingED.optLong("time_to_customer") * 60 * 1000);
                    AppPreference.setCustomerReachedTime(this, status.optLong("loading_time"));
                    // Must follow setCustomerReachedTime, because it reads that value back; e.g.
                    // now 1000000 and reached 400000 give a loading time of 600000.
                    AppPreference.setLoadingTime(this, System.currentTimeMillis() - AppPreference.getCustomerReachedTime(this));
                    // "pre" sets the flag, "post" clears it, and any other value leaves the
                    // previously stored flag unchanged.
                    if (bookingED.optString("payment_type").equals("pre")) {
                        AppPreference.setPrepaymentStatus(this, true);
                    } else if (bookingED.optString("payment_type").equals("post")) {
                        AppPreference.setPrepaymentStatus(this, false);
                    }
                    AppPreference.setStartTripTime(this, status.optLong("start_time"));
                    AppPreference.setEndTripTime(this, status.optLong("stop_time"));
                    // Depends on setEndTripTime above having already stored stop_time, the same
                    // ordering rule as the loading time.
                    AppPreference.setUnloadingTime(this, System.currentTimeMillis() - AppPreference.getEndTripTime(this));
                    AppPreference.setBillingTime(this, status.optLong("billing_time"));
                    // Must come after both the loading and unloading times are stored, since it
                    // adds the two stored values, e.g. 600000 + 300000 = 900000.
                    AppPreference.setTotalWaitingTime(this, AppPreference.getLoadingTime(this) + AppPreference.getUnloadingTime(this));
                    Log.e("LoadingLogs", "CustomerReachedTime: " + AppPreference.getCustomerReachedTime(this) + "\t LoadingTime: " + AppPreference.getLoadingTime(this) + "\t StartTime: " + AppPreference.getStartTripTime(this) + "\t StopTime: " + AppPreference.getEndTripTime(this));
                } else if (jsonObject.has("cancel_booking")) {
                    JSONObject bookingED = jsonObject.optJSONObject("cancel_booking");
                    // The id is nested two levels deep, under cancel_booking.cancel.booking_id.
                    bookingCancelID = bookingED.optJSONObject("cancel").optString("booking_id");
                    message = jsonObject.optString("message");
                } else if (jsonObject.has("truncated")) {
                    // optBoolean yields false when the value is missing or not a boolean, so such
                    // a payload leads to no truncation.
                    isTruncated = jsonObject.optBoolean("truncated");
                } else if (jsonObject.has("offer")) {
                    // Posted at once with no state change; the subject becomes the notification
                    // title and the text goes only to AlertActivity as an extra.
                    sendOfferNotification(jsonObject.optJSONObject("offer").optString("subject"), jsonObject.optJSONObject("offer").optString("text"));
                } else if (jsonObject.has("driver_complaint")) {
                    Log.e("Driver Complaint", jsonObject.optJSONObject("driver_complaint") + "");
                    // Any exception here is swallowed, so a failed notification also skips the
                    // counter increment and the fragment update that follow it.
                    try {
                        sendOfferNotification1(this, jsonObject.optJSONObject("driver_complaint").optString("title"), jsonObject.optJSONObject("driver_complaint").optString("message"), "");
                        // The stored count is raised first, then the live account-summary
                        // fragment, if one exists, is told to refresh its badge.
                        AppPreference.setComplaintNotificationCount(this, AppPreference.getComplaintNotificationCount(this) + 1);
                        if (AccountSummaryFragment.accountSummaryFragment != null)
                            AccountSummaryFragment.accountSummaryFragment.doIncrease();

                    }catch (Exception e)
                    {}

                }
                else if (jsonObject.has("image_notification")) {
                    try {
                        Log.e("ImageNotification",jsonObject.toString() );
                        // A blank title is replaced by a default offer title, and the buzzer flag
                        // decides whether the bundled sound or the default notification sound
                        // plays.
                        sendImageNotification(this,
                                !jsonObject.optJSONObject("image_notification").optString("title").equalsIgnoreCase("") ? jsonObject.optJSONObject("image_notification").optString("title") : "MaalGaadi Offer",
                                jsonObject.optJSONObject("image_notification").optString("message"),
                                jsonObject.optJSONObject("image_notification").optString("image"),
                                jsonObject.optJSONObject("image_notification").optBoolean("buzzer"));
                    }catch (Exception e)
                    {}
                } else if (jsonObject.has("gps_notification")) {
                    // Location work is skipped for a logged-out driver; otherwise the fused
                    // location client is reconnected every time.
                    if (!AppPreference.getDriverStatus(this).equals("logout")) {
                        UtilityMethods.connectFusedLocation(this);
                        // The service is restarted only when more than 1.5 minutes (90000 ms) have
                        // passed since the stored service-on time, e.g. 100 s since restarts it
                        // and 60 s since does not.
                        if ((System.currentTimeMillis() - AppPreference.getServiceOnTime(this)) > 1.5 * 60000) {
                            startService(new Intent(this, LocationService.class));
                        }
                    }

                }else if (jsonObject.has("request_favourite_driver")) {
                    // The raw payload is saved so a screen opened later can read the request.
                    AppPreference.setFavoriteDriverNotification(this,msg);
                    int count = jsonObject.optJSONObject("request_favourite_driver").optJSONObject("request").optInt("count");
                    // The drawer counter is updated only when the home activity is alive and the
                    // count is non-zero, but the notification below is posted in every case, with
                    // the count as its badge number.
                    if(HomeActivity.noBookingActivityInstance!=null && count!=0){
                        HomeActivity.noBookingActivityInstance.initializeCountDrawer(count);
                    }

                    sendFavDriverNotification(count,"MaalGaadi", jsonObject.optJSONObject("request_favourite_driver").optJSONObject("request").optString("message"));
                }else if (jsonObject.has("edit_booking")) {
                    JSONObject bookingEDD = null;
                    bookingEDD = jsonObject.optJSONObject("edit_booking");
                    title = jsonObject.optString("title");
                    message = jsonObject.optString("message");
                    bookingEdit = bookingEDD.toString();
                    // This id must match the stored booking id for the edit to apply in the
                    // decision chain.
                    bookingEditID = bookingEDD.optString("booking_id");

                }  else if (jsonObject.has("reached_to_pickup")){
                    // getString throws JSONException when booking_id is missing, which the catch
                    // below absorbs; a push for any other booking is ignored.
                    if(AppPreference.getBookingID(this).equalsIgnoreCase(jsonObject.getString("booking_id"))){
                        AppPreference.setReachedPickup(this, true);
                        Intent intent = new Intent(DRIVER_REACHED_TO_PICKUP);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    // Returns so the decision chain is skipped; reaching pickup changes no booking
                    // state here beyond the flag.
                    return;
                } else if (jsonObject.has("add_new_booking")) {
                    String message1 = jsonObject.optString("message");
                    Log.e("onMessageReceived: ", message1);

                    String msg1=jsonObject.optString("display_message");
                    String logoutMessage=jsonObject.optString("logout_driver_message");
                    // The pending-booking screen opens only for a driver who is logged out or
                    // free; a driver on a trip gets nothing, and the early return skips the
                    // decision chain in all cases.
                    if (AppPreference.getDriverStatus(this).equalsIgnoreCase("logout") || AppPreference.getDriverStatus(this).equalsIgnoreCase("free"))
                        showNotificationOnStatuBar("0", message1, "add_new_booking", msg1,logoutMessage);
                    return;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Log.e("Checking", bookingCancelID + " " + !(AppPreference.getIsBookingCancelled(this)) + " " + !(AppPreference.getDriverStatus(this).equals("logout")));
        Log.e("EditBooking", (bookingEdit!=null)+" : "+(AppPreference.getIsBookingAllotted(this))+" : "+(AppPreference.getBookingID(this).equals(bookingEditID)));
        // Exactly one branch of this chain runs; an edit applies only while a booking is allotted
        // and only to that same booking id.
        if (bookingEdit != null && AppPreference.getIsBookingAllotted(this) && AppPreference.getBookingID(this).equals(bookingEditID)){
            notifyEditBooking(bookingEdit, title, (message==null)?"":message);
        }

        else if (booking != null && !AppPreference.getIsBookingAllotted(this) && !(AppPreference.getDriverStatus(this).equals("logout"))
                && !(AppPreference.getGottaLogout(this)) && AppPreference.getDriverStatus(this).equals("free"))
        {
            // The asterisk string is shown only when the payload gave no message; optString gives
            // "" rather than null when the key is missing, so this default is used only when the
            // key was never read.
            sendNotification(true, null, (message==null)?"*******":message, booking);
            Log.e("GCMPush...Booking", booking);
        }
        else if (incompleteBooking != null && !AppPreference.getIsBookingAllotted(this) && !(AppPreference.getDriverStatus(this).equals("logout"))
                && !(AppPreference.getGottaLogout(this)) && AppPreference.getDriverStatus(this).equals("free"))
        {
            sendNotification(false, screen, (message==null)?"*******":message, incompleteBooking);
        }

        else if (bookingCancelID != null && !(AppPreference.getIsBookingCancelled(this)) && !(AppPreference.getDriverStatus(this).equals("logout"))) {
            Log.e("GCMPush...Cancel", "******");
            if (bookingCancelID.equals(AppPreference.getBookingID(this))) {
                // In the foreground the running activity handles the broadcast and the next screen
                // is set to the no-booking screen; in the background local cleanup runs first and
                // an alert is shown instead.
                if (UtilityMethods.isForeground(this)) {
                    notifyBookingCancellation(bookingCancelID, message);
                    AppPreference.setActivityName(this, ActivityNames.NoBookingActivity);
                    Log.e("GCMPush...Cancel", "foreground");
                } else {
                    UtilityMethods.cleanupOnCancellation(this, bookingCancelID);
                    AlertActivity.getInstance(this, message, false, false, true, false, false);
                    Log.e("GCMPush...Cancel", "background");
                }
            }
        } else if (isTruncated) {
            // The driver is logged out, the stored old token is overwritten with a fixed string,
            // the next launch is routed to the splash screen and the database is wiped, all before
            // the user is told.
            AppPreference.setDriverStatus(this, "logout");
            AppPreference.setOldToken(this, "abcfvjhksv");
            AppPreference.setActivityName(this, ActivityNames.SplashScreenActivity);
            new DataBaseHelper(this).clearWholeDatabase();
            if (UtilityMethods.isForeground(this)) {
                notifyTruncated();
                Log.e("GCMPush...Truncated", "foreground");
            } else {
                AlertActivity.getInstance(this, getResources().getString(R.string.truncated_msg), false, false, false, true, false);
                Log.e("GCMPush...Truncated", "background");
            }
        }
    }

    /**
     * Parses and stores the booking first; if that fails, nothing is shown and only a log line is
     * written. isBooking chooses between a new offer (booking details screen, ongoing
     * notification, loud ringtone, popup) and a resumed trip (the server-named stage screen).
     */
    private void sendNotification(boolean isBooking, String screenName, String message, String booking) {
        BookingDetails mBookingDetails = parseBooking(booking, false);
        if (mBookingDetails != null) {

            // Cleared so that a later cancel push for this booking passes the cancelled-flag check
            // in onMessageReceived.
            AppPreference.setIsBookingCancelled(this, false);

            String title = "MaalGaadi Booking";
            Intent intent = null;
            if (isBooking) {
                intent = new Intent(this, BookingDetailsActivity.class);
            } else {
                // Resolving the screen can also set the driver status to "free" as a side effect
                // when the home screen is named.
                intent = getCurrentScreenIntent(ScreenName.toScreenNames(screenName));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(KEY_BOOKING, mBookingDetails);
            // Request code 0 with FLAG_UPDATE_CURRENT makes each booking reuse one pending intent
            // slot and replace its extras; FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true).setContentIntent(pendingIntent)
                    .setNumber(numMessages).setSound(defaultSoundUri).setVibrate(new long[]{500, 1000});
            // A new offer is ongoing so it cannot be swiped away; tapping still removes it because
            // auto-cancel is set.
            if (isBooking) {
                notificationBuilder.setOngoing(true);
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(BOOKING_NOTIFICATION_ID, notificationBuilder.build());
            if (isBooking) {
                // The notification sound plays too, so an offer can produce both the notification
                // sound and this looping ringtone.
                UtilityMethods.playAudio(this, R.raw.loud_rington, true);

                popUpBookingNotification(mBookingDetails);
            } else {
                notifyIncompleteBooking(mBookingDetails, screenName);
            }
        } else {
            Log.e("Booking Notification", "Booking is null");
        }
    }

    /**
     * Starts a 50 second reject window, e.g. now 1000000 gives a deadline of 1050000, then brings
     * the booking details screen to the front.
     */
    private void popUpBookingNotification(BookingDetails mBookingDetails) {
        AppPreference.setBookingRejectTimer(this, System.currentTimeMillis() + 50 * 1000);
        Intent intent = new Intent(this, BookingDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A still-open details screen is finished first so the new one starts with the new
        // booking's extras.
        if (BookingDetailsActivity.mBookingDetailsActivityInstance != null) {
            BookingDetailsActivity.mBookingDetailsActivityInstance.finish();
        }
        if (mBookingDetails != null) {
            intent.putExtra(KEY_BOOKING, mBookingDetails);
            startActivity(intent);
        } else {
            Log.e("Booking Notification", "Booking is null");
        }
    }

    /**
     * Opens the stage screen for a resumed booking directly, then closes screens that belong to
     * the idle state.
     */
    private void notifyIncompleteBooking(BookingDetails mBookingDetails, String screenName) {
        Intent intent = getCurrentScreenIntent(ScreenName.toScreenNames(screenName));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (BookingDetailsActivity.mBookingDetailsActivityInstance != null) {
            BookingDetailsActivity.mBookingDetailsActivityInstance.finish();
        }
        if (mBookingDetails != null) {
            intent.putExtra(KEY_BOOKING, mBookingDetails);
            startActivity(intent);

            // Only one idle screen is closed: the home screen if it is alive, otherwise the
            // account summary screen.
            if (HomeActivity.noBookingActivityInstance != null) {
                HomeActivity.noBookingActivityInstance.finish();
            } else if (AccountSummaryActivity.mAccountSummaryActivity != null) {
                AccountSummaryActivity.mAccountSummaryActivity.finish();
            }

        } else {
            Log.e("Booking Notification", "Booking is null");
        }
    }

    /**
     * Re-parses the edited booking with isEdit true, so its existing database row is updated, then
     * restarts the current activity with the new details, title and message as extras.
     */
    private void notifyEditBooking(String booking, String title, String message) {
        BookingDetails mBookingDetails = parseBooking(booking, true);
        if (mBookingDetails != null) {
            Intent intent = UtilityMethods.getCurrentActivityIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EDIT_BOOKING, mBookingDetails);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_MESSAGE, message);
            // The activity currently shown is finished before its replacement starts, so the
            // edited booking is read afresh by a new instance.
            if (UtilityMethods.getActivityContext() != null) {
                UtilityMethods.getActivityContext().finish();
            }
            startActivity(intent);
        } else {
            Log.e("Booking Notification", "Edit Booking is null");
        }
    }

    /**
     * Maps a screen name to the activity for that trip stage; any name not listed falls back to
     * the pickup details screen.
     */
    private Intent getCurrentScreenIntent(ScreenName screenName) {
        Intent intent = null;
        switch (screenName) {
            case HOME_SCREEN:
                // Opening the home screen resets the driver status to "free" as a side effect of
                // resolving the intent.
                AppPreference.setDriverStatus(this, "free");
                intent = new Intent(this, HomeActivity.class);
                break;
            case TO_CUSTOMER_SCREEN:
                intent = new Intent(this, PickupDetailsActivity.class);
                break;
            case LOADING_SCREEN:
                intent = new Intent(this, LoadingActivity.class);
                break;
            case PRE_PAYMENT_SCREEN:
                intent = new Intent(this, PrePaymentActivity.class);
                break;
            case START_TRIP_SCREEN:
                intent = new Intent(this, StartTripActivity.class);
                break;
            case TRIP_SCREEN:
                intent = new Intent(this, TripActivity.class);
                break;
            case UNLOADING_SCREEN:
                intent = new Intent(this, UnloadingActivity.class);
                break;
            case POST_PAYMENT_SCREEN:
                intent = new Intent(this, PostPaymentActivity.class);
                break;
            case POD_SCREEN:
                intent = new Intent(this, PODActivity.class);
                break;
            case RATING_SCREEN:
                intent = new Intent(this, RatingBarActivity.class);
                break;
            default:
                intent = new Intent(this, PickupDetailsActivity.class);
                break;
        }
        return intent;
    }

    /**
     * The receiving activity gets the cancelled booking id and the server message under the shared
     * key constants.
     */
    private void notifyBookingCancellation(String bookingId, String message) {
        Intent intent = new Intent(BOOKING_CANCELED);
        intent.putExtra(KEY_BOOKING_ID, bookingId);
        intent.putExtra(KEY_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void notifyTruncated() {
        Intent intent = new Intent(DRIVER_TRUNCATED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Each offer gets its own random request code and notification id, each in 1000 to 9999, so
     * separate offers usually stack rather than replace each other.
     */
    private void sendOfferNotification(String heading, String message) {
        Intent intent = new Intent(this, AlertActivity.class);
        intent.putExtra("offerStatus", true);
        intent.putExtra("msg", message);
        intent.putExtra("heading", heading);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The two random draws are independent, so the pending intent request code and the
        // notification id generally differ.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 9000) + 1000, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_tiny)
                .setTicker("MaalGaadi Offer")
                .setContentTitle(heading)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setNumber(numMessages).setSound(defaultSoundUri).setVibrate(new long[]{500, 1000});

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify((int) (Math.random() * 9000) + 1000, notificationBuilder.build());
    }



    /**
     * Uses the fixed id 611991 for both the request code and the notification, so each new request
     * replaces the previous one and FLAG_UPDATE_CURRENT refreshes its extras; a tap opens the
     * splash screen.
     */
    private void sendFavDriverNotification(int count,String heading, String message) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("offerStatus", true);
        intent.putExtra("title", heading);
        intent.putExtra("msg", message);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 611991, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_tiny)
                .setTicker("MaalGaadi").setContentTitle(heading)
                .setLargeIcon(largeIcon)
                .setContentText(message)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setNumber(count).setSound(defaultSoundUri).setVibrate(new long[]{500, 1000});
        // Building the style from the builder attaches it to that builder, so the expanded view
        // shows the full message.
        NotificationCompat.BigTextStyle bigStyleMAGazine =
                new NotificationCompat.BigTextStyle(notificationBuilder);
        bigStyleMAGazine.bigText(message);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(611991, notificationBuilder.build());


    }

    /**
     * Complaint notification: like the offer notification but with body text, expandable text, an
     * image URL extra (empty from its caller) and a notification_type extra for AlertActivity.
     */
    public void sendOfferNotification1(Context context, String heading, String message, String image_url) {

        Intent intent = new Intent(context, AlertActivity.class);

        intent.putExtra("offerStatus", true);
        intent.putExtra("msg", message);
        intent.putExtra("heading", heading);
        intent.putExtra("image_url", image_url);
        intent.putExtra("notification_type", "image_with_text_title");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Random request code and id in 1000 to 9999 keep separate complaint notifications from
        // usually replacing each other.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (Math.random() * 9000) + 1000, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_tiny)
                .setLargeIcon(largeIcon).setTicker(heading)
                .setContentTitle(heading)
                .setContentText(message)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setNumber(numMessages).setSound(defaultSoundUri).setVibrate(new long[]{500, 1000});

        NotificationCompat.BigTextStyle bigStyleMAGazine =
                new NotificationCompat.BigTextStyle(notificationBuilder);
        bigStyleMAGazine.bigText(message);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify((int) (Math.random() * 9000) + 1000, notificationBuilder.build());
    }

    /**
     * Image offer notification opening AlertActivity with the image URL; buzzer picks the bundled
     * sound instead of the default one.
     */
    public void sendImageNotification(Context context, String heading, String message, String image_url,boolean buzzer) {

        Intent intent = new Intent(context, AlertActivity.class);

        intent.putExtra("offerStatus", true);
        intent.putExtra("msg", message);
        intent.putExtra("heading", heading);
        intent.putExtra("image_url", image_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // As with the other offer types, a random request code and id in 1000 to 9999 make each
        // image notification usually separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (Math.random() * 9000) + 1000, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri ;
        if(buzzer) {
             // Bundled raw sound resource, referenced by its numeric id
             defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131623937");
        }else{
             defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        Log.e("ImageNotification","GCM");
        Bitmap largeIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_tiny)
                .setLargeIcon(largeIcon)
                .setTicker(heading)
                .setContentTitle(heading)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setNumber(numMessages)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{500, 1000});


        NotificationCompat.BigTextStyle bigStyleMAGazine =
                new NotificationCompat.BigTextStyle(notificationBuilder);
        bigStyleMAGazine.bigText(message);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify((int) (Math.random() * 9000) + 1000, notificationBuilder.build());
    }

    /**
     * Builds a BookingDetails from the payload, saves the booking id, scheduled time, customer id
     * and allotted time to AppPreference, then inserts or updates it in the database. Any
     * exception returns null after resetting the stored booking id to "0".
     */
    @Nullable
    private BookingDetails parseBooking(String booking, boolean isEdit) {
        try {
            JSONObject jsonObject = new JSONObject(booking);
            mBookingDetails = new BookingDetails();
            mBookingDetails.setId(0);
            mBookingDetails.setBookingID(jsonObject.optString("booking_id"));
            mBookingDetails.setDropPoints(jsonObject.optInt("drop_point"));
            mBookingDetails.setPickupAddress(jsonObject.optString("pickup_location"));
            mBookingDetails.setDropAddress(jsonObject.optString("drop_location"));
            mBookingDetails.setGoodsType(jsonObject.optString("goods"));
            mBookingDetails.setBookingTime(jsonObject.optString("time_to_customer"));
            mBookingDetails.setFormula(jsonObject.optString("formula"));
            mBookingDetails.setCustomerMobile(jsonObject.optString("customer_mobile"));
            mBookingDetails.setCustomerCareMobile(jsonObject.optString("customer_care_mobile"));
            // Any value above 0 shows the customer number; a missing key gives 0 and hides it.
            mBookingDetails.setCustomerNumberShow(jsonObject.optInt("is_customer_number_show") > 0 ? true : false);
            // optString gives "" for a missing key, and parsing "" throws NumberFormatException,
            // so every field parsed this way is required; the outer catch turns such an exception
            // into a null result.
            mBookingDetails.setPickupLat(Double.parseDouble(jsonObject.optString("pickup_lat")));
            mBookingDetails.setPickupLng(Double.parseDouble(jsonObject.optString("pickup_lng")));
            mBookingDetails.setDropLat(Double.parseDouble(jsonObject.optString("drop_lat")));
            mBookingDetails.setDropLng(Double.parseDouble(jsonObject.optString("drop_lng")));
            mBookingDetails.setOfferedAmount(Double.parseDouble(jsonObject.optString("offered_amount")));
            mBookingDetails.setHigherEstAmount(Double.parseDouble(jsonObject.optString("amount")));
            mBookingDetails.setLowerEstAmount(Double.parseDouble(jsonObject.optString("lower_trip_charge")));
            mBookingDetails.setHigherEstDistance(Double.parseDouble(jsonObject.optString("higher_trip_distance")));
            mBookingDetails.setLowerEstDistance(Double.parseDouble(jsonObject.optString("lower_trip_distance")));
            mBookingDetails.setPodStatus(jsonObject.optBoolean("pod"));
            mBookingDetails.setDiscount((float) jsonObject.optDouble("discount"));
            mBookingDetails.setDriverBalance(Float.parseFloat(jsonObject.optString("driver_balance")));
            mBookingDetails.setCustomerBalance(Float.parseFloat(jsonObject.optString("customer_balance")));
            mBookingDetails.setLoadingCharge(Double.parseDouble(jsonObject.optString("loading_charge")));
            mBookingDetails.setUnloadingCharge(Double.parseDouble(jsonObject.optString("unloading_charge")));
            mBookingDetails.setLoadingStatus(jsonObject.optInt("loading_status"));
            mBookingDetails.setUnloadingStatus(jsonObject.optInt("unloading_status"));
            mBookingDetails.setDistanceToPickupLocation(jsonObject.optDouble("distance_to_cutomer"));
            mBookingDetails.setEstimatedTripCharge(Float.parseFloat(jsonObject.optString("estimated_trip_charge")));
            mBookingDetails.setEmployeeId(Integer.parseInt(jsonObject.optString("employee_id")));
            mBookingDetails.setPaymentType(jsonObject.optString("payment_type"));
            mBookingDetails.setNavigationStatus(jsonObject.optBoolean("navigation"));
            mBookingDetails.setBookingType(jsonObject.optString("booking_type"));
            mBookingDetails.setMaxDtcCharge(Float.parseFloat(jsonObject.optString("max_dtc_charge")));
            mBookingDetails.setMaxDtc(Float.parseFloat(jsonObject.optString("max_distance_to_customer")));
            mBookingDetails.setCustomerId(Integer.parseInt(jsonObject.optString("customer_id")));
            // These optional flags default to 0 when absent, giving false, so older payloads still
            // parse.
            mBookingDetails.setTripCodeRequired(jsonObject.optInt("oth_trip_code_allow", 0) != 0);
            mBookingDetails.setReferenceTextRequired(jsonObject.optInt("oth_reference_text", 0) != 0);
            // Bonus, ETA and geofence values default to 0 when missing, unlike the required
            // string-parsed fields above.
            mBookingDetails.setMgBonus(jsonObject.optDouble("mg_bonus", 0));
            mBookingDetails.setMgBonusPercentage((float) jsonObject.optDouble("mg_bonus_percentage", 0));
            mBookingDetails.setEta((float) jsonObject.optDouble("eta", 0));
            mBookingDetails.setGeofenceRadius((float) jsonObject.optDouble("geo_fencing_radius", 0));
            mBookingDetails.setGeoFencingRadiusForCallBtn((float) jsonObject.optDouble("geo_fencing_radius_for_call_btn", 0));

            // A missing vehicle object causes a NullPointerException on the next line, which the
            // outer catch reports and turns into a null result.
            JSONObject jsonObjectVehicle = jsonObject.optJSONObject("vehicle");
            mBookingDetails.setRatePerDropPoint((float) jsonObjectVehicle.optDouble("rate_per_drop_point"));
            mBookingDetails.setAllowedDropPoints(jsonObjectVehicle.optInt("allowed_drop_point"));
            mBookingDetails.setWaitingCharge((float) jsonObjectVehicle.optDouble("waiting_charge"));
            mBookingDetails.setAllowedLULTime(jsonObjectVehicle.optInt("loading_unloading_time_allowed"));
            mBookingDetails.setRatePerKM((float) jsonObjectVehicle.optDouble("rate"));
            mBookingDetails.setRequiredVehicleName(jsonObjectVehicle.optString("vehicle_name"));
            JSONArray dropPoints = jsonObject.optJSONArray("drop_points");
            List<LandmarkModel> landmarks = new ArrayList<>();
            // A missing drop_points array fails the same way; each drop point without its own
            // mobile number falls back to the customer's mobile.
            for (int i = 0; i < dropPoints.length(); i++) {
                LandmarkModel landmark = new LandmarkModel();
                landmark.setLandmark(dropPoints.optJSONObject(i).optString("value"));
                landmark.setMobileNumber(TextUtils.isEmpty(dropPoints.optJSONObject(i).optString("mobile_number"))
                        ? jsonObject.optString("customer_mobile") : dropPoints.optJSONObject(i).optString("mobile_number"));
                landmarks.add(landmark);
            }
            mBookingDetails.setDrop_points(landmarks);


            // Stored before the database write so later pushes can match against it; it is reset
            // to "0" below if the write fails.
            AppPreference.setBookingID(this, mBookingDetails.getBookingID());
            Log.e("Booking Check", mBookingDetails.getRatePerDropPoint() + "\t" + mBookingDetails.getCustomerBalance() + "\t" + "Booking ID : " + mBookingDetails.getBookingID());
            Log.e("cusBal", mBookingDetails.getCustomerBalance() + " " + Float.parseFloat(jsonObject.optString("customer_balance")));
            // Seconds are converted to milliseconds, e.g. a booking_time of 90 is stored as 90000.
            AppPreference.setBookingScheduledTime(this, Long.parseLong(jsonObject.optString("booking_time")) * 1000L);
            // Guarded separately so a failure while storing the customer id does not abort the
            // whole parse.
            try {
                int custId = mBookingDetails.getCustomerId();
                AppPreference.setCustomerId(this, custId);
            } catch (Exception e) {
                Log.e("GCM Notification", "customer id : " + e.toString());
            }
            AppPreference.setBookingAllottedTime(this, System.currentTimeMillis());
            // An edit updates the existing row and a new booking inserts one; if the chosen write
            // reports failure, the booking is dropped and logged as null.
            if (isEdit && new DataBaseHelper(this).updateBookingDetails(mBookingDetails)) {
                return mBookingDetails;
            } else if (!isEdit && new DataBaseHelper(this).setBookingDetails(mBookingDetails)) {
                return mBookingDetails;
            } else {
                AppPreference.setBookingID(this, "0");
                Crashlytics.logException(new Throwable("GCM Booking Null"));
                return null;
            }
        } catch (Exception e) {
            Log.e("BookingParse", e.toString());
            AppPreference.setBookingID(this, "0");
            Crashlytics.logException(e);
            Crashlytics.logException(new Throwable("GCM Booking Null:1"));
            return null;
        }
    }

    /**
     * Plays the ringtone and opens the pending-booking screen at once with the booking id, type
     * and three messages as extras; NEW_TASK is required because a service starts it.
     */
    private void showNotificationOnStatuBar(String booking_id, String message1, String type, String message2, String message3) {

        UtilityMethods.playAudio(this, R.raw.loud_rington, false);
        Intent intent = new Intent(this, AddNewPendingBookingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_BOOKING_ID, booking_id);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_MESSAGE, message1);
        intent.putExtra(KEY_DISPLAY_MESSAGE, message2);
        intent.putExtra(KEY_LOGOUT_DRIVER_MESSAGE, message3);

        startActivity(intent);
    }
}

/*
 * Turns incoming Firebase data messages into booking screens, system notifications, local
 * broadcasts and stored driver state. onMessageReceived parses the payload and branches on its
 * top-level key. Some keys act at once: offers, complaints, image alerts, GPS pings,
 * favourite-driver news, reached-pickup and add-new-booking. Booking, incomplete-booking, cancel,
 * edit and truncated keys only fill locals, and a single decision chain afterwards picks one
 * action. Booking payloads pass through parseBooking, which builds a BookingDetails, records it in
 * AppPreference and saves it to the database before any screen or notification sees it. State is
 * shared through AppPreference, static activity and fragment instances, and LocalBroadcastManager
 * actions named by the constants here.
 */
package mellalia.maalgaadidriverapp.FirebaseNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Intent extra key for a notification title; notifyEditBooking uses it.
     */
    public static final String KEY_TITLE = "title";

    /**
     * Intent extra key for the human-readable message text; the cancellation broadcast,
     * edit-booking intent and add-new-booking screen all use it.
     */
    public static final String KEY_MESSAGE = "message";

    /**
     * Extra key under which the add-new-booking display message travels; its spelling must match
     * whatever reads it.
     */
    public static final String KEY_DISPLAY_MESSAGE = "displayMesage";

    public static final String KEY_LOGOUT_DRIVER_MESSAGE = "logout_driver";

    public static final String KEY_TYPE = "type";

    /**
     * Badge number passed to setNumber by the booking, offer and image builders.
     */
    int numMessages = 1;

    /**
     * Extra key carrying a parsed BookingDetails to booking and trip screens.
     */
    public static final String KEY_BOOKING = "push_notification_data";

    /**
     * Extra key for the booking id in the cancellation broadcast and the add-new-booking intent.
     */
    public static final String KEY_BOOKING_ID = "booking_id";

    public final static String BOOKING_RECEIVED = "RegistrationSuccess";

    /**
     * Doubles as the JSON key that marks the message and as the local broadcast action sent when
     * the driver is marked as reached.
     */
    public final static String DRIVER_REACHED_TO_PICKUP = "reached_to_pickup";

    /**
     * Local broadcast action that receivers listen for to learn that the current booking was
     * cancelled.
     */
    public final static String BOOKING_CANCELED = "booking_canceled";

    /**
     * Used both as the JSON key read in onMessageReceived and as the intent extra key carrying the
     * edited BookingDetails.
     */
    public final static String EDIT_BOOKING = "edit_booking";

    /**
     * Local broadcast action sent when the driver account is truncated while the app is in the
     * foreground.
     */
    public final static String DRIVER_TRUNCATED = "driver_truncated";

    /**
     * Fixed notification id for booking notifications, so a newer booking or incomplete-booking
     * notification replaces the earlier one instead of stacking.
     */
    public final static int BOOKING_NOTIFICATION_ID = 97365;

    /**
     * Holds the most recent BookingDetails built by parseBooking, even when saving it to the
     * database then fails.
     */
    BookingDetails mBookingDetails;

    /**
     * Handles one message in two phases: a parse phase that may act directly or just fill locals,
     * then a priority chain (edit, new booking, incomplete booking, cancel, truncated) where at
     * most one branch runs. Branches that return early skip the chain.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("remote", "" + remoteMessage);
        // Messages without a data map, such as notification-only ones, are ignored completely.
        if (remoteMessage.getData() == null || remoteMessage.getData().size() == 0) {
            return;
        }
        String byteData = null;
        String title = null, message = null, booking = null, cancelId = null, inprogressNotification = null, screenName = null,
                bookingId = "", editBooking = null;
        boolean truncated = false;


        Map<String, String> data = remoteMessage.getData();
        Log.e("onMessageReceived", "" + data);
        // The data map's toString form is parsed as one JSON object, so each branch expects its
        // type key at the top level with a nested object as its value.
        byteData = data.toString();

        if (byteData != null) {
            Log.e("GCM Push msg", "" + byteData);
            try {

                JSONObject messageObject = new JSONObject(byteData);
                // Only records the booking JSON and its message here; whether it is shown depends
                // on driver state checked later in the chain.
                if (messageObject.has("booking")) {
                    JSONObject bookingObject = messageObject.optJSONObject("booking");
                    booking = bookingObject.toString();
                    message = messageObject.optString("message");
                } else if (messageObject.has("incomplete_booking")) {
                    JSONObject incObject = messageObject.optJSONObject("incomplete_booking");
                    message = incObject.getString("message");
                    // getString throws JSONException when "screen" or "message" is missing; the
                    // outer catch then leaves inprogressNotification null and the chain skips this
                    // message.
                    screenName = incObject.getString("screen");
                    inprogressNotification = incObject.toString();
                    JSONObject status = incObject.getJSONObject("status");
                    AppPreference.setTimeToBackgroundPickupDetails(this, status.optLong("to_customer_time"));
                    // Multiplies by 60 000, treating time_to_customer as minutes; for example 15
                    // becomes 900000 ms.
                    AppPreference.setBookingTime(this, incObject.optLong("time_to_customer") * 60 * 1000);

                    AppPreference.setCustomerReachedTime(this, status.optLong("loading_time"));
                    // Loading time is elapsed wall-clock time since the stored customer-reached
                    // time. That time is read back as epoch milliseconds: reached at T and now T +
                    // 120000 gives 120000.
                    AppPreference.setLoadingTime(this, System.currentTimeMillis() - AppPreference.getCustomerReachedTime(this));
                    // Only "pre" and "post" change the prepayment flag; any other or missing
                    // payment_type keeps the previously stored value.
                    if (incObject.optString("payment_type").equals("pre")) {
                        AppPreference.setPrepaymentStatus(this, true);
                    } else if (incObject.optString("payment_type").equals("post")) {
                        AppPreference.setPrepaymentStatus(this, false);
                    }
                    AppPreference.setStartTripTime(this, status.optLong("start_time"));
                    AppPreference.setEndTripTime(this, status.optLong("stop_time"));


                    // Unloading time is measured from the stored trip stop time to now, in the
                    // same way as loading time.
                    AppPreference.setUnloadingTime(this, System.currentTimeMillis() - AppPreference.getEndTripTime(this));
                    AppPreference.setBillingTime(this, status.optLong("billing_time"));
                    // Total waiting time is the sum of the two values just stored, so it must be
                    // computed after both are set.
                    AppPreference.setTotalWaitingTime(this, AppPreference.getLoadingTime(this) + AppPreference.getUnloadingTime(this));
                    Log.e("LoadingLogs", "CustomerReachedTime: " + AppPreference.getCustomerReachedTime(this) + "\t LoadingTime: " + AppPreference.getLoadingTime(this)
                            + "\t StartTime: " + AppPreference.getStartTripTime(this) + "\t StopTime: " + AppPreference.getEndTripTime(this));

                } else if (messageObject.has("cancel_booking")) {
                    JSONObject cancelObject = messageObject.optJSONObject("cancel_booking");
                    message = cancelObject.getString("message");
                    cancelId = cancelObject.getString("booking_id");
                } else if (messageObject.has("truncated")) {
                    JSONObject truncatObject = messageObject.optJSONObject("truncated");
                    truncated = truncatObject.getBoolean("truncated");
                } else if (messageObject.has("offer")) {
                    // Offers are shown only while the app is in the foreground; in the background
                    // the message is dropped.
                    if (UtilityMethods.isForeground(this)) {
                        JSONObject offerObject = messageObject.optJSONObject("offer");
                        sendOfferNotification(offerObject.getString("subject"), offerObject.getString("text"));
                    }
                } else if (messageObject.has("driver_complaint")) {
                    Log.e("Driver Complaint", "" + messageObject.optJSONObject("driver_complaint"));
                    // Any failure while showing the complaint is swallowed, and then the counter
                    // increment and fragment update are skipped too.
                    try {
                        sendOfferNotification1(this, messageObject.optJSONObject("driver_complaint").optString("title"),
                                messageObject.optJSONObject("driver_complaint").optString("message"),
                                "");
                        // Increments the stored complaint counter by one, then tells the live
                        // account summary fragment, if one exists, to update its display.
                        AppPreference.setComplaintNotificationCount(this, AppPreference.getComplaintNotificationCount(this) + 1);
                        if (AccountSummaryFragment.accountSummaryFragment != null)
                            AccountSummaryFragment.accountSummaryFragment.doIncrease();
                    } catch (Exception e) {

                    }
                } else if (messageObject.has("image_notification")) {
                    // All four fields are required; getString or getBoolean throws on a missing
                    // one and the alert is skipped with only a stack trace.
                    try {
                        JSONObject offerObject = messageObject.optJSONObject("image_notification");
                        String title1 = offerObject.getString("title");
                        String message1 = offerObject.getString("message");
                        String image1 = offerObject.getString("image");
                        boolean buzzer = offerObject.getBoolean("buzzer");
                        Log.e("ImageNotification", messageObject.toString());
                        sendImageNotification2(this, title1, message1, image1, buzzer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (messageObject.has("gps_notification")) {
                    // GPS pings are ignored for logged-out drivers. Otherwise fused location is
                    // reconnected, and LocationService is started again only if more than 90 000
                    // ms have passed since its recorded start. For example, 60 s after start
                    // nothing is restarted, but 120 s after start it is.
                    if (!AppPreference.getDriverStatus(this).equals("logout")) {
                        UtilityMethods.connectFusedLocation(this);
                        long timespan = System.currentTimeMillis() - AppPreference.getServiceOnTime(this);
                        if (timespan > (90 * 1000)) {
                            startService(new Intent(this, LocationService.class));
                        }
                    }
                } else if (messageObject.has("request_favourite_driver")) {

                    JSONObject offerObject = messageObject.optJSONObject("request_favourite_driver");
                    int count = offerObject.optInt("count");
                    // The drawer count is updated only when the home screen instance is alive and
                    // the count is non-zero. The notification below is posted either way.
                    if (HomeActivity.noBookingActivityInstance != null) {
                        if (count != 0) {
                            HomeActivity.noBookingActivityInstance.initializeCountDrawer(count);
                        }
                    }
                    // The favourite-driver notification uses a fixed title string and shows the
                    // server's message as its text.
                    sendFavDriverNotification(count, "MaalGaadi", messageObject.optJSONObject("request_favourite_driver").optString("message"));

                } else if (messageObject.has("edit_booking")) {
                    JSONObject editObject = messageObject.optJSONObject("edit_booking");
                    title = editObject.getString("title");
                    message = editObject.getString("message");
                    // The id is kept so the chain can check that the edit targets the booking this
                    // driver currently holds.
                    bookingId = editObject.getString("booking_id");
                    editBooking = editObject.toString();

                } else if (messageObject.has(DRIVER_REACHED_TO_PICKUP)) {
                    JSONObject externalObj = messageObject.optJSONObject(DRIVER_REACHED_TO_PICKUP);
                    // Acts only when the message's booking id matches the stored one, ignoring
                    // case, and returns whether or not it matched so the chain never runs.
                    if (AppPreference.getBookingID(this).equalsIgnoreCase(externalObj.getString("booking_id"))) {
                        AppPreference.setReachedPickup(this, true);
                        Intent intent = new Intent(DRIVER_REACHED_TO_PICKUP);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    return;
                } else if (messageObject.has("add_new_booking")) {
                    JSONObject externalObj = messageObject.optJSONObject("add_new_booking");
                    message = externalObj.getString("message");
                    // The type string travels to the add-new-booking screen as the KEY_TYPE extra.
                    String typeStr = "add_new_booking";
                    String displayMessage = externalObj.getString("display_message");
                    String logoutMesasge = externalObj.getString("logout_driver_message");
                    Log.e("onMessageReceived: ", message);
                    // The add-new-booking screen opens only for drivers whose status is "logout"
                    // or "free", compared without regard to case. The booking id sent with it is
                    // "0".
                    if (AppPreference.getDriverStatus(this).equalsIgnoreCase("logout") || AppPreference.getDriverStatus(this).equalsIgnoreCase("free")) {
                        showNotificationOnStatuBar("0", message, typeStr, displayMessage, logoutMesasge);
                    }
                    return;

                } else if (messageObject.has("favourite_driver")) {
                    HomeActivity noBookingActivity = HomeActivity.noBookingActivityInstance;
                    sendFavDriverNotification(0, "MaalGaadi", messageObject.optJSONObject("favourite_driver").optString("message"));
                } else if (messageObject.has("favourite_driver_remove")) {
                    HomeActivity noBookingActivity = HomeActivity.noBookingActivityInstance;
                    sendFavDriverNotification(0, "MaalGaadi", messageObject.optJSONObject("favourite_driver_remove").optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("Checking", cancelId + " " + !AppPreference.getIsBookingCancelled(this) + " " + !AppPreference.getDriverStatus(this).equals("logout"));
            Log.e("EditBooking", (editBooking != null) + " : " + AppPreference.getIsBookingAllotted(this) + " : "
                    + AppPreference.getBookingID(this).equals(bookingId) + " : " + AppPreference.getBookingID(this));
            // An edit is applied only while a booking is allotted and its id equals the one in the
            // message; otherwise the edit is dropped, because no later branch handles editBooking.
            if (editBooking != null && AppPreference.getIsBookingAllotted(this) && AppPreference.getBookingID(this).equals(bookingId)) {
                notifyEditBooking(editBooking, title, message);
            } else if (booking != null && !AppPreference.getIsBookingAllotted(this)
                    && !AppPreference.getDriverStatus(this).equals("logout") &&
                    !AppPreference.getGottaLogout(this) && AppPreference.getDriverStatus(this).equals("free")) {
                // A run of asterisks replaces a missing message, so the notification never has
                // empty content text.
                sendNotification(true, null, message == null ? "*******" : message, booking);
                Log.e("GCMPush...Booking", booking);
            } else if (inprogressNotification != null) {
                sendNotification(false, screenName, message == null ? "*******" : message, inprogressNotification);
            } else if (cancelId != null && !AppPreference.getIsBookingCancelled(this) && !AppPreference.getDriverStatus(this).equals("logout")) {
                Log.e("GCMPush...Cancel", "******");
                final String finalCancelId = cancelId;
                final String finalMessage = message;

                // In the foreground the open screens get the broadcast at once, and the stored
                // activity name is reset to the no-booking screen.
                if (cancelId.equals(AppPreference.getBookingID(this))) {
                    if (UtilityMethods.isForeground(this)) {
                        notifyBookingCancellation(cancelId, message);
                        AppPreference.setActivityName(this, ActivityNames.NoBookingActivity);
                        Log.d("onMessageReceived", "forg");
                    } else {
                        Log.d("onMessageReceived", "backg");
                        // In the background the app is first started from the splash screen; the
                        // activity needs FLAG_ACTIVITY_NEW_TASK because it is started from a
                        // service.
                        startActivity(new Intent(this, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        // The handler uses the main looper so the delayed cleanup runs on the UI
                        // thread, 12000 ms later, which gives the launched screens time to
                        // register for the broadcast.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UtilityMethods.cleanupOnCancellation(MyFirebaseMessagingService.this, finalCancelId);
                                notifyBookingCancellation(finalCancelId, finalMessage);
                            }
                        }, 12000);
                    }
                }
            } else if (truncated) {
                // A truncated driver is logged out locally: status, stored token, start screen and
                // the whole local database are reset before the user is told.
                AppPreference.setDriverStatus(this, "logout");
                AppPreference.setOldToken(this, "abcfvjhksv");
                AppPreference.setActivityName(this, ActivityNames.SplashScreenActivity);
                DataBaseHelper helper = new DataBaseHelper(this);
                helper.clearWholeDatabase();
                // In the foreground, running screens react to the broadcast; in the background,
                // AlertActivity is opened with the truncated message instead.
                if (UtilityMethods.isForeground(this)) {
                    notifyTruncated();
                    Log.e("GCMPush...Truncated", "foreground");
                } else {
                    AlertActivity.getInstance(this, getResources().getString(R.string.truncated_msg),
                            false, false, false, true, false);
                    Log.e("GCMPush...Truncated", "background");
                }
            }
        }
    }

    /**
     * Parses and saves the booking first and does nothing more if that fails. It then posts one
     * notification under BOOKING_NOTIFICATION_ID and opens the right screen directly. When
     * isBooking is true, the booking details screen opens with the ringtone; otherwise the screen
     * named by screen is resumed. Clears the stored cancelled flag so a later cancellation for
     * this booking is handled.
     */
    private void sendNotification(boolean isBooking, String screen, String message, String booking) {
        Intent intent;
        BookingDetails bookingDetails = parseBooking(booking, false);
        if (bookingDetails != null) {
            AppPreference.setIsBookingCancelled(this, false);

            if (isBooking) {
                intent = new Intent(this, BookingDetailsActivity.class);
            } else {
                intent = getCurrentScreenIntent(ScreenName.toScreenNames(screen));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra(KEY_BOOKING, bookingDetails);
            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any earlier booking
            // PendingIntent; FLAG_ONE_SHOT lets the notification open it only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


            Uri path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("MaalGaadi Booking")
                    .setContentTitle("MaalGaadi Booking")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setNumber(numMessages)
                    .setSound(path)
                    .setVibrate(new long[]{500, 1000});

            // Ongoing makes a new-booking notification impossible to swipe away;
            // incomplete-booking notifications stay dismissible.
            if (isBooking) {
                notificationBuilder.setOngoing(true);
            }

            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(BOOKING_NOTIFICATION_ID, notificationBuilder.build());
            if (isBooking) {
                UtilityMethods.playAudio(this, R.raw.loud_rington, true);

                popUpBookingNotification(bookingDetails);

            } else {
                notifyIncompleteBooking(bookingDetails, screen);
            }

        } else {
            Log.e("Booking Notification", "Booking is null");
        }
    }

    /**
     * Opens the booking offer screen directly and sets a reject deadline 50 seconds ahead, stored
     * in epoch milliseconds. For example, if it is now N ms, N + 50000 is stored.
     */
    private void popUpBookingNotification(BookingDetails bookingDetails) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.SECOND, 50);
        AppPreference.setBookingRejectTimer(this, now.getTime().getTime());
        Intent current;
        current = new Intent(this, BookingDetailsActivity.class);
        current.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        current.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Finishes any booking details screen already open, so that the new booking replaces it
        // instead of stacking on top of it.
        if (BookingDetailsActivity.mBookingDetailsActivityInstance != null) {
            BookingDetailsActivity.mBookingDetailsActivityInstance.finish();
        }
        if (bookingDetails != null) {
            current.putExtra(KEY_BOOKING, bookingDetails);
            startActivity(current);
        } else {
            Log.e("Booking Notification", "Booking is null");
        }
    }

    /**
     * Resumes the trip screen chosen by screen. Finishes any open booking details screen before
     * the launch, then the home screen after it, or the account summary screen only when no home
     * instance exists.
     */
    private void notifyIncompleteBooking(BookingDetails bookingDetails, String screen) {
        Intent current = getCurrentScreenIntent(ScreenName.toScreenNames(screen));
        current.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        current.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (BookingDetailsActivity.mBookingDetailsActivityInstance != null) {
            BookingDetailsActivity.mBookingDetailsActivityInstance.finish();
        }
        if (bookingDetails != null) {
            current.putExtra(KEY_BOOKING, bookingDetails);
            startActivity(current);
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
     * Re-parses the edited booking and updates the stored row instead of inserting a new one. It
     * then restarts whatever activity UtilityMethods reports as current, carrying the new details,
     * title and message.
     */
    private void notifyEditBooking(String editbooking, String title, String message) {
        BookingDetails bookingDetails = parseBooking(editbooking, true);
        if (bookingDetails != null) {
            Intent current = UtilityMethods.getCurrentActivityIntent(this);
            current.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            current.putExtra(EDIT_BOOKING, bookingDetails);
            current.putExtra(KEY_TITLE, title);
            current.putExtra(KEY_MESSAGE, message);
            startActivity(current);
        } else {
            Log.e("Booking Notification", "Edit Booking is null");
        }
    }

    /**
     * Maps a ScreenName to the activity that resumes it. HOME_SCREEN also sets the driver status
     * to "free" as a side effect, and any value not listed falls back to the pickup details
     * screen.
     */
    private Intent getCurrentScreenIntent(ScreenName currentScreen) {
        Intent intent;
        switch (currentScreen) {
            case HOME_SCREEN:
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
     * Sends an in-process broadcast with the BOOKING_CANCELED action, carrying the booking id and
     * message, for screens registered with LocalBroadcastManager.
     */
    private void notifyBookingCancellation(String cancellationId, String cancellationMessage) {

        Intent intent = new Intent(BOOKING_CANCELED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_BOOKING_ID, cancellationId);
        intent.putExtra(KEY_MESSAGE, cancellationMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void notifyTruncated() {
        Intent intent = new Intent(DRIVER_TRUNCATED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Posts an offer notification and also opens AlertActivity immediately. The PendingIntent
     * request code and the notification id are each drawn at random in 1000..9999; for example 0.5
     * gives 5500. Offers therefore usually stack, though two draws can collide.
     */
    private void sendOfferNotification(String subject, String statusMesage) {
        Intent offerIntent = new Intent(this, AlertActivity.class);
        offerIntent.putExtra("offerStatus", true);
        offerIntent.putExtra("msg", statusMesage);
        offerIntent.putExtra("heading", subject);
        offerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (Math.random() * 9000 + 1000), offerIntent, PendingIntent.FLAG_ONE_SHOT);


        Uri path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_tiny)
                .setTicker("MaalGaadi Offer")
                .setContentTitle(subject)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setNumber(numMessages)
                .setSound(path)
                .setVibrate(new long[]{500, 1000});


        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify((int) (Math.random() * 9000 + 1000), notificationBuilder.build());

        startActivity(offerIntent);
    }

    /**
     * Opens the home screen with a cleared task when tapped. Request code and notification id are
     * both 611991, so each favourite-driver notice replaces the previous one and
     * FLAG_UPDATE_CURRENT refreshes its extras. count becomes the badge number.
     */
    private void sendFavDriverNotification(int count, String subject, String statusMesage) {
        Intent offerIntent = new Intent(this, HomeActivity.class);

        offerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        offerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        offerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        offerIntent.putExtra("offerStatus", true);
        offerIntent.putExtra("favourite_driver", "favourite_driver");
        offerIntent.putExtra("title", subject);
        offerIntent.putExtra("msg", statusMesage);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 611991, offerIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_tiny)
                .setTicker("MaalGaadi")
                .setContentTitle(subject)
                .setLargeIcon(icon)
                .setContentText(statusMesage)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setNumber(count)
                .setSound(path)
                .setVibrate(new long[]{500, 1000});

        // Building the style with the builder attaches it to that builder, so the expanded text
        // applies without assigning the result.
        new NotificationCompat.BigTextStyle(notificationBuilder).bigText(statusMesage);
        NotificationManagerCompat.from(this).notify(611991, notificationBuilder.build());

    }

    /**
     * Used for driver complaints: it posts an expandable notification with a random id in
     * 1000..9999 and opens AlertActivity at once, tagging the intent with a notification_type
     * extra.
     */
    public void sendOfferNotification1(Context context, String title, String message, String image_url) {
        Intent offerIntent = new Intent(context, AlertActivity.class);
        offerIntent.putExtra("offerStatus", true);
        offerIntent.putExtra("msg", message);
        offerIntent.putExtra("heading", title);
        offerIntent.putExtra("image_url", image_url);
        offerIntent.putExtra("notification_type", "image_with_text_title");
        offerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) (Math.random() * 9000 + 1000), offerIntent, PendingIntent.FLAG_ONE_SHOT);


        Uri path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_tiny)
                .setLargeIcon(icon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setNumber(numMessages)
                .setSound(path)
                .setVibrate(new long[]{500, 1000});

        new NotificationCompat.BigTextStyle(notificationBuilder).bigText(message);
        NotificationManagerCompat.from(context).notify((int) (Math.random() * 9000 + 1000), notificationBuilder.build());

        startActivity(offerIntent);
    }

    /**
     * Like the complaint notification, but it does not open the activity itself. When beep is
     * true, the app's bundled beep sound is used through an android.resource URI instead of the
     * default notification sound.
     */
    public void sendImageNotification(Context context, String title, String message, String imageUrl, boolean beep) {
        Intent offerIntent = new Intent(context, AlertActivity.class);
        offerIntent.putExtra("offerStatus", true);
        offerIntent.putExtra("msg", message);
        offerIntent.putExtra("heading", title);
        offerIntent.putExtra("image_url", imageUrl);
        offerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) (Math.random() * 9000 + 1000),
                offerIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri path;
        Log.d("image_notification", "111");
        if (beep) {
            path = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.beep);
        } else {
            path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        Log.d("image_notification", "2222");
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_tiny)
                .setLargeIcon(icon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setNumber(numMessages)
                .setSound(path)
                .setVibrate(new long[]{500, 1000});
        Log.d("image_notification", "3333");

        new NotificationCompat.BigTextStyle(notificationBuilder).bigText(message);
        Log.d("image_notification", "4444");
        NotificationManagerCompat.from(context).notify((int) (Math.random() * 9000 + 1000), notificationBuilder.build());
        Log.d("image_notification", "55555");
    }

    /**
     * Shows an image alert by opening AlertActivity directly, with no status bar notification,
     * passing the title, message and image URL as extras.
     */
    private void sendImageNotification2(Context context, String title, String message, String imageUrl, boolean beep) {
        Intent offerIntent = new Intent(context, AlertActivity.class);
        offerIntent.putExtra("offerStatus", true);
        offerIntent.putExtra("msg", message);
        offerIntent.putExtra("heading", title);
        offerIntent.putExtra("image_url", imageUrl);
        offerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        offerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(offerIntent);
    }

    /**
     * Builds a BookingDetails from booking JSON and saves it, returning null on any failure.
     * Numeric fields read with optString and then parsed throw on a missing value, and a missing
     * "vehicle" or "drop_points" object throws too; the catch turns all of these into null after
     * logging to Crashlytics.
     */
    @Nullable
    private BookingDetails parseBooking(String booking, boolean isEditBooking) {
        try {
            JSONObject bookingObject = new JSONObject(booking);
            BookingDetails newDetails = new BookingDetails();
            mBookingDetails = newDetails;

            newDetails.setId(0);
            newDetails.setBookingID(bookingObject.optString("booking_id"));
            newDetails.setDropPoints(bookingObject.optInt("drop_point"));
            newDetails.setPickupAddress(bookingObject.optString("pickup_location"));
            newDetails.setDropAddress(bookingObject.optString("drop_location"));
            newDetails.setGoodsType(bookingObject.optString("goods"));
            newDetails.setBookingTime(bookingObject.optString("time_to_customer"));
            newDetails.setFormula(bookingObject.optString("formula"));
            newDetails.setCustomerMobile(bookingObject.optString("customer_mobile"));
            newDetails.setCustomerCareMobile(bookingObject.optString("customer_care_mobile"));
            // Integer flags become booleans by testing for a value above zero, so a missing field
            // reads as false.
            newDetails.setCustomerNumberShow(bookingObject.optInt("customer_care_mobile_show") > 0);
            newDetails.setPickupLat(Double.parseDouble(bookingObject.optString("pickup_lat")));
            newDetails.setPickupLng(Double.parseDouble(bookingObject.optString("pickup_lng")));
            newDetails.setDropLat(Double.parseDouble(bookingObject.optString("drop_lat")));
            newDetails.setDropLng(Double.parseDouble(bookingObject.optString("drop_lng")));
            newDetails.setFavDriver(bookingObject.optInt("is_fav_driver") > 0);
            newDetails.setExclusiveDirver(bookingObject.optInt("is_exclu_driver") > 0);
            Log.d("BookingParse", "1111");
            newDetails.setOfferedAmount(Double.parseDouble(bookingObject.optString("offered_amount")));
            newDetails.setHigherEstAmount(Double.parseDouble(bookingObject.optString("amount")));
            newDetails.setLowerEstAmount(Double.parseDouble(bookingObject.optString("lower_trip_charge")));

            newDetails.setHigherEstDistance(Double.parseDouble(bookingObject.optString("higher_trip_distance")));
            newDetails.setLowerEstDistance(Double.parseDouble(bookingObject.optString("lower_trip_distance")));



            newDetails.setPodStatus(bookingObject.optBoolean("pod"));
            newDetails.setDiscount((float) bookingObject.optDouble("discount"));
            newDetails.setDriverBalance(Float.parseFloat(bookingObject.optString("driver_balance")));
            newDetails.setCustomerBalance(Float.parseFloat(bookingObject.optString("customer_balance")));

            newDetails.setLoadingCharge(Double.parseDouble(bookingObject.optString("loading_charge")));
            newDetails.setUnloadingCharge(Double.parseDouble(bookingObject.optString("unloading_charge")));

            newDetails.setLoadingStatus(bookingObject.optInt("loading_status"));
            newDetails.setUnloadingStatus(bookingObject.optInt("unloading_status"));

            newDetails.setDistanceToPickupLocation(bookingObject.optDouble("distance_to_cutomer"));
            newDetails.setEstimatedTripCharge(Float.parseFloat(bookingObject.optString("estimated_trip_charge")));
            newDetails.setEmployeeId(Integer.parseInt(bookingObject.optString("employee_id")));
            newDetails.setPaymentType(bookingObject.optString("payment_type"));
            newDetails.setNavigationStatus(bookingObject.optBoolean("navigation"));
            newDetails.setBookingType(bookingObject.optString("booking_type"));
            newDetails.setMaxDtcCharge(Float.parseFloat(bookingObject.optString("max_dtc_charge")));
            newDetails.setMaxDtc(Float.parseFloat(bookingObject.optString("max_distance_to_customer")));
            newDetails.setCustomerId(Integer.parseInt(bookingObject.optString("customer_id")));
            // Optional fields have explicit defaults here, so older payloads without them still
            // parse.
            newDetails.setTripCodeRequired(bookingObject.optInt("oth_trip_code_allow", 0) != 0);
            newDetails.setReferenceTextRequired(bookingObject.optInt("oth_reference_text", 0) != 0);
            newDetails.setMgBonus(bookingObject.optDouble("mg_bonus", 0));
            newDetails.setMgBonusPercentage((float) bookingObject.optDouble("mg_bonus_percentage", 0));
            newDetails.setEta((float) bookingObject.optDouble("eta", 0));
            newDetails.setGeofenceRadius((float) bookingObject.optDouble("geo_fencing_radius", 0));
            newDetails.setGeoFencingRadiusForCallBtn((float) bookingObject.optDouble("geo_fencing_radius_for_call_btn", 0));
            Log.d("BookingParse", "222");
            // A missing is_offered_billing is stored as "1".
            AppPreference.setIsOfferedBilling(this, bookingObject.optString("is_offered_billing", "1"));
            JSONObject vehicleObject = bookingObject.optJSONObject("vehicle");

            newDetails.setRatePerDropPoint((float) vehicleObject.optDouble("rate_per_drop_point"));
            newDetails.setAllowedDropPoints(vehicleObject.optInt("allowed_drop_point"));
            newDetails.setWaitingCharge((float) vehicleObject.optDouble("waiting_charge"));
            newDetails.setAllowedLULTime(vehicleObject.optInt("loading_unloading_time_allowed"));
            newDetails.setRatePerKM((float) vehicleObject.optDouble("rate"));
            newDetails.setRequiredVehicleName(vehicleObject.optString("vehicle_name"));

            JSONArray jsonArray = bookingObject.optJSONArray("drop_points");
            List<LandmarkModel> arrayList = new ArrayList<>();
            // Each drop point takes its own mobile number, falling back to the booking's
            // customer_mobile when that number is empty.
            for (int i = 0; i < jsonArray.length(); i++) {
                LandmarkModel model = new LandmarkModel();
                model.setLandmark(jsonArray.optJSONObject(i).optString("value"));
                model.setMobileNumber(TextUtils.isEmpty(jsonArray.optJSONObject(i).optString("mobile_number"))?
                        bookingObject.optString("customer_mobile"):jsonArray.optJSONObject(i).optString("mobile_number"));
                arrayList.add(model);
            }

            newDetails.setDrop_points(arrayList);

            // The booking id is stored before the database write, so it is reset to "0" below if
            // the write does not succeed.
            AppPreference.setBookingID(this, newDetails.getBookingID());
            Log.e("Booking Check", newDetails.getRatePerDropPoint() + "\t" + newDetails.getCustomerBalance()
                    + "\tBooking ID : " + newDetails.getBookingID());
            Log.e("cusBal", newDetails.getCustomerBalance()
                    + " " + Float.parseFloat(bookingObject.optString("customer_balance")));
            // booking_time is in seconds and is stored in milliseconds; for example 1000 becomes
            // 1000000.
            AppPreference.setBookingScheduledTime(this, Long.parseLong(bookingObject.optString("booking_time")) * 1000);
            try {
                AppPreference.setCustomerId(this, newDetails.getCustomerId());
            } catch (Exception e) {
                Log.e("GCM Notification", "customer id : " + e.toString());
            }
            Log.d("BookingParse", "3333");
            // Stamps the moment the booking was received, used as the allotted time.
            AppPreference.setBookingAllottedTime(this, System.currentTimeMillis());
            // Edits update the existing row, while new bookings insert one; either helper
            // returning false falls through to the reset below.
            if (isEditBooking) {
                DataBaseHelper helper = new DataBaseHelper(this);
                if (helper.updateBookingDetails(newDetails)) {
                    return newDetails;
                }
            } else {
                DataBaseHelper helper = new DataBaseHelper(this);
                if (helper.setBookingDetails(newDetails)) {
                    return newDetails;
                }
            }
            AppPreference.setBookingID(this, "0");
            Crashlytics.logException(new Throwable("GCM Booking Null"));
        } catch (Exception e) {
            Log.d("BookingParse", e.getMessage());
            Crashlytics.logException(e);
            Crashlytics.logException(new Throwable("GCM Booking Null:1"));

        }
        return null;
    }

    /**
     * Despite what the method is named, it posts no notification: it plays the ringtone and opens
     * the add-new-booking screen in a new task, passing along the id, type and both messages.
     */
    private void showNotificationOnStatuBar(String bookingid, String message, String type, String displayMesage, String logoutDriverMesage) {
        Intent intent;

        UtilityMethods.playAudio(this, R.raw.loud_rington, false);
        intent = new Intent(this, AddNewPendingBookingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_BOOKING_ID, bookingid);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_DISPLAY_MESSAGE, displayMesage);
        intent.putExtra(KEY_LOGOUT_DRIVER_MESSAGE, logoutDriverMesage);
        startActivity(intent);

        Log.e("onMessage_notification", "onMessage_notification");

    }


    /**
     * Opens the splash screen right away and also posts a notification with id 0 whose
     * PendingIntent relaunches it. Extras added after startActivity only reach that PendingIntent.
     */
    private void showNotificationOnStatuBar_EditBooking(String bookingid, String message, String type,
                                                        String displayMesage, String logoutDriverMesage) {
        Intent intent;
        UtilityMethods.playAudio(this, R.raw.loud_rington, false);
        intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_BOOKING_ID, bookingid);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_DISPLAY_MESSAGE, displayMesage);
        intent.putExtra(KEY_LOGOUT_DRIVER_MESSAGE, logoutDriverMesage);
        startActivity(intent);

        Log.e("onMessage_notification", "onMessage_notification");
        intent.putExtra(KEY_BOOKING_ID, bookingid);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_MESSAGE, message);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Log.e("onMessage_notification", "onMessage_notification");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        UtilityMethods.playAudio(this, R.raw.loud_rington, false);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("MaalGaadi")
                .setContentTitle(message)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{500, 1000});


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}

/*
 * Takes bookings through the driver app under Robolectric, from a push offer to the customer's
 * rating, with declines, cancellation pushes and restarts on the way. The step helpers form a
 * chain (accepted, atCustomer, toPayment, onTrip, atDestination, billed, rated). Each one taps a
 * button, confirms the AlertDialog with yes, and builds the next activity from the intent the app
 * started. Each step therefore needs the screen the previous step returned. Time moves only
 * through idle on the main looper, which runs the app's timers and stamps the GPS fixes. Server
 * state is read as deep copies taken under the data's lock. Requests are matched by endpoint under
 * the API prefix.
 */
package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

import mellalia.maalgaadidriverapp.FirebaseNotification.MyFirebaseMessagingService;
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
import mellalia.maalgaadidriverapp.model.OfflineDataType;
import mellalia.maalgaadidriverapp.services.ActivityRecognizedService;
import mellalia.maalgaadidriverapp.services.GeofenceTransitionsIntentService;
import mellalia.maalgaadidriverapp.services.UploadPODService;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import standin.PushApi;
import standin.Request;
import standin.StandInServer;
import standin.TripApi;

/**
 * A booking from its push to the customer's rating. Booking 5002 (cash, no POD, pickup
 * Shivaji Nagar, OTP 4821) and 5003 (pre-paid, POD, OTP 7350) are pending on the server; driver
 * 101 (Rs 1250) takes them, driver 102 (Rs 80) is below the wallet limit of Rs 100.
 */
public class TripJobsTest extends AppTestCase {

    /**
     * Path prefix of the trip endpoints in the server's log; last() and the isEmpty checks prepend
     * it to the endpoint name.
     */
    private static final String API = "api/v1/driverMobile/";
    /**
     * New task and clear task together; tests mask a home intent's flags with this, so extra flags
     * don't matter but both of these must be set.
     */
    private static final int FLAGS_HOME = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * The device plays every sound the app asks for as a ten-minute clip. The app's process is new:
     * no player and no distance counted yet (Robolectric keeps static fields from test to test).
     * Its shared Pictures folder is in its external storage, as on a phone.
     */
    @Before
    public void freshDevice() {
        // Makes the parent of the public Pictures folder the external storage root, so camera
        // output files written under Pictures lie inside external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    // ---- the host and the screens ----

    /** Driver {@code mobile} logged in at Home, the reasons for declining and rating kept. */
    private void atHome(String mobile) throws Exception {
        // Clearing the started-activity queue at the end means later nextStarted calls see only
        // the booking's screens, not Home or anything before it.
        Robolectric.buildActivity(HomeActivity.class, logInDriver(mobile)).setup();
        DataBaseHelper db = new DataBaseHelper(app());
        idleUntil("the reasons", () -> db.getOfflineData(OfflineDataType.CancellationReason) != null
                && db.getOfflineData(OfflineDataType.RatingReason) != null);
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The server offers the booking to the driver and its push reaches the app: the offer screen. */
    private BookingDetailsActivity offered(String bookingId) throws Exception {
        // TripApi.offer marks the booking offered to the logged-in driver and gives the push's
        // data; handing it straight to the messaging service makes the app start
        // BookingDetailsActivity.
        RemoteMessage push = new RemoteMessage(TripApi.offer(server.data(), bookingId, AppPreference.getDriverID(app())));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push);
        return open(BookingDetailsActivity.class);
    }

    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        // The screen is built from the intent the app itself started, so its extras and flags are
        // the app's own.
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    /** Runs the services of {@code cls} the app (or a PendingIntent) started, as the host does. */
    private static void runServices(Class<? extends IntentService> cls) {
        // Drains every started service; those of another class are thrown away, not kept for a
        // later call.
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildIntentService(cls, i).create().handleIntent();
            }
        }
        // Runs whatever the handled intents posted to the main looper.
        idle(0);
    }

    /** A fix the GPS hands over {@code seconds} later (its time runs with the looper's clock), at 15 m/s. */
    private static void driveTo(double lat, double lng, int seconds) {
        // Five metres of accuracy, the value the counted fixes use;
        // shortStepsOfFixesOffBy100mAddNoDistance passes 100.
        driveTo(lat, lng, seconds, 5);
    }

    private static void driveTo(double lat, double lng, int seconds, float accuracy) {
        // The looper's clock moves first, so the app's timers fire and this fix's elapsed-realtime
        // stamp lies the given seconds after the previous fix.
        idle(seconds * 1000L);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setSpeed(15);
        fix.setTime(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the LocationManager listeners; idle(0) lets them
        // handle it.
        shadowOf(lm).simulateLocation(fix);
        idle(0);
    }

    /**
     * Driving north from where the driver logged in, in a vehicle: a fix every 15 s, 300 m on
     * (seven fixes count 1.8 km, three at a time).
     */
    private static void drive(int fixes) {
        // Each step adds 0.0027 degrees of latitude (about 300 m at 111 km a degree); seven steps
        // end 0.0189 degrees, about 2.1 km, north of the login point.
        for (int i = 1; i <= fixes; i++) {
            // The in-vehicle result is delivered before every fix, not once for the whole drive.
            inVehicle();
            driveTo(LAT + i * 0.0027, LNG, 15);
        }
    }

    /** The phone's activity recognition says the driver is in a vehicle. */
    private static void inVehicle() {
        // A single 90 % IN_VEHICLE result goes to the app's activity-recognition PendingIntent,
        // and the service it starts is then run.
        ActivityRecognition.ActivityRecognitionApi.deliver(app(), new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90)), System.currentTimeMillis()));
        runServices(ActivityRecognizedService.class);
    }

    private static Dialog alert() throws Exception {
        // Only a showing support AlertDialog counts, so popups built on plain Dialog keep the wait
        // going.
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the TextView that holds an AlertDialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Waits for a showing AlertDialog, taps the button (BUTTON_POSITIVE and the like), then runs
     * the looper once so the click's effects happen.
     */
    private static void answer(int which) throws Exception {
        ((AlertDialog) alert()).getButton(which).performClick();
        idle(0);
    }

    private static void yes() throws Exception {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // idleFor moves the clock and runs due tasks; the extra idle() runs tasks posted at the
        // new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject booking(String id) {
        // Gson's deepCopy taken under the lock gives a snapshot that the server's later writes
        // cannot change during the asserts.
        synchronized (server.data()) {
            return server.data().booking(id).deepCopy();
        }
    }

    private String status(String id) {
        return booking(id).get("status").getAsString();
    }

    private Request last(String endpoint) throws Exception {
        // Waits for at least one request to the endpoint, then returns the newest.
        idleUntil(endpoint, () -> !server.requests(API + endpoint).isEmpty());
        return server.requests(API + endpoint).get(server.requests(API + endpoint).size() - 1);
    }

    private void waitForStatus(String id, String status) throws Exception {
        idleUntil("booking " + id + " " + status, () -> status.equals(status(id)));
    }

    /** Seconds shown by a "hh:mm:ss" timer. */
    private static int seconds(String hhmmss) {
        // Needs three fields: "00:01:05" gives 0*3600 + 1*60 + 5 = 65; fewer fields throw
        // ArrayIndexOutOfBoundsException.
        String[] p = hhmmss.split(":");
        return Integer.parseInt(p[0].trim()) * 3600 + Integer.parseInt(p[1].trim()) * 60 + Integer.parseInt(p[2].trim());
    }

    // ---- the booking's steps, as the driver takes them ----

    private PickupDetailsActivity accepted(String id) throws Exception {
        // Accept is confirmed with yes, and the app then starts the pickup screen.
        click(offered(id), R.id.button_accept_bookingDetails_activity);
        yes();
        return open(PickupDetailsActivity.class);
    }

    private LoadingActivity atCustomer(PickupDetailsActivity pickup, String otp) throws Exception {
        // The first yes sends the OTP typed into etOtp; the reached button turning visible shows
        // the server accepted it; the second yes confirms reaching the customer; 500 ms later
        // Loading has been started.
        click(pickup, R.id.buttonOtpVerify);
        ((EditText) alert().findViewById(R.id.etOtp)).setText(otp);
        yes();
        idleUntil("the OTP's answer", () -> pickup.findViewById(R.id.button_reached_destination_pickupDetailsActivity).getVisibility() == View.VISIBLE);
        yes();
        idle(500);
        return open(LoadingActivity.class);
    }

    private PrePaymentActivity toPayment(LoadingActivity loading) throws Exception {
        click(loading, R.id.button_payment_loading_activity);
        yes();
        PrePaymentActivity prePayment = open(PrePaymentActivity.class);
        // "0.00" is shown until the server's charge arrives, so waiting for a change means the
        // total is the server's.
        idleUntil("the charge", () -> !text(prePayment, R.id.textView_total_payable_prePaymentActivity).equals("0.00"));
        return prePayment;
    }

    private TripActivity onTrip(PrePaymentActivity prePayment) throws Exception {
        click(prePayment, R.id.button_amount_paid_prePaymentActivity);
        yes();
        // Amount paid leads to the start-trip screen, whose own button and confirmation start the
        // trip.
        click(open(StartTripActivity.class), R.id.button_start_trip_startTripActivity);
        yes();
        return open(TripActivity.class);
    }

    private UnloadingActivity atDestination(TripActivity trip) throws Exception {
        click(trip, R.id.button_reached_destination_drop_activity);
        yes();
        // A second of looper time passes before the next screen is expected to have been started.
        idle(1000);
        return open(UnloadingActivity.class);
    }

    private PostPaymentActivity billed(UnloadingActivity unloading) throws Exception {
        click(unloading, R.id.button_unloading_done_unloadingActivity);
        yes();
        idle(1000);
        PostPaymentActivity billing = open(PostPaymentActivity.class);
        // Waits for the charge request and then for the progress dialog to close, so the total on
        // screen is the server's answer.
        last("calculateTripCharge");
        idleUntil("the bill", () -> !ShadowDialog.getLatestDialog().isShowing());
        return billing;
    }

    private TripActivity tripOf(String id, String otp) throws Exception {
        // Reads inside out: offer accepted from Home, OTP at the customer, pre-payment, then the
        // trip screen.
        return onTrip(toPayment(atCustomer(accepted(id), otp)));
    }

    // ---- 1. the offer ----

    @Test
    public void anAcceptedOfferLeadsToThePickup() throws Exception {
        atHome("9876500001");
        BookingDetailsActivity offer = offered("5002");
        assertEquals("Shivaji Nagar, Pune", text(offer, R.id.textView_pickUp_address_bookingDetails_activity));
        assertEquals("Viman Nagar, Pune", text(offer, R.id.textView_drop_address_bookingDetails_activity));
        assertEquals("550", text(offer, R.id.textView_amount_bookingDetails_activity));
        idle(10000);
        // After 10 s the countdown shows 40 s or less; it reads as mm:ss, so "00:" is prepended to
        // make three fields.
        assertTrue(seconds("00:" + text(offer, R.id.tvCountDown)) <= 40);
        click(offer, R.id.button_accept_bookingDetails_activity);
        yes();
        PickupDetailsActivity pickup = open(PickupDetailsActivity.class);
        assertEquals("accepted", status("5002"));
        assertEquals(101, booking("5002").get("driver_id").getAsInt());
        assertEquals("Trip ID : 5002", text(pickup, R.id.mg_booking_id));
    }

    @Test
    public void anOfferTakenMeanwhileSendsTheDriverHomeAfreshAfterTheServersMessage() throws Exception {
        atHome("9876500001");
        BookingDetailsActivity offer = offered("5002");
        synchronized (server.data()) {
            // The booking is taken away before accept, so the app shows the server's message and
            // then sends the driver home in a new task.
            server.data().booking("5002").addProperty("status", "cancelled");
        }
        click(offer, R.id.button_accept_bookingDetails_activity);
        yes();
        assertEquals("This booking is no longer available", message(alert()));
        yes();
        assertEquals(FLAGS_HOME, nextStarted(HomeActivity.class).getFlags() & FLAGS_HOME);
    }

    @Test
    public void aWalletBelowTheLimitShowsTheServersMessageAndTheWayToPay() throws Exception {
        atHome("9876500002");
        click(offered("5002"), R.id.button_accept_bookingDetails_activity);
        yes();
        // Driver 102's Rs 80 is below the Rs 100 limit; the server's message names the limit, the
        // home intent carries action account and acceptBooking is never logged.
        assertTrue(message(alert()).contains("at least Rs 100.00"));
        yes();
        Intent home = nextStarted(HomeActivity.class);
        assertEquals("account", home.getAction());
        assertEquals(FLAGS_HOME, home.getFlags() & FLAGS_HOME);
        assertTrue(server.requests(API + "acceptBooking").isEmpty());
    }

    @Test
    public void aDeclineWithTheDriversOwnReasonFreesTheDriver() throws Exception {
        atHome("9876500001");
        click(offered("5002"), R.id.button_decline_bookingDetails_activity);
        yes();
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView list = reasons.findViewById(R.id.recycler_view_cancellation_reason);
        // Measured and laid out by hand so the RecyclerView binds its rows and
        // findViewHolderForAdapterPosition returns row 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(4, list.getAdapter().getItemCount());
        // Confirming with no reason picked only shows a toast; nothing goes to rejectBooking.
        reasons.findViewById(R.id.yes_popup).performClick();
        assertEquals("कृपया कारण चुनें।", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests(API + "rejectBooking").isEmpty());
        list.findViewHolderForAdapterPosition(3).itemView.performClick(); // "Others"
        ((EditText) reasons.findViewById(R.id.decline_popup)).setText("Truck is loaded already");
        reasons.findViewById(R.id.yes_popup).performClick();
        // The typed text is sent as the reason; the booking goes back to pending and the driver is
        // no longer allotted.
        assertEquals("Truck is loaded already", last("rejectBooking").param("reason"));
        idle(1000);
        assertEquals(FLAGS_HOME, nextStarted(HomeActivity.class).getFlags() & FLAGS_HOME);
        assertEquals("pending", status("5002"));
        assertFalse(AppPreference.getIsBookingAllotted(app()));
    }

    @Test
    public void anOfferLeftUnansweredIsRejectedWhenTheCountdownEnds() throws Exception {
        atHome("9876500001");
        offered("5002");
        // 51 s of looper time outlasts the countdown, so the app itself rejects with
        // reason_driver_not_responded and goes home.
        idle(51000);
        nextStarted(HomeActivity.class);
        assertEquals(app().getString(R.string.reason_driver_not_responded), last("rejectBooking").param("reason"));
        assertEquals("pending", status("5002"));
    }

    @Test
    public void anOfferWithNoDeclineReasonsKeptCanOnlyRunOutItsCountdown() throws Exception {
        Intent home = logInDriver("9876500001");
        int port = server.port();
        server.stop(); // the server can't be reached as Home opens: no reasons for declining are kept
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        BookingDetailsActivity offer = offered("5002");
        // Restarted on the same port with the same data, so the later rejectBooking still lands;
        // the decline list stays empty and only the countdown can end the offer.
        server = StandInServer.start(port, server.data());
        click(offer, R.id.button_decline_bookingDetails_activity);
        yes();
        Dialog reasons = ShadowDialog.getLatestDialog();
        assertEquals(0, ((RecyclerView) reasons.findViewById(R.id.recycler_view_cancellation_reason)).getAdapter().getItemCount());
        reasons.findViewById(R.id.yes_popup).performClick();
        assertEquals("कृपया कारण चुनें।", ShadowToast.getTextOfLatestToast());
        idle(51000);
        nextStarted(HomeActivity.class);
        assertEquals(app().getString(R.string.reason_driver_not_responded), last("rejectBooking").param("reason"));
        assertEquals("pending", status("5002"));
    }

    // ---- 2. to the customer ----

    @Test
    public void nearThePickupTheCustomersOtpLetsTheDriverStartLoading() throws Exception {
        atHome("9876500001");
        PickupDetailsActivity pickup = accepted("5002");
        View reached = pickup.findViewById(R.id.button_reached_destination_pickupDetailsActivity);
        View call = pickup.findViewById(R.id.button_customer_mobile_no_pickupDetailsActivity);
        assertFalse(reached.isEnabled() || call.isEnabled());
        idle(2000);
        // Before any fix near the pickup, the screen shows a countdown ending in min_left1, and
        // the reached and call buttons stay disabled.
        assertTrue(text(pickup, R.id.textView_trip_distance_pickupDetailsActivity).endsWith(app().getString(R.string.min_left1)));
        // A fix near the pickup, then the geofence service it triggers, enables both buttons.
        feedPosition(18.5305, 73.8472);
        runServices(GeofenceTransitionsIntentService.class);
        assertTrue(reached.isEnabled());
        assertTrue(call.isEnabled());

        click(pickup, R.id.buttonOtpVerify);
        ((EditText) alert().findViewById(R.id.etOtp)).setText("1111");
        yes();
        // A wrong OTP brings a message starting "Wrong OTP"; positive means try again and reopens
        // the entry for 4821.
        assertTrue(message(alert()).startsWith("Wrong OTP"));
        answer(DialogInterface.BUTTON_POSITIVE); // try again
        ((EditText) alert().findViewById(R.id.etOtp)).setText("4821");
        yes();
        yes(); // reached the customer
        idle(500);
        LoadingActivity loading = open(LoadingActivity.class);
        waitForStatus("5002", "loading");
        assertEquals("Trip ID : 5002", text(loading, R.id.mg_booking_id));
    }

    @Test
    public void theCancelMenuCancelsTheBookingAndTheDriverIsFreeAtHome() throws Exception {
        atHome("9876500001");
        PickupDetailsActivity pickup = accepted("5002");
        idle(100);
        // The short idle before the tap lets the screen finish setting up; one yes cancels, the
        // second dismisses the server's message, leaving booking id "0" and status free.
        pickup.getWindow().getDecorView().findViewById(R.id.cancel_img).performClick();
        yes();
        Dialog cancelled = alert();
        assertEquals("Booking 5002 is cancelled", message(cancelled));
        assertEquals("cancelled", status("5002"));
        yes();
        assertEquals(FLAGS_HOME, nextStarted(HomeActivity.class).getFlags() & FLAGS_HOME);
        assertEquals("free", AppPreference.getDriverStatus(app()));
        assertEquals("0", AppPreference.getBookingID(app()));
    }

    // ---- 3. loading ----

    @Test
    public void theLoadingTimerIsKeptAcrossARestart() throws Exception {
        atHome("9876500001");
        LoadingActivity loading = atCustomer(accepted("5002"), "4821");
        // 65 s on the looper puts the loading timer at 65 s or more; after finish, the launcher
        // reopens Loading, and its timer goes on past that value rather than restarting at zero.
        idle(65000);
        int before = seconds(text(loading, R.id.txt_date_num__booking_details));
        assertTrue(before >= 65);
        loading.finish();
        Intent again = launch();
        assertEquals(LoadingActivity.class.getName(), again.getComponent().getClassName());
        LoadingActivity restarted = Robolectric.buildActivity(LoadingActivity.class, again).setup().get();
        idle(1000);
        assertTrue(seconds(text(restarted, R.id.txt_date_num__booking_details)) > before);
        assertEquals(View.GONE, restarted.findViewById(R.id.source_details2_post_payment).getVisibility());
        toPayment(restarted);
        waitForStatus("5002", "pre_payment");
    }

    @Test
    public void aCancellationPushWhileLoadingCleansTheBookingUp() throws Exception {
        atHome("9876500001");
        click(offered("5002"), R.id.button_accept_bookingDetails_activity);
        yes();
        ActivityController<PickupDetailsActivity> pickup = Robolectric.buildActivity(PickupDetailsActivity.class,
                nextStarted(PickupDetailsActivity.class)).setup();
        // Loading is in the foreground and the pickup screen is destroyed, so the cancellation
        // push is shown on Loading, the booking's row is deleted and the driver is free.
        inForeground(atCustomer(pickup.get(), "4821"));
        pickup.pause().stop().destroy(); // the host ends the finished screen
        PushJobsTest.push(PushApi.customerCancels(server.data(), "5002", "Customer cancelled the booking"));
        assertEquals("Customer cancelled the booking", message(alert()));
        assertNull(new DataBaseHelper(app()).getBookingDetailsByBookingID("5002"));
        assertEquals("free", AppPreference.getDriverStatus(app()));
    }

    // ---- 4. pre-payment ----

    @Test
    public void prePaymentShowsTheServersChargeAndTheTripStarts() throws Exception {
        atHome("9876500001");
        PrePaymentActivity prePayment = toPayment(atCustomer(accepted("5003"), "7350"));
        // 600 estimated + 80 loading/unloading + 2 extra drops x 50, less 10 %
        assertEquals("702.00", text(prePayment, R.id.textView_total_payable_prePaymentActivity));
        assertEquals("pre", last("calculateTripCharge").param("payment_option"));
        TripActivity trip = onTrip(prePayment);
        waitForStatus("5003", "on-trip");
        assertEquals("Trip ID : 5003", text(trip, R.id.mg_booking_id));
        // The server stored the same 702 as the booking's prepaid amount.
        assertEquals(702.0, booking("5003").get("prepaid_amount").getAsDouble(), 0.001);
    }

    // ---- 5. the trip ----

    @Test
    public void theTripMeasuresTheDistanceAndSendsItsRouteAndATollReceipt() throws Exception {
        atHome("9876500001");
        TripActivity trip = tripOf("5002", "4821");
        drive(7);
        // The text's first word is metres; 1800 within 30 m is six of the seven 300 m steps.
        double shown = Double.parseDouble(text(trip, R.id.textView_minute_drop_activity).split(" ")[0]);
        assertEquals(1800, shown, 30);

        // Permissions are granted before the tap; item 0 of the chooser starts the camera for a
        // result, the test writes an 800x600 JPEG to its output Uri, then returns RESULT_OK.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(trip, R.id.button_toll_receipt);
        ((AlertDialog) alert()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(trip).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app().getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(trip).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Dialog receipt = ShadowDialog.getLatestDialog();
        ((EditText) receipt.findViewById(R.id.editText)).setText("85");
        receipt.findViewById(R.id.button_submit).performClick();
        // The receipt is sent to addOverloadingComplaint with type toll and the typed price.
        Request toll = last("addOverloadingComplaint");
        assertEquals("toll", toll.param("type"));
        assertEquals("85", toll.param("price"));

        atDestination(trip);
        waitForStatus("5002", "unloading");
        // both routes are sent while the phone stays online
        idleUntil("the trip's route", () -> booking("5002").has("trip_route"));
        // Route sizes are read once the server has trip_route; both routes must hold 15 points.
        assertEquals(15, booking("5002").getAsJsonArray("trip_route").size());
        assertEquals(15, booking("5002").getAsJsonArray("dtc_route").size());
    }

    @Test
    public void shortStepsOfFixesOffBy100mAddNoDistance() throws Exception {
        atHome("9876500001");
        TripActivity trip = tripOf("5002", "4821");
        for (int i = 1; i <= 4; i++) {
            inVehicle();
            // Steps of 0.00045 degrees, about 50 m, are smaller than the 100 m accuracy of each
            // fix, so the counter stays at "0.0".
            driveTo(LAT + i * 0.00045, LNG, 15, 100);
        }
        assertEquals("0.0 मी.", text(trip, R.id.textView_minute_drop_activity));
    }

    // ---- 6. billing ----

    @Test
    public void billingChargesTheMeasuredDistanceAndWaitingTime() throws Exception {
        atHome("9876500001");
        TripActivity trip = tripOf("5002", "4821");
        drive(7);
        PostPaymentActivity billing = billed(atDestination(trip));
        Request charge = last("calculateTripCharge");
        assertEquals("post", charge.param("payment_option"));
        // No waiting was added, so waiting_time is "0"; distance is sent in metres and divided by
        // 1000 here.
        assertEquals("0", charge.param("waiting_time"));
        double km = Double.parseDouble(charge.param("distance")) / 1000;
        // With 1.8 km the total below is round(1.8 x 18) = round(32.4) = 32, plus 100, less 20,
        // giving "112.00".
        assertEquals(1.8, km, 0.03);
        // the distance at Rs 18 a km and 100 loading/unloading, less the customer's Rs 20
        assertEquals(String.format(java.util.Locale.US, "%.2f", Math.round(km * 18) + 100 - 20.0),
                text(billing, R.id.textView_total_payable_postPaymentActivity));
        click(billing, R.id.button_submit_total_amount_postPaymentActivity);
        yes();
        // the bill's own charges (loading and unloading) go with the button's report
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(
                log -> log.msg.contains("ButtonName : PostPayment") && log.msg.contains("bill_amount=100.0")));
        idle(1000);
        // After submitting the cash, the rating screen opens and the server's status becomes
        // rating.
        open(RatingBarActivity.class);
        waitForStatus("5002", "rating");
    }

    // ---- 7. proof of delivery ----

    @Test
    public void theProofOfDeliveryPhotoReachesTheServer() throws Exception {
        atHome("9876500001");
        PostPaymentActivity billing = billed(atDestination(tripOf("5003", "7350")));
        click(billing, R.id.button_submit_total_amount_postPaymentActivity);
        yes();
        idle(1000);
        PODActivity pod = open(PODActivity.class);
        waitForStatus("5003", "uploading-pod");
        click(pod, R.id.button_pod_submit);
        // Submitting before any photo is taken sends no upload.
        assertTrue(server.requests(API + "uploadPOD").isEmpty());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(pod, R.id.button_pod_capture);
        Intent camera = shadowOf(pod).getNextStartedActivityForResult().intent;
        // An 1200x900 JPEG is written where the camera intent asked, before RESULT_OK comes back.
        try (OutputStream out = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pod).receiveResult(camera, Activity.RESULT_OK, new Intent());
        click(pod, R.id.button_pod_submit);
        yes();
        // UploadPODService runs only when the test runs it from the started intents.
        runServices(UploadPODService.class);
        idleUntil("the POD", () -> booking("5003").has("pod_image"));
        byte[] image = java.util.Base64.getDecoder().decode(booking("5003").get("pod_image").getAsString());
        // The decoded upload begins with the JPEG start-of-image marker, so the server received
        // the photo's JPEG data.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        idle(1000);
        open(RatingBarActivity.class);
        waitForStatus("5003", "rating");
    }

    // ---- 8. rating ----

    /** The booking's trip, billed and its cash taken: the rating screen, once the server has the status. */
    private RatingBarActivity rated(String bookingId, String otp) throws Exception {
        PostPaymentActivity billing = billed(atDestination(tripOf(bookingId, otp)));
        click(billing, R.id.button_submit_total_amount_postPaymentActivity);
        yes();
        idle(1000);
        RatingBarActivity rating = open(RatingBarActivity.class);
        waitForStatus(bookingId, "rating");
        return rating;
    }

    @Test
    public void aLowRatingNeedsAReasonAndCompletesTheBooking() throws Exception {
        atHome("9876500001");
        RatingBarActivity rating = rated("5002", "4821");
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
        // A rating of 2 needs a reason: the first submit shows Please_give_less_rating_reason and
        // sendCustomerRating stays empty.
        click(rating, R.id.button_rating);
        yes();
        assertEquals(app().getString(R.string.Please_give_less_rating_reason), message(alert()));
        yes();
        assertTrue(server.requests(API + "sendCustomerRating").isEmpty());
        Spinner reasons = rating.findViewById(R.id.spinner);
        // Spinner item 2 is picked, and the looper is run so the selection takes effect before the
        // second submit.
        reasons.setSelection(2);
        idle(0);
        click(rating, R.id.button_rating);
        yes();
        Request sent = last("sendCustomerRating");
        // The rating goes as "2.0" with the picked reason; once completed, another yes answers the
        // offer of a further booking, and 1.5 s later Home opens in a new task with the driver
        // free.
        assertEquals("2.0", sent.param("rating"));
        assertEquals("लोडिंग में देर हुई", sent.param("reason"));
        waitForStatus("5002", "completed");
        yes(); // another booking
        idle(1500);
        assertEquals(FLAGS_HOME, nextStarted(HomeActivity.class).getFlags() & FLAGS_HOME);
        assertEquals("free", AppPreference.getDriverStatus(app()));
        assertEquals("free", server.data().driverById(101).status);
        assertEquals(2.0, booking("5002").get("customer_rating").getAsDouble(), 0.001);
    }

    @Test
    public void aCancellationPushAtTheRatingIsToldOnce() throws Exception {
        atHome("9876500001");
        RatingBarActivity rating = rated("5002", "4821");
        inForeground(rating);
        // Counts every dialog shown so far that carries this message on the rating screen; exactly
        // one means it was not shown twice.
        PushJobsTest.push(PushApi.customerCancels(server.data(), "5002", "Customer cancelled the booking"));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Customer cancelled the booking".equals(message(d)) && shownOn(rating, d)).count());
    }

    /** Whether {@code screen} showed the dialog: the dialog's context wraps it. */
    private static boolean shownOn(Activity screen, Dialog dialog) {
        // Follows the base-context chain, since a dialog's context can wrap the activity, for
        // example in a ContextThemeWrapper; the loop stops at the screen or at a context that
        // wraps nothing.
        Context context = dialog.getContext();
        while (context != screen && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == screen;
    }

    // ---- 9. resume ----

    @Test
    public void thePickupCountdownRunsOnWhileTheAppIsGone() throws Exception {
        atHome("9876500001");
        // Whole seconds left on the pickup countdown, read a second after the screen opens.
        int left = secondsLeft(accepted("5002"));
        shadowOf(Looper.getMainLooper().getQueue()).reset(); // the process dies, its timers with it
        // a minute on the phone's clock (the app reads the real one): its last tick was 60 s ago
        AppPreference.setTimeToBackgroundPickupDetails(app(), AppPreference.getTimeToBackgroundPickupDetails(app()) - 60000);
        Intent again = launch();
        assertEquals(PickupDetailsActivity.class.getName(), again.getComponent().getClassName());
        int leftNow = secondsLeft(Robolectric.buildActivity(PickupDetailsActivity.class, again).setup().get());
        // At least 60 s fewer remain, because the saved tick time was moved a minute back.
        assertTrue(left + " then " + leftNow, leftNow <= left - 60);
    }

    @Test
    public void aBookingScreenShownAfterItsBookingIsCleanedUpSendsTheDriverHome() throws Exception {
        atHome("9876500001");
        accepted("5002");
        // With the app in the background, the push brings up the launcher instead of showing a
        // dialog.
        PushJobsTest.inBackground();
        PushJobsTest.push(PushApi.customerCancels(server.data(), "5002", "Customer cancelled the booking"));
        // the launcher brought up by the push opens the saved screen; the host shows it after the cleanup
        Robolectric.buildActivity(SplashScreenActivity.class, nextStarted(SplashScreenActivity.class)).setup();
        Intent saved = nextStarted(PickupDetailsActivity.class);
        // Twelve seconds of looper time let the cleanup finish; the booking id is then reset to
        // "0".
        idle(12000);
        assertEquals("0", AppPreference.getBookingID(app()));
        // the same for each booking screen the launcher can reopen
        for (Intent again : new Intent[]{saved, new Intent(app(), LoadingActivity.class),
                new Intent(app(), StartTripActivity.class), new Intent(app(), TripActivity.class),
                new Intent(app(), UnloadingActivity.class), new Intent(app(), PostPaymentActivity.class)}) {
            shadowOf(app()).clearNextStartedActivities();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(again.getComponent().getClassName()).asSubclass(Activity.class), again).create();
            if (!screen.get().isFinishing()) { // as Android does, a screen finished in onCreate is not shown
                screen.start().postCreate(null).resume().visible();
            }
            // Every reopened screen sends the driver home in a new task and finishes, whether in
            // onCreate or later.
            assertEquals(FLAGS_HOME, nextStarted(HomeActivity.class).getFlags() & FLAGS_HOME);
            assertTrue(screen.get().isFinishing());
            // Each screen is torn down before the next one is built.
            screen.pause().stop().destroy();
        }
        // pre-payment opens without its booking as well, and asks for no charge
        ActivityController<PrePaymentActivity> prePayment = Robolectric.buildActivity(PrePaymentActivity.class,
                new Intent(app(), PrePaymentActivity.class)).setup();
        idle(1000);
        // The pre-payment screen asks for no charge when it has no booking.
        assertTrue(server.requests(API + "calculateTripCharge").isEmpty());
        prePayment.pause().stop().destroy();
    }

    private static int secondsLeft(PickupDetailsActivity pickup) {
        idle(1000);
        // Removes the min_left1 suffix and reads the rest as hh:mm:ss.
        return seconds(text(pickup, R.id.textView_trip_distance_pickupDetailsActivity).replace(app().getString(R.string.min_left1), ""));
    }

    @Test
    public void aRestartInTheMiddleOfABookingOpensTheSavedScreenWithItsTimes() throws Exception {
        atHome("9876500001");
        LoadingActivity loading = atCustomer(accepted("5002"), "4821");
        // 125 s of loading, then on to unloading, where the loading time is read; 30 s more pass
        // in unloading.
        idle(125000);
        UnloadingActivity unloading = atDestination(onTrip(toPayment(loading)));
        String loadingTime = text(unloading, R.id.textView_loading_time_unloadingActivity);
        idle(30000);
        int unloadingSeconds = seconds(text(unloading, R.id.textView_unloading_time_unloadingActivity));
        unloading.finish();
        Intent again = launch();
        assertEquals(UnloadingActivity.class.getName(), again.getComponent().getClassName());
        UnloadingActivity restarted = Robolectric.buildActivity(UnloadingActivity.class, again).setup().get();
        idle(1000);
        // After the restart, the loading time is the same string, the unloading timer keeps
        // rising, and billing still works from the reopened screen.
        assertEquals(loadingTime, text(restarted, R.id.textView_loading_time_unloadingActivity));
        assertTrue(seconds(text(restarted, R.id.textView_unloading_time_unloadingActivity)) > unloadingSeconds);
        assertNotNull(billed(restarted));
    }
}

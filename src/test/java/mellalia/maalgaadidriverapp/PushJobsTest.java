/*
 * Tests how the driver app reacts to server pushes arriving through Firebase and GCM, to SMS, and
 * how it queues work made while offline. Most tests log driver 101 in through atHome or atPickup
 * and edit booking records in server.data() under that object's lock. They then hand a message
 * straight to the app's messaging service and idle the main looper. Finally they check which
 * screen the app asked to start, the dialogs shown, the local database, the preferences and what
 * reached the server. startedService, nextStarted and smsComposed drain the host's queues of
 * started services and activities, so the order of these calls decides what each one finds.
 */
package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mellalia.maalgaadidriverapp.FirebaseNotification.MyFirebaseMessagingService;
import mellalia.maalgaadidriverapp.GCMUtils.GCMPushReceiverService;
import mellalia.maalgaadidriverapp.GCMUtils.GCMRegistrationIntentService;
import mellalia.maalgaadidriverapp.GCMUtils.GCMTokenRefreshListenerService;
import mellalia.maalgaadidriverapp.activities.AddNewPendingBookingActivity;
import mellalia.maalgaadidriverapp.activities.AlertActivity;
import mellalia.maalgaadidriverapp.activities.BookingDetailsActivity;
import mellalia.maalgaadidriverapp.activities.PickupDetailsActivity;
import mellalia.maalgaadidriverapp.activities.PostPaymentActivity;
import mellalia.maalgaadidriverapp.activities.SplashScreenActivity;
import mellalia.maalgaadidriverapp.activities.TripActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.LoadingActivity;
import mellalia.maalgaadidriverapp.activities.LoginActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.fragments.FavoriteDriverFragment;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.BookingEvent;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.OfflineRequest;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.services.ActivityRecognizedService;
import mellalia.maalgaadidriverapp.services.GeofenceTransitionsIntentService;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.CleanupUtils;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import standin.Data;
import standin.HomeApi;
import standin.PushApi;
import standin.StandInServer;
import standin.TripApi;

/** The pushes and SMS the server sends, delivered by the host, and the offline queue. */
public class PushJobsTest extends AppTestCase {

    /**
     * The number driver 101 logs in with through logInDriver; in the SMS test an SMS from this
     * number concerns the driver's own booking, and one from any other number must leave that
     * booking alone.
     */
    private static final String MOBILE = "9876500001";

    /** The device plays every sound the app asks for. */
    @Before
    public void playSounds() {
        // Each MediaPlayer reports a 1000 ms length with no preparation delay, so a sound the app
        // plays finishes after a second of looper time; theNotificationOfEachOfferOpensThatBooking
        // replaces this provider after this method has run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The host delivers a Firebase push to the app's messaging service. */
    static void push(PushApi.Push push) {
        // A fresh service instance is created for each message and called directly, with the
        // RemoteMessage built from the push's data map.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push.data()));
        // Idling runs the work the service posted to the main looper, such as queued activity
        // starts and dialogs, before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host says no screen of the app is on top (UtilityMethods.isForeground asks it). */
    static void inBackground() {
        // With an empty running-task list the app's foreground check finds none of its screens, so
        // later messages take the background paths: alerts, the splash screen and delayed cleanup.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view finds the id anywhere in the activity's window.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no view has that id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The last start of {@code cls} the app asked the host for. */
    static Intent startedService(Class<?> cls) {
        Intent found = null;
        // Drains the whole queue of started services and keeps the last match. Starts of other
        // classes are consumed as well, so a later call looking for them will no longer see these.
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        // Fails the test outright when nothing in the queue started cls.
        assertNotNull("no start of " + cls.getSimpleName(), found);
        return found;
    }

    private HomeActivity atHome() throws Exception {
        // setup runs create, start and resume on the home screen built from the logged-in driver's
        // intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logInDriver(MOBILE)).setup().get();
        // Marking home as the top screen makes later pushes take the foreground paths.
        inForeground(home);
        return home;
    }

    @Test
    public void accountPushesRaiseAlertsAndTheBadge() throws Exception {
        HomeActivity home = atHome();
        // The offer's title and body reach AlertActivity's two text views unchanged.
        push(PushApi.offer("Diwali offer", "Double bonus on every trip today"));
        AlertActivity offer = Robolectric.buildActivity(AlertActivity.class, nextStarted(AlertActivity.class)).setup().get();
        assertEquals("Diwali offer", text(offer, R.id.activity_location_alert_alert_text));
        assertEquals("Double bonus on every trip today", text(offer, R.id.activity_location_alert_alert_text_value));

        // The complaint's reply travels in the "msg" extra, and this single complaint push raises
        // the stored complaint count to 1.
        push(PushApi.resolveComplaint(server.data(), 2, "ग्राहक से बात कर ली गई है"));
        Intent complaint = nextStarted(AlertActivity.class);
        assertEquals("ग्राहक से बात कर ली गई है", complaint.getStringExtra("msg"));
        assertEquals(1, AppPreference.getComplaintNotificationCount(app()));

        // The picture's URL lies under the server's base URL and is passed to the alert as the
        // "image_url" extra.
        push(PushApi.picture("New rates", "See the new rates", server.baseUrl() + "rates.gif", true));
        assertEquals(server.baseUrl() + "rates.gif", nextStarted(AlertActivity.class).getStringExtra("image_url"));

        // Sent over GCM rather than Firebase; the drawer's favourite-driver item shows the waiting
        // request count as its badge, 2 here.
        gcm(PushApi.favouriteRequests(server.data(), 101));
        TextView badge = (TextView) MenuItemCompat.getActionView(((NavigationView) home.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_favorite_driver));
        assertEquals("2", badge.getText().toString());
        yes(); // the requests' message: seen, and the favourites open
        // The server thread writes the favourite requests, so the count is read under the data's
        // lock until both are marked notified.
        idleUntil("the requests seen", () -> {
            synchronized (server.data()) {
                return HomeApi.of(server.data()).favouriteRequests.stream().filter(f -> f.notified).count() == 2;
            }
        });
        // Answering yes replaces the home container's fragment with the favourites list.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FavoriteDriverFragment);
    }

    @Test
    public void truncatedLogsOutAndClearsTheDatabase() throws Exception {
        atHome();
        // A truncate push for driver 101 logs out at once: the status becomes "logout" and the
        // driver's row is deleted before any dialog is answered.
        push(PushApi.truncate(server.data(), 101));
        assertEquals("logout", AppPreference.getDriverStatus(app()));
        assertNull(new DataBaseHelper(app()).getDriverDetailsByDriverID(101));
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's OK starts the login screen with the "Exit me" extra.
        assertTrue(nextStarted(LoginActivity.class).hasExtra("Exit me"));
    }

    @Test
    public void bookingsAfterLogoutAreOfferedThroughTheLogin() throws Exception {
        HomeActivity home = atHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The logout from the drawer completes asynchronously, so the test waits for the stored
        // status.
        idleUntil("the logout", () -> "logout".equals(AppPreference.getDriverStatus(app())));
        synchronized (server.data()) { // one more waiting in another city: neither counted nor listed
            // deepCopy gives 5009 its own JSON tree; without it, setting the id and pickup
            // latitude would also change booking 5002.
            JsonObject far = server.data().booking("5002").deepCopy();
            far.addProperty("booking_id", "5009");
            far.addProperty("pickup_lat", 28.61);
            server.data().bookings.put("5009", far);
        }

        // With the driver logged out, the waiting-bookings push opens AddNewPendingBookingActivity
        // instead of an offer; the header counts 2, so 5009 is left out.
        push(PushApi.bookingsWaiting(server.data(), 101));
        AddNewPendingBookingActivity offered = Robolectric.buildActivity(AddNewPendingBookingActivity.class,
                nextStarted(AddNewPendingBookingActivity.class)).setup().get();
        assertEquals("2 बुकिंग आपका इंतज़ार कर रही हैं", text(offered, R.id.textView_add_new_booking_message));
        RecyclerView list = offered.findViewById(R.id.recycler_view);
        // The adapter fills asynchronously, so the test waits until it holds exactly the two
        // bookings.
        idleUntil("the waiting bookings", () -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        // A RecyclerView binds no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 480, 1600);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Normal (Electronics)", text(first, R.id.text_booking_type));
        // Allotting a booking while logged out asks the driver to log in first rather than taking
        // the booking.
        first.findViewById(R.id.button_allot).performClick();
        AlertDialog logIn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("बुकिंग लेने के लिए पहले लॉगिन करें", ((TextView) logIn.findViewById(android.R.id.message)).getText().toString());
        logIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(LoginActivity.class);
        // The positive button both starts the login screen and sets this static flag so the login
        // knows it came from a notification.
        assertTrue(AppConstants.ISLOGINFROMNOTIFICATION);
    }

    /** Answers the latest dialog with its positive button. */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's effects, such as started screens and network calls, run before
        // the caller goes on; a missing dialog or one that is not an AlertDialog makes this method
        // throw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Driver 101 on duty has taken the booking the server offered: its pickup screen, on top. */
    private ActivityController<PickupDetailsActivity> atPickup(String bookingId) throws Exception {
        atHome();
        // Builds on the home screen atHome put in the foreground.
        return accepted(bookingId);
    }

    /** The server offers the booking to driver 101, who takes it: its pickup screen, on top. */
    private ActivityController<PickupDetailsActivity> accepted(String bookingId) throws Exception {
        // The offer is handed to the Firebase service in whatever app state the caller left;
        // accepting and then confirming the dialog queues the pickup screen's start.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(TripApi.offer(server.data(), bookingId, 101)));
        ActivityController<BookingDetailsActivity> offer = Robolectric.buildActivity(BookingDetailsActivity.class,
                nextStarted(BookingDetailsActivity.class)).setup();
        offer.get().findViewById(R.id.button_accept_bookingDetails_activity).performClick();
        yes();
        Intent pickup = nextStarted(PickupDetailsActivity.class);
        // The offer screen is destroyed only after the pickup intent has been taken, so only the
        // pickup screen stays live.
        offer.pause().stop().destroy();
        ActivityController<PickupDetailsActivity> screen = Robolectric.buildActivity(PickupDetailsActivity.class, pickup).setup();
        // Putting the pickup screen on top makes the next pushes take the foreground path.
        inForeground(screen.get());
        return screen;
    }

    private String serverStatus(String bookingId) {
        synchronized (server.data()) {
            // Read under the data's lock because the server thread updates the booking's status.
            return server.data().booking(bookingId).get("status").getAsString();
        }
    }

    @Test
    public void cancellationInTheForegroundShowsTheDialogAndCleansUp() throws Exception {
        atPickup("5002");
        synchronized (server.data()) { // another driver's booking
            server.data().booking("5003").addProperty("status", "accepted");
            server.data().booking("5003").addProperty("driver_id", 102);
        }
        // The latest dialog before the push is kept so the next assertion can show that a push
        // about another driver's booking showed nothing new.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        push(PushApi.customerCancels(server.data(), "5003", "Booking 5003 cancelled"));
        assertEquals(shown, ShadowDialog.getLatestDialog());
        // The driver's own booking is still stored after the push for 5003.
        assertEquals("5002", new DataBaseHelper(app()).getBookingDetailsByBookingID("5002").getBookingID());

        push(PushApi.customerCancels(server.data(), "5002", "Customer cancelled the booking"));
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Customer cancelled the booking", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        // The booking row is gone as soon as the dialog shows, before the driver answers it.
        assertNull(new DataBaseHelper(app()).getBookingDetailsByBookingID("5002"));
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The home screen started by OK is built, and the app then reports the cancelled booking's
        // distances to the server, which the test waits for.
        Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup();
        idleUntil("the distance reported", () -> {
            synchronized (server.data()) {
                return server.data().booking("5002").has("cancel_distance");
            }
        });
        // The server marks 5002 cancelled once the cancellation has gone through.
        assertEquals("cancelled", serverStatus("5002"));
    }

    /**
     * The driver drives north from where they logged in, in a vehicle: a fix every 15 s at 15 m/s,
     * 300 m apart (the first fix is where counting starts, then every three fixes count as one step).
     */
    private static void driveNorth(int fixes) {
        // The fixes below go to the location manager's registered listeners.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (int i = 1; i <= fixes; i++) {
            // Each fix is preceded by an in-vehicle detection at confidence 90, delivered and then
            // handled by the ActivityRecognizedService start it caused, so the app treats the
            // movement as driving.
            ActivityRecognition.ActivityRecognitionApi.deliver(app(), new ActivityRecognitionResult(
                    Collections.singletonList(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90)), System.currentTimeMillis()));
            Robolectric.buildIntentService(ActivityRecognizedService.class, startedService(ActivityRecognizedService.class))
                    .create().handleIntent();
            // 15 s of looper time pass between fixes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // 0.0027 degrees of latitude is about 300 m, since a degree is about 111 km; fix i
            // lies i steps north of LAT, so fix 4 is about 1200 m away.
            fix.setLatitude(LAT + i * 0.0027);
            fix.setLongitude(LNG);
            fix.setAccuracy(5);
            fix.setSpeed(15);
            fix.setTime(System.currentTimeMillis() + SystemClock.elapsedRealtime());
            // Both time stamps are taken from the clocks the idling above has advanced, so the fix
            // carries the current time.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            // Idling runs the listeners' work for this fix before the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The customer cancels the driver's booking on screen; the driver answers OK: home, built. */
    private void customerCancels(String bookingId) throws Exception {
        // The cancellation arrives while the booking's screen is in the foreground, so it shows a
        // dialog that yes answers.
        push(PushApi.customerCancels(server.data(), bookingId, "Customer cancelled the booking"));
        yes();
        // The home screen started by OK is put on top so a following accepted call starts from
        // home.
        inForeground(Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup().get());
    }

    /** The distances the app reported for the cancelled booking. */
    private JsonObject cancelDistance(String bookingId) throws Exception {
        // The report is written by the server thread, so the test waits for it under the data's
        // lock.
        idleUntil("the distance reported", () -> {
            synchronized (server.data()) {
                return server.data().booking(bookingId).has("cancel_distance");
            }
        });
        synchronized (server.data()) {
            // A copy is returned so the caller can read it outside the lock while the server
            // thread may still change the booking.
            return server.data().booking(bookingId).getAsJsonObject("cancel_distance").deepCopy();
        }
    }

    @Test
    public void aCancelledTripsDistanceIsNotReportedForTheNextBooking() throws Exception {
        atHome();
        // Booking 5002 is given to driver 101 as on-trip, with request 3 sent 30 minutes ago and
        // request 4 sent 20 minutes ago.
        onServer(server.data(), "5002", "on-trip", 3, 30, 4, 20);
        push(PushApi.bookingInProgress(server.data(), "5002"));
        inForeground(Robolectric.buildActivity(TripActivity.class, nextStarted(TripActivity.class)).setup().get());
        // Four fixes at 300 m steps, with the first only setting where counting starts, leave
        // three legs.
        driveNorth(4);
        customerCancels("5002");
        // Three legs of about 300 m make 900 m, matched within 30 m.
        assertEquals(900, cancelDistance("5002").get("trip_distance").getAsDouble(), 30);

        // the next booking, cancelled before the driver has moved, went nowhere
        accepted("5003");
        // 5003 is accepted and cancelled with no fixes in between.
        customerCancels("5003");
        JsonObject next = cancelDistance("5003");
        // A delta of 0 requires exactly zero, so none of 5002's 900 m was carried over to the next
        // booking.
        assertEquals(0, next.get("trip_distance").getAsDouble(), 0);
        assertEquals(0, next.get("distance_to_customer").getAsDouble(), 0);
    }

    /** The host delivers a GCM message to the app's GCM listener. */
    static void gcm(PushApi.Push push) {
        Bundle message = new Bundle();
        // The GCM listener is given the push under the "message" key as the push's message form.
        message.putString("message", push.message());
        // The service is called directly with the sender "gcm" and the looper is then idled,
        // mirroring push.
        Robolectric.buildService(GCMPushReceiverService.class).create().get().onMessageReceived("gcm", message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancellationInTheBackgroundRaisesTheAlertAndCleansUp() throws Exception {
        atPickup("5002");
        inBackground();
        // In the background a GCM cancellation starts AlertActivity instead of showing a dialog.
        gcm(PushApi.customerCancels(server.data(), "5002", "Customer cancelled the booking"));
        Intent alert = nextStarted(AlertActivity.class);
        assertTrue(alert.getBooleanExtra("bookingCancellationStatus", false));
        assertEquals("Customer cancelled the booking", alert.getStringExtra("msg"));
        // Cleanup happens immediately on this path: the row is gone and the driver is free again.
        assertNull(new DataBaseHelper(app()).getBookingDetailsByBookingID("5002"));
        assertEquals("free", AppPreference.getDriverStatus(app()));

        // the status service the pickup screen asked for goes on in the background
        Intent service = startedService(LocationService.class);
        // The queued start is replayed with flags 0 and start id 1; one second of looper time lets
        // the service report the distances to the server.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("the distance reported", () -> {
            synchronized (server.data()) {
                return server.data().booking("5002").has("cancel_distance");
            }
        });
    }

    @Test
    public void firebaseCancellationInTheBackgroundBringsTheAppUpThenCleansUp() throws Exception {
        atPickup("5002");
        inBackground();
        push(PushApi.customerCancels(server.data(), "5002", "Customer cancelled the booking"));
        // A screen started from outside an activity needs FLAG_ACTIVITY_NEW_TASK; here the
        // Firebase service brings the app up through the splash screen.
        assertTrue((nextStarted(SplashScreenActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Unlike the GCM path, the booking is still stored right after the push.
        assertNotNull(new DataBaseHelper(app()).getBookingDetailsByBookingID("5002"));
        // Twelve seconds of looper time pass, after which the delayed cleanup has removed the
        // booking and freed the driver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(new DataBaseHelper(app()).getBookingDetailsByBookingID("5002"));
        assertEquals("free", AppPreference.getDriverStatus(app()));
    }

    @Test
    public void editedBookingReopensItsScreenAndDeclineCancelsIt() throws Exception {
        atPickup("5002");
        JsonObject changes = new JsonObject();
        changes.addProperty("goods", "Furniture");
        changes.addProperty("drop_location", "Kharadi, Pune");
        // The edit changes the goods and the drop location of the driver's current booking.
        push(PushApi.customerEdits(server.data(), "5002", changes));
        Intent reopened = nextStarted(PickupDetailsActivity.class);
        assertTrue(reopened.hasExtra("edit_booking"));
        // FLAG_ACTIVITY_CLEAR_TOP brings back the pickup screen already in the task rather than
        // stacking a second one above it.
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        PickupDetailsActivity screen = Robolectric.buildActivity(PickupDetailsActivity.class, reopened).setup().get();
        inForeground(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the countdown goes on, not late
        // The pickup countdown text ends with the minutes-left string.
        assertTrue(text(screen, R.id.textView_trip_distance_pickupDetailsActivity).endsWith(app().getString(R.string.min_left1)));
        // The stored booking already carries the edited goods.
        assertEquals("Furniture", new DataBaseHelper(app()).getBookingDetailsByBookingID("5002").getGoodsType());

        android.app.Dialog changed = ShadowDialog.getLatestDialog();
        // The changes dialog is titled with the pickup address in capitals.
        assertEquals("SHIVAJI NAGAR, PUNE", ((TextView) changed.findViewById(R.id.title_popup)).getText().toString());
        RecyclerView rows = changed.findViewById(R.id.my_recycler_view);
        rows.measure(0, 0);
        // Layout at 480 by 800 lets the dialog's list bind its rows; row 1 shows the new drop
        // location.
        rows.layout(0, 0, 480, 800);
        assertEquals("Kharadi, Pune", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.address));
        // Declining the edit cancels the booking on the server, which records "edit_declined" as
        // who cancelled.
        changed.findViewById(R.id.no_popup).performClick();
        idleUntil("the cancellation", () -> "cancelled".equals(serverStatus("5002")));
        synchronized (server.data()) {
            assertEquals("edit_declined", server.data().booking("5002").get("cancelled_by").getAsString());
        }
        // The cancellation dialog appears only after the server's answer, so the test waits for an
        // AlertDialog.
        idleUntil("the cancellation dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        yes();
        nextStarted(HomeActivity.class);
        // OK returns to home, and by then the booking row has been deleted.
        assertNull(new DataBaseHelper(app()).getBookingDetailsByBookingID("5002"));
    }

    @Test
    public void reachedPickupEnablesReachedAndABookingInProgressReopensWithItsTimes() throws Exception {
        ActivityController<PickupDetailsActivity> pickup = atPickup("5002");
        View reached = pickup.get().findViewById(R.id.button_reached_destination_pickupDetailsActivity);
        feedPosition(18.5281, 73.8475); // 300 m from the pickup: in the call radius, not yet there
        // The geofence service the pickup screen started is handled with the position just fed.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class,
                startedService(GeofenceTransitionsIntentService.class)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pickup.get().findViewById(R.id.button_customer_mobile_no_pickupDetailsActivity).isEnabled());
        // Near the pickup, the customer call button turns on but Reached stays off.
        assertFalse(reached.isEnabled());
        // Only the reached-pickup push sets the stored flag and enables the Reached button.
        push(PushApi.reachedPickup(server.data(), "5002"));
        assertTrue(AppPreference.isReachedPickup(app()));
        assertTrue(reached.isEnabled());

        // Element 0 is the time stamp of request 3, taken 10 minutes before now.
        long atCustomer = onServer(server.data(), "5002", "loading", 3, 10)[0]; // reached 10 minutes ago; then the app lost the booking
        pickup.pause().stop().destroy();
        // Clearing the database leaves the app with no record of 5002.
        new DataBaseHelper(app()).clearWholeDatabase();
        // Built with no intent, the home screen is a plain start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        inForeground(home);
        // The in-progress push for a booking the app no longer has sends it to the loading screen
        // and finishes home.
        push(PushApi.bookingInProgress(server.data(), "5002"));
        Intent loading = nextStarted(LoadingActivity.class);
        assertTrue(home.isFinishing());
        // The customer-reached time is restored from the server's event time.
        assertEquals(atCustomer, AppPreference.getCustomerReachedTime(app()));
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen counts from that time: 10 minutes plus the second idled gives a prefix of
        // "00:10:", whatever the seconds.
        assertTrue(text(screen, R.id.txt_date_num__booking_details).startsWith("00:10:"));
        assertEquals("Shivaji Nagar, Pune", text(screen, R.id.textView_pickUp_address_bookingDetails_activity));
    }

    @Test
    public void gcmTokenReachesTheServerAndAGcmBookingIsOffered() throws Exception {
        atHome();
        // A token refresh makes the app start the registration service, which is then replayed
        // from its queued start.
        Robolectric.buildService(GCMTokenRefreshListenerService.class).create().get().onTokenRefresh();
        Intent registration = startedService(GCMRegistrationIntentService.class);
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();
        SharedPreferences gcm = app().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        // The token is sent to the server asynchronously; the test waits until driver 101's record
        // has one.
        idleUntil("the token sent", () -> server.data().driverById(101).pushToken != null);
        // The token the server holds is the one the registration service saved under KEY_TOKEN in
        // the "GCM" preferences.
        assertEquals(gcm.getString(GCMRegistrationIntentService.KEY_TOKEN, null), server.data().driverById(101).pushToken);

        gcm(PushApi.bookingOffered(server.data(), "5003", 101));
        BookingDetailsActivity offer = Robolectric.buildActivity(BookingDetailsActivity.class,
                nextStarted(BookingDetailsActivity.class)).setup().get();
        // After a second the GCM offer screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(offer.isFinishing());
        assertEquals("Deccan Gymkhana, Pune", text(offer, R.id.textView_pickUp_address_bookingDetails_activity));
        // All three drop points of 5003 are stored with the booking.
        assertEquals(3, new DataBaseHelper(app()).getBookingDetailsByBookingID("5003").getDrop_points().size());
    }

    /** The driver lets the offer on screen ring out: it is declined for them and home comes back. */
    private static void missOffer() throws Exception {
        ActivityController<BookingDetailsActivity> offer = Robolectric.buildActivity(BookingDetailsActivity.class,
                nextStarted(BookingDetailsActivity.class)).setup();
        // 51 s of looper time outlasts the offer's countdown, so the offer is declined and home is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup().get();
        // The offer screen is destroyed after home has been built from its start.
        offer.pause().stop().destroy();
        inForeground(home);
    }

    /** The booking that a tap on the booking notification (its content intent) opens. */
    private static String bookingOnTap() {
        // Every booking notification is looked up by the same BOOKING_NOTIFICATION_ID, so a later
        // offer's notification replaces the earlier one.
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BookingDetailsActivity.class.getName(), tap.getComponent().getClassName());
        // The tapped intent must open BookingDetailsActivity, and the booking it carries is the
        // serialized extra under KEY_BOOKING.
        return ((BookingDetails) tap.getSerializableExtra(MyFirebaseMessagingService.KEY_BOOKING)).getBookingID();
    }

    @Test
    public void theNotificationOfEachOfferOpensThatBooking() throws Exception {
        // the offer's ringtone as long as its countdown (a one-second loop keeps the looper from ever idling 51 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The 600000 ms length set above is ten minutes, far longer than the 51 s each missOffer
        // plays.
        atHome();
        push(PushApi.bookingOffered(server.data(), "5003", 101));
        missOffer();
        push(PushApi.bookingOffered(server.data(), "5002", 101));
        // After 5003 was missed, the notification for the next Firebase offer opens 5002, not the
        // older booking.
        assertEquals("5002", bookingOnTap());
        missOffer();
        gcm(PushApi.bookingOffered(server.data(), "5003", 101));
        // An offer arriving through GCM updates the same notification, which now opens 5003.
        assertEquals("5003", bookingOnTap());
    }

    /**
     * Driver 101's booking {@code bookingId} as the server keeps it at {@code status}, with the
     * events (pairs of request id, minutes ago) the app sent; answers the events' times.
     */
    static long[] onServer(Data data, String bookingId, String status, int... events) {
        // events must come in pairs of request id and minutes ago; an odd count throws
        // ArrayIndexOutOfBoundsException. For 3, 30, 4, 20 the result holds two times: now minus
        // 30 minutes and now minus 20 minutes.
        long[] times = new long[events.length / 2];
        synchronized (data) {
            JsonObject booking = data.booking(bookingId);
            com.google.gson.JsonArray sent = new com.google.gson.JsonArray();
            for (int i = 0; i < events.length; i += 2) {
                // 60000L keeps the multiplication in long arithmetic.
                times[i / 2] = System.currentTimeMillis() - events[i + 1] * 60000L;
                JsonObject event = new JsonObject();
                // Request ids and times are stored as strings, in the same form as the events the
                // app sends.
                event.addProperty("request_id", String.valueOf(events[i]));
                event.addProperty("time", String.valueOf(times[i / 2]));
                sent.add(event);
            }
            booking.add("events", sent);
            booking.addProperty("status", status);
            booking.addProperty("driver_id", 101);
            // Every booking set up here counts as accepted one hour ago, earlier than any event in
            // the tests.
            booking.addProperty("accepted_at", System.currentTimeMillis() - 60 * 60000L);
        }
        return times;
    }

    @Test
    public void smsHandsTheTripChargeAndTheCancellationToTheBillingScreen() throws Exception {
        // the OTP SMS reaching OTPActivity is part of logging in (AppTestCase.registerPhone)
        Intent billing = billingWithAnSmsApp();
        // Offline, the billing screen asks for the charge by composing an SMS rather than making a
        // request.
        setOnline(false);
        // The stored distance for 5002 at billing is 896.6 m.
        new DataBaseHelper(app()).setDistance(new DistanceTravelled(1, "billing", 896.6, 0, 0, 896.6, "5002"));
        PostPaymentActivity screen = Robolectric.buildActivity(PostPaymentActivity.class, billing).setup().get();
        inForeground(screen);
        // The text the app composed is handed to the server as an SMS from the driver's number,
        // and the server works out the bill from it.
        PushApi.smsFromDriver(server.data(), MOBILE, smsComposed());
        String bill = server.data().lastSmsTo(MOBILE); // what the server worked out for the 896.6 m
        assertTrue(bill, bill.startsWith("{\"paid_to_driver\":"));
        // Delivering the server's reply fills the screen: the payable amount is paid_to_driver
        // shown as a Double, and 896.6 m is shown as "0.9 km".
        deliverSms(MOBILE);
        assertEquals(new org.json.JSONObject(bill).getDouble("paid_to_driver") + "", text(screen, R.id.textView_total_payable_postPaymentActivity));
        assertEquals("0.9 km", text(screen, R.id.textView_distance_postPaymentActivity));

        synchronized (server.data()) { // an SMS about another booking
            server.data().booking("5003").addProperty("status", "accepted");
            server.data().booking("5003").addProperty("driver_id", 102);
        }
        // Only the server's record changes here; the cancellation reaches the phone by SMS from a
        // number other than MOBILE, and 5002 stays stored.
        PushApi.customerCancels(server.data(), "5003", "Booking 5003 cancelled");
        deliverSms("9876500002");
        assertEquals("5002", new DataBaseHelper(app()).getBookingDetailsByBookingID("5002").getBookingID());

        // The cancellation SMS for the driver's own booking shows the booking-cancelled dialog and
        // deletes the row.
        PushApi.customerCancels(server.data(), "5002", "Customer cancelled the booking");
        deliverSms(MOBILE);
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.booking_is_canclled), ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        assertNull(new DataBaseHelper(app()).getBookingDetailsByBookingID("5002"));
    }

    /** Booking 5002 resumed by push at its billing, on a phone with an SMS app: the billing screen's start. */
    private Intent billingWithAnSmsApp() throws Exception {
        atHome();
        // 5002 resumes at billing with requests 3, 4, 5 and 6 sent 50, 40, 15 and 5 minutes ago.
        onServer(server.data(), "5002", "billing", 3, 50, 4, 40, 5, 15, 6, 5);
        push(PushApi.bookingInProgress(server.data(), "5002"));
        Intent billing = nextStarted(PostPaymentActivity.class);
        // the phone's SMS app composes to the SMS gateway's number
        Intent smsApp = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("smsto:5550100123"));
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.android.messaging";
        sms.activityInfo.name = "ComposeActivity";
        // Registering the resolver makes the package manager resolve the SENDTO intent to an
        // activity.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(smsApp, sms);
        return billing;
    }

    /** Plays the main looper until the app has opened the SMS app; the text it composed. */
    private static String smsComposed() throws Exception {
        // A one-element array lets the lambda keep the intent it finds, since lambdas can capture
        // only effectively final locals.
        Intent[] sent = new Intent[1];
        idleUntil("the SMS app", () -> {
            // Drains the started-activity queue on each check, keeping the last SENDTO; other
            // activity starts drained here are lost to later nextStarted calls.
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_SENDTO.equals(next.getAction())) {
                    sent[0] = next;
                }
            }
            return sent[0] != null;
        });
        // The composed text is read from the "sms_body" extra.
        return sent[0].getStringExtra("sms_body");
    }

    @Test
    public void aFailedChargeRequestSendsTheEstimatedDistanceBySms() throws Exception {
        Intent billing = billingWithAnSmsApp();
        // The port is saved so the server can be restarted at the same address.
        int port = server.port();
        server.stop(); // no distance measured; the phone is online, but the server can't be reached
        PostPaymentActivity screen = Robolectric.buildActivity(PostPaymentActivity.class, billing).setup().get();
        inForeground(screen);
        // With the server unreachable the charge request fails, and the billing screen falls back
        // to composing an SMS.
        String sms = smsComposed();
        assertTrue(sms, sms.startsWith("maalgaadi "));
        // the 11 km higher estimate the charge request carried
        assertEquals(11000.0, new org.json.JSONObject(sms.substring("maalgaadi ".length())).getDouble("DIS"), 0.01);
        // Restarted with the same data so the rest of the test sees the same records.
        server = StandInServer.start(port, server.data()); // back for the test's end
    }

    /** A booking event as the screens make it: stored, then sent (APIRequests.updateBookingStatus). */
    private static void event(int requestId, String button, String screen, String status) {
        // The event carries request id, screen, button, the login position, driver "101", booking
        // "5002", the status twice, the current time as text and the update URL.
        BookingEvent event = new BookingEvent(0, requestId, screen, button, LAT, LNG, 80, "101", "5002", status, status,
                "" + System.currentTimeMillis(), APIRequests.DRIVER_API + "updateBookingStatus", null, 0, 0, 1.5f, 0.8f, 0f);
        // The event is stored before it is sent, so a failed send leaves its row in the database
        // for the queue.
        new DataBaseHelper(app()).setBookingEvent(event);
        // The send uses booking 5002 as the app stores it.
        APIRequests.updateBookingStatus(app(), new DataBaseHelper(app()).getBookingDetailsByBookingID("5002"), event);
    }

    @Test
    public void whatIsMadeOfflineIsSentInOrderWhenTheNetworkIsBack() throws Exception {
        PickupDetailsActivity pickup = atPickup("5002").get();
        int port = server.port();
        // Offline with the server stopped, every send below fails.
        setOnline(false);
        server.stop();
        event(3, "ReachedToCustomer", "LOADING_SCREEN", "loading");
        event(9, "PrePayment", "PRE_PAYMENT_SCREEN", "pre_payment");
        // A route-point request goes straight into the offline table as a third kind of queued
        // work.
        new DataBaseHelper(app()).setOfflineRequest(new OfflineRequest(OfflineRequest.RequestId.DTC_ROUTE,
                APIRequests.DRIVER_API + "setTripRoutePoint", "{\"booking_id\":\"5002\",\"dtc_route\":\"[]\"}"));
        Map<String, String> rating = new HashMap<>();
        rating.put("booking_id", "5002");
        rating.put("rating", "4");
        rating.put("reason", "");
        // The rating is sent the same way, fails, and is kept as the stored rating.
        APIRequests.sendCustomerRating(rating);
        DataBaseHelper db = new DataBaseHelper(app());
        // Failures are recorded asynchronously; the test waits for both events and the rating to
        // be kept.
        idleUntil("the failures kept", () -> db.getBookingEvents() != null && db.getBookingEvents().size() == 2
                && db.getRating() != null);
        assertEquals(1, db.getOfflineRequests().size());

        List<Integer> left = new ArrayList<>();
        // The listener records how many queued rows remain at each step of processing.
        CleanupUtils.setProcessListener(left::add);
        server = StandInServer.start(port, server.data());
        inForeground(pickup);
        // Coming back online with the pickup screen on top starts sending the queue.
        setOnline(true);
        idleUntil("the queue sent", () -> left.contains(0));
        List<String> sent = new ArrayList<>();
        for (standin.Request r : server.requests()) {
            // Each request is named by its path's last segment plus its request_id if it has one:
            // updateBookingStatus with request_id 3 becomes "updateBookingStatus3".
            sent.add(r.path.substring(r.path.lastIndexOf('/') + 1) + (r.params.containsKey("request_id") ? r.param("request_id") : ""));
        }
        // Events go first in the order made, then the route point, then the rating.
        assertEquals(Arrays.asList("updateBookingStatus3", "updateBookingStatus9", "setTripRoutePoint", "sendCustomerRating"),
                sent.subList(0, 4));
        // With four rows queued, the listener sees 4, 4 and then one fewer after each row, down to
        // 0.
        assertEquals(Arrays.asList(4, 4, 3, 2, 1, 0), left); // on registering, at the start, after each row
        assertNull(db.getBookingEvents());
        assertNull(db.getRating());
        // The server ends at the status of the last event sent, pre_payment, and holds the rating
        // of 4.
        assertEquals("pre_payment", serverStatus("5002"));
        synchronized (server.data()) {
            assertEquals(4, server.data().booking("5002").get("customer_rating").getAsInt());
        }
    }
}

/*
 * Drives the driver app's account flow under Robolectric against a local HTTP server, and asserts
 * on the requests the server recorded, its driver data, the app's preferences and database, and
 * the activities the app started. The tests cover the launcher's first screen, registering the
 * phone by OTP, login, the status sent from Home and from LocationService, a status queued offline
 * and replayed, and logout both from the menu and from the service's timed rule. Server replies
 * arrive on other threads, so steps wait with the inherited idleUntil instead of asserting at
 * once. Tests lock server.data() while they change it. In the logout test, holding that lock keeps
 * the server from answering until the block ends.
 */
package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import mellalia.maalgaadidriverapp.activities.AlertActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.LoginActivity;
import mellalia.maalgaadidriverapp.activities.OTPActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;
import standin.Driver;
import standin.DriverAccountApi;
import standin.Request;

/** The app's start, registering the phone, logging in, reporting status, logging out. */
public class StartJobsTest extends AppTestCase {

    /**
     * Mobile of driver 101 on the server, ten digits; the hint picker returns it as "+91" followed
     * by these digits, and the app sends only the ten.
     */
    private static final String MOBILE = "9876500001";

    /**
     * Looked up again on every call, so each assert sees whatever the app's requests have changed
     * since the previous call.
     */
    private Driver ramesh() {
        return server.data().driverById(101);
    }

    /**
     * The server's log for one endpoint, in the order received; get(0) is the first call.
     */
    private List<Request> sent(String endpoint) {
        return server.requests(DriverAccountApi.PREFIX + endpoint);
    }

    /**
     * Compares only the target class name; an implicit intent has no component, so this throws
     * instead of failing the assertion.
     */
    private static void assertStarts(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** Whether the app started an activity of {@code cls} since the last look (taking them all). */
    private static boolean started(Class<?> cls) {
        boolean found = false;
        // Drains the whole started-activity queue, so a second call sees only starts made after
        // the first; intents without a component are skipped rather than dereferenced.
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            found |= i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    /** The popup (popup_mobile_number) the app shows. */
    private static Dialog shownPopup() throws Exception {
        // The latest dialog counts only when it is showing and holds message_popup, so a progress
        // dialog or an AlertDialog without that view keeps the wait going.
        idleUntil("a popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_popup) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if id is not a TextView, and NullPointerException if the
        // dialog lacks it.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Opens the OTP screen from the launch intent, answers the phone-number hint picker with
     * phone, and taps submit; the caller then watches the OTP request, the popup or the reply.
     */
    private static ActivityController<OTPActivity> otpWithHint(String phone) throws Exception {
        ActivityController<OTPActivity> otp = Robolectric.buildActivity(OTPActivity.class, launch()).setup();
        answerHintPicker(otp.get(), phone);
        otp.get().findViewById(R.id.button_submit_mobile_otpActivity).performClick();
        return otp;
    }

    @Test
    public void startOpensTheScreenOfTheSavedState() throws Exception {
        // A fresh install opens OTP entry; once the phone is registered the launcher picks Login
        // and passes the driver details extra, and after login it picks Home.
        assertStarts(OTPActivity.class, launch());
        feedPosition(LAT, LNG);
        Intent login = registerPhone(MOBILE);
        Intent next = launch();
        assertStarts(LoginActivity.class, next);
        assertNotNull(next.getSerializableExtra("driver_details"));
        // The controller is dropped; only its side effect, the saved logged-in state, matters for
        // the next launch().
        Robolectric.buildActivity(HomeActivity.class, logIn(login, MOBILE)).setup();
        assertStarts(HomeActivity.class, launch());
    }

    @Test
    public void registeringThePhoneSavesTheDriverAndShowsHimOnLogin() throws Exception {
        Intent login = registerPhone(MOBILE);
        // The hint picker's "+919876500001" was sent as the mobile, the OTP checked once.
        assertEquals(MOBILE, sent("generateOtp").get(0).param("mobile"));
        assertEquals(1, sent("verifyOtp").size());
        // The server keeps this device's id against driver 101, and locally both the preference
        // and the database row hold driver 101 and the mobile.
        assertEquals(DEVICE_ID, ramesh().deviceId);
        assertEquals(101, AppPreference.getDriverID(app()));
        assertEquals(MOBILE, new DataBaseHelper(app()).getDriverDetailsByDriverID(101).getMobileNumber());
        // A token that was never obtained must not be sent as the literal text null.
        assertFalse("an unknown push token sent", sent("saveDeviceInfo").stream().anyMatch(r -> "null".equals(r.param("token"))));

        // The Login screen fills its name, vehicle category and registration number from the
        // driver_details extra.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("Ramesh Kumar", ((TextView) screen.findViewById(R.id.textView_driver_name_loginActivity)).getText().toString());
        assertEquals("Tata Ace", ((TextView) screen.findViewById(R.id.textView_vehicle_category_loginActivity)).getText().toString());
        assertEquals("MH12 AB 1234", ((TextView) screen.findViewById(R.id.textView_driver_regNo_loginActivity)).getText().toString());
    }

    @Test
    public void anUnknownNumberIsOfferedOnboarding() throws Exception {
        // The server does not know this number, so the app shows Mobile_not_registered; yes hands
        // over to the onboarding module's LoginActivity, a different class with the same simple
        // name.
        otpWithHint("+919999900000");
        Dialog popup = shownPopup();
        assertEquals(app().getString(R.string.Mobile_not_registered), text(popup, R.id.message_popup));
        popup.findViewById(R.id.yes_popup).performClick();
        assertStarts(mellalia.maalgaadionboarding.activities.LoginActivity.class, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aRefusedOtpLeavesThePhoneUnregistered() throws Exception {
        otpWithHint("+91" + MOBILE);
        // First the OTP must exist on the server, then the progress dialog must close, so the
        // expiry below comes after the OTP is issued and before it is checked.
        idleUntil("the OTP's SMS", () -> server.data().lastSmsTo(MOBILE) != null);
        idleUntil("the OTP's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        synchronized (server.data()) {
            // An expiry of 0 lies in the past, so the verifyOtp that follows the SMS is refused.
            server.data().validOtp(MOBILE).expiresAt = 0;
        }
        // The SMS arrives only after the expiry, so the app's automatic check meets a stale OTP.
        deliverSms(MOBILE);
        idleUntil("verifyOtp's answer", () -> !sent("verifyOtp").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // No Login start and a driver id of 0, the unset value, show that the refusal saved
        // nothing.
        assertFalse(started(LoginActivity.class));
        assertEquals(0, AppPreference.getDriverID(app()));
    }

    @Test
    public void loggingInSavesTheSession() throws Exception {
        // Token, MG id, rating (kept as a string) and driver type are stored from the login
        // answer; the server's token must match the preference exactly.
        Intent home = logInDriver(MOBILE);
        assertStarts(HomeActivity.class, home);
        Driver ramesh = ramesh();
        assertTrue(ramesh.loggedIn);
        // The login carried the fed latitude, compared to within 1e-9 degrees.
        assertEquals(LAT, ramesh.position.lat, 1e-9);
        assertEquals(ramesh.sessionToken, AppPreference.getSessionToken(app()));
        assertEquals("MG101", AppPreference.getMGID(app()));
        assertEquals("4.5", AppPreference.getDriveRating(app()));
        assertEquals(1, AppPreference.getDriverType(app()));
    }

    @Test
    public void loginNeedsAPositionAndTheDriversOwnMobile() throws Exception {
        // Login is tapped before any position is fed: instead of calling the server, the app opens
        // AlertActivity with locationStatus true.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, registerPhone(MOBILE)).setup();
        login.get().findViewById(R.id.button_driver_login_loginActivity).performClick();
        Intent alert = nextStarted(AlertActivity.class);
        assertTrue(alert.getBooleanExtra("locationStatus", false));

        feedPosition(LAT, LNG);
        // With a position, a mobile other than the registered one is rejected on the device:
        // Mobile_No_Mismatch is shown, driverLogin is never called and the server still has the
        // driver logged out.
        tapLogin(login, "9876500002");
        assertEquals(app().getString(R.string.Mobile_No_Mismatch), text(shownPopup(), R.id.message_popup));
        assertTrue(sent("driverLogin").isEmpty());
        assertFalse(ramesh().loggedIn);
    }

    @Test
    public void homeAndLocationServiceReportTheFedPosition() throws Exception {
        Robolectric.buildActivity(HomeActivity.class, logInDriver(MOBILE)).setup();
        // Home alone sends exactly one status update, and the server's track then holds two
        // points.
        idleUntil("the first status", () -> sent("updateDriverStatus").size() == 1 && ramesh().track.size() == 2);
        assertEquals("free", ramesh().position.driverStatus);

        feedPosition(18.5300, 73.8500);
        // The new fix makes the app start LocationService; Robolectric only records the start, so
        // the test builds the service from that intent and runs its command.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // One second of looper time lets the service's first tick run, giving a second status
        // update and a third track point with the new coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("the service's tick", () -> sent("updateDriverStatus").size() == 2 && ramesh().track.size() == 3);
        assertEquals(18.5300, ramesh().position.lat, 1e-9);
        assertEquals(73.8500, ramesh().position.lng, 1e-9);
        assertEquals("free", ramesh().status);
        // started() drains the queue, so any AlertActivity start since the login counts here.
        assertFalse("GPS is on, yet the location alert", started(AlertActivity.class));
    }

    @Test
    public void anOfflineStatusIsQueuedAndSentWhenTheNetworkIsBack() throws Exception {
        Intent home = logInDriver(MOBILE);
        // Offline before Home opens, so its first status goes into the pending-request table
        // instead of to the server.
        setOnline(false);
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertTrue(sent("updateDriverStatus").isEmpty());
        assertEquals(1, new DataBaseHelper(app()).getPendingRequest().size());

        // In the foreground, the network's return replays the queue through setDriverRegularData,
        // not updateDriverStatus, and empties the table; a null table counts as empty.
        inForeground(screen);
        setOnline(true);
        idleUntil("the queued status", () -> new DataBaseHelper(app()).getPendingRequest() == null
                || new DataBaseHelper(app()).getPendingRequest().isEmpty());
        assertEquals(1, sent("setDriverRegularData").size());
        assertEquals(2, ramesh().track.size());
        assertEquals("free", ramesh().position.driverStatus);
    }

    @Test
    public void logoutWaitsForTheSyncThenLogsOut() throws Exception {
        Intent home = logInDriver(MOBILE);
        setOnline(false);
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        inForeground(screen);
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        synchronized (server.data()) { // the queued status is on its way, not yet answered
            setOnline(true);
            drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
            // Logout holds back its getDriverFreeDistance request while the replay is still
            // unanswered.
            assertTrue(sent("getDriverFreeDistance").isEmpty());
        }
        idleUntil("the logout", () -> AppPreference.getSessionToken(app()).isEmpty());
        assertFalse(ramesh().loggedIn);
        List<Request> all = server.requests();
        // Positions in the server's full request log show the replay was answered before logout's
        // first request went out.
        assertTrue(all.indexOf(sent("setDriverRegularData").get(0)) < all.indexOf(sent("getDriverFreeDistance").get(0)));
        assertEquals("logout", ramesh().status);
        assertEquals("logout", AppPreference.getDriverStatus(app()));

        // After logout the popup shows logout_msg; its no button leads to Login after a second,
        // and a new launch also picks Login.
        Dialog done = shownPopup();
        assertEquals(app().getString(R.string.logout_msg), text(done, R.id.message_popup));
        done.findViewById(R.id.no_popup).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertStarts(LoginActivity.class, nextStarted(LoginActivity.class));
        assertStarts(LoginActivity.class, launch());
    }

    /** The location service's tick at 23:56 logs a free driver out; its dialog shows on the home screen. */
    @Test
    public void theNightlyLogoutIsToldOnHomeAndLeadsToLogin() throws Exception {
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, logInDriver(MOBILE)).setup().get();
        inForeground(screen);
        // A current fix must be held by FusedLocationService before the service's logout runs.
        idleUntil("a position", () -> FusedLocationService.mCurrentLocation != null);
        // Called directly on a freshly set-up service rather than waiting for the timed tick.
        LocationService.autoLogout(Robolectric.setupService(LocationService.class), true);
        idleUntil("the logout", () -> AppPreference.getSessionToken(app()).isEmpty());
        assertFalse(ramesh().loggedIn);

        Dialog done = shownPopup();
        assertEquals(app().getString(R.string.logout_msg), text(done, R.id.message_popup));
        done.findViewById(R.id.no_popup).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertStarts(LoginActivity.class, nextStarted(LoginActivity.class));
    }
}

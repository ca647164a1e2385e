package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.LoginActivity;
import mellalia.maalgaadidriverapp.activities.OTPActivity;
import mellalia.maalgaadidriverapp.activities.SplashScreenActivity;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import standin.StandInServer;

/**
 * A job under Robolectric against the stand-in server: each test gets a freshly seeded server on
 * 127.0.0.1, always at the same port, since the app reads its address settings once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        // On a phone Retrofit hands its answers to the main thread: it checks for a Dalvik VM once,
        // when its Platform class loads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private static int port;
    protected StandInServer server;

    @Before
    public void startServer() throws IOException {
        // a fresh process: FileProvider's folders are worked out again for this test's storage, the
        // app's statics start empty, and sounds have a length (a looping ringtone a long one)
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        UtilityMethods.mMediaPlayer = null;
        FusedLocationService.mPreviousLocation = FusedLocationService.mCurrentLocation = null;
        FusedLocationService.freeDistance = FusedLocationService.toCustomerDistance = 0;
        FusedLocationService.tripDistance = FusedLocationService.totalDistance = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        server = StandInServer.start(port);
        if (port == 0) {
            port = server.port();
            System.setProperty("maalgaadi.base.url", server.baseUrl());
            System.setProperty("maalgaadi.store.url", server.baseUrl() + standin.OnboardingApi.STORE_PAGE);
            System.setProperty("maalgaadi.distancematrix.url", server.baseUrl() + standin.HomeApi.DISTANCE_MATRIX);
            System.setProperty("maalgaadi.payment.gateway.url", server.baseUrl() + standin.PaymentApi.GATEWAY_PATH);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the main thread until {@code done} holds: the app's answers arrive on the main looper. */
    protected static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(done.call())) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The phone's device id (Robolectric's TelephonyManager), bound to a driver by verifyOtp. */
    protected static final String DEVICE_ID = "358240059876543";
    /** A position in Pune. */
    protected static final double LAT = 18.5204, LNG = 73.8567;

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Plays the device's answers SplashScreenActivity asks for: the permissions granted and the
     * phone's device id.
     */
    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** The GPS provider on, and a fresh fix at lat/lng handed to the LocationManager's listeners. */
    protected static void feedPosition(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the main looper until the app has started an activity of {@code cls}, and takes its intent. */
    protected static Intent nextStarted(final Class<? extends Activity> cls) throws Exception {
        idleUntil("the start of " + cls.getSimpleName(), () -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(app()).getNextStartedActivity(); // another screen, passed over
                return false;
            }
            return next != null;
        });
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The launcher as the host starts it, after granting its permissions; the intent it started. */
    protected static Intent launch() throws Exception {
        grantPermissions();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idleUntil("the launcher's next screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        splash.pause().stop().destroy();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Plays the phone-number hint picker answering with {@code phone} to a screen that opened it. */
    protected static void answerHintPicker(Activity activity, String phone) {
        Intent answer = new Intent().putExtra(Credential.EXTRA_KEY, new Credential(phone));
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, answer);
    }

    /** Delivers the SMS Retriever's SMS_RETRIEVED broadcast with the text of the server's last SMS to the mobile. */
    protected void deliverSms(String mobile) {
        String text = server.data().lastSmsTo(mobile);
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app().getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers this phone for the driver with {@code mobile} through OTPActivity (hint picker,
     * generateOtp, the SMS, verifyOtp); answers the intent of the LoginActivity it started.
     */
    protected Intent registerPhone(String mobile) throws Exception {
        Intent next = launch();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<OTPActivity> otp = Robolectric.buildActivity(OTPActivity.class, next).setup();
        otp.pause();
        answerHintPicker(otp.get(), "+91" + mobile);
        otp.resume();
        otp.get().findViewById(R.id.button_submit_mobile_otpActivity).performClick();
        idleUntil("the OTP's SMS", () -> server.data().lastSmsTo(mobile) != null);
        idleUntil("the OTP's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        deliverSms(mobile);
        Intent login = nextStarted(LoginActivity.class);
        otp.pause().stop().destroy();
        return login;
    }

    /** Types {@code mobile} on LoginActivity, taps login and confirms it with "yes". */
    protected static void tapLogin(ActivityController<LoginActivity> login, String mobile) {
        ((EditText) login.get().findViewById(R.id.editText_enter_mobile_loginActivity)).setText(mobile);
        login.get().findViewById(R.id.button_driver_login_loginActivity).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the app in the state of a registered driver logged in for duty, through the app: a
     * position fed to the LocationManager, the launcher with its permissions, OTPActivity
     * registering the phone, LoginActivity with the typed mobile (driverLogin). Answers the intent
     * of the HomeActivity the app started, not yet built:
     * {@code Robolectric.buildActivity(HomeActivity.class, intent).setup()}.
     */
    protected Intent logInDriver(String mobile) throws Exception {
        feedPosition(LAT, LNG);
        return logIn(registerPhone(mobile), mobile);
    }

    /** Builds the LoginActivity the app started, logs in with {@code mobile}; the HomeActivity intent. */
    protected static Intent logIn(Intent loginIntent, String mobile) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        tapLogin(login, mobile);
        Intent home = nextStarted(HomeActivity.class);
        login.pause().stop().destroy();
        return home;
    }

    /** Plays the device's network going off or coming back, with the CONNECTIVITY_CHANGE broadcast. */
    @SuppressWarnings("deprecation")
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the host's answer to getRunningTasks: {@code activity} is on top of the app's task. */
    @SuppressWarnings("deprecation")
    protected static void inForeground(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        task.baseActivity = activity.getComponentName();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }
}

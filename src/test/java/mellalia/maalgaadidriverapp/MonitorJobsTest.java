/*
 * Drives the driver app's background work under Robolectric against the test server: the repeating
 * alarm's position reports, the GPS-off alert, activity-recognition timestamps, the POD upload and
 * the log export. Each test logs a driver in, brings HomeActivity to the foreground, then fires
 * the system event itself (alarm, broadcast, service start) and idles the main looper until the
 * server data or AppPreference shows the effect. Where the app compares against the wall clock,
 * which a run can't advance, the tests move a stored timestamp back instead. Services are built
 * and run by hand from the intents the app queued, since Robolectric does not run started services
 * itself.
 */
package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import mellalia.maalgaadidriverapp.activities.AlertActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.services.ActivityRecognizedService;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.services.LogsService;
import mellalia.maalgaadidriverapp.services.UploadPODService;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;
import standin.Driver;

/** What Android starts in the background: the alarm, the GPS and network receivers, the services. */
public class MonitorJobsTest extends AppTestCase {

    /**
     * Mobile number both tests log in with; the assertions then read that driver back from the
     * server data as id 101.
     */
    private static final String MOBILE = "9876500001";

    /** The device plays every sound the app asks for. */
    @Before
    public void playSounds() {
        // Gives every MediaPlayer data source a 1000 ms duration and no preparation delay, so the
        // sounds the app plays find media info in Robolectric instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** How many location alerts the app started since the last call. */
    static int locationAlerts() {
        int alerts = 0;
        // Each getNextStartedActivity call consumes one queued intent, so the loop empties the
        // queue and later calls count only newer starts; non-alert intents are dropped too.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // Counts only AlertActivity starts whose locationStatus extra is true; an intent with
            // no explicit component is skipped.
            if (next.getComponent() != null && AlertActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getBooleanExtra("locationStatus", false)) {
                alerts++;
            }
        }
        return alerts;
    }

    private Driver ramesh() {
        return server.data().driverById(101);
    }

    @Test
    public void alarmReportsEachMinuteAndGpsOffRaisesTheAlertAfterAMinute() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logInDriver(MOBILE)).setup().get();
        inForeground(home);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm leaves the alarm queued so fireAlarm can run it; the interval
        // check pins the one-minute period, 60 × 1000 = 60000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 1000, alarm.getIntervalMs());
        // Track size before the alarm; firing it must add exactly one point.
        int reports = ramesh().track.size();
        // Sticky, so the app reads the level whenever it asks for the battery state; level 64 of
        // scale 100 must reach the server as batteryStatus "64".
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Delivers the battery broadcast before the alarm fires, so the report carries it.
        shadowOf(Looper.getMainLooper()).idle();
        alarms.fireAlarm(alarm);
        // The report reaches the server asynchronously, so the test waits for the track to grow by
        // one rather than asserting at once.
        idleUntil("the alarm's report", () -> ramesh().track.size() == reports + 1);
        assertEquals("free", ramesh().position.driverStatus);
        assertEquals("64", ramesh().position.batteryStatus);

        LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Location off plus PROVIDERS_CHANGED makes the app's receiver store the GPS-off time,
        // which must be within 5 s of now.
        shadowOf(gps).setLocationEnabled(false);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        long off = AppPreference.getGpsOffTime(app());
        assertTrue(Math.abs(System.currentTimeMillis() - off) < 5000);
        // LocationService is built from the intent the app queued, then created and started by
        // hand.
        Robolectric.buildService(LocationService.class, PushJobsTest.startedService(LocationService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after GPS went off is too early for any alert.
        assertEquals(0, locationAlerts());
        // a minute on: the app reads the wall clock, which a run can't move, so the off time moves back
        AppPreference.setGpsOffTime(app(), off - 61 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(1, locationAlerts());
    }

    @Test
    public void servicesRecordMovementSendThePodsAndWriteTheLogs() throws Exception {
        // The controller is kept so the activity can be paused and resumed below.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, logInDriver(MOBILE)).setup();
        inForeground(home.get());
        // The fused location client connected when the app started, before the permissions were
        // granted, so it asked for no updates; once its last fix is 5 s old (wall clock), Home's
        // next resume reconnects it, and now it asks for them.
        Thread.sleep(Math.max(0, 5100 - (System.currentTimeMillis() - FusedLocationService.mCurrentLocation.getTime())));
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Lower bound for the movement time the IN_VEHICLE detection must store.
        long before = System.currentTimeMillis();
        deliver(DetectedActivity.IN_VEHICLE, 80);
        assertTrue(AppPreference.getLastMovementTime(app()) >= before);
        deliver(DetectedActivity.STILL, 90);
        assertTrue(AppPreference.getLastStillTime(app()) > System.currentTimeMillis()); // none yet: moved just now
        // a quarter of an hour on (the app reads the wall clock, which a run can't move)
        AppPreference.setLastMovementTime(app(), AppPreference.getLastMovementTime(app()) - 16 * 60 * 1000);
        deliver(DetectedActivity.STILL, 90);
        assertTrue(AppPreference.getLastStillTime(app()) <= System.currentTimeMillis());

        // Puts booking 5003 on the server as uploading-pod, then stores a local POD for it: Base64
        // of bytes 1, 2, 3.
        PushJobsTest.onServer(server.data(), "5003", "uploading-pod");
        new DataBaseHelper(app()).insertPOD("5003", android.util.Base64.encodeToString(new byte[]{1, 2, 3}, android.util.Base64.DEFAULT));
        // The upload is done once the local POD row is cleared, which is what the wait below
        // checks.
        Robolectric.buildIntentService(UploadPODService.class, new Intent(app(), UploadPODService.class)
                .putExtra("service_request_id", 101)).create().handleIntent();
        idleUntil("the POD sent", () -> new DataBaseHelper(app()).getPODImage() == null
                || new DataBaseHelper(app()).getPODImage().isEmpty());
        // Base64 of bytes 1, 2, 3 is "AQID", so the server received the stored image unchanged;
        // read under the server data's monitor.
        synchronized (server.data()) {
            assertEquals("AQID", server.data().booking("5003").get("pod_image").getAsString());
        }

        // Mounted external storage gives LogsService somewhere to write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildIntentService(LogsService.class, new Intent(app(), LogsService.class)
                .putExtra("service_request_id", 102)).create().handleIntent();
        // The export empties the log table and writes one file under Android/data/MaalGaadi Logs
        // holding the earlier "POD is uploading" entry.
        assertNull(new DataBaseHelper(app()).getLogs());
        File[] files = new File(Environment.getExternalStorageDirectory(), "Android/data/MaalGaadi Logs").listFiles();
        assertEquals(1, files.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8").contains("POD is uploading"));
    }

    /** Play Services' activity recognition hands the app a detection; the service it starts runs. */
    private static void deliver(int type, int confidence) {
        // n counts where the detection was delivered; the test requires exactly one recipient.
        int n = ActivityRecognition.ActivityRecognitionApi.deliver(app(), new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(type, confidence)), System.currentTimeMillis()));
        assertEquals(1, n);
        // The service start the delivery queued is run at once, so its preference writes are done
        // when deliver returns.
        Intent detected = PushJobsTest.startedService(ActivityRecognizedService.class);
        Robolectric.buildIntentService(ActivityRecognizedService.class, detected).create().handleIntent();
    }
}

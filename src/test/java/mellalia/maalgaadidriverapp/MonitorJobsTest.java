package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import mellalia.maalgaadidriverapp.activities.AlertActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import standin.Driver;

/** Issue 10: what Android starts in the background: the alarm, the GPS and network receivers, the services. */
public class MonitorJobsTest extends AppTestCase {

    private static final String MOBILE = "9876500001";

    /** The device plays every sound the app asks for. */
    @Before
    public void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The last start of {@code cls} the app asked the host for. */
    static Intent startedService(Class<?> cls) {
        Intent found = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        assertNotNull("no start of " + cls.getSimpleName(), found);
        return found;
    }

    /** How many location alerts the app started since the last call. */
    static int locationAlerts() {
        int alerts = 0;
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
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
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 1000, alarm.getIntervalMs());
        int reports = ramesh().track.size();
        alarms.fireAlarm(alarm);
        idleUntil("the alarm's report", () -> ramesh().track.size() == reports + 1);
        assertEquals("free", ramesh().position.driverStatus);

        LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setLocationEnabled(false);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        long off = AppPreference.getGpsOffTime(app());
        assertTrue(Math.abs(System.currentTimeMillis() - off) < 5000);
        Robolectric.buildService(LocationService.class, startedService(LocationService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, locationAlerts());
        // a minute on: the app reads the wall clock, which a run can't move, so the off time moves back
        AppPreference.setGpsOffTime(app(), off - 61 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(1, locationAlerts());
    }
}

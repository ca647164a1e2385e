package mellalia.maalgaadidriverapp.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a screen of the app is in front: acquire in onResume/onStart, release
 * in onDestroy. One lock is held at a time; acquiring again releases the one held before.
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        release();
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "driverapp:WakeLock");
        wakeLock.acquire();
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}

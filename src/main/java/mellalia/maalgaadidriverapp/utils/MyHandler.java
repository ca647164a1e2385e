package mellalia.maalgaadidriverapp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main thread that the status loop of LocationService posts to, so the loop
 * can be cancelled from anywhere.
 */
public class MyHandler {

    private static Handler handler;

    public static synchronized Handler getInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}

/*
 * Gathers static helpers used across the driver app: image files on disk, device and battery
 * queries, distance and time maths, audio and alert playback, JSON and form-parameter conversion,
 * and navigation between the trip-flow activities. Most methods stand alone, but some share static
 * state. playAudio and stopAudio share one MediaPlayer, and pingToSever keeps its handler and
 * runnable so a later call can stop the loop. cleanupOnCancellation reads the stored distances
 * into the three distance fields before it queues offline requests and clears the booking.
 * getActivityContext and closeActivity scan the activities' static instance fields in one fixed
 * priority order.
 */
package mellalia.maalgaadidriverapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.activities.BookingDetailsActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.LoadingActivity;
import mellalia.maalgaadidriverapp.activities.LoginActivity;
import mellalia.maalgaadidriverapp.activities.PODActivity;
import mellalia.maalgaadidriverapp.activities.PickupDetailsActivity;
import mellalia.maalgaadidriverapp.activities.PostPaymentActivity;
import mellalia.maalgaadidriverapp.activities.PrePaymentActivity;
import mellalia.maalgaadidriverapp.activities.RatingBarActivity;
import mellalia.maalgaadidriverapp.activities.StartTripActivity;
import mellalia.maalgaadidriverapp.activities.TripActivity;
import mellalia.maalgaadidriverapp.activities.UnloadingActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.OfflineRequest;
import mellalia.maalgaadidriverapp.model.RemainingTime;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityMethods {

    /**
     * Last percentage stored by the receiver that getBatteryPercentage registers; it is -1 when a
     * broadcast carried no usable level or scale, and 0 before any broadcast has been handled.
     */
    public static int batteryLevel;
    /**
     * The one player shared by playAudio and stopAudio, so a new sound can stop and release the
     * previous one before starting.
     */
    public static MediaPlayer mMediaPlayer;

    /**
     * Distance values held as strings so they can be put straight into the request maps built in
     * cleanupOnCancellation; that method resets them to "0" before each read.
     */
    static String distanceFree = "0";
    static String distanceToCust = "0";
    static String distanceTrip = "0";

    /**
     * Handler and runnable of the most recent loop started by pingToSever(false), kept so that
     * pingToSever(true) can remove its callbacks; a newer start overwrites them.
     */
    private static Handler pingHandler;
    private static Runnable pingRunnable;

    // To save the image to the app's image directory
    public static void saveIamge(Context context, Bitmap finalBitmap, String name) {
        // The same directory rule is used by getImage, so a name saved here can be read back
        // there.
        File dirFile = getDirectory(context);
        Log.d("image dir", dirFile.toString());
        // Whitespace is stripped from the name, so "Ram Lal" and "RamLal" both map to
        // Image-RamLal.jpg; getImage applies the same rule.
        String finalName = "Image-" + name.replaceAll("\\s", "") + ".jpg";
        Log.d("Driver Image Name", finalName);
        File myFile = new File(dirFile, finalName);
        // Any older image with the same name is removed first, so the new JPEG replaces it rather
        // than being written over the old file's contents.
        if (myFile.exists()) {
            myFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(myFile);
            // Quality 100 keeps the most detail JPEG allows; write errors are only printed, so
            // callers get no failure signal.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To get the image from the app's image directory
    public static Bitmap getImage(Context context, String name) {
        File dirFile = getDirectory(context);
        String finalName = "Image-" + name.replaceAll("\\s", "") + ".jpg";
        File myFile = new File(dirFile, finalName);
        // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded, so
        // callers must handle a null bitmap.
        return BitmapFactory.decodeFile(myFile.getAbsolutePath());
    }

    // Get the image folder on external storage, or the cache dir when it is not mounted
    public static File getDirectory(Context context) {
        File dirFile;
        // External storage is used only when it is mounted read-write; otherwise images go to the
        // app's private cache dir, which deleteCache also wipes.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            dirFile = new File(Environment.getExternalStorageDirectory(), "MaalGaadi");
        } else {
            dirFile = context.getCacheDir();
        }
        // mkdirs creates the MaalGaadi folder and any missing parents on first use; its result is
        // not checked.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        Log.d("image dir 1", dirFile.toString());
        return dirFile;

    }

    // To get the ID of the Device
    public static String getDeviceId(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the method returns null rather than asking for the permission,
        // so callers must handle null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String deviceId = telephonyManager.getDeviceId();

        // When the telephony ID is null or empty, the Settings.Secure ANDROID_ID is used instead.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure
                    .getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * this method returns distance between both the locations
     */
    public static double CalculationByDistance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula on a sphere of radius 6371000 m, so the result is in metres. Example:
        // (0,0) to (0,1) gives a about 7.615e-5, c about 0.017453 rad, and a distance of about
        // 111195 m.
        int Radius = 6371000;// radius of earth in meters
        Double lat1Rad = Math.toRadians(lat2 - lat1);
        Double lon1Rad = Math.toRadians(lon2 - lon1);
        double a = Math.sin(lat1Rad / 2) * Math.sin(lat1Rad / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lon1Rad / 2) * Math.sin(lon1Rad / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double valueResult = Radius * c;
        // The rounded values built from here on are used only in the log line; the return value is
        // the unrounded distance.
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);
        return Radius * c;
    }

    // Convert miliseconds to H:m:s
    public static RemainingTime timemilesToHHMMSS(long millis) {
        // Hours wrap at 24, so 90061000 ms (25 h 1 min 1 s) gives 1:1:1.
        int second = (int) (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60)) % 24;
        return new RemainingTime((int) hour, (int) minute, second);
    }

    // This method convert miliseconds to format HH:mm:ss
    public static RemainingTime formatMilliSecondsToTime(long milliseconds) {
        int seconds = (int) ((milliseconds / 1000) % 60);
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        // Unlike timemilesToHHMMSS, hours are not wrapped here, so 90061000 ms gives 25:1:1.
        int hours = (int) ((milliseconds / (1000 * 60 * 60)));

        // Each part is padded and then parsed back to int, so the RemainingTime holds plain
        // numbers such as 5, not "05".
        return new RemainingTime(Integer.parseInt(twoDigitString(hours)),
                Integer.parseInt(twoDigitString(minutes)), Integer.parseInt(twoDigitString(seconds)));
    }

    // Prepend 0 before the number less than 10
    public static String twoDigitString(long number) {

        // Examples: 0 gives "00", 7 gives "07", 12 gives "12".
        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    // Starts a runnable that logs every second, unless stopHandler is set
    public static Runnable pingToSever(boolean stopHandler) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread.
        final Handler handler = new Handler();
        Runnable runnable = null;
        if (!stopHandler) {
            // The runnable re-posts itself after each run, giving a log line every 1000 ms until
            // its callbacks are removed.
            runnable = new Runnable() {

                @Override
                public void run() {

                    Log.e("NoBooking Delay", "****************************************************");
                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(runnable, 1000);
            pingHandler = handler;
            pingRunnable = runnable;
        }

        // A stop call returns null and removes only the runnable saved by the last start call.
        if (stopHandler) {
            if (pingHandler != null) {
                pingHandler.removeCallbacks(pingRunnable);
            }
        }
        return runnable;
    }

    /**
     * Builds an application/x-www-form-urlencoded body in the map's iteration order; for example
     * {"a":"b c"} gives "a=b+c". On an encoding error the text built so far is returned.
     */
    public static String makeParamPost(Map<String, String> jsonparams) {
        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : jsonparams.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                // String.valueOf turns a null value into the text "null" instead of failing in the
                // encoder.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            Log.e("Utility Methods", "Error while making params -> " + e.toString());
        }
        return postData.toString();
    }

    /**
     * Instance method: passing a null receiver to registerReceiver returns the sticky battery
     * broadcast without registering anything.
     */
    public int getBatteryLevel(Context context) {
        try {
            Intent batteryIntent = context.getApplicationContext().
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer math: level 45 on scale 50 gives 90. A missing extra gives 50, and any
            // exception (for example a null intent) gives 0.
            return (level != -1 && scale != -1) ? (level * 100 / scale) : 50;
        } catch (Exception e) {
            Log.e("UtilityMethods", "Battery Level Exception -> " + e.toString());
            return 0;
        }

    }

    /**
     * Registers a new receiver on each call. onReceive runs later on the main thread, so the
     * returned value is whatever an earlier delivery stored in batteryLevel.
     */
    public static int getBatteryPercentage(Context context) {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The level is updated only while the app's task is in front, or within 3 minutes
                // (180000 ms) of the time stored as service-on time.
                if (isForeground(context) || ((System.currentTimeMillis() - AppPreference.getServiceOnTime(context)) < 60 * 1000 * 3)) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    batteryLevel = -1;
                    // A level below 0 or a scale of 0 or less leaves -1, which also avoids
                    // dividing by zero.
                    if (level >= 0 && scale > 0) {
                        batteryLevel = level * 100 / scale;
                    }
                }
            }
        }, iFilter);
        return batteryLevel;
    }

    public static boolean isForeground(Context context) {
        android.app.ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for; an empty list makes get(0) throw, and that exception is
        // swallowed so the method returns false.
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        ComponentName componentInfo = null;
        try {
            componentInfo = taskInfo.get(0).topActivity;
        } catch (Exception e) {
        }
        // Compares against a fixed package string; the two-argument overload takes the package as
        // a parameter instead.
        return componentInfo != null && componentInfo.getPackageName().equals("mellalia.maalgaadidriverapp");
    }

    public static boolean isForeground(Context context, String myPackage) {
        android.app.ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;
        if (componentInfo != null && componentInfo.getPackageName().equals(myPackage)) return true;
        return false;
    }

    public static Map<String, String> jsonToMap(JSONObject json) throws JSONException {
        Map<String, String> retMap = new HashMap<String, String>();

        // JSONObject.NULL is the JSON null sentinel; when it is passed, an empty map is returned.
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Flattens one level into strings. Nested objects and arrays are converted first and then
     * stored via toString, so {"a":1,"b":{"c":"d"}} gives a="1" and b="{c=d}".
     */
    public static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            // A JSON null value becomes the string "null" here, because JSONObject.NULL's toString
            // returns that text.
            map.put(key, value.toString());
        }
        return map;
    }

    /**
     * Recursively turns nested arrays into Lists and objects into string Maps, so toMap can
     * stringify them as "[...]" or "{...}".
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static void playBeepSound(Context appContext, boolean isAtDropLocation
            , boolean isDropLocAlertDone, boolean isBookingActive) {
        // The alert is skipped only when all three flags are true: at the drop location, drop
        // alert already done, and booking active.
        if (!isAtDropLocation || !isDropLocAlertDone || !isBookingActive) {
            try {
                final Uri bookingRequestAudioUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Ringtone r = RingtoneManager.getRingtone(appContext.getApplicationContext(), bookingRequestAudioUri);
                // The ringtone's errors are caught and printed, so the vibration below still runs
                // when the sound fails.
                if (!r.isPlaying()) {
                    r.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);

        }
    }

    /**
     * Deletes the cache dir itself and all its contents; any exception is ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children go before their parent, because File.delete fails on a
     * non-empty directory. The first failure stops the walk and returns false, leaving the
     * remaining entries in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * DecimalFormat rounds HALF_EVEN by default, so 2.5 gives 2 and 3.5 gives 4, and the result
     * comes back as a whole number.
     */
    public static double roundForRs(double input) {
        DecimalFormat newFormat = new DecimalFormat("#");
        return Integer.valueOf(newFormat.format(input));
    }

    public static float roundForRs(float input) {
        DecimalFormat newFormat = new DecimalFormat("#");
        return Integer.valueOf(newFormat.format(input));
    }

    /**
     * US symbols force '.' as the separator, so Double.valueOf can parse the text on any device
     * locale; 12.34 gives 12.3. Any failure returns 0.
     */
    public static double roundOneDecimalsForDistance(double input) {
        try {
            DecimalFormat newFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            return Double.valueOf(newFormat.format(input));
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same as the double version, but a parse failure is not caught here and propagates to the
     * caller.
     */
    public static float roundOneDecimalsForDistance(float input) {
        DecimalFormat newFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        return Float.valueOf(newFormat.format(input));
    }

    /**
     * A null context is ignored; otherwise the notification posted with this id is cancelled.
     */
    public static void removeBookingNotification(Context context, int id) {
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(android.app.Activity.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        }
    }

    public static void stopAudio() {
        // Stops but does not release the player; playAudio releases it before creating the next
        // one.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    public static void playAudio(Context mContext, int resId, boolean loop) {
        try {
            // After stopAudio the player is no longer playing, so the recursive call goes to the
            // else branch and starts the new sound.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                stopAudio();
                playAudio(mContext, resId, loop);
            } else {
                // The device is put in ringer-normal mode with the speaker on before the sound
                // plays, so the alert is heard even when the phone was silenced.
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                am.setSpeakerphoneOn(true);
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                am.setMode(AudioManager.MODE_RINGTONE);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
                // The old player is released before it is replaced, so its native resources are
                // freed.
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                // MediaPlayer.create returns an already prepared player, so start can be called
                // directly; it returns null when the resource cannot be loaded, and then nothing
                // plays.
                mMediaPlayer = MediaPlayer.create(mContext, resId);
                if (mMediaPlayer == null) {
                    return;
                }
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setVolume(1, 1);
                mMediaPlayer.setLooping(loop);
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            playAudio(mContext, resId, loop);
        }
    }

    /**
     * Shows a dialog that touches outside and the back key cannot close, so only the OK button
     * dismisses it.
     */
    public static void showAddressDialog(Activity activity, String cAddress) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_address);
        // A transparent window background lets the layout's own background define the dialog's
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView address = (TextView) dialog.findViewById(R.id.address);
        address.setText(cAddress);

        Button ok = (Button) dialog.findViewById(R.id.address_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void cleanupOnCancellation(Context context, String bookingID) {

        //clean all data base attributes after booking cancel

        try {
            DataBaseHelper dbhelper = new DataBaseHelper(context);

            // Resetting to "0" first means a failed database read sends zeros rather than values
            // left over from an earlier booking.
            distanceFree = "0";
            distanceToCust = "0";
            distanceTrip = "0";
            try {
                // Distances are read before deleteBookingDetailsByID and CleanupUtils run below,
                // so the queued requests carry this booking's figures.
                DistanceTravelled distanceTravelled = dbhelper.getDistance();
                distanceFree = "" + distanceTravelled.getDistanceFree();
                distanceToCust = "" + distanceTravelled.getDistanceToCustomer();
                distanceTrip = "" + distanceTravelled.getDistanceTrip();
            } catch (Exception e) {
                Log.e("DTC Error", "utility method" + e.toString());
            }

            HashMap<String, String> distanceUpdateMap = new HashMap<>();
            distanceUpdateMap.put("booking_id", "" + bookingID);
            distanceUpdateMap.put("driver_id", "" + AppPreference.getDriverID(context));
            distanceUpdateMap.put("distance_to_customer", "" + distanceToCust);
            distanceUpdateMap.put("trip_distance", "" + distanceTrip);
            distanceUpdateMap.put("distance_free", "" + distanceFree);

            //save request

            dbhelper.setOfflineRequest(new OfflineRequest
                    (mellalia.maalgaadidriverapp.model.OfflineRequest.RequestId.DTC_ON_CANCEL_BOOKING,
                            AppConstants.BASE_URL + "api/v1/driverMobile/updateCancelationDistance",
                            new Gson().toJson(distanceUpdateMap)));

            HashMap<String, String> freeDistanceUpdateMap = new HashMap<>();
            freeDistanceUpdateMap.put("driver_id", "" + AppPreference.getDriverID(context));
            freeDistanceUpdateMap.put("distance_free", "" + distanceFree);

            dbhelper.setOfflineRequest(new OfflineRequest
                    (OfflineRequest.RequestId.FREE_DISTANCE_ON_CANCEL_BOOKING,
                            AppConstants.BASE_URL + "api/v1/driverMobile/getDriverFreeDistance",
                            new Gson().toJson(freeDistanceUpdateMap)));

            // An exception at any step skips the remaining steps, including setting the cancelled
            // flag, and is reported to Crashlytics with the booking ID.
            dbhelper.deleteBookingDetailsByID(bookingID);
            CleanupUtils.cleanupOnBookingCancel(context);
            AppPreference.setIsBookingCancelled(context, true);

        } catch (Exception e) {
            Crashlytics.logException(new Throwable("BookingID:" + bookingID + ", " + e.toString()));
        }
    }

    /**
     * Matches by fully qualified class name across every running service the ActivityManager
     * reports, returning on the first match.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service already", "running");
                return true;
            }
        }
        Log.i("Service not", "running");
        return false;
    }

    /**
     * Instance method that sends GPS provider commands: first clear the assistance data, then ask
     * for fresh XTRA and time injection.
     */
    public void clearGPSCache(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);

        Bundle extras = new Bundle();

        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", extras);
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", extras);
    }

    /**
     * Three cases: with no client, a FusedLocationService is constructed; a disconnected client is
     * connected; a connected client is disconnected and reconnected one second later.
     */
    public static void connectFusedLocation(Context context) {
        if (FusedLocationService.mGoogleApiClient == null) {
            new FusedLocationService(context);
            Log.e("zero detection", "1");
        } else {
            if (!FusedLocationService.mGoogleApiClient.isConnected()) {
                FusedLocationService.mGoogleApiClient.connect();
                Log.e("zero detection", "2");
            } else {
                    FusedLocationService.mGoogleApiClient.disconnect();
                    // The reconnect is posted to the main looper after 1000 ms, and it checks the
                    // connection again first so it does not connect twice.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!FusedLocationService.mGoogleApiClient.isConnected()) {
                                FusedLocationService.mGoogleApiClient.connect();
                            }
                        }
                    }, 1000);
                    Log.e("zero detection", "3");
            }
            Log.e("zero detection", "4");
        }
    }

    /**
     * Returns the first non-null static activity instance in this fixed order, or null when none
     * is set; closeActivity uses the same order.
     */
    public static Activity getActivityContext() {
        if (BookingDetailsActivity.mBookingDetailsActivityInstance != null) {
            return BookingDetailsActivity.mBookingDetailsActivityInstance;
        } else if (PostPaymentActivity.mPostPaymentActivityInstance != null) {
            return PostPaymentActivity.mPostPaymentActivityInstance;
        } else if (LoadingActivity.loadingActivityInstance != null) {
            return LoadingActivity.loadingActivityInstance;
        } else if (PickupDetailsActivity.pickupDetailsActivityInstance != null) {
            return PickupDetailsActivity.pickupDetailsActivityInstance;
        } else if (PODActivity.ratingBarActivityInstance != null) {
            return PODActivity.ratingBarActivityInstance;
        } else if (PrePaymentActivity.prePaymentActivityInstance != null) {
            return PrePaymentActivity.prePaymentActivityInstance;
        } else if (RatingBarActivity.ratingBarActivityInstance != null) {
            return RatingBarActivity.ratingBarActivityInstance;
        } else if (StartTripActivity.startTripActivityInstance != null) {
            return StartTripActivity.startTripActivityInstance;
        } else if (TripActivity.tripActivityInstance != null) {
            return TripActivity.tripActivityInstance;
        } else if (UnloadingActivity.unloadingActivityInstance != null) {
            return UnloadingActivity.unloadingActivityInstance;
        } else if (LoginActivity.mLoginActivity != null) {
            return LoginActivity.mLoginActivity;
        } else if (HomeActivity.noBookingActivityInstance != null) {
            return HomeActivity.noBookingActivityInstance;
        } else if (AccountSummaryActivity.mAccountSummaryActivity != null) {
            return AccountSummaryActivity.mAccountSummaryActivity;
        } else {
            return null;
        }
    }

    public static void openGoogleNavigation(Activity mActivity, @NonNull Location mGeoPoint) {
        // The google.navigation URI with mode=d starts turn-by-turn driving directions to the
        // given coordinates.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mGeoPoint.getLatitude() + "," + mGeoPoint.getLongitude() + "&mode=d");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Aimed at one explicit maps activity; when no installed app resolves it, a toast is shown
        // instead of starting anything.
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(mapIntent);
        } else {
            Toast.makeText(mActivity, "Handset does not support Navigation", Toast.LENGTH_LONG).show();
        }
    }

    public static void uploadLogs(Exception exception, String driverID, String spBookingId, BookingDetails bookingDetails, Class<?> activityName) {
        // A null bookingDetails makes getBookingID throw, and the catch falls back to "0" so the
        // log line is still sent.
        String bookingId = "0";
        try {
            bookingId = bookingDetails.getBookingID();
        } catch (Exception e) {
            bookingId = "0";
        }
        // Recorded as a non-fatal Crashlytics event whose message holds the activity class, the
        // IDs, the current time and the exception text.
        Crashlytics.logException(new Throwable(activityName.getName() + ", MGID : " + driverID + ", BID : " + bookingId + ", SPBID : " + spBookingId + ", Time : " + new Date(System.currentTimeMillis()) + ", , " + exception.toString()));
    }

    public static void saveButtonEvent(String eventType, String eventName, String driverID, String spBookingId, BookingDetails bookingDetails, String buttonData) {
        String bookingId = "0";
        try {
            bookingId = bookingDetails.getBookingID();
        } catch (Exception e) {
            bookingId = "0";
        }
        // Button events are logged through the same non-fatal exception channel, with the same "0"
        // fallback for a missing booking.
        Crashlytics.logException(new Throwable("ButtonEvent : " + eventType + " ButtonName : " + eventName + ", MGID : " + driverID + ", BID : " + bookingId + ", SPBID : " + spBookingId + ", , Time : " + new Date(System.currentTimeMillis()) + ", , Data " + buttonData));
    }

    public static Intent getCurrentActivityIntent(Context mContext) {
        // Maps the activity name saved in AppPreference to an intent built on the application
        // instance; names with no case here give null.
        final ActivityNames activityName = AppPreference.getActivityName(mContext);
        Intent intent = null;
        switch (activityName) {
            case BookingDetailsActivity:
                intent = new Intent(MaalGaadi.getInstance(), BookingDetailsActivity.class);
                break;
            case PickupDetailsActivity:
                intent = new Intent(MaalGaadi.getInstance(), PickupDetailsActivity.class);
                break;
            case LoadingActivity:
                intent = new Intent(MaalGaadi.getInstance(), LoadingActivity.class);
                break;
            case PrePaymentActivity:
                intent = new Intent(MaalGaadi.getInstance(), PrePaymentActivity.class);
                break;
            case StartTripActivity:
                intent = new Intent(MaalGaadi.getInstance(), StartTripActivity.class);
                break;
            case TripActivity:
                intent = new Intent(MaalGaadi.getInstance(), TripActivity.class);
                break;
            case UnloadingActivity:
                intent = new Intent(MaalGaadi.getInstance(), UnloadingActivity.class);
                break;
            // The saved name BillingActivity opens PostPaymentActivity.
            case BillingActivity:
                intent = new Intent(MaalGaadi.getInstance(), PostPaymentActivity.class);
                break;
            case PODActivity:
                intent = new Intent(MaalGaadi.getInstance(), PODActivity.class);
                break;
            case RatingBarActivity:
                intent = new Intent(MaalGaadi.getInstance(), RatingBarActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Finishes only the first non-null instance in the same priority order as getActivityContext,
     * not every open activity.
     */
    public static void closeActivity() {
        if (BookingDetailsActivity.mBookingDetailsActivityInstance != null) {
            BookingDetailsActivity.mBookingDetailsActivityInstance.finish();
        } else if (PostPaymentActivity.mPostPaymentActivityInstance != null) {
            PostPaymentActivity.mPostPaymentActivityInstance.finish();
        } else if (LoadingActivity.loadingActivityInstance != null) {
            LoadingActivity.loadingActivityInstance.finish();
        } else if (PickupDetailsActivity.pickupDetailsActivityInstance != null) {
            PickupDetailsActivity.pickupDetailsActivityInstance.finish();
        } else if (PODActivity.ratingBarActivityInstance != null) {
            PODActivity.ratingBarActivityInstance.finish();
        } else if (PrePaymentActivity.prePaymentActivityInstance != null) {
            PrePaymentActivity.prePaymentActivityInstance.finish();
        } else if (RatingBarActivity.ratingBarActivityInstance != null) {
            RatingBarActivity.ratingBarActivityInstance.finish();
        } else if (StartTripActivity.startTripActivityInstance != null) {
            StartTripActivity.startTripActivityInstance.finish();
        } else if (TripActivity.tripActivityInstance != null) {
            TripActivity.tripActivityInstance.finish();
        } else if (UnloadingActivity.unloadingActivityInstance != null) {
            UnloadingActivity.unloadingActivityInstance.finish();
        } else if (LoginActivity.mLoginActivity != null) {
            LoginActivity.mLoginActivity.finish();
        } else if (HomeActivity.noBookingActivityInstance != null) {
            HomeActivity.noBookingActivityInstance.finish();
        } else if (AccountSummaryActivity.mAccountSummaryActivity != null) {
            AccountSummaryActivity.mAccountSummaryActivity.finish();
        }
    }

    /**
     * Rounds up to the next multiple of 10: 123 gives 130, 120 stays 120, and 0 gives 0. For
     * negatives, % keeps the sign, so -123 gives -110.
     */
    public static float roundReceivedPayment(float number) {
        if (number != 0) {
            float q = number % 10;
            if (q == 0) {
                return number;
            }

            return number = number + (10 - q);
        }
        return 0;
    }

}

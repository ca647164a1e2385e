/*
 * Runs the screen a driver sees while unloading at the drop point. It rebuilds the booking from
 * the launch intent, the saved state or the local database, then runs a one-second ticker that
 * counts unloading time, saves it to preferences and shows it beside the stored loading time and
 * their sum. Confirming "unloading done" reports status "billing" through APIRequests, stores a
 * BookingEvent in the database and opens PostPaymentActivity a second later. A static instance
 * reference, set in onResume and cleared on destroy or hand-off, gates the ticker and the GPS and
 * network callbacks, while a local broadcast receiver raises a dialog when this booking is
 * cancelled.
 */
package mellalia.maalgaadidriverapp.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.FirebaseNotification.MyFirebaseMessagingService;
import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.BookingEvent;
import mellalia.maalgaadidriverapp.model.ButtonNames;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.PendingRequestList;
import mellalia.maalgaadidriverapp.model.ScreenName;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.receivers.GpsDetector;
import mellalia.maalgaadidriverapp.receivers.NetworkDetector;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.CleanupUtils;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.WakeLocker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UnloadingActivity extends AppCompatActivity implements View.OnClickListener, GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener {

    /**
     * Set in onResume and cleared in onDestroy or just before moving to PostPaymentActivity; the
     * timer ticks and the GPS and network callbacks do nothing while it is null.
     */
    public static UnloadingActivity unloadingActivityInstance = null;
    Button buttonUnloadingDone, buttonSanchalak, buttonUpbhogta;
    ImageView imageViewUnloading, imageViewPOD;
    TextView textViewLoadingTime, textViewUnloadingTime, textViewTotalTime, textViewMgBookingId, textViewMgDriverId;
    Date d1, d2, d3;
    CountDownTimer timerTotalTime, timerUnloading;
    private BookingDetails mBookingDetails;
    /**
     * Running unloading clock kept by onTick; seeded from the saved unloading time when the screen
     * is rebuilt, otherwise starts from zero.
     */
    private int hour = 0, min = 0, sec = 0;
    /**
     * totalWaitingTime is refreshed on every tick as loading time plus unloading time and is saved
     * as the total waiting time when unloading is confirmed.
     */
    private long unloadingTime, totalWaitingTime;
    private BroadcastReceiver mBookingCancellationReceiver;
    private DistanceTravelled mDistanceTravelled;
    private DataBaseHelper dataBaseHelper;
    ArrayList<Map<String, String>> pendingList_1 = PendingRequestList.pendingList_1;
    /**
     * Connection flags passed together to the beep helper; isConnectedToServer is never changed in
     * this class, so it stays true.
     */
    boolean isNetwork = true, isGps = true, isConnectedToServer = true;
    boolean isHandlerRunning = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the booking and the distance data across recreation so the restore paths can reuse
        // them without a database read.
        outState.putSerializable("booking_object", mBookingDetails);
        outState.putSerializable("distance_details", mDistanceTravelled);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("Saved Instance", "getting the values from saved instance state");
        if (savedInstanceState.getSerializable("booking_object") != null) {
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_object");
        } else {
            // No booking in the bundle, so it is reloaded from the database by the booking ID
            // stored in preferences.
            mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
        }
        mDistanceTravelled = (DistanceTravelled) savedInstanceState.getSerializable("distance_details");
        if (dataBaseHelper == null) {
            dataBaseHelper = new DataBaseHelper(this);
        }
        // Elapsed time since the last tick stamped the background time. Example: stored unloading
        // time 120000 ms and a stamp 30000 ms ago give 150000 ms, which splits below into 0:02:30.
        long currentMills = new Date().getTime() - AppPreference.getTimeToBackground(this);
        // A stored time of zero or less is left unchanged, so a clock that never started does not
        // gain the background gap.
        if (AppPreference.getUnloadingTime(this) > 0) {
            AppPreference.setUnloadingTime(this, (currentMills + AppPreference.getUnloadingTime(this)));
        }

        // Splits the saved milliseconds into the hour, minute and second counters that onTick
        // continues from.
        hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getHour();
        min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getMinute();
        sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getSeconds();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unloading_new);
        initializeUI();
        // Records this screen and the "unloading" status so the rest of the app can tell where the
        // trip stands.
        AppPreference.setActivityName(this, ActivityNames.UnloadingActivity);
        AppPreference.setDriverStatus(this, "unloading");
        // Registers this activity for GPS and network changes; the callbacks act only while the
        // activity is resumed and not yet destroyed.
        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);
        dataBaseHelper = new DataBaseHelper(this);
        if (getIntent().hasExtra("push_notification_data")) {
            // Stamps now as the background time, so a later restore measures the background gap
            // from the moment of launch.
            AppPreference.setTimeToBackground(this, System.currentTimeMillis());
            // Removes the booking notification half a second after launch instead of at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(UnloadingActivity.this, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);
        }
        // Launch sources are checked in a fixed order: an edited booking, then booking_details,
        // then saved state, and finally the database.
        if (getIntent().hasExtra("edit_booking")) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            UtilityMethods.stopAudio();
            // Stops any playing sound before showing the edit dialog and then plays the loud
            // ringtone once, so two sounds do not overlap.
            DialogManager.dialogEditBooking(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(UnloadingActivity.this, R.raw.loud_rington, false);
        } else if (getIntent().hasExtra("booking_details")) {
            // A booking_details extra that is present but null falls back to the database copy.
            if (getIntent().getSerializableExtra("booking_details") != null) {
                mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }
        } else if (savedInstanceState != null) {
            Log.e("Saved Instance", "getting the values from saved instance state");
            if (savedInstanceState.getSerializable("booking_object") != null) {
                mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_object");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }
            // Same background-gap catch-up as in onRestoreInstanceState, but this branch also
            // re-stamps the background time so the gap is not counted twice.
            long currentMills = new Date().getTime() - AppPreference.getTimeToBackground(this);
            if (AppPreference.getUnloadingTime(this) > 0) {
                AppPreference.setUnloadingTime(this, (currentMills + AppPreference.getUnloadingTime(this)));
                AppPreference.setTimeToBackground(this, new Date().getTime());
            }

            hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getHour();
            min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getMinute();
            sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getSeconds();
        } else {
            // Plain start with no extras or state: booking comes from the database and the clock
            // resumes from the saved unloading time plus the background gap.
            mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            long currentMills = new Date().getTime() - AppPreference.getTimeToBackground(this);
            if (AppPreference.getUnloadingTime(this) > 0) {
                AppPreference.setUnloadingTime(this, (currentMills + AppPreference.getUnloadingTime(this)));
            }

            hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getHour();
            min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getMinute();
            sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getUnloadingTime(this))).getSeconds();
        }

        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Handles only cancellations whose booking ID matches the booking on screen; the
                // dialog is shown and a beep sound is played.
                if (intent.getAction().equals("booking_canceled")) {
                    String bookingId = intent.getStringExtra("booking_id");
                    if (mBookingDetails.getBookingID() != null && bookingId.equals(mBookingDetails.getBookingID())) {
                        DialogManager.cancelBookingDialog(UnloadingActivity.this, true, mBookingDetails.getBookingID(),
                                intent.getStringExtra("message"), false);
                        UtilityMethods.playAudio(UnloadingActivity.this, R.raw.simple_beep_sound, true);
                    }
                } else if (intent.getAction().equals("driver_truncated")) {
                }
            }
        };



        // The administrator call button is shown only when the booking allows it; with no booking
        // it stays hidden.
        if (mBookingDetails != null && mBookingDetails.isCustomerNumberShow()) {
            buttonSanchalak.setVisibility(View.VISIBLE);
        } else {
            buttonSanchalak.setVisibility(View.GONE);
        }
        buttonUnloadingDone.setOnClickListener(this);
        buttonSanchalak.setOnClickListener(this);
        buttonUpbhogta.setOnClickListener(this);
        // Shows the stored loading time as HH:MM:SS, each part padded to two digits.
        textViewLoadingTime.setText(UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getHour()) + ":"
                + UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getMinute()) + ":"
                + UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getSeconds()));

        // Any exception here, such as a null booking at the Trip ID line, is handled by the catch
        // block below instead of crashing the screen.
        try {
            textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
            textViewMgDriverId.setText(AppPreference.getMGID(this));
            // The future span is twice the current epoch time in milliseconds, so onFinish is not
            // reached during any realistic unloading; only the one-second ticks matter.
            timerUnloading = new CountDownTimer(((new Date().getTime() * 2)), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (unloadingActivityInstance != null) {
                        sec = sec + 1;
                        // Hour rollover is checked before the plain minute rollover. Example:
                        // 0:59:59 ticks to sec 60, so the first branch gives 1:00:00; at 0:05:59
                        // the second branch gives 0:06:00.
                        if (min == 59 && sec == 60) {
                            hour++;
                            min = 0;
                            sec = 0;
                        }
                        if (sec == 60) {
                            sec = 0;
                            min++;
                        }
                        String unloadingTime = UtilityMethods.twoDigitString(hour) + ":" + UtilityMethods.twoDigitString(min) + ":" + UtilityMethods.twoDigitString(sec);
                        textViewUnloadingTime.setText(unloadingTime);
                        // Converts the counters back to milliseconds. Example: 1:02:03 gives
                        // 3600000 + 120000 + 3000 = 3723000.
                        long unloadingTimeInLong = ((hour != 0) ? hour * 60 * 60 * 1000 : hour)
                                + ((min != 0) ? min * 60 * 1000 : min) +
                                ((sec != 0) ? sec * 1000 : sec);
                        // Saving the time and the background stamp on each tick lets a recreated
                        // screen resume from the last second shown.
                        AppPreference.setUnloadingTime(UnloadingActivity.this, unloadingTimeInLong);
                        AppPreference.setTimeToBackground(UnloadingActivity.this, new Date().getTime());
                        totalWaitingTime = AppPreference.getLoadingTime(UnloadingActivity.this) + unloadingTimeInLong;
                        textViewTotalTime.setText(UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(totalWaitingTime)).getHour()) + ":"
                                + UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(totalWaitingTime)).getMinute()) + ":"
                                + UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(totalWaitingTime)).getSeconds()));
                    }
                }

                @Override
                public void onFinish() {
                    textViewUnloadingTime.setText("done!");
                }
            }.start();

            // An unloading status of 1 shows the loading drawable and any other value shows the
            // unloading drawable; the POD image follows its boolean the same way.
            if (mBookingDetails.getUnloadingStatus() == 1) {
                imageViewUnloading.setImageResource(R.drawable.loading);
            } else {
                imageViewUnloading.setImageResource(R.drawable.unloading);
            }
            if (mBookingDetails.getPodStatus()) {
                imageViewPOD.setImageResource(R.drawable.loading);
            } else {
                imageViewPOD.setImageResource(R.drawable.unloading);
            }
        } catch (Exception e) {
            // If the booking is missing but a booking ID other than "0" is stored, the booking is
            // reloaded and the activity recreated so the setup runs again with it.
            if (mBookingDetails == null && !AppPreference.getBookingID(this).equals("0")) {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
                recreate();
            } else if (AppPreference.getBookingID(this).equals("0")) {
                UtilityMethods.uploadLogs(e, AppPreference.getMGID(this), AppPreference.getBookingID(this), mBookingDetails, UnloadingActivity.class);
                UtilityMethods.stopAudio();
                CleanupUtils.cleanupOnError(UnloadingActivity.this);
                Intent intentHomeActivity = new Intent(UnloadingActivity.this, HomeActivity.class);
                intentHomeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentHomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentHomeActivity);
                finish();

            }
        }
    }

    /**
     * Binds the layout views; it must run before any listener or text is set in onCreate.
     */
    private void initializeUI() {
        buttonUnloadingDone = findViewById(R.id.button_unloading_done_unloadingActivity);
        buttonSanchalak = findViewById(R.id.button_admin_mobile_no_unloadingActivity);
        buttonUpbhogta = findViewById(R.id.button_customer_mobile_no_unloadingActivity);

        imageViewUnloading = findViewById(R.id.imageView_unloading_unloadingActivity);
        imageViewPOD = findViewById(R.id.imageView_pod_unloadingActivity);
        textViewLoadingTime = findViewById(R.id.textView_loading_time_unloadingActivity);
        textViewUnloadingTime = findViewById(R.id.textView_unloading_time_unloadingActivity);
        textViewTotalTime = findViewById(R.id.textView_total_time_unloadingActivity);
        textViewMgBookingId = findViewById(R.id.mg_booking_id);
        textViewMgDriverId = findViewById(R.id.mg_driver_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_unloading_done_unloadingActivity:
                // A non-cancellable yes/no dialog guards the move to billing, so a stray tap
                // cannot end unloading.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                builder.setMessage(getResources().getString(R.string.Are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                // Reads the tracked distance; when none was recorded, a
                                // zero-filled record is used so the distance getters below still
                                // work.
                                mDistanceTravelled = dataBaseHelper.getDistance();
                                if (mDistanceTravelled == null) {
                                    mDistanceTravelled = new DistanceTravelled(0, "loading", 0, 0, 0, 0, null);
                                    Log.e("PickupDetailsActivity", "Distance travelled is null because user did not moved from his location");
                                }
                                // Saves the last total computed by the ticker before the clock is
                                // stopped.
                                AppPreference.setTotalWaitingTime(UnloadingActivity.this, totalWaitingTime);
                                Map<String, String> postMeterPaymentData = new HashMap<String, String>();
                                postMeterPaymentData.put("lat", "" + AppPreference.getLatitude(MaalGaadi.mInstance));
                                postMeterPaymentData.put("lng", "" + AppPreference.getLongitude(MaalGaadi.mInstance));
                                postMeterPaymentData.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
                                postMeterPaymentData.put("time", "" + System.currentTimeMillis());
                                postMeterPaymentData.put("battery_status", "" + UtilityMethods.batteryLevel);
                                postMeterPaymentData.put("driver_status", "billing");
                                postMeterPaymentData.put("random", AppConstants.sentRandomCode);
                                // Reports the driver as "billing" with the current location,
                                // battery level and session token.
                                APIRequests.updateDriverStatus(postMeterPaymentData);
                                postMeterPaymentData.put("booking_id", "" + mBookingDetails.getBookingID());
                                postMeterPaymentData.put("booking_status", "billing");
                                // Stops the ticker so it cannot overwrite the unloading time saved
                                // next.
                                timerUnloading.cancel();
                                AppPreference.setBillingTime(UnloadingActivity.this, System.currentTimeMillis());
                                long currentTime = System.currentTimeMillis();
                                // Unloading time is measured from the end-of-trip time rather than
                                // the ticker. Example: 754000 ms since the trip ended becomes 12
                                // minutes after integer division.
                                long unloadingTimeInLong = currentTime - AppPreference.getEndTripTime(UnloadingActivity.this);
                                AppPreference.setUnloadingTime(UnloadingActivity.this, unloadingTimeInLong);
                                postMeterPaymentData.put("unloading_time", "" + unloadingTimeInLong / (1000 * 60));
                                postMeterPaymentData.put("distance_trip", "" + mDistanceTravelled.getDistanceTrip());

                                postMeterPaymentData.put("screen_name", ScreenName.POST_PAYMENT_SCREEN.name());
                                UtilityMethods.saveButtonEvent(UnloadingActivity.class.getName(),"Unloading",
                                        AppPreference.getMGID(MaalGaadi.getInstance()),
                                        AppPreference.getBookingID(MaalGaadi.getInstance()),
                                        mBookingDetails,
                                        "NA");

                                // Captures the button press with location, battery, the "billing"
                                // statuses, the endpoint URL, unloading minutes and the three
                                // distances as floats, then stores it locally and sends it.
                                BookingEvent bookingEvent = new BookingEvent(0, ButtonNames.getRequestId(ButtonNames.UnloadingDone),
                                        ScreenName.POST_PAYMENT_SCREEN.name(),ButtonNames.UnloadingDone.name(),AppPreference.getLatitude(UnloadingActivity.this)
                                        ,AppPreference.getLongitude(UnloadingActivity.this),
                                        UtilityMethods.batteryLevel,""+AppPreference.getDriverID(UnloadingActivity.this),AppPreference.getBookingID(UnloadingActivity.this),
                                        "billing","billing", ""+System.currentTimeMillis(),
                                        AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus",null,0,unloadingTimeInLong / (1000 * 60),
                                        (float)mDistanceTravelled.getDistanceFree(),(float)mDistanceTravelled.getDistanceToCustomer(),(float)mDistanceTravelled.getDistanceTrip());

                                DataBaseHelper dbHelper = new DataBaseHelper(UnloadingActivity.this);
                                dbHelper.setBookingEvent(bookingEvent);
                                APIRequests.updateBookingStatus(UnloadingActivity.this, mBookingDetails, bookingEvent);
                                // Waits one second before leaving for the payment screen; the
                                // static instance is cleared first so late ticks and connection
                                // callbacks stop acting.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent postPaymentIntent = new Intent(UnloadingActivity.this, PostPaymentActivity.class);
                                        postPaymentIntent.putExtra("booking_details", mBookingDetails);
                                        startActivity(postPaymentIntent);
                                        unloadingActivityInstance = null;
                                        finish();
                                    }
                                }, 1000);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
                break;
            case R.id.button_customer_mobile_no_unloadingActivity:
                try {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent upbhogtaIntent = new Intent(Intent.ACTION_DIAL);
                    upbhogtaIntent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerMobile()));
                    startActivity(upbhogtaIntent);
                } catch (ActivityNotFoundException activityException) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + activityException.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.button_admin_mobile_no_unloadingActivity:
                try {
                    Intent sanchalakIntent = new Intent(Intent.ACTION_DIAL);
                    // Same dial flow as the customer button, using the customer care number.
                    sanchalakIntent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerCareMobile()));
                    startActivity(sanchalakIntent);
                } catch (ActivityNotFoundException activityException) {
                    Toast.makeText(getApplicationContext(), "Something goes wrong" + activityException.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Empty on purpose in effect: the back key does nothing, so this screen is left only through
     * the unloading-done flow or error handling.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the location service when it has not been marked on for more than 135000 ms,
        // that is 2 minutes 15 seconds.
        if (System.currentTimeMillis() - AppPreference.getServiceOnTime(this) > 135000) {
            Intent intentService = new Intent(this, LocationService.class);
            startService(intentService);
        }
        // Marks the screen as active so ticks and the connection callbacks take effect.
        unloadingActivityInstance = UnloadingActivity.this;
        AppPreference.setDriverStatus(this, "unloading");
        // Keeps the device awake during unloading; released in onDestroy.
        WakeLocker.acquire(this);
        // Unregistering first stops repeated resumes from stacking registrations; the same
        // receiver is then registered for both actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver((mBookingCancellationReceiver),
                new IntentFilter("booking_canceled"));
        LocalBroadcastManager.getInstance(this).registerReceiver((mBookingCancellationReceiver),
                new IntentFilter("driver_truncated"));
        UtilityMethods.connectFusedLocation(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unloadingActivityInstance = null;
        if (timerUnloading != null) {
            timerUnloading.cancel();
        }
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        super.onDestroy();
    }

    @Override
    public void onGpsChanged(boolean gpsEnabled) {
        // Ignored while the screen is inactive; otherwise the new GPS state is combined with the
        // other flags to choose the beep.
        if (unloadingActivityInstance != null) {
            isGps = gpsEnabled;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
        }
    }

    @Override
    public void onNetworkChanged(boolean connectedToInternet) {
        if (unloadingActivityInstance != null) {
            isNetwork = connectedToInternet;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
            // On reconnection a CleanupUtils is constructed with this activity as its context.
            if (connectedToInternet)
                new CleanupUtils(this);
        }

    }
}

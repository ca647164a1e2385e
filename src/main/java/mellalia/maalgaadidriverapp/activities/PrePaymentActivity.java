/*
 * Shows the trip bill while a booking is being loaded, before the trip starts, and counts up the
 * loading time. A one-second timer advances the hour, min and sec fields and saves the total
 * milliseconds with a timestamp to AppPreference, so time spent away is added back when the screen
 * is rebuilt. onResume, and a returning network, post the booking's distance and waiting time to
 * the calculateTripCharge endpoint. The reply's amount goes through updateBookingTable to runApp,
 * which works out the charges and fills the views. If the request fails, an SMS is composed, and
 * the SMS reply comes back as a local broadcast that follows the same path. Once mPaymentDone is
 * set, confirming the amount-paid dialog records a booking event and opens StartTripActivity.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered in onCreate as the GPS and network listener, and used as the click listener for all
 * three buttons.
 */
public class PrePaymentActivity extends AppCompatActivity implements View.OnClickListener, GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener {

    /**
     * Set in onResume and cleared in onDestroy or on confirming payment. While it is null, timer
     * ticks and GPS/network callbacks do nothing, so the loading clock stops advancing.
     */
    public static PrePaymentActivity prePaymentActivityInstance;
    private static final String TAG = "PrePaymentActivity";
    Button buttonAmountPaid, buttonSanchalak, buttonUpbhokta;
    /**
     * Used only as a repeating one-second tick that counts up. Its onFinish is empty.
     */
    CountDownTimer timerLoading;
    private PrePaymentActivity context;
    private TextView textViewTripCharge;
    private TextView textViewDistance;
    private TextView textViewTotalPayable;
    private TextView textViewPOD, textViewLoadingStatus, textViewUnloadingStatus;
    private TextView textViewMgBookingId, textViewMgDriverId;
    /**
     * Amount the customer still owes, computed in runApp. It is stored as the prepayment amount on
     * confirm.
     */
    float totalPayable;
    int totalTimeInMin;
    float waitingCharge;
    /**
     * Minutes beyond the allowed loading/unloading time. It is sent as waiting_time, so a request
     * made before runApp has run sends 0 or the restored value.
     */
    int waitingTime = 0;
    /**
     * These three flags start true and are passed together to playBeepSound on every GPS or
     * network change.
     */
    boolean isNetwork = true;
    boolean isGps = true;
    boolean isConnectedToServer = true;
    private BookingDetails mBookingDetails;
    private DistanceTravelled mDistanceTravelled;
    boolean isHandlerRunning = false;
    /**
     * Running loading clock. It is rebuilt from the stored loading milliseconds and then advanced
     * one second per tick.
     */
    private int hour = 0, min = 0, sec = 0;
    /**
     * Saved and restored with the instance state. It is written, with a "FromAPI_" prefix, to the
     * pre-wallet preference after each server reply.
     */
    private float mCustomerBalanceCurrent = 0;
    /**
     * Holds the SMS wait dialog. It is stopped before each charge request and by
     * updateBookingTable, so only one wait dialog stays up.
     */
    DialogManager dialogSMS = new DialogManager();
    /**
     * Set after a server reply or an SMS broadcast. It stops further charge requests and lets the
     * confirm dialog move on to the next screen.
     */
    private boolean mPaymentDone = false;
    DataBaseHelper dataBaseHelper;
    /**
     * Taken from offered_amount_display in the reply. It is shown instead of the paid amount when
     * offered billing is "1".
     */
    private String offeredAmount = "0";
    private BroadcastReceiver mBookingCancellationReceiver;
    /**
     * Loading clock formatted as two-digit hour:minute:second.
     */
    private String loadingTime;

    /**
     * Saves the billing fields, the clock and the booking, so onCreate can reuse the booking when
     * the intent carries no booking extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putFloat("waiting_charge", waitingCharge);
        outState.putFloat("customer_balance", mCustomerBalanceCurrent);
        outState.putFloat("total_payable", totalPayable);
        outState.putInt("total_time_in_min", totalTimeInMin);
        outState.putInt("waiting_time", waitingTime);
        outState.putInt("hour", hour);
        outState.putInt("min", min);
        outState.putInt("sec", sec);
        outState.putString("loading_time", loadingTime);
        outState.putSerializable("booking_details", mBookingDetails);
        Log.e("savedRestore", outState.toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate and onStart. It restores the saved fields and then rebuilds the clock
     * from the stored loading milliseconds, so the preference wins over the saved hour, min and
     * sec.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("restore", savedInstanceState.toString());
        waitingCharge = savedInstanceState.getFloat("waiting_charge");
        mCustomerBalanceCurrent = savedInstanceState.getFloat("customer_balance");
        totalPayable = savedInstanceState.getFloat("total_payable");
        totalTimeInMin = savedInstanceState.getInt("total_time_in_min");
        waitingTime = savedInstanceState.getInt("waiting_time");
        hour = savedInstanceState.getInt("hour");
        min = savedInstanceState.getInt("min");
        sec = savedInstanceState.getInt("sec");
        loadingTime = savedInstanceState.getString("loading_time");
        mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        long currentTime = new Date().getTime();
        // A stored value of zero means no loading time yet. It is left at zero, so the clock
        // starts at 00:00:00.
        if (AppPreference.getLoadingTime(this) > 0)
            AppPreference.setLoadingTime(this, currentTime - AppPreference.getTimeToBackground(this) + AppPreference.getLoadingTime(this));
        // Math.abs keeps the formatted parts from going negative if the stored value is below
        // zero.
        hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getHour();
        min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getMinute();
        sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getSeconds();
    }

    /**
     * Views are looked up first because the button visibility and listeners at the end of onCreate
     * need them. The method then decides where the booking comes from and brings the stored
     * loading time up to date with the time spent away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepayment);
        context = this;
        initializeUI();
        AppPreference.setActivityName(this, ActivityNames.PrePaymentActivity);
        AppPreference.setDriverStatus(this, "loading");
        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);
        dataBaseHelper = new DataBaseHelper(this);
        mDistanceTravelled = dataBaseHelper.getDistance();
        // If no distance row exists, a zero distance is used, so later requests can read
        // getDistanceTrip without a null check.
        if (mDistanceTravelled == null) {
            mDistanceTravelled = new DistanceTravelled(0, "loading", 0, 0, 0, 0, null);
            Log.e("PostPaymentActivity", "Distance travelled is null because user did not moved from his location");
        }
        // When launched from a notification, the background timestamp is reset to now, so the
        // catch-up below adds almost nothing. The booking notification is removed after 500 ms.
        if (getIntent().hasExtra("push_notification_data")) {
            AppPreference.setTimeToBackground(this, System.currentTimeMillis());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(context, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);
        }
        // Booking source, in order: the edit_booking extra, which also shows the edit dialog and
        // plays the ringtone; then the booking_details extra, falling back to the database by
        // stored booking id if it is null; then saved state or the database.
        if (getIntent().hasExtra("edit_booking")) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(context, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(context, R.raw.loud_rington, false);
        } else if (getIntent().hasExtra("booking_details")) {
            if (getIntent().getSerializableExtra("booking_details") != null) {
                mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }
        } else {

            if (savedInstanceState != null && savedInstanceState.getSerializable("booking_details") != null) {
                mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }
            long currentTime = System.currentTimeMillis();
            if (AppPreference.getLoadingTime(this) > 0)
                AppPreference.setLoadingTime(this, currentTime - AppPreference.getTimeToBackground(this) + AppPreference.getLoadingTime(this));
            AppPreference.setTimeToBackground(this, currentTime);
            hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getHour();
            min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getMinute();
            sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getSeconds();
        }
        // A single receiver handles two actions. A cancellation for the current booking id shows
        // the cancel dialog and beeps. An SMS trip charge applies the amount through
        // updateBookingTable and marks payment done. It is also registered for "driver_truncated",
        // which matches neither branch here.
        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("booking_canceled")) {
                    String bookingId = intent.getStringExtra("booking_id");
                    if (mBookingDetails.getBookingID() != null && bookingId.equals(mBookingDetails.getBookingID())) {
                        DialogManager.cancelBookingDialog(PrePaymentActivity.this, true, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                        UtilityMethods.playAudio(context, R.raw.simple_beep_sound, true);
                    }
                } else if (intent.getAction().equals("sms_trip_charge")) {
                    String paidAmount = intent.getStringExtra("sms_paid_to_driver");
                    updateBookingTable(dialogSMS, paidAmount);
                    mPaymentDone = true;
                }

            }
        };
        // Catch-up example: with a stored 600000 ms (10 min) and the last stamp 30 s ago, the
        // stored value becomes 630000 ms and the clock reads 0:10:30.
        long currentTime = new Date().getTime();
        if (AppPreference.getLoadingTime(this) > 0)
            AppPreference.setLoadingTime(this, currentTime - AppPreference.getTimeToBackground(this) + AppPreference.getLoadingTime(this));
        AppPreference.setTimeToBackground(this, currentTime);
        hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getHour();
        min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getMinute();
        sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getSeconds();
        if (timerLoading != null) {
            timerLoading.onFinish();
            timerLoading.cancel();
        }
        // Ticks every second to keep the loading time running and persisted
        timerLoading = new CountDownTimer(2 * new Date().getTime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (prePaymentActivityInstance != null) {
                    // Rollover example: at 0:59:59 the tick makes sec 60 with min 59, so the clock
                    // goes to 1:00:00. At 0:05:59 it goes to 0:06:00. The hour check runs first
                    // and resets sec, so the minute check does not fire again.
                    sec++;
                    if (min == 59 && sec == 60) {
                        hour++;
                        min = 0;
                        sec = 0;
                    }
                    if (sec == 60) {
                        sec = 0;
                        min++;
                    }
                    loadingTime = UtilityMethods.twoDigitString(hour) + ":" + UtilityMethods.twoDigitString(min) + ":" + UtilityMethods.twoDigitString(sec);
                    // Converts the clock back to milliseconds. The zero checks give the same
                    // result as plain multiplication. For example, 1:02:03 gives 3600000 + 120000
                    // + 3000 = 3723000.
                    long time = ((hour != 0) ? hour * 60 * 60 * 1000 : hour) + ((min != 0) ? min * 60 * 1000 : min) + ((sec != 0) ? sec * 1000 : sec);
                    // Saving the total and stamping now on every tick means a later catch-up
                    // counts only the time since the last tick.
                    AppPreference.setLoadingTime(context, time);
                    AppPreference.setTimeToBackground(context, new Date().getTime());
                    Log.e("Current Loading time", loadingTime + "\t" + AppPreference.getLoadingTime(context));
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
        // The customer-care call button appears only when a booking is loaded and it allows
        // showing the customer number.
        if (mBookingDetails != null && mBookingDetails.isCustomerNumberShow()) {
            buttonSanchalak.setVisibility(View.VISIBLE);
        } else {
            buttonSanchalak.setVisibility(View.GONE);
        }
        buttonAmountPaid.setOnClickListener(this);
        buttonSanchalak.setOnClickListener(this);
        buttonUpbhokta.setOnClickListener(this);
    }

    /**
     * Dismisses whichever dialog is passed in, then fills the bill through runApp. With no booking
     * and a stored booking id of "0", it uploads logs, cleans up and returns to HomeActivity on a
     * cleared task. With no booking and any other id, only the dialog is dismissed.
     */
    public void updateBookingTable(DialogManager dialogSMS, String paid_to_driver) {
        dialogSMS.stopProcessDialog();
        if (mBookingDetails != null) {
            runApp(paid_to_driver);
        } else {
            if (AppPreference.getBookingID(context).equals("0")) {
                UtilityMethods.uploadLogs(new Exception(), AppPreference.getMGID(this), AppPreference.getBookingID(this), mBookingDetails, PrePaymentActivity.class);
                UtilityMethods.stopAudio();
                CleanupUtils.cleanupOnError(context);
                Intent data = new Intent(context, HomeActivity.class);
                data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(data);
                finish();
            }
        }
    }

    /**
     * Fills every bill view from mBookingDetails and the loading clock. The shown amount comes
     * from the server, while totalPayable is computed locally from the booking's rates.
     */
    public void runApp(String paid_to_driver) {
        Log.e("RunApp", "1");
        // Display order: the offered amount when offered billing is "1", otherwise paid_to_driver.
        // A contract-based driver is then overridden to "0.00".
        if (AppPreference.getIsOfferedBilling(this).equalsIgnoreCase("1"))
            textViewTotalPayable.setText(offeredAmount);
        else {
            textViewTotalPayable.setText(paid_to_driver);
        }
        Log.d("getDriverType", AppPreference.getDriverType(this) + "::" + AppConstants.DriverType.CONTRACT_BASE.getValue());
        if (AppPreference.getDriverType(this) == AppConstants.DriverType.CONTRACT_BASE.getValue()) {
            textViewTotalPayable.setText("0.00");
        }
        textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
        textViewMgDriverId.setText(AppPreference.getMGID(this));
        // Whole minutes of loading. For example, 1:10:30 gives 70, and the seconds are dropped.
        totalTimeInMin = sec / 60 + min + hour * 60;
        // Only minutes beyond the allowance are charged. For example, with 30 allowed and 45
        // spent, waitingTime is 15, and at a rate of 2 per minute waitingCharge is 30.
        if (totalTimeInMin > mBookingDetails.getAllowedLULTime()) {
            waitingTime = totalTimeInMin - mBookingDetails.getAllowedLULTime();
            waitingCharge = waitingTime * mBookingDetails.getWaitingCharge();
        } else {
            waitingTime = 0;
            waitingCharge = 0;
        }
        float dropCharge = 0;
        // Drops beyond the allowance are charged at the per-drop rate. For example, 5 drops with 3
        // allowed at 50 each gives 100.
        if (mBookingDetails.getDropPoints() > mBookingDetails.getAllowedDropPoints()) {
            int clicks = mBookingDetails.getDropPoints() - mBookingDetails.getAllowedDropPoints();
            dropCharge = mBookingDetails.getRatePerDropPoint() * clicks;
            dropCharge = UtilityMethods.roundForRs(dropCharge);
        }
        textViewTripCharge.setText("" + UtilityMethods.roundForRs(mBookingDetails.getEstimatedTripCharge()));
        // Sums the base, loading, unloading, drop and waiting charges. The discount is a
        // percentage of that sum, rounded, and is then subtracted. For example, 1000 at 10% gives
        // 900.
        double allCharges = mBookingDetails.getEstimatedTripCharge() + mBookingDetails.getLoadingCharge() + mBookingDetails.getUnloadingCharge() + dropCharge + waitingCharge;
        float totalActualAmount = (float) allCharges;
        double discount = 0;
        // A zero or NaN discount is skipped, so the total is only rounded.
        if (mBookingDetails.getDiscount() != 0 && !Double.isNaN(mBookingDetails.getDiscount())) {
            discount = UtilityMethods.roundForRs(mBookingDetails.getDiscount() * totalActualAmount / 100);
        }
        totalActualAmount = UtilityMethods.roundForRs(totalActualAmount - (float) discount);

        // A negative balance is added to the amount owed, for example 900 with -50 gives 950. A
        // balance at or above the total makes it 0. Otherwise the balance is subtracted, for
        // example 900 with 200 gives 700.
        if (mBookingDetails.getCustomerBalance() < 0) {
            totalPayable = (totalActualAmount - mBookingDetails.getCustomerBalance());
        } else if (mBookingDetails.getCustomerBalance() >= totalActualAmount) {
            totalPayable = 0;
            Log.e("Billing Check", "DB:" + mBookingDetails.getCustomerBalance() + "TA:" + totalActualAmount);
        } else {
            totalPayable = (totalActualAmount - mBookingDetails.getCustomerBalance());
            Log.e("Billing Check1", "DB:" + mBookingDetails.getCustomerBalance() + "TA:" + totalActualAmount);
        }
        // Shows the higher estimated distance to one decimal with the km label, not the distance
        // measured on the device.
        textViewDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getHigherEstDistance()) + " " + getResources().getString(R.string.km1));
        // Each status shows yes in green or No in red. Loading and unloading count as yes only
        // when the value is exactly 1.
        if (mBookingDetails.getPodStatus()) {
            textViewPOD.setText(getResources().getString(R.string.yes));
            textViewPOD.setTextColor(getResources().getColor(R.color.GreenColor));
        } else {
            textViewPOD.setText(getResources().getString(R.string.No));
            textViewPOD.setTextColor(getResources().getColor(R.color.RedColor));
        }
        if (mBookingDetails.getLoadingStatus() == 1) {
            textViewLoadingStatus.setText(getResources().getString(R.string.yes));
            textViewLoadingStatus.setTextColor(getResources().getColor(R.color.GreenColor));
        } else {
            textViewLoadingStatus.setText(getResources().getString(R.string.No));
            textViewLoadingStatus.setTextColor(getResources().getColor(R.color.RedColor));
        }
        if (mBookingDetails.getUnloadingStatus() == 1) {
            textViewUnloadingStatus.setText(getResources().getString(R.string.yes));
            textViewUnloadingStatus.setTextColor(getResources().getColor(R.color.GreenColor));
        } else {
            textViewUnloadingStatus.setText(getResources().getString(R.string.No));
            textViewUnloadingStatus.setTextColor(getResources().getColor(R.color.RedColor));
        }
    }

    /**
     * Must run after setContentView, because findViewById returns null before the layout is set.
     */
    private void initializeUI() {
        buttonAmountPaid = (Button) findViewById(R.id.button_amount_paid_prePaymentActivity);
        buttonSanchalak = (Button) findViewById(R.id.button_sanchalak_prePayment);
        buttonUpbhokta = (Button) findViewById(R.id.button_upbhokta_prePayment);
        textViewTripCharge = (TextView) findViewById(R.id.textView_tripCharge_prePaymentActivity);
        textViewDistance = (TextView) findViewById(R.id.textView_distance_prePaymentActivity);
        textViewTotalPayable = (TextView) findViewById(R.id.textView_total_payable_prePaymentActivity);
        textViewPOD = (TextView) findViewById(R.id.textView_pod_prePaymentActivity);
        textViewLoadingStatus = (TextView) findViewById(R.id.textView_loading_prePaymentActivity);
        textViewUnloadingStatus = (TextView) findViewById(R.id.textView_unloading_prePaymentActivity);
        textViewMgBookingId = (TextView) findViewById(R.id.mg_booking_id);
        textViewMgDriverId = (TextView) findViewById(R.id.mg_driver_id);
    }

    /**
     * Swallows the back key, so the driver cannot leave this screen with it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Handles the three buttons: confirming the amount paid, and dialling customer care or the
     * customer.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.button_amount_paid_prePaymentActivity:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                builder.setMessage(getResources().getString(R.string.Are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Without a bill yet, Yes recreates the activity, which runs
                                // onResume again and so asks for the trip charge again.
                                if (mPaymentDone) {
                                    // Reads the distance again so the booking event carries the
                                    // latest free, to-customer and trip distances.
                                    mDistanceTravelled = dataBaseHelper.getDistance();
                                    if (mDistanceTravelled == null) {
                                        mDistanceTravelled = new DistanceTravelled(0, "loading", 0, 0, 0, 0, null);
                                    }
                                    if (timerLoading != null)
                                        timerLoading.cancel();
                                    // Only pre-payment bookings store the prepayment amount and
                                    // status, using totalPayable from the last runApp.
                                    if (mBookingDetails.getPaymentType().equalsIgnoreCase("pre")) {
                                        AppPreference.setPrepaymentAmount(context, totalPayable);
                                        AppPreference.setPrepaymentStatus(context, true);
                                    }
                                    // The event is saved to the local database before the status
                                    // update is sent with it, marking the booking as start_trip.
                                    BookingEvent bookingEvent = new BookingEvent(0,
                                            ButtonNames.getRequestId(ButtonNames.SubmitBillAtPrePayment),
                                            ScreenName.START_TRIP_SCREEN.name(),
                                            ButtonNames.SubmitBillAtPrePayment.name(),
                                            AppPreference.getLatitude(context),
                                            AppPreference.getLongitude(context),
                                            UtilityMethods.batteryLevel, "" + AppPreference.getDriverID(context),
                                            AppPreference.getBookingID(context),
                                            "start_trip", "start_trip", "" + System.currentTimeMillis(),
                                            AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus",
                                            null, 0L, 0L,
                                            (float) mDistanceTravelled.getDistanceFree(),
                                            (float) mDistanceTravelled.getDistanceToCustomer(),
                                            (float) mDistanceTravelled.getDistanceTrip());
                                    DataBaseHelper helper = new DataBaseHelper(context);
                                    helper.setBookingEvent(bookingEvent);
                                    APIRequests.updateBookingStatus(context, mBookingDetails, bookingEvent);
                                    UtilityMethods.saveButtonEvent(PrePaymentActivity.class.getName(), "PrePayment",
                                            AppPreference.getMGID(MaalGaadi.getInstance()),
                                            AppPreference.getBookingID(MaalGaadi.getInstance()),
                                            mBookingDetails, "NA");
                                    Intent intent = new Intent(context, StartTripActivity.class);
                                    intent.putExtra("booking_details", mBookingDetails);
                                    startActivity(intent);
                                    // Cleared before finish so that any further timer ticks and
                                    // GPS/network callbacks stop at once.
                                    prePaymentActivityInstance = null;
                                    dialog.dismiss();
                                    finish();
                                } else {
                                    recreate();
                                }
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();

                break;
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // Without a dialer, a toast shows the error.
            case R.id.button_sanchalak_prePayment:
                try {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerCareMobile()));
                    startActivity(intent);
                } catch (ActivityNotFoundException ae) {
                    Toast.makeText(getApplicationContext(), "Something goes wrong" + ae.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.button_upbhokta_prePayment:
                try {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerMobile()));
                    startActivity(intent);
                } catch (ActivityNotFoundException ae) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + ae.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Ignored when no active instance exists. Otherwise it stores the state and replays the beep
     * decision with all three flags.
     */
    @Override
    public void onGpsChanged(boolean isConnect) {
        if (prePaymentActivityInstance != null) {
            isGps = isConnect;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkChange) {
        if (prePaymentActivityInstance != null) {
            isNetwork = isNetworkChange;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
            if (isNetwork) {
                if (!mPaymentDone) {
                    HashMap<String, String> paramsBill = new HashMap<>();
                    paramsBill.put("booking_id", "" + mBookingDetails.getBookingID());
                    paramsBill.put("distance", "" + mDistanceTravelled.getDistanceTrip());
                    paramsBill.put("waiting_time", "" + waitingTime);
                    paramsBill.put("payment_option", "pre");
                    calculateTripCharge(paramsBill);
                }
                // A new CleanupUtils is built on every reconnect, whether or not a bill has
                // arrived.
                new CleanupUtils(context);
            }
        }
    }

    /**
     * Restarts LocationService if its recorded start time is more than 135 s old (45000 × 3). It
     * also sets the active instance and asks for the bill if none has arrived yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (System.currentTimeMillis() - AppPreference.getServiceOnTime(this) > (45000.0 * 3)) {
            startService(new Intent(this, LocationService.class));
        }
        AppPreference.setDriverStatus(this, "loading");
        prePaymentActivityInstance = this;
        UtilityMethods.connectFusedLocation(this);
        // mDistanceTravelled is never null here, because onCreate always sets it. The booking can
        // be null, so it is checked first.
        if (!mPaymentDone && mBookingDetails != null) {
            HashMap<String, String> paramsBill = new HashMap<>();
            paramsBill.put("booking_id", "" + mBookingDetails.getBookingID());
            paramsBill.put("distance", "" + mDistanceTravelled.getDistanceTrip());
            paramsBill.put("waiting_time", "" + waitingTime);
            paramsBill.put("payment_option", "pre");
            calculateTripCharge(paramsBill);
        }
        Log.e("PrePayment", "onResume");
    }

    /**
     * Cancels the timer, releases the wake lock taken in onStart and unregisters the receiver, so
     * nothing keeps running after the screen goes away.
     */
    @Override
    protected void onDestroy() {
        prePaymentActivityInstance = null;
        if (timerLoading != null)
            timerLoading.cancel();
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        super.onDestroy();
    }

    /**
     * Unregistering first removes every earlier filter for this receiver, so each start leaves
     * exactly three registrations. onStop does not unregister, so broadcasts still arrive while
     * the screen is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WakeLocker.acquire(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("booking_canceled"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("driver_truncated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("sms_trip_charge"));
    }

    /**
     * Replaces any SMS wait dialog with a processing dialog on the application instance. On
     * success it shows the bill and marks payment done; on a network error or an unreadable reply
     * it falls back to SMS.
     */
    public void calculateTripCharge(final HashMap<String, String> params) {
        // Any SMS wait dialog is closed first, and any failure while closing it is ignored.
        try {
            dialogSMS.stopProcessDialog();
        } catch (Exception e) {

        }
        final DialogManager dialogManager = new DialogManager();
        // The processing dialog is shown on the application instance rather than on this activity.
        dialogManager.showProcessDialog(MaalGaadi.mInstance, "Processing...");
        try {
            final String url = AppConstants.BASE_URL + "api/v1/driverMobile/calculateTripCharge";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "calculateTripCharge: Response " + response);
                            try {
                                JSONObject reader = new JSONObject(response);
                                // optString returns an empty string for a missing key, so only a
                                // reply that is not JSON, or a failure inside updateBookingTable,
                                // falls back to SMS.
                                String tripCharge = reader.optString("paid_to_driver");
                                offeredAmount = reader.optString("offered_amount_display");
                                AppPreference.setPreWalletBal(context, "FromAPI_" + mCustomerBalanceCurrent);
                                // mPaymentDone is set only after runApp finishes, so an exception
                                // while filling the bill leaves payment not done and sends the SMS
                                // instead.
                                updateBookingTable(dialogManager, tripCharge);
                                mPaymentDone = true;
                                dialogManager.stopProcessDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                                dialogManager.stopProcessDialog();
                                sendDistanceViaSMS();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Calculate Trip Charge Error : " + error.toString());
                    dialogManager.stopProcessDialog();
                    // request failed, so fall back to sending an sms
                    sendDistanceViaSMS();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // trip_hours is added when Volley builds the body. It holds the milliseconds
                    // since the customer-reached time, not hours.
                    params.put("trip_hours", String.valueOf(System.currentTimeMillis() - AppPreference.getCustomerReachedTime(context)));
                    Log.e(TAG, params.toString());
                    Log.e(TAG, "calculateTripCharge: Request >> " + params.toString());
                    return params;
                }

                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }
            };

            // 3 s initial timeout and up to 3 retries. With a multiplier of 1, Volley doubles the
            // timeout each retry: 3 s, 6 s, 12 s, 24 s.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    3000,
                    3,
                    1f));

            MaalGaadi.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the messaging app with a prefilled message at most once every 120000 ms (2 min).
     * Within that window it only shows a processing dialog. The driver still has to send the
     * message, and the bill arrives later through the "sms_trip_charge" broadcast.
     */
    private void sendDistanceViaSMS() {
        dialogSMS.stopProcessDialog();
        if (System.currentTimeMillis() - AppPreference.getSmsSentTime(this) > 120000) {
            // This wait dialog stays up until updateBookingTable stops it or the next
            // calculateTripCharge closes it.
            dialogSMS.showProcessDialog(context, "Waiting for SMS...");
            Map<String, String> smsContent = new HashMap<>();
            smsContent.put("BID", "" + mBookingDetails.getBookingID());
            // Distance and waiting time are sent empty, with the fixed flags CW "N" and PO "pre".
            // T is the current time in milliseconds.
            smsContent.put("DIS", "");
            smsContent.put("WT", "");
            smsContent.put("CW", "N");
            smsContent.put("PO", "pre");
            smsContent.put("T", "" + System.currentTimeMillis());
            try {
                // The body is a "maalgaadi " prefix followed by the map as JSON.
                String smsText = "maalgaadi " + new Gson().toJson(smsContent);
                Log.e("SMS Param", smsText);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:5550100100"));
                smsIntent.putExtra("sms_body", smsText);
                if (smsIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(smsIntent);
                }
                // The toast and the sent time are set even when no messaging app resolves, so the
                // two-minute throttle still starts.
                Toast.makeText(getApplicationContext(), "Message Sent", Toast.LENGTH_LONG).show();
                AppPreference.setSmsSentTime(this, System.currentTimeMillis());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            dialogSMS.showProcessDialog(context, "Processing...");
        }
    }
}

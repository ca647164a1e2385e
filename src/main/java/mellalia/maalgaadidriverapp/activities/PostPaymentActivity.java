/*
 * Shows the billing screen for a finished trip. It loads the booking and recorded distance, works
 * out waiting and drop-point charges from stored timestamps, and asks the server for the amount
 * the driver collects. When offline, or when that request fails, it opens a prefilled SMS instead.
 * onCreate picks the booking from intent extras, saved state or the local database. onResume
 * registers a local broadcast receiver and calls updateBookingTable, which keeps calling runApp
 * until mPaymentDone is set by a server response or an "sms_trip_charge" broadcast. Submitting
 * then stores a booking event, posts a status update and, one second later, opens the POD or
 * rating screen depending on the booking's POD status.
 */
package mellalia.maalgaadidriverapp.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.WakeLocker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click, GPS and network listener. onCreate registers it with the static setters
 * on GpsDetector and NetworkDetector, so it replaces whatever listener was set there before.
 */
public class PostPaymentActivity extends AppCompatActivity implements View.OnClickListener,
        GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener {
    private static final String TAG = "PostPaymentActivity";
    /**
     * Set in onResume and cleared in onDestroy. onGpsChanged and onNetworkChanged do nothing while
     * it is null.
     */
    public static PostPaymentActivity mPostPaymentActivityInstance;
    private TextView textViewTotalPayable;
    private TextView textViewDistance;
    private TextView textViewTripTime;
    private TextView textViewMgBookingId;
    private TextView textViewMgDriverId;
    private TextView textViewPrePaymentText;
    private TextView textViewPOD;
    private TextView textViewLoadingStatus;
    private TextView textViewUnloadingStatus;
    private Button buttonSubmit;
    LinearLayout linearLayout1, linearLayout2;

    private BookingDetails mBookingDetails = null;
    private DistanceTravelled mDistanceTravelled = null;
    /**
     * Waiting minutes times the booking's waiting rate, or 0 when the loading/unloading time stays
     * within the allowed minutes; recomputed by runApp and updateUIonSMSReceived.
     */
    private float waitingCharge = 0.0f;
    private float mCustomerBalanceCurrent = 0.0f;
    private float dropPointCharge = 0.0f;
    /**
     * Charges after discount, rounded by roundForRs; sent as "bill_amount" when the bill is
     * submitted.
     */
    private float mBillAmount = 0.0f;
    private float mReceivedAmount = 0.0f;
    private int totalTimeInMin = 0, waitingTime = 0;
    /**
     * Passed together with isGps and isConnectedToServer to playBeepSound whenever GPS or network
     * state changes.
     */
    boolean isNetwork = true;
    boolean isGps = true;
    boolean isConnectedToServer = true;

    /**
     * Makes sure the cancellation dialog and beep for a matching "booking_canceled" broadcast
     * happen only once per activity instance.
     */
    boolean isCancelled = false;
    private BroadcastReceiver mBookingCancellationReceiver = null;
    private Button buttonSanchalak, buttonUpbhokta;
    private DataBaseHelper dataBaseHelper;
    /**
     * Raw response body from calculateTripCharge. On a prepaid booking, submit appends the
     * received amount and pre-wallet balance, and the result is sent as "response".
     */
    String receivedString = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the computed charges, booking, distance and displayed total across recreation.
        // mPaymentDone is not stored, so a recreated screen starts with it false and onResume asks
        // for the charge again.
        outState.putFloat("waiting_charge", waitingCharge);
        outState.putFloat("customer_balance", mCustomerBalanceCurrent);
        outState.putInt("total_time_in_min", totalTimeInMin);
        outState.putInt("waiting_time", waitingTime);
        outState.putSerializable("booking_details", mBookingDetails);
        outState.putFloat("bill_amount", mBillAmount);
        // Stores the displayed text, for example the server's paid_to_driver string, rather than a
        // parsed number.
        outState.putString("total_payable", textViewTotalPayable.getText().toString());
        outState.putSerializable("distance_travelled", mDistanceTravelled);
        Log.e("savedRestore", outState.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so these values overwrite whatever onCreate
        // loaded from the database.
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("restore", savedInstanceState.toString());
        waitingCharge = savedInstanceState.getFloat("waiting_charge");
        mCustomerBalanceCurrent = savedInstanceState.getFloat("customer_balance");
        totalTimeInMin = savedInstanceState.getInt("total_time_in_min");
        waitingTime = savedInstanceState.getInt("waiting_time");
        mDistanceTravelled = (DistanceTravelled) savedInstanceState.getSerializable("distance_travelled");
        mBillAmount = savedInstanceState.getFloat("bill_amount");
        textViewTotalPayable.setText(savedInstanceState.getString("total_payable"));
        // The booking loaded in onCreate is kept unless the saved bundle actually holds one.
        if (savedInstanceState.getSerializable("booking_details") != null) {
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpayment);
        // Must run first: every view field, including buttonSanchalak used further down, is null
        // until initializeUI binds it.
        initializeUI();
        // Marks the driver as billing and clears any stale cancelled flag, so other screens see
        // this trip as being billed.
        AppPreference.setActivityName(this, ActivityNames.BillingActivity);
        AppPreference.setDriverStatus(this, "billing");
        AppPreference.setIsBookingCancelled(this, false);
        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);
        dataBaseHelper = new DataBaseHelper(this);
        // Distance comes from the local database. A missing row is replaced by an all-zero record
        // so later getDistanceTrip calls have an object to read.
        mDistanceTravelled = dataBaseHelper.getDistance();
        if (mDistanceTravelled == null) {
            // A zero trip distance makes runApp send the booking's higher estimated distance
            // instead of a recorded one.
            mDistanceTravelled = new DistanceTravelled(0, "billing", 0.0, 0.0, 0.0, 0.0, null);
            Log.e(TAG, "Distance travelled is null because user did not moved from his location");
        }

        //Removing booking notification from notification system tray
        if (getIntent().hasExtra("push_notification_data")) {
            // The booking notification is removed half a second after the screen is created, not
            // immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(PostPaymentActivity.this, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);
        }
        //In Edit Booking
        if (getIntent().hasExtra("edit_booking")) {
            // An edit-booking extra takes priority. The booking comes from it, current audio is
            // stopped, the edit dialog is shown and then the ringtone plays.
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(this, R.raw.loud_rington, false);
        } else if (getIntent().hasExtra("booking_details")) {
            // The extra can be present but null. In that case the booking is read from the
            // database using the stored booking ID.
            if (getIntent().getSerializableExtra("booking_details") != null) {
                mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }
        } else if (savedInstanceState != null && savedInstanceState.getSerializable("booking_details") != null) {
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        } else {
            mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
        }

        // One receiver serves three local actions: cancellation of this booking, a trip charge
        // delivered by SMS, and a truncation notice. onResume registers it once per action.
        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("booking_canceled")) {
                    String bookingId = intent.getStringExtra("booking_id");
                    // Cancellation broadcasts for other booking IDs are ignored.
                    if (mBookingDetails.getBookingID() != null && bookingId.equals(mBookingDetails.getBookingID())) {
                        if (!isCancelled) {
                            isCancelled = true;
                            DialogManager.cancelBookingDialog(PostPaymentActivity.this, true, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                            UtilityMethods.playAudio(PostPaymentActivity.this, R.raw.simple_beep_sound, true);
                        }
                    }
                } else if (intent.getAction().equals("sms_trip_charge")) {
                    // The parsed balance is only logged. The screen shows the paid_to_driver
                    // string from the same broadcast.
                    Float smsCustomerBalance = Float.parseFloat(intent.getStringExtra("sms_customer_bal_key"));
                    String paidToDriver = intent.getStringExtra("sms_paid_to_driver");
                    Log.e("CustomerBal Via SMS", "" + smsCustomerBalance);
                    // Set before the UI update so that submit opens the confirmation dialog and
                    // onResume stops asking for the charge.
                    mPaymentDone = true;
                    updateUIonSMSReceived(paidToDriver);
                } else if (intent.getAction().equals("driver_truncated")) {
                    UtilityMethods.playAudio(PostPaymentActivity.this, R.raw.simple_beep_sound, true);
                    // Unlike cancellation, the truncation dialog has no once-only guard and
                    // appears on every such broadcast.
                    DialogManager.cancelBookingDialog(PostPaymentActivity.this, true, mBookingDetails.getBookingID(), getResources().getString(R.string.truncated_msg), true);
                }
            }
        };
        // A null booking hides the button here; onResume then handles the missing booking.
        if (mBookingDetails != null && mBookingDetails.isCustomerNumberShow()) {
            buttonSanchalak.setVisibility(View.VISIBLE);
        } else {
            buttonSanchalak.setVisibility(View.GONE);
        }
        buttonSubmit.setOnClickListener(this);
        buttonSanchalak.setOnClickListener(this);
        buttonUpbhokta.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts LocationService when more than 135000 ms (2 min 15 s) have passed since the
        // stored service-on time. For example, a service-on time 140 s ago starts it; 100 s ago
        // does not.
        if ((System.currentTimeMillis() - AppPreference.getServiceOnTime(this)) > 135000) {
            Intent serviceIntent = new Intent(this, LocationService.class);
            startService(serviceIntent);
        }
        // Acquired on every resume; onDestroy releases it.
        WakeLocker.acquire(this);
        // Published here rather than in onCreate, so the listener callbacks only act once the
        // screen has resumed.
        mPostPaymentActivityInstance = this;
        AppPreference.setDriverStatus(this, "billing");
        // Unregistering first removes every earlier registration of this receiver. Repeated
        // resumes therefore leave exactly one registration per action instead of piling up
        // duplicates.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("booking_canceled"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("driver_truncated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("sms_trip_charge"));
        // Covers a restore that left the distance null: the database is tried again, then an
        // all-zero record is used.
        if (mDistanceTravelled == null) {
            mDistanceTravelled = dataBaseHelper.getDistance();
            if (mDistanceTravelled == null) {
                mDistanceTravelled = new DistanceTravelled(0, "billing", 0.0, 0.0, 0.0, 0.0, null);
            }
        }
        // A booking still missing after restore is read from the database again.
        // updateBookingTable then either runs the billing flow or, when the stored booking ID is
        // "0", sends the driver home.
        if (mBookingDetails == null) {
            mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            if (!mPaymentDone) {
                updateBookingTable();
            }
            return;
        }
        // Once a charge is known, coming back to the screen (for example from the dialer) does not
        // request it again.
        if (!mPaymentDone) {
            updateBookingTable();
        }
    }

    /**
     * Becomes true when the server returns a charge or an SMS charge broadcast arrives. Until
     * then, submit recreates the activity instead of confirming.
     */
    private boolean mPaymentDone = false;
    /**
     * The "offered_amount_display" value from the last response. It is shown instead of
     * paid_to_driver when the offered-billing preference is "1".
     */
    private String offeredAmount = "0";

    /**
     * Fills the screen from an amount delivered by SMS. Drop-point and waiting charges, the
     * discounted bill amount, trip time and distance are recomputed locally, the same way runApp
     * and calculateTripCharge do.
     */
    private void updateUIonSMSReceived(String paidToDriver) {
        textViewTotalPayable.setText(paidToDriver);
        textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
        textViewMgDriverId.setText(AppPreference.getMGID(this));
        //handling Drop Points
        if (mBookingDetails.getDropPoints() > mBookingDetails.getAllowedDropPoints()) {
            // Only drops above the allowance are charged. For example, 5 drops with 3 allowed at
            // 50 per drop gives roundForRs(2 * 50).
            dropPointCharge = UtilityMethods.roundForRs((mBookingDetails.getDropPoints() - mBookingDetails.getAllowedDropPoints()) * mBookingDetails.getRatePerDropPoint());
        } else {
            dropPointCharge = 0;
        }
        // Loading/unloading minutes are the time from reaching the customer to starting the trip
        // plus the time from ending the trip to billing, truncated by integer division. For
        // example, reached at 0, start at 20 min, end at 60 min and billing at 75 min gives 20 +
        // 15 = 35.
        totalTimeInMin = (int) ((AppPreference.getStartTripTime(this) - AppPreference.getCustomerReachedTime(this)
                + AppPreference.getBillingTime(this) - AppPreference.getEndTripTime(this)) / 60000);
        Log.e("Billing Activity", "" + totalTimeInMin);
        // Continuing the example, 35 minutes with 30 allowed and a rate of 2 gives waitingTime 5
        // and waitingCharge 10. Anything at or below the allowance charges nothing.
        if (totalTimeInMin > mBookingDetails.getAllowedLULTime()) {
            waitingTime = totalTimeInMin - mBookingDetails.getAllowedLULTime();
            waitingCharge = waitingTime * mBookingDetails.getWaitingCharge();
        } else {
            waitingTime = 0;
            waitingCharge = 0;
        }

        // Trip time runs from reaching the customer to billing. The absolute value keeps the
        // displayed hours, minutes and seconds non-negative even if the stored times are out of
        // order.
        long time = AppPreference.getBillingTime(this) - AppPreference.getCustomerReachedTime(this);
        Log.e("Trip Time", "" + time);
        textViewTripTime.setText(UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(time)).getHour()) + ":"
                + UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(time)).getMinute()) + ":"
                + UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(time)).getSeconds()));

        double totalCharge = 0;
        float grandTotal = 0;
        float loadingCharges = 0;
        float unLoadingCharges = 0;
        loadingCharges = (float) mBookingDetails.getLoadingCharge();
        unLoadingCharges = (float) mBookingDetails.getUnloadingCharge();

        // Sums loading, unloading, drop-point and waiting charges. For example, 200 + 100 + 100 +
        // 10 gives 410.
        totalCharge = totalCharge + loadingCharges + unLoadingCharges + dropPointCharge + waitingCharge;
        grandTotal = (float) totalCharge;
        // The discount is a percentage and is skipped when it is 0 or NaN. For example, 410 with
        // 10 percent subtracts roundForRs(41), leaving 369 before the final rounding.
        grandTotal -= (mBookingDetails.getDiscount() != 0 && !Double.isNaN(mBookingDetails.getDiscount())) ? UtilityMethods.roundForRs(grandTotal * mBookingDetails.getDiscount() / 100) : 0;
        mBillAmount = UtilityMethods.roundForRs(grandTotal);

        // Only logs how the customer balance compares with the bill; nothing on screen depends on
        // it.
        if(mBookingDetails.getCustomerBalance() > 0) {
            if(mBookingDetails.getCustomerBalance() >= mBillAmount) {
                Log.e("Billing Check", "DB:" + mBookingDetails.getCustomerBalance() +
                        "TA:" + mBillAmount);
            }else{
                Log.e("Billing Check1", "DB:" + mBookingDetails.getCustomerBalance() +
                        "TA:" + mBillAmount);
            }
        }
        textViewPrePaymentText.setText(getResources().getString(R.string.pre_payment_text1));
        // The stored trip distance is in metres and is shown in kilometres with one decimal.
        if (mDistanceTravelled.getDistanceTrip() != 0) {
            textViewDistance.setText((UtilityMethods.roundOneDecimalsForDistance((mDistanceTravelled.getDistanceTrip()) / 1000) + " " + getResources().getString(R.string.km1)));
        } else {
            textViewDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mDistanceTravelled.getDistanceTrip()) + " " + getResources().getString(R.string.km1));
        }
        // Closes the "Preparing invoice" or "Processing..." dialog that sendDistanceViaSMS left
        // open while waiting for this SMS result.
        if (dialogABC != null) {
            dialogABC.stopProcessDialog();
            Log.e("ssss", "dnakjnsfkjnaadkjncdakcn");
        }
    }

    /**
     * A present booking goes through runApp. A missing booking with stored booking ID "0" logs an
     * error, cleans up and returns to HomeActivity. A missing booking with any other ID does
     * nothing.
     */
    public void updateBookingTable() {
        if (mBookingDetails != null) {
            runApp();
        } else {
            if (AppPreference.getBookingID(this).equals("0")) {
                Exception e = new Exception();
                UtilityMethods.uploadLogs(e, AppPreference.getMGID(PostPaymentActivity.this), AppPreference.getBookingID(PostPaymentActivity.this), mBookingDetails, PostPaymentActivity.class);
                UtilityMethods.stopAudio();
                CleanupUtils.cleanupOnError(PostPaymentActivity.this);
                Intent intent = new Intent(PostPaymentActivity.this, HomeActivity.class);
                // Together these flags clear the task, so the billing screen cannot be reached
                // again with Back.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Needs a non-null mBookingDetails and mDistanceTravelled. It refreshes the labels and local
     * charges, then requests the trip charge online or by SMS offline. dropPointCharge and
     * waitingCharge must be set before the request, because calculateTripCharge's response reads
     * them.
     */
    public void runApp() {
        //handling Drop Points
        if (mBookingDetails.getDropPoints() > mBookingDetails.getAllowedDropPoints()) {
            dropPointCharge = UtilityMethods.roundForRs((mBookingDetails.getDropPoints() - mBookingDetails.getAllowedDropPoints()) * mBookingDetails.getRatePerDropPoint());
        } else {
            dropPointCharge = 0;
        }


        textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
        textViewMgDriverId.setText(AppPreference.getMGID(this));

        // Each status label shows yes in green or No in red. Loading and unloading count as done
        // only when the status equals exactly 1.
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

        totalTimeInMin = (int) ((AppPreference.getStartTripTime(this) - AppPreference.getCustomerReachedTime(this)
                + AppPreference.getBillingTime(this) - AppPreference.getEndTripTime(this)) / 60000);
        Log.e("Billing Activity", "" + totalTimeInMin);
        if (totalTimeInMin > mBookingDetails.getAllowedLULTime()) {
            waitingTime = totalTimeInMin - mBookingDetails.getAllowedLULTime();
            waitingCharge = waitingTime * mBookingDetails.getWaitingCharge();
        } else {
            waitingTime = 0;
            waitingCharge = 0;
        }

        long time = AppPreference.getBillingTime(this) - AppPreference.getCustomerReachedTime(this);
        Log.e("Trip Time", "" + time);
        textViewTripTime.setText(UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(time)).getHour()) + ":"
                + UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(time)).getMinute()) + ":"
                + UtilityMethods.twoDigitString(UtilityMethods.formatMilliSecondsToTime(Math.abs(time)).getSeconds()));

        // Online, the charge comes from calculateTripCharge; offline, sendDistanceViaSMS opens a
        // prefilled message. Both paths use the same distance rule.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            if (mDistanceTravelled.getDistanceTrip() != 0) {
                Log.e("PostPayment", "1");
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", "" + mBookingDetails.getBookingID());
                params.put("distance", "" + mDistanceTravelled.getDistanceTrip());
                params.put("waiting_time", "" + waitingTime);
                params.put("payment_option", "post");
                calculateTripCharge(params, mBookingDetails.getDiscount());
                textViewDistance.setText((UtilityMethods.roundOneDecimalsForDistance((mDistanceTravelled.getDistanceTrip()) / 1000) + " " + getResources().getString(R.string.km1)));
            } else if (mDistanceTravelled.getDistanceTrip() == 0) {
                Log.e("PostPayment", "2");
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", "" + mBookingDetails.getBookingID());
                // With no recorded movement, the higher estimate in km is sent as metres. For
                // example, 12.5 km becomes "12500.0". The screen still shows the recorded 0 km.
                params.put("distance", "" + (mBookingDetails.getHigherEstDistance() * 1000.0));
                params.put("waiting_time", "" + waitingTime);
                params.put("payment_option", "post");
                calculateTripCharge(params, mBookingDetails.getDiscount());
                textViewDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mDistanceTravelled.getDistanceTrip() / 1000) + " " + getResources().getString(R.string.km1));
            }
        } else {
            if (mDistanceTravelled.getDistanceTrip() != 0) {
                // Offline fallback: the recorded distance in metres goes into the SMS.
                sendDistanceViaSMS((float) mDistanceTravelled.getDistanceTrip());
                textViewDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mDistanceTravelled.getDistanceTrip() / 1000) + " " + getResources().getString(R.string.km1));
            } else if (mDistanceTravelled.getDistanceTrip() == 0) {
                // Offline with no recorded movement, the higher estimate in metres is used, as in
                // the online branch.
                sendDistanceViaSMS((float) (mBookingDetails.getHigherEstDistance() * 1000.0));
                textViewDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mDistanceTravelled.getDistanceTrip() / 1000) + " " + getResources().getString(R.string.km1));
            }
        }
    }

    private void initializeUI() {
        textViewTotalPayable = (TextView) findViewById(R.id.textView_total_payable_postPaymentActivity);
        textViewDistance = (TextView) findViewById(R.id.textView_distance_postPaymentActivity);
        textViewTripTime = (TextView) findViewById(R.id.textView_trip_time_postPaymentActivity);
        textViewMgBookingId = (TextView) findViewById(R.id.mg_booking_id);
        textViewMgDriverId = (TextView) findViewById(R.id.mg_driver_id);
        textViewPrePaymentText = (TextView) findViewById(R.id.textView_pre_payment_text);
        textViewPOD = (TextView) findViewById(R.id.textView_pod_postPaymentActivity);
        textViewLoadingStatus = (TextView) findViewById(R.id.textView_loading_postPaymentActivity);
        textViewUnloadingStatus = (TextView) findViewById(R.id.textView_unloading_postPaymentActivity);
        buttonSubmit = (Button) findViewById(R.id.button_submit_total_amount_postPaymentActivity);
        buttonSanchalak = (Button) findViewById(R.id.button_sanchalak_postPayment);
        buttonUpbhokta = (Button) findViewById(R.id.button_upbhokta_postPayment);
        linearLayout1 = (LinearLayout) findViewById(R.id.layout_billing1);
        linearLayout2 = (LinearLayout) findViewById(R.id.layout_billing2);
        // Only the second billing layout is shown on this screen.
        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.VISIBLE);
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        // buttonSanchalak dials the customer-care number and buttonUpbhokta dials the customer's
        // mobile. The submit button confirms the bill once a charge is known.
        switch (view.getId()) {
            case R.id.button_sanchalak_postPayment:
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call. The catch covers devices with no dialer.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerCareMobile()));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Something goes wrong" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.button_submit_total_amount_postPaymentActivity:
                // Without a known charge, recreate() reruns onCreate and onResume, which asks for
                // the charge again.
                if (mPaymentDone) {
                    String type = getResources().getString(R.string.Are_you_sure);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                    builder.setMessage(type)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    String amountReceived;
                                    String paymentStatus;
                                    // For a prepaid booking, the amount received is the stored
                                    // prepayment, rounded, and the response text gets that amount
                                    // and the pre-wallet balance appended. Otherwise it is the
                                    // total payable text as displayed.
                                    if (AppPreference.getPrepaymentStatus(PostPaymentActivity.this)) {
                                        amountReceived = "" + UtilityMethods.roundReceivedPayment(AppPreference.getPrepaymentAmount(PostPaymentActivity.this));
                                        receivedString = receivedString + ", ReceivedAmount: " + amountReceived +
                                                ", PreWalletBal: " + AppPreference.getPreWalletBal(PostPaymentActivity.this);
                                        paymentStatus = "pre";
                                    } else {
                                        amountReceived = textViewTotalPayable.getText().toString();
                                        paymentStatus = "post";
                                    }

                                    Map<String, String> params = new HashMap<>();
                                    params.put("booking_id", AppPreference.getBookingID(PostPaymentActivity.this));
                                    params.put("bill_amount", "" + mBillAmount);
                                    params.put("amount_received", amountReceived);
                                    params.put("payment_status", paymentStatus);
                                    params.put("response", receivedString);
                                    params.put("time", String.valueOf(System.currentTimeMillis()));

                                    // The button event is saved only while online.
                                    if (ConnectionDetector.isConnectingToInternet(PostPaymentActivity.this)) {
                                        UtilityMethods.saveButtonEvent(PostPaymentActivity.class.getName(), "PostPayment",
                                                AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, params.toString());
                                    }

                                    // Bookings that need a proof of delivery move on to
                                    // PODActivity; all others move on to RatingBarActivity. Both
                                    // branches record their status the same way.
                                    if (mBookingDetails.getPodStatus()) {
                                        // Four-digit code from 1000 to 9999: Math.random() * 9000
                                        // truncates to 0..8999, and 1000 is added. It is stored in
                                        // the shared AppConstants field.
                                        AppConstants.sentRandomCode = "" + ((int) (Math.random() * 9000) + 1000);
                                        Map<String, String> params1 = new HashMap<>();
                                        params1.put("lat", "" + AppPreference.getLatitude(MaalGaadi.mInstance));
                                        params1.put("lng", "" + AppPreference.getLongitude(MaalGaadi.mInstance));
                                        params1.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
                                        params1.put("time", "" + System.currentTimeMillis());
                                        params1.put("battery_status", "" + UtilityMethods.batteryLevel);
                                        params1.put("driver_status", "uploading-pod");
                                        params1.put("random", AppConstants.sentRandomCode);
                                        params1.put("booking_id", "" + mBookingDetails.getBookingID());
                                        params1.put("booking_status", "uploading-pod");
                                        params1.put("screen_name", ScreenName.POD_SCREEN.name());

                                        // The event carries the new status, the status endpoint
                                        // URL and the three recorded distances.
                                        BookingEvent event = new BookingEvent(0, ButtonNames.getRequestId(ButtonNames.SubmitBillAtPostPayment), ScreenName.POD_SCREEN.name(),
                                                ButtonNames.SubmitBillAtPostPayment.name(), AppPreference.getLatitude(PostPaymentActivity.this), AppPreference.getLongitude(PostPaymentActivity.this),
                                                UtilityMethods.batteryLevel, "" + AppPreference.getDriverID(PostPaymentActivity.this), AppPreference.getBookingID(PostPaymentActivity.this),
                                                "uploading-pod", "uploading-pod", "" + System.currentTimeMillis(),
                                                AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus", null, 0L, 0L, (float) mDistanceTravelled.getDistanceFree(),
                                                (float) mDistanceTravelled.getDistanceToCustomer(), (float) mDistanceTravelled.getDistanceTrip());
                                        // Stored in the local database before the API call, so the
                                        // event is kept on the device whatever the network result.
                                        DataBaseHelper dataBaseHelper = new DataBaseHelper(PostPaymentActivity.this);
                                        dataBaseHelper.setBookingEvent(event);
                                        APIRequests.updateBookingStatus(PostPaymentActivity.this, mBookingDetails, event);

                                        // The next screen opens one second after the status
                                        // request is queued, and this activity finishes so it is
                                        // not kept behind it.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(PostPaymentActivity.this, PODActivity.class);
                                                intent.putExtra("booking_details", mBookingDetails);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, 1000);
                                    } else {
                                        AppConstants.sentRandomCode = "" + ((int) (Math.random() * 9000) + 1000);
                                        Map<String, String> params1 = new HashMap<>();
                                        params1.put("lat", "" + AppPreference.getLatitude(MaalGaadi.mInstance));
                                        params1.put("lng", "" + AppPreference.getLongitude(MaalGaadi.mInstance));
                                        params1.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
                                        params1.put("time", "" + System.currentTimeMillis());
                                        params1.put("battery_status", "" + UtilityMethods.batteryLevel);
                                        params1.put("driver_status", "rating");
                                        params1.put("random", AppConstants.sentRandomCode);
                                        params1.put("booking_id", "" + mBookingDetails.getBookingID());
                                        params1.put("booking_status", "rating");
                                        params1.put("screen_name", ScreenName.RATING_SCREEN.name());

                                        // Same event as the POD branch, but with the rating status
                                        // and rating screen name.
                                        BookingEvent event = new BookingEvent(0, ButtonNames.getRequestId(ButtonNames.SubmitBillAtPostPayment), ScreenName.RATING_SCREEN.name(),
                                                ButtonNames.SubmitBillAtPostPayment.name(), AppPreference.getLatitude(PostPaymentActivity.this), AppPreference.getLongitude(PostPaymentActivity.this),
                                                UtilityMethods.batteryLevel, "" + AppPreference.getDriverID(PostPaymentActivity.this), AppPreference.getBookingID(PostPaymentActivity.this),
                                                "rating", "rating", "" + System.currentTimeMillis(),
                                                AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus", null, 0L, 0L, (float) mDistanceTravelled.getDistanceFree(),
                                                (float) mDistanceTravelled.getDistanceToCustomer(), (float) mDistanceTravelled.getDistanceTrip());
                                        DataBaseHelper dataBaseHelper = new DataBaseHelper(PostPaymentActivity.this);
                                        dataBaseHelper.setBookingEvent(event);
                                        APIRequests.updateBookingStatus(PostPaymentActivity.this, mBookingDetails, event);

                                        // After one second, opens the rating screen with the
                                        // booking and finishes this activity.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(PostPaymentActivity.this, RatingBarActivity.class);
                                                intent.putExtra("booking_details", mBookingDetails);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, 1000);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    // Choosing No just closes the dialog; the computed charge and mPaymentDone
                    // stay as they are.
                    builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    // The dialog cannot be dismissed by tapping outside it, so the driver has to
                    // choose Yes or No.
                    alert.setCancelable(false);
                    alert.show();
                } else {
                    recreate();
                }
                break;

            case R.id.button_upbhokta_postPayment:
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // Same dial-only behaviour as the customer-care button, using the customer's
                    // mobile number.
                    callIntent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerMobile()));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
        }
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Clearing the static instance stops the GPS and network callbacks from acting for a
        // destroyed screen. The wake lock and receiver registrations made in onResume are released
        // here.
        mPostPaymentActivityInstance = null;
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        super.onDestroy();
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
    public void onGpsChanged(boolean isGpsPresent) {
        // Callbacks arriving while no instance is published are ignored.
        if (mPostPaymentActivityInstance != null) {
            this.isGps = isGpsPresent;
            // The beep reflects the combined GPS, network and server flags, not just the flag that
            // changed.
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkPresent) {
        if (mPostPaymentActivityInstance != null) {
            this.isNetwork = isNetworkPresent;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
            // When the network returns before a charge is known, the billing flow runs again and
            // now takes the online path.
            if (isNetworkPresent) {
                if (!mPaymentDone) {
                    updateBookingTable();
                }
                new CleanupUtils(this);
            }
        }
    }

    /**
     * Shared dialog used by sendDistanceViaSMS. calculateTripCharge and updateUIonSMSReceived
     * close it when a result arrives.
     */
    DialogManager dialogABC = new DialogManager();

    /**
     * Posts booking ID, distance in metres, waiting minutes and payment option to the
     * calculateTripCharge endpoint. Success fills the payable amount and sets mPaymentDone. A
     * parse failure or network error falls back to SMS with the same distance.
     */
    public void calculateTripCharge(final Map<String, String> paramsRequest, final float discount) {
        Log.e(TAG, "calculateTripCharge: Request >> " + paramsRequest.toString());
        // Closes any dialog left by an earlier SMS attempt; this request then shows its own
        // dialog, which both listeners close.
        dialogABC.stopProcessDialog();
        DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(PostPaymentActivity.this, "Processing...");
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/calculateTripCharge", new Response.Listener<String>() {
                        private float grandTotal;

                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "calculateTripCharge: Response " + response);
                            // Recomputed from the booking and from the charges runApp set just
                            // before the request, not from the server response.
                            grandTotal = (float) (mBookingDetails.getLoadingCharge() + mBookingDetails.getUnloadingCharge()) + dropPointCharge + waitingCharge;
                            receivedString = response;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String codMO = jsonObject.optString("paid_to_driver");
                                offeredAmount = jsonObject.optString("offered_amount_display");
                                // Same discount rule as updateUIonSMSReceived. For example,
                                // grandTotal 410 with discount 10 gives roundForRs(410 -
                                // roundForRs(41)).
                                mBillAmount = UtilityMethods.roundForRs(grandTotal - (discount != 0 && !Float.isNaN(discount) ? UtilityMethods.roundForRs(grandTotal * discount / 100) : 0));
                                // The offered amount is shown when the offered-billing preference
                                // is "1"; otherwise paid_to_driver is shown. Contract-base drivers
                                // are always shown "0.00", whichever branch ran.
                                if (AppPreference.getIsOfferedBilling(PostPaymentActivity.this).equalsIgnoreCase("1")) {
                                    textViewTotalPayable.setText(offeredAmount);
                                } else {
                                    textViewTotalPayable.setText(codMO);
                                }
                                if (AppPreference.getDriverType(PostPaymentActivity.this) == AppConstants.DriverType.CONTRACT_BASE.getValue()) {
                                    textViewTotalPayable.setText("0.00");
                                }
                                mPaymentDone = true;
                                textViewPrePaymentText.setText(getResources().getString(R.string.pre_payment_text1));
                                dialogManager.stopProcessDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                                dialogManager.stopProcessDialog();
                                sendDistanceViaSMS(Float.parseFloat(paramsRequest.get("distance")));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Server errors, including retry exhaustion, fall back to SMS with the
                            // distance that was sent in the request.
                            Log.e("Volley", "Calculate Trip Charge Error : " + error.toString());
                            dialogManager.stopProcessDialog();
                            // The "distance" value is always set by runApp, so parsing it back
                            // gives the same metres that were posted.
                            sendDistanceViaSMS(Float.parseFloat(paramsRequest.get("distance")));
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this while building the body, so "trip_hours" gets the billing
                    // time minus the time the customer was reached, in milliseconds. It is written
                    // into the same map the listeners read.
                    paramsRequest.put("trip_hours", String.valueOf(AppPreference.getBillingTime(PostPaymentActivity.this) - AppPreference.getCustomerReachedTime(PostPaymentActivity.this)));
                    Log.e(TAG, paramsRequest.toString());
                    return paramsRequest;
                }

                @Override
                public Priority getPriority() {
                    // Asks Volley to take this request ahead of lower-priority requests in the
                    // queue.
                    return Priority.IMMEDIATE;
                }
            };
            // A 3000 ms timeout, up to 3 retries and multiplier 1.0. Volley grows the timeout by
            // itself on each retry, giving 3 s, 6 s, 12 s and 24 s across at most four attempts
            // before onErrorResponse runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 1.0f));
            // Sent through the application-wide request queue, so the request is not tied to this
            // activity's lifecycle.
            MaalGaadi.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throttled to one message every 2 minutes (120000 ms) using the stored SMS time. Inside that
     * window it only shows "Processing..." and waits for an SMS result to close the dialog. For
     * example, a message sent 90 s ago means no new message.
     */
    private void sendDistanceViaSMS(float distanceTravelled) {
        dialogABC.stopProcessDialog();
        if ((System.currentTimeMillis() - AppPreference.getSmsSentTime(PostPaymentActivity.this)) > 2 * 60 * 1000) {
            dialogABC.showProcessDialog(PostPaymentActivity.this, "Preparing invoice");
            Map<String, String> params = new HashMap<>();
            params.put("BID", "" + mBookingDetails.getBookingID());
            // The distance, already in metres, is rounded to one decimal. Short keys keep the
            // message body small.
            params.put("DIS", "" + UtilityMethods.roundOneDecimalsForDistance(distanceTravelled));
            params.put("WT", "" + waitingTime);
            params.put("CW", "N");
            params.put("PO", "post");
            // Unlike trip_hours in the online request, this measures from reaching the customer up
            // to now, not up to the billing time.
            params.put("TH", String.valueOf(System.currentTimeMillis() - AppPreference.getCustomerReachedTime(PostPaymentActivity.this)));
            params.put("T", "" + System.currentTimeMillis());

            try {
                // The body is a fixed keyword followed by the parameter map as JSON.
                String smsBody = "maalgaadi" + " " + new Gson().toJson(params);
                Log.e("SMS Param", smsBody);

                // ACTION_SENDTO opens a messaging app with the number and body filled in; the
                // driver still has to send it. The toast and stored send time follow as soon as
                // that app opens.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + "5550100123"));
                sendIntent.putExtra("sms_body", smsBody);
                // When no app can handle SMS, nothing opens and the send time is not stored, so
                // the next call tries again right away.
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(sendIntent);

                    Toast.makeText(getApplicationContext(), "Message Sent", Toast.LENGTH_LONG).show();
                    AppPreference.setSmsSentTime(PostPaymentActivity.this, System.currentTimeMillis());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dialogABC.showProcessDialog(PostPaymentActivity.this, "Processing...");
        }

    }


}

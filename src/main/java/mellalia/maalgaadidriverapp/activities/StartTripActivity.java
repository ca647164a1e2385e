/*
 * Runs the loading stage of a booking before the trip starts. It resolves the BookingDetails from
 * the launching intent, saved state or the local database, fills the summary views, and starts a
 * one-second timer that keeps the elapsed loading time in AppPreference so the count survives the
 * activity going to the background. The hour, min and sec fields are seeded from that stored value
 * and then advanced by the timer. Confirming the start-trip dialog calls moveToNextWindow, which
 * reports on-trip status, stores a BookingEvent, opens TripActivity and finishes. While resumed, a
 * local broadcast receiver watches for this booking's cancellation, and GPS and network callbacks
 * drive warning beeps.
 */
package mellalia.maalgaadidriverapp.activities;

import android.app.Dialog;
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
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.FirebaseNotification.MyFirebaseMessagingService;
import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.adapters.DropPointsAdapter;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.BookingEvent;
import mellalia.maalgaadidriverapp.model.ButtonNames;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.LandmarkModel;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is itself the click, GPS and network listener, and onCreate registers it with
 * GpsDetector and NetworkDetector.
 */
public class StartTripActivity extends AppCompatActivity implements View.OnClickListener, GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener {

    /**
     * Set in onResume and cleared in onDestroy and moveToNextWindow; the timer ticks and the GPS
     * and network callbacks do nothing while it is null.
     */
    public static StartTripActivity startTripActivityInstance;
    TextView textViewDropAddress, textViewDropPoints, textViewVehicleCategory, textViewMgBookingId, textViewMgDriverId;
    ImageView imageViewLoadingStatus, imageViewPodStatus;
    Button buttonStartTrip, buttonSanchalak, buttonUpbhogta;
    TextView textViewEstDistance;

    /**
     * Started in onCreate and cancelled in moveToNextWindow and onDestroy.
     */
    CountDownTimer timerLoading;

    BookingDetails mBookingDetails;
    DataBaseHelper dataBaseHelper;
    DistanceTravelled   mDistanceTravelled;

    /**
     * Formatted "HH:MM:SS" text rebuilt on each timer tick and used only for logging.
     */
    private String loadingTime;
    /**
     * Elapsed loading time split into parts; seeded from the stored loading time and then
     * incremented by the timer.
     */
    private int hour = 0;
    private int min = 0;
    private int sec = 0;

    /**
     * These three flags are passed together to playBeepSound whenever GPS or network state
     * changes.
     */
    boolean isNetwork = true;
    boolean isGps = true;
    boolean isConnectedToServer = true;
    boolean isHandlerRunning =false;

    /**
     * Created in onCreate, registered in onResume for two actions and unregistered in onPause and
     * again in onDestroy.
     */
    private BroadcastReceiver mBookingCancellationReceiver;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate and onRestoreInstanceState read back.
        outState.putSerializable("booking_details", mBookingDetails);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");



        // Adds the time since the last background timestamp to the stored loading time, so the
        // clock also counts while the activity was gone; e.g. a stored 120000 ms plus 30000 ms
        // elapsed becomes 150000 ms. Only a positive stored value is advanced, so a loading time
        // of zero stays zero until the timer writes one.
        long mTimeForBackground = (new Date()).getTime() - AppPreference.getTimeToBackground(StartTripActivity.this);
        if (AppPreference.getLoadingTime(this) > 0)
            AppPreference.setLoadingTime(this, AppPreference.getLoadingTime(this) + mTimeForBackground);

        // Each of the three lines converts the same absolute stored value again and keeps just one
        // field of the result.
        hour =UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getHour();
        min =UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getMinute();
        sec =UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getSeconds();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_trip);
        initializeUI();

        // Marks the driver as "loading" and records this screen as the current activity; onResume
        // repeats the status write.
        AppPreference.setDriverStatus(StartTripActivity.this, "loading");
        AppPreference.setActivityName(StartTripActivity.this, ActivityNames.StartTripActivity);
        NetworkDetector.setNetworkChangeListener(StartTripActivity.this);
        GpsDetector.setGpsChangeListener(StartTripActivity.this);
        dataBaseHelper = new DataBaseHelper(StartTripActivity.this);

        // Opened from a push: the background timestamp is reset to now so no extra time is added
        // below, and the booking notification is removed after a 500 ms delay.
        if (getIntent().hasExtra("push_notification_data")) {
            AppPreference.setTimeToBackground(StartTripActivity.this, System.currentTimeMillis());

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(StartTripActivity.this, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);

        }


        // Edited booking: the booking comes from the intent, any playing audio is stopped before
        // the edit dialog is shown, and then the loud ringtone starts.
        if (getIntent().hasExtra("edit_booking")) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(StartTripActivity.this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(StartTripActivity.this, R.raw.loud_rington, false);
        } else if (getIntent().hasExtra("booking_details")) {
            if (getIntent().getSerializableExtra("booking_details") != null) {
                mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(StartTripActivity.this));
            }
        } else {
            // With no extras, saved state is preferred over the database. Only this branch also
            // adjusts the loading time, and it resets the background timestamp right after.
            if (savedInstanceState !=null && savedInstanceState.getSerializable("booking_details") != null) {
                mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(StartTripActivity.this));
            }


            long mTimeForBackground = System.currentTimeMillis() - AppPreference.getTimeToBackground(StartTripActivity.this);
            if (AppPreference.getLoadingTime(this) > 0)
                AppPreference.setLoadingTime(this, AppPreference.getLoadingTime(this) + mTimeForBackground);
            AppPreference.setTimeToBackground(StartTripActivity.this, System.currentTimeMillis());

            hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(StartTripActivity.this))).getHour();
            min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(StartTripActivity.this))).getMinute();
            sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(StartTripActivity.this))).getSeconds();
        }
        // Last fallback, read from a "booking_object" key and applied only when every earlier path
        // left the booking null.
        if (savedInstanceState !=null && mBookingDetails==null && savedInstanceState.getSerializable("booking_object") != null)
        {
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_object");
        }
        // Reacts only to a cancellation whose booking_id equals the shown booking: it opens the
        // cancel dialog and plays a beep. It reads mBookingDetails, so it depends on a booking
        // having been resolved. "driver_truncated" is received but takes no action.
        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extract data included in the Intent

                if (intent.getAction().equals("booking_canceled")) {
                    String bookingID = intent.getStringExtra("booking_id");

                    if (mBookingDetails.getBookingID() != null) {
                        if (bookingID.equals(mBookingDetails.getBookingID())) {
                            DialogManager.cancelBookingDialog(StartTripActivity.this, true, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                            UtilityMethods.playAudio(StartTripActivity.this, R.raw.simple_beep_sound, true);
                        }
                    }

                } else if (intent.getAction().equals("driver_truncated")) {
                }
            }
        };

        // The customer-care call button is shown only when the booking allows the customer number
        // to be shown; with a null booking it is hidden.
        if (mBookingDetails != null && mBookingDetails.isCustomerNumberShow()) {
            buttonSanchalak.setVisibility(View.VISIBLE);
        } else {
            buttonSanchalak.setVisibility(View.GONE);
        }

        // onClick Listeners
        buttonSanchalak.setOnClickListener(this);
        buttonUpbhogta.setOnClickListener(this);
        buttonStartTrip.setOnClickListener(this);
        // Any exception in setting up the views, such as a null booking, is handled by the
        // recovery in the catch block.
        try {

            textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
            textViewMgDriverId.setText((AppPreference.getMGID(this)));

            textViewVehicleCategory.setText(mBookingDetails.getRequiredVehicleName());
            textViewDropAddress.setText(mBookingDetails.getDropAddress());
            // Shows the estimated distance as a range, "lower - higher" followed by the km unit
            // string, with each bound rounded to one decimal.
            textViewEstDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getLowerEstDistance()) + " - " + UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getHigherEstDistance()) + " " + getResources().getString(R.string.km1));
            textViewDropPoints.setText( mBookingDetails.getDropPoints()+ "");

            // The POD flag picks the icon: true shows the loading drawable, false the unloading
            // one.
            if (mBookingDetails.getPodStatus()) {
                imageViewPodStatus.setImageResource(R.drawable.loading);
            } else {
                imageViewPodStatus.setImageResource(R.drawable.unloading);
            }

            // Tapping the drop-point count opens a dialog listing the booking's LandmarkModel drop
            // points in a RecyclerView. Back and outside taps are disabled, so only OK closes it.
            textViewDropPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartTripActivity.this);
                    View convertView = getLayoutInflater().inflate(R.layout.address_adapter, null);
                    RecyclerView recyclerView = convertView.findViewById(R.id.recView);

                    // The list is used as returned; it must be non-null because the loop reads its
                    // size.
                    List<LandmarkModel>dropPointLIst= mBookingDetails.getDrop_points();
                    Log.d("dropPointLIst",new Gson().toJson(mBookingDetails));

                    for (int i=0; i<dropPointLIst.size();i++){
                        Log.d("dropPointLIst",dropPointLIst.get(i).getLandmark());

                    }

                    DropPointsAdapter addressAdapter = new DropPointsAdapter(StartTripActivity.this, dropPointLIst);
                    recyclerView.setLayoutManager(new LinearLayoutManager(StartTripActivity.this));
                    recyclerView.setAdapter(addressAdapter);
                    builder.setTitle(getResources().getString(R.string.drop_points));
                    // Add the buttons
                    builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setView(convertView);
                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();


                }
            });

            // A second catch-up of the loading time. After the no-extras branch has just reset the
            // timestamp, this adds only a few milliseconds. On the intent paths without a push it
            // adds the time since whatever timestamp was stored last.
            long mTimeForBackground = (new Date()).getTime() - AppPreference.getTimeToBackground(StartTripActivity.this);
            if (AppPreference.getLoadingTime(this) > 0)
                AppPreference.setLoadingTime(this, AppPreference.getLoadingTime(this) + mTimeForBackground);
            AppPreference.setTimeToBackground(StartTripActivity.this, System.currentTimeMillis());

            hour =UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getHour();
            min =UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getMinute();
            sec =UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getSeconds();

            // The duration is twice the current epoch time in ms, so the timer in effect never
            // finishes and is stopped only by cancel(). It ticks every 1000 ms, and onFinish is
            // empty.
            timerLoading = new CountDownTimer(2*(new Date().getTime()), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks change nothing before onResume sets the instance or after it is
                    // cleared.
                    if (startTripActivityInstance != null) {
                        sec++;
                        // Rolls the seconds into minutes and hours. From 0:59:59 a tick makes sec
                        // 60 with min 59, which gives 1:00:00. Because that case is checked first,
                        // min never reaches 60.
                        if ((min == 59) && (sec == 60)) {
                            hour++;
                            min = 0;
                            sec = 0;
                        }

                        if (sec == 60) {
                            sec = 0;
                            min = min + 1;
                        }

                        loadingTime = UtilityMethods.twoDigitString(hour) + ":" + UtilityMethods.twoDigitString(min) + ":" + UtilityMethods.twoDigitString(sec);
                        // Converts the parts back to milliseconds; the ternaries give the same
                        // result as plain multiplication. E.g. 1:02:05 gives 3600000 + 120000 +
                        // 5000 = 3725000. The products are int arithmetic, widened to long only
                        // after they are summed.
                        long timeInMiliSeconds = ((hour != 0 ? (hour * 3600000) : hour) +
                                (min != 0 ? (min * 60000) : min) +
                                (sec != 0 ? (sec * 1000) : sec));

                        // The total and the background timestamp are written on every tick, so the
                        // catch-up logic on a restart adds only the time since the last tick.
                        AppPreference.setLoadingTime(StartTripActivity.this, timeInMiliSeconds);

                        AppPreference.setTimeToBackground(StartTripActivity.this, (new Date()).getTime());
                        Log.e("Current Loading time", loadingTime + "\t" + AppPreference.getLoadingTime(StartTripActivity.this));
                    }
                }
                public void onFinish() {
                }
            }.start();
            // A long press shows the full drop address in a dialog. It returns false, so the long
            // click is not consumed.
            textViewDropAddress.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UtilityMethods.showAddressDialog(StartTripActivity.this, mBookingDetails.getDropAddress());
                    return false;
                }
            });


        } catch (Exception e) {
            // Recovery depends on the stored booking ID. If it is not "0" and the booking is null,
            // the booking is reloaded and the activity recreated. If it is "0", logs are uploaded,
            // state is cleaned and HomeActivity is opened. In any other case nothing further
            // happens.
            if (mBookingDetails == null && !AppPreference.getBookingID(StartTripActivity.this).equals("0")) {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(StartTripActivity.this));
                recreate();
            } else if (AppPreference.getBookingID(this).equals("0")) {
                UtilityMethods.uploadLogs(e, AppPreference.getMGID(this), AppPreference.getBookingID(this), mBookingDetails, StartTripActivity.class);
                UtilityMethods.stopAudio();
                CleanupUtils.cleanupOnError(this);
                // Together these flags clear the task, so HomeActivity starts as the only activity
                // and this one cannot be returned to.
                Intent intent = new Intent(StartTripActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();


            }
        }

    }

    /**
     * Binds the view fields, so it must run after setContentView and before anything in onCreate
     * touches a view. The drop address is made scrollable for long addresses.
     */
    private void initializeUI() {

        textViewDropAddress = findViewById(R.id.textView_pickUp_address_startTripActivity);
        textViewDropPoints = findViewById(R.id.editText_drop_points_startTripActivity);
        textViewVehicleCategory = findViewById(R.id.textView_vehicle_category_startTripActivity);
        imageViewLoadingStatus = findViewById(R.id.imageView_loadingYes_startTripActivity);
        imageViewPodStatus = findViewById(R.id.imageView_pod_startTripActivity);
        buttonStartTrip = findViewById(R.id.button_start_trip_startTripActivity);
        buttonSanchalak = findViewById(R.id.button_sanchalak_startTripActivity);
        buttonUpbhogta = findViewById(R.id.button_upbhokta_startTripActivity);
        textViewMgBookingId = findViewById(R.id.mg_booking_id);
        textViewMgDriverId = findViewById(R.id.mg_driver_id);
        textViewEstDistance = findViewById(R.id.textView_est_distance_startTripActivity);
        textViewDropAddress.setMovementMethod(new ScrollingMovementMethod());

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_sanchalak_startTripActivity:
                try {
                    // ACTION_DIAL only opens the dialer with the customer-care number filled in;
                    // no call is placed. A missing dialer app is caught and shown as a toast.
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + mBookingDetails.getCustomerCareMobile()));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something goes wrong" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.button_start_trip_startTripActivity:

                // Starting the trip needs an explicit yes. Yes calls moveToNextWindow and No only
                // dismisses; the dialog cannot be cancelled otherwise.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(StartTripActivity.this);
                builder2.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                builder2.setMessage(getResources().getString(R.string.Are_you_sure)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        moveToNextWindow();
                    }
                });
                builder2.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder2.create();
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.button_upbhokta_startTripActivity:

                try {
                    // Same dialer flow as above, using the customer's own mobile number.
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + mBookingDetails.getCustomerMobile()));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LocationService is started again when the stored service start time is more than 135000
        // ms old.
        if ((System.currentTimeMillis() - AppPreference.getServiceOnTime(this)) > 135000) {
            startService(new Intent(this, LocationService.class));
        }

        AppPreference.setDriverStatus(StartTripActivity.this, "loading");
        // Publishing the instance enables the timer and listener callbacks; the wake lock taken
        // here is released in onDestroy.
        startTripActivityInstance = this;
        WakeLocker.acquire(StartTripActivity.this);

        // The same receiver is registered under two separate filters, one per action, and a single
        // unregisterReceiver call in onPause removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("booking_canceled"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("driver_truncated"));

        UtilityMethods.connectFusedLocation(StartTripActivity.this);
        // Recreates the database helper if it is missing, since moveToNextWindow reads from it.
        if (dataBaseHelper == null) {
            dataBaseHelper = new DataBaseHelper(StartTripActivity.this);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means cancellation broadcasts sent while the screen is in the
        // background are not received here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The instance is cleared before the timer is cancelled, so any tick still queued does
        // nothing.
        startTripActivityInstance = null;
        if (timerLoading != null) {
            timerLoading.cancel();
        }
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        super.onDestroy();
    }

    @Override
    public void onGpsChanged(boolean isGpsOn) {
        // Only the GPS flag changes here; the beep decision uses all three flags together.
        if (startTripActivityInstance != null) {
            isGps = isGpsOn;
            UtilityMethods.playBeepSound(StartTripActivity.this, isGps, isNetwork, isConnectedToServer);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkOn) {
        if (startTripActivityInstance != null) {
            isNetwork = isNetworkOn;
            UtilityMethods.playBeepSound(StartTripActivity.this, isGps, isNetwork, isConnectedToServer);
            // When the network comes back, a CleanupUtils is constructed with this activity; the
            // object is not kept.
            if (isNetwork) {
                new CleanupUtils(this);
            }
        }

    }

    /**
     * Posts the given params to verifyTripCode behind a progress dialog. A "success" key moves on
     * to the trip and closes the code dialog. An "error" object puts its message on the trip-code
     * and/or reference-text input, depending on which keys it has, so both can show the same text.
     * A parse failure or network error shows a toast.
     */
    private void matchTripCode(final Map<String, String> params, final Dialog tripCodeDialog, final TextInputLayout inputLayoutTripCode, final TextInputLayout inputLayoutRefText) {

        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(StartTripActivity.this, "प्रोसेसिंग...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/verifyTripCode", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Volley", "tripCode Response : " + response);
                try {
                    dialogManager.stopProcessDialog();
                    // The progress dialog is stopped before parsing, so it closes even when the
                    // response is not valid JSON.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("success")) {
                        moveToNextWindow();
                        tripCodeDialog.dismiss();

                    } else if (jsonObject.has("error")) {
                        if (jsonObject.optJSONObject("error").has("trip_code")) {
                            inputLayoutTripCode.setError(jsonObject.optJSONObject("error").optString("message"));
                        }
                        if (jsonObject.optJSONObject("error").has("ref_text")) {
                            inputLayoutRefText.setError(jsonObject.optJSONObject("error").optString("message"));
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(StartTripActivity.this, "Internal Error", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Volley", "tripCode Error " + volleyError.toString());
                Toast.makeText(StartTripActivity.this, "Internal Error", Toast.LENGTH_LONG).show();
                dialogManager.stopProcessDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Log.e("Volley", "tripCode param -> " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };
        // Volley runs the request on the app-wide queue and delivers both callbacks on the main
        // thread, which lets them touch views directly.
        MaalGaadi.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Ends the loading stage. It reports the driver as on-trip, fixes the final loading time,
     * records and sends the start-trip BookingEvent, then hands the booking to TripActivity and
     * finishes. mBookingDetails and timerLoading must both be non-null when it is called.
     */
    private void moveToNextWindow() {
        Log.e("LoadingActivity", "MoveTo next");

        // When no distance row exists, a zeroed "loading" record is used, so every distance sent
        // below is 0.
        mDistanceTravelled = dataBaseHelper.getDistance();
        if(mDistanceTravelled==null){
            mDistanceTravelled=new DistanceTravelled(0,"loading",0.0,0.0,0.0,0.0,null);
            Log.e("PickupDetailsActivity", "Distance travelled is null because user did not moved from his location");
        }

        // One map serves two purposes: it is first sent as the driver-status update, then booking
        // and timing fields are added and the whole map is logged with the button event.
        Map<String, String> param = new HashMap<>();

        param.put("lat", AppPreference.getLatitude(MaalGaadi.mInstance) + "");
        param.put("lng", AppPreference.getLongitude(MaalGaadi.mInstance) + "");
        param.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
        param.put("time", System.currentTimeMillis() + "");
        param.put("battery_status", UtilityMethods.batteryLevel + "");
        param.put("driver_status", "on-trip");
        param.put("random",AppConstants.sentRandomCode);

        APIRequests.updateDriverStatus(param);

        param.put("booking_id", mBookingDetails.getBookingID() + "");
        param.put("booking_status", "on-trip");

        // The timer is cancelled first so no later tick can overwrite the loading time written
        // below.
        timerLoading.cancel();
        AppPreference.setStartTripTime(StartTripActivity.this, System.currentTimeMillis());


        // The final loading time is measured from when the customer was reached, not from the
        // ticked count. Minutes are truncated, so 899999 ms becomes 14.
        long loadingTimeMilliSeconds = System.currentTimeMillis() - AppPreference.getCustomerReachedTime(this);
        AppPreference.setLoadingTime(this, loadingTimeMilliSeconds);

        Intent intent = new Intent(StartTripActivity.this, TripActivity.class);

        long loadingTimeMinutes = loadingTimeMilliSeconds / (60 * 1000);
        param.put("loading_time", loadingTimeMinutes + "");

        param.put("distance_to_customer", mDistanceTravelled.getDistanceToCustomer()+"");
        param.put("screen_name", ScreenName.TRIP_SCREEN.name());
        Log.e("StartTripActivity", "Loading Time: " + AppPreference.getLoadingTime(StartTripActivity.this));


        UtilityMethods.saveButtonEvent(StartTripActivity.class.getName(), "StartTripAtPostPayment", AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, param.toString());

        // The event carries the loading minutes and the three distances cast to float. It is saved
        // to the local database before updateBookingStatus sends it; the local helper here shadows
        // the field.
        BookingEvent bookingEvent = new BookingEvent(0, ButtonNames.getRequestId(ButtonNames.StartTripAtPrePayment), ScreenName.TRIP_SCREEN.name(), ButtonNames.StartTripAtPrePayment.name(), AppPreference.getLatitude(this), AppPreference.getLongitude(this), UtilityMethods.batteryLevel, "" + AppPreference.getDriverID(this), AppPreference.getBookingID(this), "on-trip", "on-trip", System.currentTimeMillis() + "", AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus",null, loadingTimeMinutes, 0L, (float)mDistanceTravelled.getDistanceFree(),(float)mDistanceTravelled.getDistanceToCustomer(),(float)mDistanceTravelled.getDistanceTrip());
        DataBaseHelper dataBaseHelper= new DataBaseHelper(StartTripActivity.this);
        dataBaseHelper.setBookingEvent(bookingEvent);

        APIRequests.updateBookingStatus(StartTripActivity.this, mBookingDetails, bookingEvent);
        // TripActivity receives the same booking object. The instance is cleared before finish so
        // the callbacks stop at once.
        intent.putExtra("booking_details", mBookingDetails);
        startActivity(intent);
        startTripActivityInstance = null;

        finish();
    }

    /**
     * Clears the error on the given input layout after any text change, so a server error
     * disappears once the user edits the field.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText et;
        private TextInputLayout inputLayout;

        MyTextWatcher(EditText et, TextInputLayout inputLayout) {
            this.et = et;
            this.inputLayout = inputLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            this.inputLayout.setError(null);
        }
    }

    /**
     * Posts booking_id to getCustomerRefText and copies success.data.refText into the given field
     * when that field is not null. Error responses and parse failures are silently ignored; only a
     * network error shows a toast.
     */
    private void getReferenceText(final String bookingId, final EditText editTextRef) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/getCustomerRefText", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Volley", "getReferenceText Response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("success")) {
                        if (editTextRef != null) {
                            editTextRef.setText(jsonObject.optJSONObject("success").optJSONObject("data").optString("refText"));
                        }

                    } else if (jsonObject.has("error")) {

                    }

                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Volley", "getReferenceText Error " + volleyError.toString());
                Toast.makeText(StartTripActivity.this, "Internal Error on Get Reference", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", bookingId);
                Log.e("Volley", "getReferenceText param -> " + params.toString());
                return params;
            }

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.NORMAL;
            }
        };
        MaalGaadi.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Because super is not called, the back key never finishes this activity.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}

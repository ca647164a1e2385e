/*
 * Runs the driver's loading screen for an active booking, between reaching the customer and
 * starting the trip. onCreate picks the booking from one of three sources: the launch intent, the
 * saved state, or the local database. It fills the booking views and starts a once-per-second
 * timer that counts loading time up. Each tick writes the elapsed time and a timestamp to
 * AppPreference, so the count survives the activity being killed. Two buttons lead away from the
 * screen. Payment records a PrePayment event and opens PrePaymentActivity. Start trip optionally
 * checks a trip code or reference text with the server, then moveToNextWindow records the on-trip
 * event and opens TripActivity.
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
import android.support.annotation.Nullable;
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
import android.view.Window;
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
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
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

public class LoadingActivity extends AppCompatActivity implements View.OnClickListener, GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener {
    /**
     * Static handle to the visible instance. It is set in onResume and cleared in onDestroy and
     * just before handing off to the payment or trip screen. The timer tick and the GPS and
     * network callbacks check it for null, so they stop writing preferences or beeping once the
     * screen is on its way out.
     */
    public static LoadingActivity loadingActivityInstance;
    Button buttonSanchalak, buttonUpbhogta, buttonPayment, buttonStartTrip;
    TextView textViewPickupAdd, textViewDropAdd, textViewLoadingTimer, textViewVehicleCategory, textViewEstDistance,
            textViewMgBookingId, textViewMgDriverId, textViewDropPoints;
    ImageView imageViewLoadingStatus, imageViewUnloadingStatus, imageViewPOD;
    /**
     * Created in onCreate and stopped by hand in three places: the payment confirmation,
     * moveToNextWindow and onDestroy.
     */
    CountDownTimer timerLoadingTime;
    Date date;
    /**
     * The loading clock shown on screen. It is seeded from the stored loading time in milliseconds
     * and advanced one second per tick. Rollovers keep min and sec in the range 0 to 59.
     */
    private int hour = 0, min = 0, sec = 0;
    /**
     * Last known GPS, network and server flags, passed together to playBeepSound. isCancelled
     * stops a repeated cancellation broadcast from opening a second dialog and sound.
     */
    boolean isNetwork = true, isGps = true, isConnectedToServer = true, isHandlerRunning = false, isCancelled = false;
    private DataBaseHelper dataBaseHelper;
    private BookingDetails mBookingDetails;
    private DistanceTravelled mDistanceTravelled;

    /**
     * Built in onCreate, registered for "booking_canceled" and "driver_truncated" in onResume, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mBookingCancellationReceiver;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both objects are stored under the same keys that onCreate and onRestoreInstanceState
        // read back.
        outState.putSerializable("booking_object", mBookingDetails);
        outState.putSerializable("distance_object", mDistanceTravelled);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("Saved Instance", "getting the values from saved instance state");
        // onRestoreInstanceState runs after onStart, so these assignments replace whatever
        // onCreate loaded from the intent or the database.
        mDistanceTravelled = (DistanceTravelled) savedInstanceState.getSerializable("distance_object");
        mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_object");
        if (dataBaseHelper == null)
            dataBaseHelper = new DataBaseHelper(this);
        // Time elapsed since the last tick or background timestamp. It is added only when a
        // positive loading time is already stored. For example, a stored 120000 ms with a
        // timestamp 30000 ms old becomes 150000 ms, which the lines below turn into 00:02:30.
        long timeDifference = new Date().getTime() - AppPreference.getTimeToBackground(this);
        if (AppPreference.getLoadingTime(this) > 0)
            AppPreference.setLoadingTime(this, timeDifference + AppPreference.getLoadingTime(this));
        // The absolute value of the stored milliseconds is split into the hour, minute and second
        // fields that the timer continues from.
        hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getHour();
        min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getMinute();
        sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getSeconds();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_new);
        initializeUI();
        // Records this screen and the "loading" status in preferences, so other parts of the app
        // can tell where the driver is.
        AppPreference.setActivityName(this, ActivityNames.LoadingActivity);
        AppPreference.setDriverStatus(this, "loading");
        dataBaseHelper = new DataBaseHelper(this);

        // Registers this activity to receive connectivity and GPS changes through onNetworkChanged
        // and onGpsChanged.
        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);

        // When the screen was opened from a push, the background timestamp is reset to now. The
        // booking notification is removed after a 500 ms delay on the main thread.
        if (getIntent().hasExtra("push_notification_data")) {
            AppPreference.setTimeToBackground(this, System.currentTimeMillis());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(LoadingActivity.this, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);
        }

        // An edited booking arrives as the extra itself. Any playing audio is stopped, the edit
        // dialog is shown with the pushed title and message, and the ringtone is then played.
        if (getIntent().hasExtra("edit_booking")) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(this, R.raw.loud_rington, false);
        } else if (getIntent().hasExtra("booking_details")) {
            if (getIntent().getSerializableExtra("booking_details") != null)
                mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
            else
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
        } else {
            // Without a usable intent extra, the saved instance state is preferred and the
            // database is the fallback.
            if (savedInstanceState != null && savedInstanceState.getSerializable("booking_object") != null) {
                Log.e("Saved Instance", "getting the values from saved instance state");
                mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_object");
            } else {
                Log.e("From Database", "getting the values from database");
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }
            // Adds the time spent away to the stored loading time, so the clock resumes where it
            // would have been. Nothing is added while the stored time is zero.
            long timeDifference = System.currentTimeMillis() - AppPreference.getTimeToBackground(this);
            if (AppPreference.getLoadingTime(this) > 0)
                AppPreference.setLoadingTime(this, timeDifference + AppPreference.getLoadingTime(this));
            // Resetting the timestamp to now means onRestoreInstanceState, which repeats this
            // addition after onStart, adds only the few milliseconds in between.
            AppPreference.setTimeToBackground(this, System.currentTimeMillis());
            hour = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getHour();
            min = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getMinute();
            sec = UtilityMethods.formatMilliSecondsToTime(Math.abs(AppPreference.getLoadingTime(this))).getSeconds();
        }

        // Receives local broadcasts registered in onResume. For a cancellation, it acts only when
        // the broadcast's booking_id equals the current booking's ID and no cancellation has been
        // handled yet. It then shows the cancel dialog with the broadcast message and plays a
        // beep. A "driver_truncated" broadcast is received but has no effect here.
        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("booking_canceled")) {
                    String bookingID = intent.getStringExtra("booking_id");
                    // The booking's own ID is checked for null before it is compared.
                    if (mBookingDetails.getBookingID() != null && bookingID.equals(mBookingDetails.getBookingID()) && !isCancelled) {
                        isCancelled = true;
                        DialogManager.cancelBookingDialog(LoadingActivity.this, true, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                        UtilityMethods.playAudio(LoadingActivity.this, R.raw.simple_beep_sound, true);

                    }
                } else if (intent.getAction().equals("driver_truncated")) {
                }
            }
        };
        // The customer-care call button is visible only when the booking allows showing numbers.
        // It also stays hidden when no booking was found.
        if (mBookingDetails != null && mBookingDetails.isCustomerNumberShow())
            buttonSanchalak.setVisibility(View.VISIBLE);
        else
            buttonSanchalak.setVisibility(View.GONE);

        buttonSanchalak.setOnClickListener(this);
        buttonUpbhogta.setOnClickListener(this);
        buttonPayment.setOnClickListener(this);
        buttonStartTrip.setOnClickListener(this);
        // The start-trip button is disabled and hidden on creation. Its click case leads to the
        // trip-code dialog and moveToNextWindow.
        buttonStartTrip.setEnabled(false);
        buttonStartTrip.setVisibility(View.GONE);

        try {
            // Everything in this try block reads mBookingDetails. If no booking was loaded, the
            // resulting exception is routed to the recovery logic in the catch block.
            textViewPickupAdd.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    UtilityMethods.showAddressDialog(LoadingActivity.this, mBookingDetails.getPickupAddress());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            textViewDropAdd.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    UtilityMethods.showAddressDialog(LoadingActivity.this, mBookingDetails.getDropAddress());

                    return false;
                }
            });

            // The booking ID is shown with a "Trip ID : " prefix. The driver's MG ID comes from
            // preferences rather than from the booking.
            textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
            textViewMgDriverId.setText(AppPreference.getMGID(this));
            // Shows the estimated distance as a "lower - higher km" range, with each bound rounded
            // by roundOneDecimalsForDistance.
            textViewEstDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getLowerEstDistance()) + " - " + UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getHigherEstDistance()) + " " + getResources().getString(R.string.km1));
            textViewPickupAdd.setText(mBookingDetails.getPickupAddress());
            textViewDropAdd.setText(mBookingDetails.getDropAddress());
            textViewDropPoints.setText(mBookingDetails.getDropPoints() + "");

            textViewVehicleCategory.setText(mBookingDetails.getRequiredVehicleName());
            // A true POD status shows the loading drawable; false shows the unloading one.
            int podStatus = mBookingDetails.getPodStatus() ? R.drawable.loading : R.drawable.unloading;
            imageViewPOD.setImageResource(podStatus);


            // A status of 1 selects the green icon. Any other value selects the red one.
            int loadingStatus = mBookingDetails.getLoadingStatus() == 1 ? R.drawable.greenloading : R.drawable.redloading;
            imageViewLoadingStatus.setImageResource(loadingStatus);
            int unloadingStatus = mBookingDetails.getUnloadingStatus() == 1 ? R.drawable.greenunloading : R.drawable.redunloading;
            imageViewUnloadingStatus.setImageResource(unloadingStatus);
            // Tapping the drop-point count opens a non-cancelable dialog listing the booking's
            // drop points in a RecyclerView. Only its OK button dismisses it.
            textViewDropPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoadingActivity.this);
                    View view1 = getLayoutInflater().inflate(R.layout.address_adapter, null);
                    RecyclerView recyclerView = view1.findViewById(R.id.recView);
                    List<LandmarkModel> dropPointsList = mBookingDetails.getDrop_points();
                    Log.d("dropPointLIst", new Gson().toJson(mBookingDetails));
                    // Logs each landmark before the list is handed to DropPointsAdapter.
                    for (int i = 0; i < dropPointsList.size(); i++) {
                        Log.d("dropPointLIst", dropPointsList.get(i).getLandmark());
                    }
                    DropPointsAdapter dropPointsAdapter = new DropPointsAdapter(LoadingActivity.this, dropPointsList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(LoadingActivity.this));
                    recyclerView.setAdapter(dropPointsAdapter);
                    builder.setTitle(getResources().getString(R.string.drop_points));
                    // setCancelable(false) is set on the builder and again on the created dialog,
                    // so back presses and outside taps do nothing.
                    builder.setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            });

                    builder.setView(view1);
                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.setCancelable(false);
                    alert.show();
                }
            });
            // Effectively endless timer that counts the loading time up once per second
            timerLoadingTime = new CountDownTimer(((new Date()).getTime()) * 2, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Once loadingActivityInstance has been cleared, ticks still fire until cancel
                    // but change nothing.
                    if (loadingActivityInstance != null) {

                        sec++;
                        // The hour rollover is checked before the plain minute rollover, so min
                        // never reaches 60. For example, 00:59:59 ticks to sec 60, matches here,
                        // and becomes 01:00:00.
                        if (min == 59 && sec == 60) {
                            hour++;
                            min = 0;
                            sec = 0;
                        }
                        // Ordinary minute rollover: 00:05:59 becomes 00:06:00.
                        if (sec == 60) {
                            sec = 0;
                            min++;
                        }
                        String timeLabel = UtilityMethods.twoDigitString(hour) + ":" + UtilityMethods.twoDigitString(min) + ":" + UtilityMethods.twoDigitString(sec);
                        textViewLoadingTimer.setText(timeLabel);
                        // Converts the clock back to milliseconds. For 01:02:03 that is 3600000 +
                        // 120000 + 3000 = 3723000 ms. This value is what onCreate and
                        // onRestoreInstanceState read back after a restart.
                        long loadingTime = (hour != 0 ? hour * 60 * 60 * 1000 : hour) + (min != 0 ? min * 60 * 1000 : min) + (sec != 0 ? sec * 1000 : sec);
                        AppPreference.setLoadingTime(LoadingActivity.this, loadingTime);
                        // Refreshing the timestamp every second means the gap added on return only
                        // counts time the ticks did not cover.
                        AppPreference.setTimeToBackground(LoadingActivity.this, new Date().getTime());
                        Log.e("Current Loading time", timeLabel + "\t" + AppPreference.getLoadingTime(LoadingActivity.this));
                    }

                }

                // Also called directly before cancel in the payment and start-trip paths, just to
                // show "done!" on the clock.
                public void onFinish() {
                    textViewLoadingTimer.setText("done!");

                }
            };
            timerLoadingTime.start();
        } catch (Exception e) {

            // No booking was loaded but a booking ID is stored, so the row is fetched again and
            // the activity is recreated to repeat onCreate. Any other failure with a stored ID
            // other than "0" is not handled here.
            if (mBookingDetails == null && !AppPreference.getBookingID(this).equals("0")) {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
                recreate();
            } else if (AppPreference.getBookingID(this).equals("0")) {
                UtilityMethods.uploadLogs(e, AppPreference.getMGID(this), AppPreference.getBookingID(this), mBookingDetails, LoadingActivity.class);
                UtilityMethods.stopAudio();
                CleanupUtils.cleanupOnError(this);
                Intent intent = new Intent(this, HomeActivity.class);
                // Clearing the task ensures that Back from HomeActivity cannot return to this
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Binds the views from activity_loading_new. It must run before onCreate touches any of the
     * fields.
     */
    private void initializeUI() {

        textViewLoadingTimer = (TextView) findViewById(R.id.txt_date_num__booking_details);
        textViewPickupAdd = (TextView) findViewById(R.id.textView_pickUp_address_bookingDetails_activity);
        textViewDropAdd = (TextView) findViewById(R.id.textView_drop_address_bookingDetails_activity);
        imageViewLoadingStatus = (ImageView) findViewById(R.id.imageView_loadingYes_activity_loading);
        imageViewUnloadingStatus = (ImageView) findViewById(R.id.imageView_unloadingNo_activity_loading);
        textViewDropPoints = (TextView) findViewById(R.id.booking_edit_drop_points_xyz);
        imageViewPOD = (ImageView) findViewById(R.id.imageView_pod_loading_activity);
        buttonSanchalak = (Button) findViewById(R.id.source_details2_sanchalak_seven);
        buttonUpbhogta = (Button) findViewById(R.id.source_details2_upbhokta_seven);
        buttonPayment = (Button) findViewById(R.id.button_payment_loading_activity);
        buttonStartTrip = (Button) findViewById(R.id.source_details2_post_payment);
        textViewVehicleCategory = (TextView) findViewById(R.id.textView_vehicle_category_loading_activity);
        textViewEstDistance = (TextView) findViewById(R.id.textView_est_distance_loading_activity);
        textViewMgBookingId = (TextView) findViewById(R.id.mg_booking_id);
        textViewMgDriverId = (TextView) findViewById(R.id.mg_driver_id);
        // Lets long pickup and drop addresses scroll inside their TextViews.
        textViewPickupAdd.setMovementMethod(new ScrollingMovementMethod());
        textViewDropAdd.setMovementMethod(new ScrollingMovementMethod());


    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the four buttons that onCreate registered.
        switch (v.getId()) {
            case R.id.source_details2_sanchalak_seven:

                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. A missing dialer is reported in a toast.
                    Intent in = new Intent(Intent.ACTION_DIAL);
                    in.setData(Uri.parse("tel:" + mBookingDetails.getCustomerCareMobile()));
                    startActivity(in);

                } catch (ActivityNotFoundException activityException) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + activityException.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.source_details2_upbhokta_seven:

                try {


                    Intent in = new Intent(Intent.ACTION_DIAL);
                    in.setData(Uri.parse("tel:" + mBookingDetails.getCustomerMobile()));
                    startActivity(in);


                } catch (ActivityNotFoundException activityException) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + activityException.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.source_details2_post_payment:
                // Start trip asks for confirmation first. The trip-code dialog is built only after
                // the driver answers yes.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                builder2.setMessage(getResources().getString(R.string.Are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // One dialog serves both inputs. The title says both when both are
                                // required; otherwise each input is shown or hidden on its own
                                // flag, and the title follows the required one.
                                final Dialog dialogTripCode = new Dialog(LoadingActivity.this);
                                dialogTripCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogTripCode.setContentView(R.layout.popup_trip_code);

                                TextView btn_ok = dialogTripCode.findViewById(R.id.button_ok);
                                TextView titleText = dialogTripCode.findViewById(R.id.textView);
                                TextInputLayout inputLayoutTripCode = dialogTripCode.findViewById(R.id.textInput_trip_code);
                                TextInputLayout inputLayoutRefText = dialogTripCode.findViewById(R.id.textInput_reference_no);
                                EditText etTextTripCode = dialogTripCode.findViewById(R.id.editText_trip_code);
                                EditText etTextRefText = dialogTripCode.findViewById(R.id.editText_reference_no);

                                if (mBookingDetails.isTripCodeRequired() && mBookingDetails.isReferenceTextRequired())
                                    titleText.setText(getResources().getString(R.string.trip_and_ref_title));
                                else {
                                    if (mBookingDetails.isTripCodeRequired()) {
                                        inputLayoutTripCode.setVisibility(View.VISIBLE);
                                        titleText.setText(getResources().getString(R.string.trip_code_title));
                                    } else
                                        inputLayoutTripCode.setVisibility(View.GONE);

                                    if (mBookingDetails.isReferenceTextRequired()) {
                                        titleText.setText(getResources().getString(R.string.reference_title));
                                        inputLayoutRefText.setVisibility(View.VISIBLE);
                                    } else
                                        inputLayoutRefText.setVisibility(View.GONE);
                                }

                                // Requests the customer's reference text from the server, which
                                // fills the reference field if it arrives.
                                getReferenceText(mBookingDetails.getBookingID(), etTextRefText);
                                etTextTripCode.addTextChangedListener(new MyTextWatcher(etTextTripCode, inputLayoutTripCode));
                                etTextRefText.addTextChangedListener(new MyTextWatcher(etTextRefText, inputLayoutRefText));

                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A required trip code must be exactly 5 characters. For
                                        // example, "1234" and "" both show the error. A required
                                        // reference text only has to be non-empty.
                                        if (mBookingDetails.isTripCodeRequired() && (etTextTripCode.getText().toString().equalsIgnoreCase("") || etTextTripCode.getText().toString().length() != 5)) {
                                            inputLayoutTripCode.setError("ट्रिप कोड गलत है");
                                        } else if (mBookingDetails.isReferenceTextRequired() && etTextRefText.getText().toString().equalsIgnoreCase(""))
                                            inputLayoutRefText.setError("रिफरेन्स टेक्स्ट डालें");
                                        else {
                                            // Both entered values are sent even when a field is
                                            // hidden. The two flags are sent as the strings "true"
                                            // or "false", and the request is attempted only when
                                            // there is connectivity.
                                            Map<String, String> params = new HashMap<>();
                                            params.put("booking_id", mBookingDetails.getBookingID());
                                            params.put("trip_code", etTextTripCode.getText().toString());
                                            params.put("refText", etTextRefText.getText().toString());
                                            params.put("oth_trip_code_allow", mBookingDetails.isTripCodeRequired() + "");
                                            params.put("oth_reference_text", mBookingDetails.isReferenceTextRequired() + "");
                                            if (ConnectionDetector.isConnectingToInternet(LoadingActivity.this))
                                                matchTripCode(params, dialogTripCode, inputLayoutTripCode, inputLayoutRefText);
                                            else
                                                Toast.makeText(LoadingActivity.this, getResources().getString(R.string.internet_is_disable), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // With neither input required, the dialog is never shown and the
                                // trip starts at once. Otherwise the confirmation dialog is
                                // dismissed and the code dialog takes over.
                                if (mBookingDetails.isTripCodeRequired() || mBookingDetails.isReferenceTextRequired()) {
                                    dialogTripCode.show();
                                    dialogTripCode.setCancelable(true);
                                    dialog.dismiss();
                                } else
                                    moveToNextWindow();

                            }
                        });
                builder2.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

                AlertDialog alert = builder2.create();
                alert.setCancelable(false);
                alert.show();

                break;
            case R.id.button_payment_loading_activity:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                builder.setMessage(getResources().getString(R.string.Are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The latest distance row from the database is read, or a zeroed
                                // record is used when none exists.
                                mDistanceTravelled = dataBaseHelper.getDistance();
                                if (mDistanceTravelled == null) {
                                    mDistanceTravelled = new DistanceTravelled(0, "loading", 0.0, 0.0, 0.0, 0.0, null);
                                }
                                // Shows "done!" and stops the ticks before clearing the instance,
                                // so no later tick overwrites the stored loading time.
                                timerLoadingTime.onFinish();
                                timerLoadingTime.cancel();
                                loadingActivityInstance = null;

                                // The PrePayment event carries location, battery level, the driver
                                // and booking IDs, the update endpoint and the three distances
                                // cast to float. Its two status fields are "pre_payment".
                                BookingEvent postPayment = new BookingEvent(
                                        0,
                                        ButtonNames.getRequestId(ButtonNames.PrePayment),
                                        ScreenName.PRE_PAYMENT_SCREEN.name(),
                                        ButtonNames.PrePayment.name(),
                                        AppPreference.getLatitude(LoadingActivity.this),
                                        AppPreference.getLongitude(LoadingActivity.this),
                                        UtilityMethods.batteryLevel,
                                        AppPreference.getDriverID(LoadingActivity.this) + "",
                                        AppPreference.getBookingID(LoadingActivity.this),
                                        "pre_payment",
                                        "pre_payment",
                                        System.currentTimeMillis() + "",
                                        AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus", null, 0, 0,
                                        (float) mDistanceTravelled.getDistanceFree(),
                                        (float) mDistanceTravelled.getDistanceToCustomer(),
                                        (float) mDistanceTravelled.getDistanceTrip()
                                );

                                // The event is saved locally and also sent through
                                // updateBookingStatus.
                                new DataBaseHelper(LoadingActivity.this).setBookingEvent(postPayment);
                                APIRequests.updateBookingStatus(LoadingActivity.this, mBookingDetails, postPayment);
                                UtilityMethods.saveButtonEvent(LoadingActivity.class.getName(), ButtonNames.PrePayment.name(), AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, "NA");
                                // Hands the booking to PrePaymentActivity as the same
                                // "booking_details" extra this screen reads, then finishes.
                                Intent intent = new Intent(LoadingActivity.this, PrePaymentActivity.class);
                                intent.putExtra("booking_details", mBookingDetails);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

                AlertDialog alert2 = builder.create();
                alert2.setCancelable(false);
                alert2.show();


                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts LocationService when its last recorded start time is more than 135 seconds old.
        // That is 135000 ms, so a start 200000 ms ago triggers it.
        if (System.currentTimeMillis() - AppPreference.getServiceOnTime(this) > 135 * 1000) {
            Intent serviceIntent = new Intent(this, LocationService.class);
            startService(serviceIntent);
        }
        UtilityMethods.connectFusedLocation(this);
        AppPreference.setDriverStatus(this, "loading");
        // The wake lock taken on each resume is released in onDestroy.
        WakeLocker.acquire(this);
        loadingActivityInstance = this;
        // The two actions are registered with separate filters. Both lead to the same receiver,
        // which tells them apart by action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("booking_canceled"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("driver_truncated"));

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The timer may be null if onCreate left the try block before creating it.
        if (timerLoadingTime != null)
            timerLoadingTime.cancel();
        loadingActivityInstance = null;
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onGpsChanged(boolean isGpsOn) {
        // GPS changes are ignored while no instance is set. Otherwise the new state is stored and
        // the beep is re-evaluated with all three flags.
        if (loadingActivityInstance != null) {
            isGps = isGpsOn;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnectedToNetwork) {
        if (loadingActivityInstance != null) {
            isNetwork = isConnectedToNetwork;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
            // On reconnection a CleanupUtils is created with this activity.
            if (isNetwork) {
                new CleanupUtils(this);
            }
        }
    }

    /**
     * Clears the error on its TextInputLayout as soon as the driver edits the matching field.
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
            inputLayout.setError(null);
        }
    }

    /**
     * POSTs the trip-code params to verifyTripCode while showing a progress dialog. Success moves
     * on to the trip screen, and server errors are shown on the matching input.
     */
    private void matchTripCode(final Map<String, String> params, final Dialog dialogTripCode, final TextInputLayout inputLayoutTripCode, final TextInputLayout inputLayoutRefText) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(LoadingActivity.this, "प्रोसेसिंग...");
        StringRequest matchTripCode = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/verifyTripCode", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "tripCode Response : " + response);
                try {
                    // The progress dialog is stopped before parsing, so a malformed response still
                    // stops it and only triggers the toast.
                    dialogManager.stopProcessDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    // A "success" key moves on to the trip. The code dialog is dismissed after
                    // moveToNextWindow has already started TripActivity.
                    if (jsonObject.has("success")) {
                        moveToNextWindow();
                        dialogTripCode.dismiss();
                    } else if (jsonObject.has("error")) {
                        // The server's error object marks which input failed with a "trip_code" or
                        // "ref_text" key. Both layouts get the same message when both keys are
                        // present.
                        if (jsonObject.optJSONObject("error").has("trip_code"))
                            inputLayoutTripCode.setError(jsonObject.optJSONObject("error").optString("message"));
                        if (jsonObject.optJSONObject("error").has("ref_text"))
                            inputLayoutRefText.setError(jsonObject.optJSONObject("error").optString("message"));
                    }
                } catch (Exception e) {
                    // JSON parse failures and any exception from moveToNextWindow end up in this
                    // toast.
                    Toast.makeText(LoadingActivity.this, "Internal Error", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures show a toast and stop the progress dialog, leaving the
                // code dialog open for another try.
                Log.e("Volley", "tripCode Error " + error.toString());
                Toast.makeText(LoadingActivity.this, "Internal Error", Toast.LENGTH_LONG).show();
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

        // The request goes into the application-wide Volley queue, and the listeners run on the
        // main thread.
        MaalGaadi.getInstance().addToRequestQueue(matchTripCode);
    }

    private void moveToNextWindow() {

        Log.e("LoadingActivity", "MoveTo next");

        // Starts the trip. It marks pre-payment as not done, reports the driver as on-trip,
        // records the StartTripAtPostPayment event, and opens TripActivity.
        AppPreference.setPrepaymentStatus(this, false);
        mDistanceTravelled = dataBaseHelper.getDistance();
        if (mDistanceTravelled == null) {
            mDistanceTravelled = new DistanceTravelled(0, "loading", 0.0, 0.0, 0.0, 0.0, null);
            Log.e("PickupDetailsActivity", "Distance travelled is null because user did not moved from his location");

        }

        // Builds the driver-status params from preferences. The session token and random code are
        // included.
        Map<String, String> params = new HashMap<>();
        params.put("lat", AppPreference.getLatitude(MaalGaadi.mInstance) + "");
        params.put("lng", AppPreference.getLongitude(MaalGaadi.mInstance) + "");
        params.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
        params.put("time", System.currentTimeMillis() + "");
        params.put("battery_status", UtilityMethods.batteryLevel + "");
        params.put("driver_status", "on-trip");
        params.put("random", AppConstants.sentRandomCode);
        // The same map is then extended with booking fields. Its string form is logged with the
        // button event at the end.
        APIRequests.updateDriverStatus(params);

        // The booking ID is concatenated with "", so a null ID is sent as "null".
        params.put("booking_id", "" + mBookingDetails.getBookingID());
        params.put("booking_status", "on-trip");
        // Stops the clock before the loading time is overwritten below.
        timerLoadingTime.onFinish();
        timerLoadingTime.cancel();
        AppPreference.setStartTripTime(LoadingActivity.this, System.currentTimeMillis());
        // The final loading time is measured from the stored customer-reached time, not from the
        // on-screen clock. That value replaces the stored loading time.
        long loadingTime = System.currentTimeMillis() - AppPreference.getCustomerReachedTime(this);
        AppPreference.setLoadingTime(this, loadingTime);
        // Sent in whole minutes by integer division: 754000 ms becomes "12".
        params.put("loading_time", (loadingTime / 60000) + "");
        params.put("distance_to_customer", mDistanceTravelled.getDistanceToCustomer() + "");
        params.put("screen_name", ScreenName.TRIP_SCREEN.name());

        // Same shape as the PrePayment event, with "on-trip" as both statuses and the loading
        // minutes in the first numeric slot after the null.
        BookingEvent startTrip = new BookingEvent(
                0,
                ButtonNames.getRequestId(ButtonNames.StartTripAtPostPayment),
                ScreenName.TRIP_SCREEN.name(),
                ButtonNames.StartTripAtPostPayment.name(), AppPreference.getLatitude(this), AppPreference.getLongitude(this),
                UtilityMethods.batteryLevel,
                AppPreference.getDriverID(this) + "", AppPreference.getBookingID(this),
                "on-trip",
                "on-trip",
                System.currentTimeMillis() + "",
                AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus",
                null,
                (loadingTime / 60000), 0,
                (float) mDistanceTravelled.getDistanceFree(),
                (float) mDistanceTravelled.getDistanceToCustomer(),
                (float) mDistanceTravelled.getDistanceTrip());

        new DataBaseHelper(LoadingActivity.this).setBookingEvent(startTrip);
        APIRequests.updateBookingStatus(LoadingActivity.this, mBookingDetails, startTrip);
        UtilityMethods.saveButtonEvent(LoadingActivity.class.getName(), ButtonNames.StartTripAtPostPayment.name(), AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, params.toString());

        // The start-trip time is written again here, just before the screen is handed off.
        AppPreference.setStartTripTime(LoadingActivity.this, System.currentTimeMillis());
        // Clearing the instance makes stray ticks and GPS or network callbacks inert before
        // TripActivity opens.
        loadingActivityInstance = null;
        Intent intent = new Intent(LoadingActivity.this, TripActivity.class);
        intent.putExtra("booking_details", mBookingDetails);
        startActivity(intent);
        finish();
    }

    /**
     * POSTs booking_id to getCustomerRefText. On success, the returned data.refText goes into the
     * given field so the driver can confirm or edit it.
     */
    private void getReferenceText(final String bookingID, final EditText editText) {
        StringRequest getReferenceText = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/getCustomerRefText", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "getReferenceText Response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the "success" shape changes anything. An "error" response and parse
                    // exceptions are ignored without feedback.
                    if (jsonObject.has("success")) {
                        if (editText != null)
                            editText.setText(jsonObject.optJSONObject("success").optJSONObject("data").optString("refText"));
                    } else if (jsonObject.has("error")) {

                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Volley", "getReferenceText Error " + error.toString());
                // Only transport failures are shown to the driver, as a toast.
                Toast.makeText(LoadingActivity.this, "Internal Error on Get Reference", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The params are rebuilt on each call from the captured booking ID.
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", bookingID);
                Log.e("Volley", "getReferenceText param -> " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };

        MaalGaadi.getInstance().addToRequestQueue(getReferenceText);
    }

    @Override
    public void onBackPressed() {

    }
}

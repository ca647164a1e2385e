/*
 * Runs the end-of-trip screen where the driver rates the customer, then closes out the booking and
 * sends the driver to the home screen, the login screen, or a free-distance request with the
 * logout flag set. onCreate resolves the booking from intent extras, saved state or the local
 * database, fills the low-rating reason spinner from cached reasons, and wires the listeners. A
 * confirmed submit sends or stores the rating, records a completed booking event, posts the status
 * update, and then picks a follow-up dialog by whether the booking's allotted day matches today.
 * The free-distance request can wait on upload counts from onUploadingProcessChange, coordinated
 * through isDataSynced and isButtonPressed. A static instance set in onStart and onResume and
 * cleared in onDestroy gates the GPS and network callbacks.
 */
package mellalia.maalgaadidriverapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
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
import mellalia.maalgaadidriverapp.model.OfflineDataType;
import mellalia.maalgaadidriverapp.model.ScreenName;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.network.UploadingProcessListener;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own GPS, network and upload-progress listener; onCreate hands this instance to
 * GpsDetector, NetworkDetector and CleanupUtils so their callbacks reach the methods below.
 */
public class RatingBarActivity extends AppCompatActivity implements GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener, UploadingProcessListener {

    /**
     * Connection flags start true and are passed together to playBeepSound whenever the GPS or
     * network callback changes one of them.
     */
    boolean isNetwork = true;
    boolean isGps = true;
    boolean isConnectedToServer = true;
    /**
     * True once an upload callback reports zero pending items and false after any nonzero count;
     * the different-day completion path reads it to decide whether the free-distance request can
     * go at once.
     */
    private boolean isDataSynced = false;
    /**
     * Set when the driver confirmed completion while uploads were still pending;
     * onUploadingProcessChange sends the free-distance request at the next zero count and clears
     * it, so the request goes only once.
     */
    private boolean isButtonPressed = false;
    private DataBaseHelper dataBaseHelper;
    private RatingBar ratingBar;
    private Button buttonRating;
    private EditText editTextReason;
    private TextInputLayout inputLayout;
    private Spinner spinner;
    /**
     * Spinner entries where position 0 is a placeholder and the last position opens the free-text
     * field. Stays null when no cached reasons exist, and then the spinner gets no adapter.
     */
    private ArrayList<String> listRatingReason;
    private TextView textViewMgBookingId, textViewMgDriverId;
     /**
      * Process dialog shown while waiting for uploads; kept as a field so onUploadingProcessChange
      * can dismiss it later.
      */
     DialogManager mDialogManager=null;

    /**
     * Set in onStart and onResume, cleared in onDestroy; the GPS and network callbacks act only
     * while it is non-null.
     */
    public static RatingBarActivity ratingBarActivityInstance;

    /**
     * Distances read from the local database when the driver confirms, then copied into the
     * completed booking event.
     */
    private DistanceTravelled mDistanceTravelled;
    /**
     * Booking being rated; resolved in onCreate and saved across recreation under the key
     * booking_details, the same key used for the intent extra.
     */
    private BookingDetails mBookingDetails;


    /**
     * Handles local booking_canceled and driver_truncated broadcasts; registered in onStart and
     * onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver mBookingCancellationReceiver;

   /**
    * Stores the booking so a recreated activity can recover it without the intent or a database
    * lookup.
    */
   @Override
   protected void onSaveInstanceState(Bundle outState) {
       outState.putSerializable("booking_details", mBookingDetails);
       super.onSaveInstanceState(outState);
   }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already resolved a booking, so the saved booking replaces
        // whatever onCreate chose.
        mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_bar);

        // Views are bound first because the listeners and text updates below use them.
        initializeUI();

        // Records this screen and the rating status in preferences; onStart and onResume write the
        // status again.
        AppPreference.setActivityName(this, ActivityNames.RatingBarActivity);
        AppPreference.setDriverStatus(this, "rating");

        // Registers this activity for the upload counts that drive isDataSynced and the deferred
        // free-distance request.
        CleanupUtils.setProcessListener(this);


        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);

        dataBaseHelper = new DataBaseHelper(this);

        // When opened from a booking notification, the notification is removed half a second later
        // rather than at once.
        if (getIntent().hasExtra("push_notification_data")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(RatingBarActivity.this, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);
        }

        // Booking source in priority order: an edit_booking extra, which also stops audio, shows
        // the edit dialog and plays the ringtone; a booking_details extra; the saved state; and
        // finally the database entry for the stored booking id.
        if (getIntent().hasExtra("edit_booking")) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(this, R.raw.loud_rington, false);

        } else if (getIntent().hasExtra("booking_details")) {
            if (getIntent().getSerializableExtra("booking_details") != null) {
                mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
            } else {
                // An extra that is present but null still takes this branch, so the saved state
                // below is not consulted.
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }

        } else if (savedInstanceState != null &&
                savedInstanceState.getSerializable("booking_details") != null) {
            // Reached only without either extra; a recreated activity gets the booking here and
            // again in onRestoreInstanceState.
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        } else {
            // Last resort is the booking stored under the saved booking id; a null result leads to
            // the recovery in the catch below.
            mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
        }


        // Reacts only to a cancellation for the booking shown here; a cancellation for another
        // booking id is ignored.
        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("booking_canceled")) {

                    String bookingId = intent.getStringExtra("booking_id");
                    // The booking id is checked for null before comparing; e.g. a broadcast id 101
                    // against booking 101 shows the cancel dialog and plays a beep.
                    if (mBookingDetails.getBookingID() != null && bookingId.equals(mBookingDetails.getBookingID())) {
                        DialogManager.cancelBookingDialog(RatingBarActivity.this,
                                true, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                        UtilityMethods.playAudio(RatingBarActivity.this, R.raw.simple_beep_sound, true);
                    }

                } else if (intent.getAction().equals("driver_truncated")) {

                }


            }
        };


        // Starts a fetch of rating reasons; the list below is built from the reasons cached in the
        // offline table.
        APIRequests.getRatingReason();

        String data = dataBaseHelper.getOfflineData(OfflineDataType.RatingReason);

        // Without cached data the list stays null and the spinner is left without an adapter or
        // listener.
        if (data != null) {

            // Runs after the booking is resolved because parseRatingReasons reads its drop-point
            // count.
            listRatingReason = parseRatingReasons(data);
        }

        if (listRatingReason != null) {

            // Creating adapter for spinner

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listRatingReason);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(dataAdapter);

            // The selected position decides how the reason text is filled; the submit check reads
            // editTextReason, not the spinner.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.e("item", "" + i);
                    // The last entry opens the free-text field with an empty reason for the driver
                    // to type. With entries [placeholder, A, B, X], position 3 shows the field,
                    // position 2 hides it and sets the reason to B, and position 0 clears it.
                    if (i == (listRatingReason.size() - 1)) {
                        inputLayout.setVisibility(View.VISIBLE);
                        editTextReason.setText("");

                    } else {

                        inputLayout.setVisibility(View.GONE);
                        // The placeholder leaves the reason empty, so a low rating is rejected on
                        // submit until a real entry is chosen.
                        if (i == 0) {
                            editTextReason.setText("");
                        } else {
                            editTextReason.setText(listRatingReason.get(i));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Ratings of 3 or below show the reason spinner, and higher ratings hide both the spinner
        // and the text field. The reason text is not cleared here, but submit ignores it above 3.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                if (v <= 3.0) {
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    inputLayout.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                }
            }
        });

       // When mBookingDetails is null, the getter call throws a NullPointerException and the catch
       // below decides how to recover.
       try {
           textViewMgBookingId.setText("Trip ID : "+mBookingDetails.getBookingID());
           textViewMgDriverId.setText(AppPreference.getMGID(this));

       }catch (Exception e){
           // With a stored booking id other than "0", the booking is reloaded and the activity
           // recreated, which reruns onCreate. With id "0" there is no booking to show, so logs
           // are uploaded, state is cleaned up and the driver goes to HomeActivity. With a booking
           // present and id not "0", the exception is dropped.
           if (mBookingDetails==null&& (!AppPreference.getBookingID(this).equals("0"))) {
               mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
               recreate();
           } else if (AppPreference.getBookingID(this).equals("0")) {
               UtilityMethods.uploadLogs(e, AppPreference.getMGID(this), AppPreference.getBookingID(this), mBookingDetails, RatingBarActivity.class);
               UtilityMethods.stopAudio();
               CleanupUtils.cleanupOnError(this);
               Intent intentLogin = new Intent(this, HomeActivity.class);
               // Clearing the task removes earlier screens, so going back cannot return to this
               // one.
               intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
               intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intentLogin);
               finish();
           }
       }

        // Submission sits behind a yes/no confirmation; only yes runs the checks and the
        // completion steps.
        buttonRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(RatingBarActivity.this);
                builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                builder.setMessage(getResources().getString(R.string.Are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                                        @SuppressWarnings("unused") final int id) {

                                        dialog.dismiss();

                                        // Distance is read at confirmation time, not when the
                                        // screen opens.
                                        mDistanceTravelled = dataBaseHelper.getDistance();

                                        if (mDistanceTravelled == null) {

                                            // A placeholder record replaces null so the distance
                                            // getters used for the booking event below can still
                                            // be called.
                                            mDistanceTravelled = new DistanceTravelled(0, "loading", 0, 0, 0, 0, null);
                                            Log.e("PickupDetailsActivity", "Distance travelled is null because user did not moved from his location");

                                        }

                                        String reason = "";

                                        // Accepted input is a rating above 3, or a nonzero rating
                                        // of 3 or below with a non-empty reason. E.g. 4 passes
                                        // with no reason; 2.5 with reason text passes; 2.5 with
                                        // empty text, or a rating of 0, falls to the error dialog.
                                        if ((ratingBar.getRating() != 0 && ratingBar.getRating() <= 3 && !editTextReason.getText().toString().equals("")) ||
                                                ratingBar.getRating() > 3) {

                                            // The reason is sent only for low ratings, so text
                                            // left in the field after raising the rating above 3
                                            // is dropped.
                                            if (ratingBar.getRating() <= 3) {
                                                reason = editTextReason.getText().toString();
                                            }

                                            Map<String, String> params = new HashMap<>();
                                            params.put("booking_id", AppPreference.getBookingID(RatingBarActivity.this));
                                            // The float rating is sent as text, e.g. 4 stars
                                            // becomes "4.0".
                                            params.put("rating", "" + ratingBar.getRating());
                                            params.put("reason", reason);

                                            // Online, the tap is logged and the rating posted;
                                            // offline, the rating and reason are stored in the
                                            // database under the booking id instead.
                                            if (ConnectionDetector.isConnectingToInternet(RatingBarActivity.this)) {

                                                UtilityMethods.saveButtonEvent(RatingBarActivity.class.getName(), "Rating", AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, params.toString());
                                                APIRequests.sendCustomerRating(params);

                                            } else {

                                                dataBaseHelper.setRating(AppPreference.getBookingID(RatingBarActivity.this),
                                                        ratingBar.getRating() + "", reason);
                                            }

                                            Map<String, String> params1 = new HashMap<>();
                                            params1.put("lat", "" + AppPreference.getLatitude(MaalGaadi.mInstance));
                                            params1.put("lng", "" + AppPreference.getLongitude(MaalGaadi.mInstance));
                                            params1.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
                                            params1.put("time", System.currentTimeMillis() + "");
                                            params1.put("battery_status", UtilityMethods.batteryLevel + "");
                                            params1.put("driver_status", "completed");
                                            params1.put("random", AppConstants.sentRandomCode);
                                            params1.put("booking_id", mBookingDetails.getBookingID() + "");
                                            params1.put("booking_status", "completed");
                                            params1.put("screen_name", ScreenName.HOME_SCREEN.name());

                                            // Completed-status event carrying the button's request
                                            // id, location, battery level, driver and booking ids,
                                            // timestamp, target endpoint and the three distances
                                            // cast to float.
                                            BookingEvent bookingEvent = new BookingEvent(0,
                                                    ButtonNames.getRequestId(ButtonNames.RatingButton),
                                                    ScreenName.HOME_SCREEN.name(),
                                                    ButtonNames.RatingButton.name(),
                                                    AppPreference.getLatitude(RatingBarActivity.this),
                                                    AppPreference.getLongitude(RatingBarActivity.this),
                                                    UtilityMethods.batteryLevel,
                                                    AppPreference.getDriverID(RatingBarActivity.this) + "",
                                                    AppPreference.getBookingID(RatingBarActivity.this),
                                                    "completed",
                                                    "completed",
                                                    System.currentTimeMillis() + "",
                                                    AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus",
                                                    null,
                                                    0,
                                                    0,
                                                    (float) mDistanceTravelled.getDistanceFree(),
                                                    (float) mDistanceTravelled.getDistanceToCustomer(),
                                                    (float) mDistanceTravelled.getDistanceTrip()
                                            );

                                            // The event is written to the database before the
                                            // status request is made with it.
                                            new DataBaseHelper(RatingBarActivity.this).setBookingEvent(bookingEvent);

                                            APIRequests.updateBookingStatus(RatingBarActivity.this, mBookingDetails, bookingEvent);

                                            // Compares only the day of month of the allotted time
                                            // and the current time; e.g. allotted on the 14th and
                                            // completed on the 15th takes the OK-only path ending
                                            // in the free-distance request, while the same day
                                            // offers another booking.
                                            if (new Date(AppPreference.getBookingAllottedTime(RatingBarActivity.this)).getDate() !=
                                                    (new Date(System.currentTimeMillis()).getDate())) {

                                                AlertDialog.Builder builder = new AlertDialog.Builder(RatingBarActivity.this);
                                                builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                                                builder.setMessage(getResources().getString(R.string.Booking_completed_want_another_booking))
                                                        .setCancelable(false)
                                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                                new DialogInterface.OnClickListener() {

                                                                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                                                                        @SuppressWarnings("unused") final int id) {

                                                                        // After 1 s, sends the free-distance request if
                                                                        // uploads are done; otherwise it marks the press and
                                                                        // shows a process dialog so onUploadingProcessChange
                                                                        // sends it later.
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (isDataSynced) {

                                                                                    // Stays "0" when getDistance returns null and the
                                                                                    // getter call throws.
                                                                                    String distanceFree = "0";
                                                                                    try {
                                                                                        distanceFree = "" + dataBaseHelper.getDistance().getDistanceFree();

                                                                                    } catch (Exception e) {
                                                                                    }

                                                                                    Map<String, String> params = new HashMap<String, String>();
                                                                                    params.put("driver_id", "" + AppPreference.getDriverID(RatingBarActivity.this));
                                                                                    params.put("distance_free", distanceFree);

                                                                                    if (ConnectionDetector.isConnectingToInternet(RatingBarActivity.this)) {

                                                                                        // The logout flag is set before the request is sent.
                                                                                        AppPreference.setGottaLogout(RatingBarActivity.this,true);
                                                                                        APIRequests.sendDriversFreeDistance(params, RatingBarActivity.this);

                                                                                    } else {
                                                                                        Toast.makeText(RatingBarActivity.this, "No Internet Connection",
                                                                                                Toast.LENGTH_SHORT).show();
                                                                                    }

                                                                                } else {
                                                                                    // Wait for the upload to finish; onUploadingProcessChange continues from here
                                                                                    isButtonPressed = true;
                                                                                    mDialogManager = new DialogManager();
                                                                                    mDialogManager.showProcessDialog(RatingBarActivity.this, "अपलोडिंग...");
                                                                                }
                                                                            }
                                                                        }, 1000);

                                                                        // The alert closes at once; the delayed task runs
                                                                        // after it is gone.
                                                                        dialog.dismiss();
                                                                    }
                                                                });

                                                AlertDialog alert = builder.create();
                                                alert.setCancelable(false);
                                                alert.show();

                                            } else {

                                                // Same day: yes keeps the driver logged in and
                                                // returns to HomeActivity, while no sends the free
                                                // distance and goes to LoginActivity.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(RatingBarActivity.this);
                                                builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                                                builder.setMessage(getResources().getString(R.string.Booking_completed_want_another_booking))
                                                        .setCancelable(false)
                                                        .setPositiveButton(getResources().getString(R.string.yes),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                                                                        @SuppressWarnings("unused") final int id) {

                                                                        // Cleanup runs before navigation; the loading dialog
                                                                        // covers a 1.5 s delay before HomeActivity starts
                                                                        // with a cleared task.
                                                                        CleanupUtils.cleanupWithOutLogout(MaalGaadi.mInstance);

                                                                        // A local dialog, separate from the mDialogManager
                                                                        // field used by the upload wait.
                                                                        final DialogManager mDialogManager=new DialogManager();
                                                                        mDialogManager.showProcessDialog(RatingBarActivity.this,"Loading...");
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                mDialogManager.stopProcessDialog();
                                                                                Intent intent = new Intent(RatingBarActivity.this, HomeActivity.class);
                                                                                // Driver details are attached when the lookup
                                                                                // succeeds; a failure leaves the extra out and
                                                                                // navigation still proceeds.
                                                                                try {
                                                                                    intent.putExtra("driver_details", dataBaseHelper.getDriverDetailsByDriverID(AppPreference.getDriverID(RatingBarActivity.this)));
                                                                                } catch (Exception e) {

                                                                                }
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                startActivity(intent);
                                                                                finish();
                                                                            }
                                                                        },1500);

                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                builder.setNegativeButton(getResources().getString(R.string.No),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                                                                @SuppressWarnings("unused") final int id) {

                                                                // Free distance is read before cleanupWithOutLogout
                                                                // runs and falls back to "0" if no distance record
                                                                // exists.
                                                                String distanceFree = "0";
                                                                try {
                                                                    distanceFree = "" + dataBaseHelper.getDistance().getDistanceFree();

                                                                } catch (Exception e) {
                                                                }

                                                                Map<String, String> params = new HashMap<String, String>();
                                                                params.put("driver_id", "" + AppPreference.getDriverID(RatingBarActivity.this));
                                                                params.put("distance_free", distanceFree);


                                                                // Cleanup happens before the request and the login
                                                                // navigation, whatever the connection state.
                                                                CleanupUtils.cleanupWithOutLogout(MaalGaadi.mInstance);


                                                                // Offline, only a toast is shown; navigation to
                                                                // login still happens after the delay.
                                                                if (ConnectionDetector.isConnectingToInternet(RatingBarActivity.this)) {

                                                                    AppPreference.setGottaLogout(RatingBarActivity.this,true);
                                                                    APIRequests.sendDriversFreeDistance(params, RatingBarActivity.this);

                                                                } else {
                                                                    Toast.makeText(RatingBarActivity.this, "No Internet Connection",
                                                                            Toast.LENGTH_SHORT).show();
                                                                }

                                                                // After 1.5 s the driver lands on LoginActivity with
                                                                // a cleared task, with driver details attached when
                                                                // available.
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Intent intent = new Intent(RatingBarActivity.this, LoginActivity.class);
                                                                        try {
                                                                            intent.putExtra("driver_details", dataBaseHelper.getDriverDetailsByDriverID(AppPreference.getDriverID(RatingBarActivity.this)));
                                                                        } catch (Exception e) {

                                                                        }
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        startActivity(intent);
                                                                        finish();

                                                                        Toast.makeText(RatingBarActivity.this, "Logout", Toast.LENGTH_SHORT).show();

                                                                    }
                                                                },1500);

                                                                dialog.dismiss();
                                                            }
                                                        });

                                                AlertDialog alert = builder.create();
                                                alert.setCancelable(false);
                                                alert.show();

                                            }


                                        } else {
                                            // Picks the message for the failed check: a rating of
                                            // 0 asks for a rating, and a rating of 3 or below asks
                                            // for a reason.
                                            String errorMessage = "";

                                            if (ratingBar.getRating() == 0) {
                                                errorMessage = getResources().getString(R.string.Please_give_rating);

                                            } else if (ratingBar.getRating() <= 3) {
                                                errorMessage = getResources().getString(R.string.Please_give_less_rating_reason);
                                            }

                                            // A non-cancelable alert with only OK, leaving the
                                            // rating screen open for another try.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(RatingBarActivity.this);
                                            builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                                            builder.setMessage(errorMessage)
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                                                                    @SuppressWarnings("unused") final int id) {

                                                                    dialog.dismiss();

                                                                }
                                                            });

                                            AlertDialog alert = builder.create();
                                            alert.setCancelable(false);
                                            alert.show();

                                        }

                                    }
                                });
                // No just closes the confirmation with nothing recorded.
                builder.setNegativeButton(getResources().getString(R.string.No),
                        new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                                @SuppressWarnings("unused") final int id) {

                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();


            }
        });


    }

    /**
     * Binds the views and hides the free-text field until the last spinner entry is chosen.
     */
    private void initializeUI() {

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        buttonRating = (Button) findViewById(R.id.button_rating);
        editTextReason = (EditText) findViewById(R.id.editText_rating_reason);
        inputLayout = (TextInputLayout) findViewById(R.id.editText_rating_reason_layout);
        spinner = (Spinner) findViewById(R.id.spinner);
        textViewMgBookingId =(TextView) findViewById(R.id.mg_booking_id);
        textViewMgDriverId= (TextView) findViewById(R.id.mg_driver_id);

        inputLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unregistering first removes any earlier registrations of the receiver, so the two
        // registrations below do not pile up when onStart and onResume both run.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        // Restarts LocationService when the stored service-on time is more than 135000 ms old;
        // e.g. 200 s since the last start triggers it, 100 s does not.
        if (System.currentTimeMillis() - AppPreference.getServiceOnTime(this) > 135000.0) {
            Intent serviceIntent = new Intent(RatingBarActivity.this, LocationService.class);
            startService(serviceIntent);
        }
        // A wake lock is taken on each start and resume and released in onDestroy.
        WakeLocker.acquire(this);
        AppPreference.setDriverStatus(this, "rating");

        ratingBarActivityInstance = this;

        // Registered once per action so the same receiver hears both broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("booking_canceled"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("driver_truncated"));
    }

    /**
     * Repeats the onStart steps: service check, wake lock, status, instance and receiver
     * registration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        if (System.currentTimeMillis() - AppPreference.getServiceOnTime(this) > 135000.0) {
            Intent serviceIntent = new Intent(RatingBarActivity.this, LocationService.class);
            startService(serviceIntent);
        }
        WakeLocker.acquire(this);
        AppPreference.setDriverStatus(this, "rating");

        ratingBarActivityInstance = this;

        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("booking_canceled"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("driver_truncated"));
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
        // Releases the wake lock, then stops the callbacks from acting by clearing the instance.
        WakeLocker.release();

        ratingBarActivityInstance = null;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);

        super.onDestroy();
    }

    /**
     * Updates the GPS flag and beeps with the combined state, only while the activity is alive.
     */
    @Override
    public void onGpsChanged(boolean gpsStatus) {
        if (ratingBarActivityInstance != null) {
            isGps = gpsStatus;
            UtilityMethods.playBeepSound(RatingBarActivity.this, isGps, isNetwork, isConnectedToServer);
        }
    }

    /**
     * Updates the network flag and beeps with the combined state; a regained connection also
     * triggers the cleanup step below.
     */
    @Override
    public void onNetworkChanged(boolean networkStatus) {
        if (ratingBarActivityInstance != null) {
            isNetwork = networkStatus;
            UtilityMethods.playBeepSound(RatingBarActivity.this, isGps, isNetwork, isConnectedToServer);

            // On reconnect, constructs a CleanupUtils with this activity; the instance is not
            // kept.
            if (networkStatus) {
                new CleanupUtils(RatingBarActivity.this);
            }
        }
    }

    /**
     * A count of 0 means nothing is pending. E.g. counts 3, 1, 0 leave isDataSynced false until
     * the 0, which then sends a waiting free-distance request once.
     */
    @Override
    public void onUploadingProcessChange(int dataCount) {
        Log.e("UploadingProcessChange", dataCount + "");
        if (dataCount == 0) {
            isDataSynced = true;
            if (isButtonPressed) {
                String distanceFree = "0";
                try {
                    distanceFree = "" + dataBaseHelper.getDistance().getDistanceFree();

                } catch (Exception e) {
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", "" + AppPreference.getDriverID(this));
                params.put("distance_free", distanceFree);

                // Closes the uploading dialog shown by the different-day path before sending.
                if (mDialogManager!=null){
                    mDialogManager.stopProcessDialog();
                }

                // isButtonPressed is cleared online or offline, so an offline press is not retried
                // on a later zero count.
                if (ConnectionDetector.isConnectingToInternet(this)) {
                    isButtonPressed = false;
                    AppPreference.setGottaLogout(this,true);
                    APIRequests.sendDriversFreeDistance(params, this);

                } else {
                    isButtonPressed = false;
                    Toast.makeText(this, "No Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // Any nonzero count marks data as unsynced, so the next completion tap waits for
            // uploads.
            isDataSynced = false;
        }
    }

    /**
     * Back press is consumed with no action, so the driver cannot leave the rating screen by going
     * back.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Builds spinner entries from the cached reasons response: a placeholder first, then each
     * reason from success.data in order, with entries matching one fixed text moved to the end.
     * Parse failures are caught, leaving whatever entries were added so far.
     */
    private ArrayList<String> parseRatingReasons(String responseString) {
        Log.e("JSON", responseString);

        ArrayList<String> reasons = new ArrayList<>();
        // Fixed first entry; the spinner treats position 0 as no reason chosen.
        reasons.add("\u0915\u093e\u0930\u0923 \u091a\u0941\u0928\u0947\u0902");

        try {
            JSONObject object = new JSONObject(responseString);
            // Without a success key only the placeholder is returned.
            if (object.has("success")) {

                // A missing success object or data array raises an exception inside the try,
                // leaving only the placeholder.
                JSONArray dataArray = object.optJSONObject("success").optJSONArray("data");
                String otherReason = null;// This will hold other reason , since it has to place at last
                // E.g. data [A, X, B], where X matches the held-back text, gives [placeholder, A,
                // B, X].
                for (int i = 0; i < dataArray.length(); i++) {

                    // Each reason is compared case-insensitively against a fixed text; a matching
                    // entry is held back instead of added.
                    if (!dataArray.optJSONObject(i).optString("reason").equalsIgnoreCase("\u0905\u0928\u094d\u092f")) {
                        String reason =dataArray.optJSONObject(i).optString("reason");
                        // One particular reason is kept only for bookings with more than one drop
                        // point; e.g. 2 drop points keep it and 1 leaves it out.
                        if (reason.equalsIgnoreCase("\u0921\u094d\u0930\u093e\u092a \u092c\u093f\u0902\u0926\u0941 \u092a\u0930 \u0938\u092e\u092f \u0932\u0917\u093e ")) {
                            if (mBookingDetails.getDropPoints() > 1) {
                                reasons.add(reason);
                            }
                        } else {
                            reasons.add(reason);
                        }
                    } else {

                        // If several entries match, only the last one is kept.
                        otherReason = dataArray.optJSONObject(i).optString("reason");

                    }

                }

                // Appending it last makes it the entry the spinner uses to open the free-text
                // field.
                if (otherReason != null) {
                    reasons.add(otherReason);
                }

            }
        } catch (Exception e) {

        }

        Log.e("ListSize", "" + reasons.size());

        // The result is never null, so the null check in onCreate only matters when no cached data
        // exists.
        return reasons;
    }


}

/*
 * Runs the on-trip screen for one booking. It shows the drop address, the number of drop points
 * and status icons, and lets the driver call the customer or support, open navigation, attach
 * receipt photos, and confirm arrival at the destination. Booking details come from the launching
 * intent, from saved state, or from the local database by the stored booking ID, and
 * onSaveInstanceState keeps them across recreation. Confirming arrival queues a sampled route
 * upload and a booking event, posts status updates, then opens UnloadingActivity after one second.
 * A receipt photo goes from the camera to onActivityResult, then to an amount dialog, and ends as
 * an offline request in the database.
 */
package mellalia.maalgaadidriverapp.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import mellalia.maalgaadidriverapp.model.OfflineRequest;
import mellalia.maalgaadidriverapp.model.ScreenName;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.receivers.GpsDetector;
import mellalia.maalgaadidriverapp.receivers.NetworkDetector;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.CleanupUtils;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.WakeLocker;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered in onCreate through static setters as the GPS and network listener. Those callbacks
 * act only while tripActivityInstance is non-null, which is from onResume until onDestroy.
 */
public class TripActivity extends AppCompatActivity implements View.OnClickListener, GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener {
    ImageView imageViewUnloadingStatus, imageViewPodStatus;
    TextView textViewDropAddress, textViewDropPoints, textViewMgBookingId, textViewMgDriverId;
    /**
     * Static, so it can be reached without a reference to the activity. It holds the view bound by
     * the most recent initializeUI call, and onResume writes the current trip distance into it.
     */
    public static TextView textViewCurrentDistance;
    ImageView buttonNavigate;
    Button buttonSanchalak, buttonUpbhogta, buttonReachedDestination, buttonTollPic;
    DataBaseHelper dataBaseHelper;
    /**
     * All three flags start true and are always passed together to playBeepSound. In this class
     * only isGps and isNetwork are updated, each from its own listener callback.
     */
    boolean isNetwork = true, isGps = true, isConnectedToServer = true;
    boolean isHandlerRunning = false;
    /**
     * Assigned in onResume and cleared in onDestroy. The GPS and network callbacks use it as a
     * liveness check.
     */
    public static TripActivity tripActivityInstance;
    /**
     * Request codes for startActivityForResult. onActivityResult compares them to decide whether
     * to read the picked gallery Uri or the camera file at fileUri.
     */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * Shared between onActivityResult, which decodes the picked or captured image, and the submit
     * listener of the amount dialog. The cancel listener recycles it.
     */
    private Bitmap thumbnail = null;
    private BroadcastReceiver mBookingCancellationReceiver;
    private BookingDetails mBookingDetails;
    private DistanceTravelled mDistanceTravelled;
    /**
     * Target Uri handed to the camera app. The result intent does not carry it, so it is saved in
     * instance state to survive the activity being recreated while the camera is in front.
     */
    private Uri fileUri;
    /**
     * These three labels are the items of the picture picker. Their values are also stored in
     * mSelectedType and compared later to pick the hint, the request type and the request ID.
     */
    private static final String TOLL_IMAGE = "टोल की रसीद";
    private static final String CHAALAN_IMAGE = "चालान की रसीद";
    private static final String OVER_WEIGHT_IMAGE = "तोल काँटा पर्ची";
    /**
     * Stays empty until an item is chosen in the picker. An empty value matches none of the three
     * type branches in onActivityResult, so no hint is set and no request is queued.
     */
    private String mSelectedType = "";

    /**
     * Persists the booking, the distance record, the camera Uri and the selected receipt type.
     * Without this, a camera round trip that recreates the activity would lose the context needed
     * to finish the upload.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("booking_details", mBookingDetails);
        outState.putSerializable("distance_details", mDistanceTravelled);
        outState.putParcelable("file_uri", fileUri);
        outState.putString("selected_type",mSelectedType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Each value is restored only when it is present in the bundle. A missing key therefore
        // leaves the value that onCreate already set.
        if (savedInstanceState.getSerializable("booking_details") != null)
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        if(savedInstanceState.getSerializable("distance_details") != null)
            mDistanceTravelled = (DistanceTravelled) savedInstanceState.getSerializable("distance_details");
        if(savedInstanceState.getParcelable("file_uri") != null)
            fileUri = savedInstanceState.getParcelable("file_uri") ;
        if(savedInstanceState.getString("selected_type") != null)
            mSelectedType = savedInstanceState.getString("selected_type");
        // Makes sure the database helper exists for later handlers, even when state is restored.
        if(dataBaseHelper == null)
            dataBaseHelper = new DataBaseHelper(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_new);
        initializeUI();

        // Records the driver status and this screen as the current activity in preferences.
        // onResume repeats the status write.
        AppPreference.setDriverStatus(this, "on-trip");
        AppPreference.setActivityName(this, ActivityNames.TripActivity);
        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);

        dataBaseHelper = new DataBaseHelper(this);
        // The 500 ms delay defers removal of the booking notification when the screen was opened
        // from a push message.
        if (getIntent().hasExtra("push_notification_data")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(TripActivity.this, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);
        }

        // The booking source is chosen in this order: the edit_booking extra, which also shows the
        // edit dialog and plays the ringtone; then the booking_details extra, falling back to the
        // database when its value is null; then saved state; and finally the database, looked up
        // by the booking ID stored in preferences.
        if (getIntent().hasExtra("edit_booking")) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            // Stops any current audio before the edit dialog's ringtone starts.
            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(this, R.raw.loud_rington, false);
        } else if (getIntent().hasExtra("booking_details")) {
            if (getIntent().getSerializableExtra("booking_details") != null)
                mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
            else
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
        } else if(savedInstanceState != null && savedInstanceState.getSerializable("booking_details") != null){
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        }
        else
            mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));

        // Handles local broadcasts. For booking_canceled, the dialog and beep appear only when the
        // broadcast's booking_id equals this screen's booking ID. The driver_truncated branch does
        // nothing.
        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("booking_canceled")) {
                    String cancelBookingId = intent.getStringExtra("booking_id");
                    if (mBookingDetails.getBookingID() != null && cancelBookingId.equals(mBookingDetails.getBookingID())) {
                        DialogManager.cancelBookingDialog(TripActivity.this, true, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                        UtilityMethods.playAudio(TripActivity.this, R.raw.simple_beep_sound, true);
                    }
                } else if (intent.getAction().equals("driver_truncated")) {

                }
            }
        };
        // Any exception while filling the views, such as when no booking could be loaded, is
        // routed to the catch block below.
        try {
            textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
            textViewMgDriverId.setText(AppPreference.getMGID(this));
            textViewDropAddress.setText(mBookingDetails.getDropAddress());
            textViewDropPoints.setText(mBookingDetails.getDropPoints() != 0 ? ("" + mBookingDetails.getDropPoints()) : "0");

            // An unloading status of 1 selects the green icon. Any other value selects the red
            // one.
            int resId = mBookingDetails.getUnloadingStatus() == 1 ? R.drawable.greenunloading : R.drawable.redunloading;
            imageViewUnloadingStatus.setImageResource(resId);


            if (mBookingDetails.getPodStatus()) {
                imageViewPodStatus.setImageResource(R.drawable.loading);
            } else {
                imageViewPodStatus.setImageResource(R.drawable.unloading);
            }


            if(mBookingDetails.isNavigationStatus()){
                buttonNavigate.setImageResource(R.drawable.ic_navigation_true);
            }
            else{
                buttonNavigate.setImageResource(R.drawable.ic_navigation_false);
            }
            textViewDropAddress.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UtilityMethods.showAddressDialog(TripActivity.this, mBookingDetails.getDropAddress());
                    return false;
                }
            });
        } catch (Exception e) {
            // If the booking is missing but the stored booking ID is not "0", the booking is
            // reloaded from the database and the activity is recreated, so onCreate runs again. If
            // the stored ID is "0", logs are uploaded, state is cleaned up and HomeActivity
            // starts. In any other case the exception is dropped and the screen stays as it is.
            if (mBookingDetails == null && !AppPreference.getBookingID(this).equals("0")) {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
                recreate();
            } else if (AppPreference.getBookingID(this).equals("0")) {
                UtilityMethods.uploadLogs(e, AppPreference.getMGID(this), AppPreference.getBookingID(this), mBookingDetails, TripActivity.class);
                UtilityMethods.stopAudio();
                CleanupUtils.cleanupOnError(this);
                Intent intent = new Intent(this, HomeActivity.class);
                // The combined flags clear the current task, so HomeActivity becomes the only
                // activity and back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        // The support call button is visible only when the booking loaded and its
        // isCustomerNumberShow flag is set. This runs after the try block, so it also applies when
        // populating the views failed.
        if( mBookingDetails != null && mBookingDetails.isCustomerNumberShow() ){
        buttonSanchalak.setVisibility(View.VISIBLE);
        }
        else{
            buttonSanchalak.setVisibility(View.GONE);
        }

    }

    /**
     * Binds every view and click listener. It must run after setContentView and before onCreate
     * writes booking data into these views.
     */
    private void initializeUI() {
        textViewDropAddress = findViewById(R.id.textView_pickUp_address_drop_activity);
        textViewDropPoints = findViewById(R.id.editText_drop_points_drop_activity);
        imageViewUnloadingStatus = findViewById(R.id.imageView_loadingYes_drop_activity);
        imageViewPodStatus = findViewById(R.id.imageView_pod_drop_activity);
        textViewCurrentDistance = findViewById(R.id.textView_minute_drop_activity);
        buttonReachedDestination = findViewById(R.id.button_reached_destination_drop_activity);
        buttonSanchalak = findViewById(R.id.button_sanchalak_drop_activity);
        buttonUpbhogta = findViewById(R.id.button_upbhokta_drop_activity);
        buttonNavigate = findViewById(R.id.imageView_navigate_drop_activity);
        buttonTollPic = findViewById(R.id.button_toll_receipt);
        textViewMgBookingId = findViewById(R.id.mg_booking_id);
        textViewMgDriverId = findViewById(R.id.mg_driver_id);


        // Lets a long drop address scroll inside its text view. A long press shows the full
        // address in a dialog, as set up in onCreate.
        textViewDropAddress.setMovementMethod(new ScrollingMovementMethod());
        buttonSanchalak.setOnClickListener(this);
        buttonUpbhogta.setOnClickListener(this);
        buttonReachedDestination.setOnClickListener(this);
        buttonNavigate.setOnClickListener(this);
        buttonTollPic.setOnClickListener(this);

        // Tapping the drop point count opens a non-cancelable dialog that lists getDrop_points
        // through DropPointsAdapter. Only the OK button closes it.
        textViewDropPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(TripActivity.this);
                View mView = getLayoutInflater().inflate(R.layout.address_adapter, null);
                RecyclerView recyclerView = mView.findViewById(R.id.recView);

                List<LandmarkModel> dropPointlist = mBookingDetails.getDrop_points();
                Log.d("dropPointLIst",new Gson().toJson(mBookingDetails));
                for(int i=0;i<dropPointlist.size();i++)
                {
                    Log.d("dropPointLIst", dropPointlist.get(i).getLandmark());
                }
                DropPointsAdapter adapter = new DropPointsAdapter(TripActivity.this, dropPointlist);
                recyclerView.setLayoutManager(new LinearLayoutManager(TripActivity.this));
                recyclerView.setAdapter(adapter);

                mBuilder.setTitle(getResources().getString(R.string.drop_points));

                mBuilder.setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                mBuilder.setView(mView);
                AlertDialog dialog = mBuilder.create();
                dialog.setCancelable(false);


                    dialog.show();


            }
        });
    }

    /**
     * Dispatches on view ID for the five views that initializeUI registers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both call buttons use ACTION_DIAL, which opens the dialer with the number filled in
            // and needs no call permission. A missing dialer shows a toast. Any other exception,
            // such as a null booking, recreates the activity so that onCreate reloads the booking.
            case R.id.button_upbhokta_drop_activity:
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerMobile()));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                catch (Exception e){
                    recreate();
                }
                break;
            case R.id.button_sanchalak_drop_activity:
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerCareMobile()));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Something goes wrong" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                catch (Exception e){
                    recreate();
                }
                break;
            // Opens the receipt type picker. Choosing a type leads to captureImage.
            case R.id.button_toll_receipt:
                showPictureDialog();
                break;
            // Arrival must be confirmed in a non-cancelable dialog. Only the positive button runs
            // the arrival steps below.
            case R.id.button_reached_destination_drop_activity:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                builder.setMessage(getResources().getString(R.string.Are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {



                                // When no distance has been recorded, an all-zero record with
                                // status unloading is substituted. This lets the distance getters
                                // used below run without a null check.
                                mDistanceTravelled = dataBaseHelper.getDistance();
                                if (mDistanceTravelled == null) {
                                    mDistanceTravelled = new DistanceTravelled(0, "unloading", 0, 0, 0, 0, null);
                                    Log.e("PickupDetailsActivity", "Distance travelled is null because user did not moved from his location");

                                }



                                // The end time must be saved before sendLatLng runs, because that
                                // method reads both the start and end times from preferences to
                                // sample the route.
                                AppPreference.setEndTripTime(TripActivity.this, System.currentTimeMillis());
                                AppPreference.setDriverStatus(TripActivity.this, "unloading");

                                sendLatLng(mBookingDetails.getBookingID());

                                // The driver status update carries the last stored location, the
                                // session token, the current time, the battery level and the
                                // shared random code.
                                Map<String, String> mapParams = new HashMap<>();
                                mapParams.put("lat", "" + AppPreference.getLatitude(MaalGaadi.mInstance));
                                mapParams.put("lng", "" + AppPreference.getLongitude(MaalGaadi.mInstance));
                                mapParams.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
                                mapParams.put("time", "" + (System.currentTimeMillis()));
                                mapParams.put("battery_status", "" + UtilityMethods.batteryLevel);
                                mapParams.put("driver_status", "unloading");
                                mapParams.put("random", AppConstants.sentRandomCode);
                                APIRequests.updateDriverStatus(mapParams);

                                mapParams.put("booking_id", "" + mBookingDetails.getBookingID());
                                mapParams.put("booking_status", "unloading");
                                mapParams.put("distance_trip", "" +  mDistanceTravelled.getDistanceTrip());
                                mapParams.put("screen_name", ScreenName.UNLOADING_SCREEN.name());
                                // Records the button press through UtilityMethods together with
                                // the booking and driver IDs.
                                UtilityMethods.saveButtonEvent(TripActivity.class.getName(),"ReachedDestination", AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, "NA");

                                // The booking event carries the request ID for
                                // ReachedToDestination, the location, the battery level, the
                                // statuses, the endpoint URL and the three distances cast to
                                // float. It is stored in the database before updateBookingStatus
                                // is called with it.
                                BookingEvent bookingEvent = new BookingEvent(0, ButtonNames.getRequestId(ButtonNames.ReachedToDestination), ScreenName.UNLOADING_SCREEN.name(), ButtonNames.ReachedToDestination.name(), AppPreference.getLatitude(TripActivity.this), AppPreference.getLongitude(TripActivity.this), UtilityMethods.batteryLevel, "" + AppPreference.getDriverID(TripActivity.this), AppPreference.getBookingID(TripActivity.this), "unloading", "unloading", "" + System.currentTimeMillis(),AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus",null, 0, 0, (float) mDistanceTravelled.getDistanceFree(), (float) mDistanceTravelled.getDistanceToCustomer(), (float) mDistanceTravelled.getDistanceTrip());
                                new DataBaseHelper(TripActivity.this).setBookingEvent(bookingEvent);
                                APIRequests.updateBookingStatus(TripActivity.this, mBookingDetails, bookingEvent);

                                // After one second, UnloadingActivity opens with the current
                                // booking. finish removes this screen from the back stack.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(TripActivity.this, UnloadingActivity.class);
                                        intent.putExtra("booking_details", mBookingDetails);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 1000);


                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);

                alert.show();
                break;

            // Navigation uses the drop coordinates in a new Location object. Any exception,
            // including a null booking, is reduced to a toast.
            case R.id.imageView_navigate_drop_activity:
                try {
                    Log.d("latlng",mBookingDetails.getDropLat() + "," + mBookingDetails.getDropLng());
                    Location loc = new Location("PickupLocation");
                    loc.setLatitude(mBookingDetails.getDropLat());
                    loc.setLongitude(mBookingDetails.getDropLng());
                    UtilityMethods.openGoogleNavigation(this, loc);
                } catch (Exception e) {
                    Toast.makeText(this, "Currently Navigation not Available", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Queues the trip route as an offline request. The interval is the absolute gap between the
     * start and end times divided by 14, which gives 15 sample timestamps. For example, start 0
     * and end 140013 ms give a step of 10000 ms, because integer division drops the remainder.
     * That yields samples at 0, 10000, …, 140000. If both times are equal, all 15 lookups use the
     * same timestamp.
     */
    private void sendLatLng(String bookingID){
        Log.e("SendLatLng", bookingID);

        // Sample 15 evenly spaced route points between trip start and end
        long endTime = AppPreference.getEndTripTime(this);
        long startTime = AppPreference.getStartTripTime(this);
        long duration = Math.abs(endTime - startTime);
        duration = duration / 14;
        List<Object> mgLocation = new ArrayList<>();
        for (int i = 0; i <= 14; i++) {
            // Each lookup is filtered by booking ID and the on-trip status. Its result is added as
            // is, so the list always has exactly 15 entries, whatever each lookup returns.
            mgLocation.add(dataBaseHelper.getLocations(String.valueOf(startTime + (i * duration)), bookingID, "on-trip"));
        }
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("booking_id", bookingID);
        mapParams.put("trip_route", new Gson().toJson(mgLocation));
        // The route is serialized twice: first the location list becomes JSON inside the map, then
        // the whole map becomes the request body. A CleanupUtils instance is then created with
        // this context, as happens after every queued request in this class.
        OfflineRequest offlineRequest = new OfflineRequest(OfflineRequest.RequestId.ON_TRIP_ROUTE, AppConstants.BASE_URL + "api/v1/driverMobile/setTripRoutePoint", new Gson().toJson(mapParams));
        dataBaseHelper.setOfflineRequest(offlineRequest);
        new CleanupUtils(this);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }




    @Override
    protected void onResume() {
        super.onResume();

        // Starts LocationService again when the stored service-on time is more than 135000 ms old
        // (2 minutes 15 seconds).
        if (System.currentTimeMillis() - AppPreference.getServiceOnTime(TripActivity.this) > 135000)
            startService(new Intent(this, LocationService.class));

        AppPreference.setDriverStatus(this, "on-trip");
        // Shows the fused-location trip distance, rounded to one decimal, followed by a unit
        // suffix.
        textViewCurrentDistance.setText(String.valueOf(UtilityMethods.roundOneDecimalsForDistance(FusedLocationService.tripDistance)) + " मी.");
        tripActivityInstance = TripActivity.this;
        // The wake lock is taken on every resume. onDestroy releases it.
        WakeLocker.acquire(this);
        // One receiver is registered under two filters, one for each action. It is unregistered in
        // onPause, so cancellation broadcasts sent while the screen is paused do not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("booking_canceled"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("driver_truncated"));
        UtilityMethods.connectFusedLocation(this);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static instance turns later GPS and network callbacks into no-ops for this
        // activity.
        tripActivityInstance = null;
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        super.onDestroy();
    }

    /**
     * Updates the GPS flag and replays the status sound with all three flags.
     */
    @Override
    public void onGpsChanged(boolean isGpsOn) {
        if (tripActivityInstance != null) {
            this.isGps = isGpsOn;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
        }
    }

    @Override
    public void onNetworkChanged(boolean isInternet) {
        if (tripActivityInstance != null) {
            this.isNetwork = isInternet;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
            if (isInternet) {
                new CleanupUtils(this);
            }
        }
    }

    /**
     * Builds the receipt type picker. Item index 0, 1 or 2 sets the matching label in
     * mSelectedType before captureImage runs. The positive button only dismisses the picker.
     */
    private void showPictureDialog() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setTitle("कृपया चुनें");
        String[] pictureDialogItems = {
                TOLL_IMAGE, CHAALAN_IMAGE, OVER_WEIGHT_IMAGE};
        alertDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                mSelectedType = TOLL_IMAGE;
                                break;
                            case 1:
                                mSelectedType = CHAALAN_IMAGE;
                                break;
                            case 2:
                                mSelectedType = OVER_WEIGHT_IMAGE;
                                break;
                        }
                        captureImage();
                    }
                });

        alertDialog.setPositiveButton(getResources().getString(R.string.No),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Opens the gallery only when some app can handle ACTION_PICK, which avoids
     * ActivityNotFoundException. onActivityResult handles the result under GALLERY.
     */
    public void choosePhotoFromGallery() {
        Intent intentPickGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intentPickGallery.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intentPickGallery, GALLERY);
        } else {
            Log.e("Gallery Intent", "No Intent available to handle action");
        }
    }

    /**
     * The camera opens only when camera, read storage and write storage permissions are all
     * granted. Otherwise the three permissions are requested with code 10, and no camera is
     * launched on this call.
     */
    private void captureImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                Log.e("TripActivity", "cap");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = getOutputMediaFile();
                // From API 23, the output file is shared through FileProvider with a content Uri
                // and a read grant. Older versions use a plain file Uri. Any failure, including a
                // null file from getOutputMediaFile, is logged and sent to Crashlytics, and no
                // camera is opened.
                if (Build.VERSION.SDK_INT >= 23) {
                    fileUri = FileProvider.getUriForFile(TripActivity.this, "mellalia.maalgaadidriverapp.provider", file);
                } else
                    fileUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TripActivity", e.toString() + " " + fileUri);
                Crashlytics.logException(e);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10);
        }
    }

    /**
     * Back press is consumed and does nothing. The driver leaves this screen only through arrival,
     * a cancellation dialog or the error path in onCreate.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns a new file in a subfolder of the public Pictures directory, named IMG_ plus a
     * yyyyMMdd_HHmmss timestamp and .jpg. If the folder is missing, mkdirs is tried and then
     * mkdir, and both failures are reported. The method returns null only when both attempts fail.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MaalGaadiPODImages");
        // Create the storage directory if it does not exist
        Log.e("TripActivity", mediaStorageDir + "");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("TripActivity", "Oops! Failed create MaalGaadiPODImages directory");
                Crashlytics.log("Oops! Failed create MaalGaadiPODImages directory");
                Crashlytics.logException(new Throwable("Oops! Failed create " + mediaStorageDir + " directory"));

                if (!mediaStorageDir.mkdir()) {
                    Log.d("TripActivity", "Oops! Failed create MaalGaadiPODImages directory");
                    Crashlytics.log("Oops! Failed create MaalGaadiPODImages directory");
                    Crashlytics.logException(new Throwable("Oops! Failed create " + mediaStorageDir + " directory"));
                    return null;
                }
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

        Log.e("TripActivity", mediaFile + "   full");
        return mediaFile;
    }

    /**
     * Scales the image to the largest size that fits the limits and keeps its aspect ratio.
     * Smaller images are enlarged too. For example, a 1224x1632 image has ratio 0.75 against a
     * maximum ratio of 640/480 ≈ 1.333. The first branch is taken, giving a width of 480 × 0.75 =
     * 360 and a size of 360x480. A non-positive limit returns the image unchanged.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;

        } else {
            return image;
        }
    }

    /**
     * Any result code other than OK or CANCELED is ignored. A cancelled capture or pick simply
     * returns, leaving mSelectedType and fileUri as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED)
        {
            return;
        }
        else if (resultCode == RESULT_OK)
        {
            final Dialog dialog = new Dialog(this,R.style.AlertDialogCustom );
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_toll_image);
            // The dialog gets a transparent background and is stretched to full width. copyFrom
            // keeps the window's other attributes.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

            final EditText editText = (EditText) dialog.findViewById(R.id.editText);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.image_toll_receipt);
            Button buttonSendImage = (Button) dialog.findViewById(R.id.button_submit);
            Log.e("SelectedType",mSelectedType);
            // The hint depends on the receipt type: amount fields for the toll and chaalan labels,
            // and total weight for the weighbridge slip.
            if(mSelectedType.equalsIgnoreCase(TOLL_IMAGE))
            {
                editText.setHint("टोल की राशि लिखें");
            }
            else if(mSelectedType.equalsIgnoreCase(CHAALAN_IMAGE))
            {
                editText.setHint("चालान की राशि लिखें");
            }
            else if(mSelectedType.equalsIgnoreCase(OVER_WEIGHT_IMAGE))
            {
                editText.setHint("कुल वजन लिखें");
            }

            // A gallery pick is decoded at full size, without the sampling and resizing used for
            // camera photos.
            if (requestCode == GALLERY)
            {
                if (data != null)
                {
                    Uri contentURI = data.getData();
                    try
                    {
                        thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        imageView.setImageBitmap(thumbnail);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == CAMERA)
            {
                if (fileUri != null && fileUri.getPath() != null)
                {
                    // inSampleSize 2 halves each dimension while decoding, which cuts the pixel
                    // count to a quarter. resize then fits the result within 640x480.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    InputStream inputStream = null;
                    try
                    {
                        inputStream = getContentResolver().openInputStream(fileUri);
                        thumbnail = BitmapFactory.decodeStream(inputStream, null, options);
                        thumbnail=resize(thumbnail,640,480);
                        imageView.setImageBitmap(thumbnail);
                    }
                    catch (FileNotFoundException e)
                    {
                        thumbnail = null;
                        e.printStackTrace();
                    }
                    finally
                    {
                        // The stream is closed in finally, so it is released whether decoding
                        // succeeds or the file is missing.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
                }
            }


            // Submitting needs non-empty text, a decoded bitmap and a loaded booking. Otherwise
            // the field is flagged. A recycled bitmap makes submit do nothing. The image is
            // compressed as PNG, which is lossless, so the quality value 90 has no effect. It is
            // then Base64 encoded with the DEFAULT flag, which inserts line breaks. The typed text
            // is sent as both overload_weight and price.
            buttonSendImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editText.getText().toString().isEmpty() && thumbnail != null && mBookingDetails != null) {
                        if (!thumbnail.isRecycled())
                        {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 90, stream);
                            byte[] byteArray = stream.toByteArray();
                            Map<String, String> mapParams = new HashMap<>();
                            mapParams.put("driver_id", String.valueOf(AppPreference.getDriverID(TripActivity.this)));
                            mapParams.put("booking_id", mBookingDetails.getBookingID());
                            mapParams.put("image", Base64.encodeToString(byteArray, Base64.DEFAULT));
                            mapParams.put("overload_weight",editText.getText().toString());
                            mapParams.put("price",editText.getText().toString());

                            int min = 1000;
                            int max = 9999;
                            // Math.random lies in [0, 1), so multiplying by 9000 and adding 1000
                            // gives 1000 up to just under 10000. The int cast truncates that to a
                            // four-digit code from 1000 to 9999.
                            int random = (int) ((Math.random() * ((max - min) + 1)) + min);
                            mapParams.put("code", "" + random);

                            // All three types post to the same endpoint. Only the type value and
                            // the offline request ID differ.
                            if (mSelectedType.equalsIgnoreCase(TOLL_IMAGE))
                            {
                                mapParams.put("type","toll");
                                Log.e("type","toll");
                                dataBaseHelper.setOfflineRequest(new OfflineRequest(OfflineRequest.RequestId.TOLL_COMPLAINT, AppConstants.BASE_URL + "api/v1/driverMobile/addOverloadingComplaint", new Gson().toJson(mapParams)));
                            }
                            else if(mSelectedType.equalsIgnoreCase(CHAALAN_IMAGE))
                            {
                                mapParams.put("type","chaalan");
                                Log.e("type","chaalan");
                                dataBaseHelper.setOfflineRequest(new OfflineRequest(OfflineRequest.RequestId.CHAALAN_COMPLAINT, AppConstants.BASE_URL + "api/v1/driverMobile/addOverloadingComplaint", new Gson().toJson(mapParams)));
                            }
                            else if(mSelectedType.equalsIgnoreCase(OVER_WEIGHT_IMAGE))
                            {
                                mapParams.put("type","overload");
                                Log.e("type","overload");
                                dataBaseHelper.setOfflineRequest(new OfflineRequest(OfflineRequest.RequestId.OVERLOADING_COMPLAINT, AppConstants.BASE_URL + "api/v1/driverMobile/addOverloadingComplaint", new Gson().toJson(mapParams)));
                            }
                            new CleanupUtils(TripActivity.this);
                            dialog.dismiss();
                        }
                    }
                    else {
                        // An empty error string still shows the error indicator on the field.
                        editText.setError("");
                    }

                }
            });

            // Cancelling the dialog recycles the bitmap. The isRecycled check in the submit
            // handler keeps a recycled bitmap from being compressed.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (thumbnail != null) {
                        thumbnail.recycle();
                    }
                }
            });
            // The dialog is made cancelable after show, which allows the back key to cancel it and
            // run the recycle listener.
            dialog.show();
            dialog.setCancelable(true);
        }
    }

}

/*
 * Runs the driver's idle home screen: a navigation drawer that swaps fragments into one container,
 * plus background upkeep while the driver has no booking. onCreate finds the driver details, loads
 * the home fragment, schedules a repeating alarm and reports a "free" status with location. When
 * offline, it stores that report in the local database as a pending request instead. onResume sets
 * the free state again and registers for local broadcasts that either open the booking screen or
 * show a truncation dialog. GPS, network and upload-progress callbacks update shared flags. Logout
 * waits until onUploadingProcessChange reports zero pending uploads, then sends the free distance
 * and cancels the alarm.
 */
package mellalia.maalgaadidriverapp.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DBHelper;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.fragments.AccountSummaryFragment;
import mellalia.maalgaadidriverapp.fragments.BilltyBoxLocationFragment;
import mellalia.maalgaadidriverapp.fragments.BookingInvoiceFragment;
import mellalia.maalgaadidriverapp.fragments.ComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.FavoriteDriverFragment;
import mellalia.maalgaadidriverapp.fragments.HomeFragment;
import mellalia.maalgaadidriverapp.fragments.NewTabLayoutFragment;
import mellalia.maalgaadidriverapp.fragments.PendingBookingsFragment;
import mellalia.maalgaadidriverapp.fragments.PrimeDetailFragment;
import mellalia.maalgaadidriverapp.fragments.PrimeDriverFragment;
import mellalia.maalgaadidriverapp.fragments.RegisterComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.ResolvedComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.SubComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.TripRouteFragment;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.model.PendingRequestList;
import mellalia.maalgaadidriverapp.model.PendingRequests;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.network.UploadingProcessListener;
import mellalia.maalgaadidriverapp.paymentCCAvenue.Model.PaymentTransactionDataModel;
import mellalia.maalgaadidriverapp.receivers.AlarmReciver;
import mellalia.maalgaadidriverapp.receivers.GpsDetector;
import mellalia.maalgaadidriverapp.receivers.NetworkDetector;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.services.RetrofitApiCall;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.CleanupUtils;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.WakeLocker;
import mellalia.maalgaadionboarding.activities.SplashActivity1;
import mellalia.maalgaadionboarding.payment.TransactionFailedFragment;
import mellalia.maalgaadionboarding.payment.TransactionStatusScreen;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The check network and gps status Activity

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener, UploadingProcessListener {

    private static final String LOG_TAG = "CheckNetworkStatus";
    /**
     * Set to this instance in onResume and cleared in onDestroy. onGpsChanged and onNetworkChanged
     * ignore events while it is null, so callbacks before the first resume or after destruction do
     * nothing.
     */
    public static HomeActivity noBookingActivityInstance = null;
    /**
     * Static, so a listener set through setOnConnectivityListener outlives any single activity
     * instance and is shared by all of them; onGpsChanged and checkConnectivityFromServer call it.
     */
    static ConnectivityListener onConnectivityListener;
    public static TextView textViewDistance;
    AlarmManager alarmManager;
    /**
     * Holds the same list object as PendingRequestList.pendingList_1, so driver updates added
     * while offline build up across activity instances, and each stored pending request serializes
     * the whole list so far.
     */
    ArrayList<Map<String, String>> pendingList_1 = PendingRequestList.pendingList_1;
    DataBaseHelper dataBaseHelper;
    DriverDetails mDriverDetails;
    /**
     * Refreshed in onResume from the connection detector and by onNetworkChanged.
     */
    boolean isNetwork = true;
    boolean isGps = true;
    boolean isConnectedToServer = true;
    /**
     * Created by startAlert and kept so that cancelAlert cancels the same alarm that was
     * scheduled.
     */
    PendingIntent pendingIntentAlarm;
    ConnectionDetector mConnectionDetector;
    private NavigationView navigationView;
    private TextView textViewFavDriverCount;
    /**
     * Logout handshake: isDataSynced becomes true only when onUploadingProcessChange reports zero
     * pending uploads, and isButtonPressed records a logout tap made before that, so the logout
     * finishes once the count reaches zero.
     */
    private boolean isDataSynced = false;
    private boolean isButtonPressed = false;
    /**
     * Progress dialog shown while a logout waits for uploads; onUploadingProcessChange stops it.
     */
    DialogManager mDialogManager = null;
    // Receive notification from GCM and update screen
    private BroadcastReceiver mBookingBroadcastReceiver;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null driver is saved; onCreate and onRestoreInstanceState read the same
        // "driver_details" key back.
        if (mDriverDetails != null) {
            outState.putSerializable("driver_details", mDriverDetails);
        }

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Any failure reading the restored bundle is swallowed, which leaves mDriverDetails as
        // onCreate set it.
        try {
            if (savedInstanceState.getSerializable("driver_details") != null) {
                mDriverDetails = (DriverDetails) savedInstanceState.getSerializable("driver_details");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Registers this activity as the upload listener, so CleanupUtils progress arrives in
        // onUploadingProcessChange, which drives the logout handshake.
        CleanupUtils.setProcessListener(this);
        // Schedules the repeating alarm on every creation; see startAlert for the timing.
        startAlert();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Prime Driver
        Menu menu_prime = navigationView.getMenu();
        // The prime driver entry is hidden in the drawer for every driver, whatever the prime
        // status.
        menu_prime.findItem(R.id.nav_prime_driver).setVisible(false);

        // Exclusive drivers also lose the favourite driver, billty and onboarding entries.
        if (AppPreference.isExclusive(HomeActivity.this)) {
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_favorite_driver).setVisible(false);
            menu.findItem(R.id.nav_billty).setVisible(false);
            menu.findItem(R.id.nav_onboarding).setVisible(false);


        }

        // The count badge is the action view attached to the favourite driver menu item;
        // initializeCountDrawer writes into it, so this lookup must happen before any onResume.
        textViewFavDriverCount = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_favorite_driver));

        initializeUI();

        // Marks the driver as having no allotted booking and records this screen as the current
        // activity before any network work starts.
        AppPreference.setIsBookingAllotted(this, false);
        AppPreference.setActivityName(this, ActivityNames.NoBookingActivity);

        // Register Network change listener
        NetworkDetector.setNetworkChangeListener(this);

        //Register gps change listener
        GpsDetector.setGpsChangeListener(this);

        mConnectionDetector = new ConnectionDetector(this);

        dataBaseHelper = new DataBaseHelper(HomeActivity.this);
        // Get data from bundle
        if (getIntent().hasExtra("driver_details")) {
            mDriverDetails = (DriverDetails) getIntent().getSerializableExtra("driver_details");
        } else if (savedInstanceState != null) {
            mDriverDetails = (DriverDetails) savedInstanceState.getSerializable("driver_details");
        } else {
            mDriverDetails = dataBaseHelper.getDriverDetailsByDriverID(AppPreference.getDriverID(this));
        }

        // Closes a booking details screen that is still open, so it doesn't stay beneath this one.
        if (BookingDetailsActivity.mBookingDetailsActivityInstance != null)
            BookingDetailsActivity.mBookingDetailsActivityInstance.finish();

        if (mDriverDetails == null) {
            mDriverDetails = dataBaseHelper.getDriverDetailsByDriverID(AppPreference.getDriverID(this));
        }

        // An intent carrying "favourite_driver" opens the favourite driver list directly, and the
        // home fragment isn't loaded.
        if (getIntent().hasExtra("favourite_driver")) {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_favorite_driver));
        } else {
            loadHomeFragment(mDriverDetails);
        }

        // The header needs the driver name, so it is filled only when details were found.
        if (mDriverDetails != null)
            navHeaderInit(mDriverDetails);

        APIRequests.getDriverComplaints();
        APIRequests.getBookingCancellationReason();
        APIRequests.getRatingReason();
        APIRequests.UPDATE_GCM_TOKEN(HomeActivity.this);

        // Receive notification from GCM and update screen
        mBookingBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Booking assign to driver
                if (intent.getAction().equals("RegistrationSuccess")) {
                    String sGcmData = intent.getStringExtra("push_notification_data");

                    // Start booking details activity
                    Intent bookingIntent = new Intent(HomeActivity.this, BookingDetailsActivity.class);
                    // The raw push payload is passed on unchanged for the booking screen to parse.
                    bookingIntent.putExtra("push_notification_data", sGcmData);
                    startActivity(bookingIntent);

                    // Finishing removes this screen from the task, so backing out of booking
                    // details does not return to the idle screen.
                    finish();
                }
                // Driver truncated
                else if (intent.getAction().equals("driver_truncated")) {
                    // Beeps first, then shows the truncation message in the cancel-booking dialog.
                    UtilityMethods.playAudio(HomeActivity.this, R.raw.simple_beep_sound, true);
                    DialogManager.cancelBookingDialog(HomeActivity.this, true, "0", getResources().getString(R.string.truncated_msg), true);
                }
            }
        };

        // Update Driver status to server
        AppConstants.sentRandomCode = "" + ((int) (Math.random() * 9000) + 1000);
        // The random code set above falls in 1000 to 9999; for example, Math.random() returning
        // 0.5 gives 4500 + 1000 = 5500. It is kept in AppConstants and sent as "random" with the
        // stored location, session token, current time, battery level and the fixed "free" status.
        Map<String, String> driverData = new HashMap<>();
        driverData.put("lat", "" + AppPreference.getLatitude(HomeActivity.this));
        driverData.put("lng", "" + AppPreference.getLongitude(HomeActivity.this));
        driverData.put("token", AppPreference.getSessionToken(HomeActivity.this));
        driverData.put("time", "" + System.currentTimeMillis());
        driverData.put("battery_status", "" + UtilityMethods.batteryLevel);
        driverData.put("driver_status", "free");
        driverData.put("random", AppConstants.sentRandomCode);
        // Online: the status is sent only with a usable location, and the sync check follows.
        // Offline: the same map is queued locally for later.
        if (ConnectionDetector.isConnectingToInternet(HomeActivity.this)) {
            // A stored latitude or longitude of exactly 0 counts as no fix, so the location alert
            // is shown and no status is sent.
            if (AppPreference.getLatitude(HomeActivity.this) != 0 && AppPreference.getLongitude(HomeActivity.this) != 0) {
                APIRequests.updateDriverStatus(driverData);
            } else {
                Log.e("Location Popup", "NoBookingActivity");
                try {
                    AlertActivity.getInstance(HomeActivity.this, getResources().getString(R.string.string_activity_location_alert_alert_text_value), true, false, false, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An unsynced state starts a CleanupUtils run; its progress comes back through
            // onUploadingProcessChange.
            if (!AppPreference.getSyncStatus(HomeActivity.this))
                new CleanupUtils(HomeActivity.this);
        } else {
            // The whole accumulated list, not just this update, is serialized and stored as a
            // pending request for the setDriverRegularData endpoint.
            pendingList_1.add(driverData);
            Log.e("JSON...", new Gson().toJson(pendingList_1));
            // This local helper shadows the field of the same name; both are built on the same
            // activity context.
            DataBaseHelper dataBaseHelper = new DataBaseHelper(HomeActivity.this);
            dataBaseHelper.setPendingRequest(new PendingRequests(1, AppConstants.BASE_URL + "api/v1/driverMobile/setDriverRegularData", new Gson().toJson(pendingList_1), null));
        }

        // Stored locations are deleted on every creation, after the status update has been sent or
        // queued.
        dataBaseHelper.deleteLocations();
    }

    /**
     * Replaces whatever is in the container with the transaction status screen, without adding a
     * back stack entry.
     */
    private void sendTranscationForTestView() {
        Fragment fragment = null;
        fragment = new TransactionStatusScreen();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * The order id is one random digit followed by the Unix time in seconds. For 1234567890123 ms
     * the seconds are 1234567890, and a drawn 7 gives "71234567890".
     */
    private String genrateOrderId() {
        Date date = new Date();
        long unixTime = date.getTime() / 1000;
        String id = new Random().nextInt(10) + "" + unixTime;
        Log.e("genrateOrderId: ", id);
        return id;

    }

    /**
     * Builds a payment status report from the fixed callback body embedded below, not from a live
     * response, and sends it through the Retrofit API. It then shows the success or failure
     * fragment according to the parsed "success" flag.
     */
    private void sendTranscationForTest() {
        DBHelper dbHelper = new DBHelper(HomeActivity.this);
        Fragment fragment = null;
        RetrofitApiCall call = MaalGaadi.getRetrofitInstance().create(RetrofitApiCall.class);
        String orederId = genrateOrderId();

        String callbackResponse = "<head><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">{\"success\":true,\"message\":\"Your transaction has been successfully processed. The amount will be reflected in your MaalGaadi account within 24 hours. Please save the transaction number for future references.\",\"data\":{\"encResp\":\"c26b699390897d4f7d8b7a322d654ac0fbc9151b3fc8f18879032ffbe78bb7b42f2f3347b2d6251a3d8355aa8cf730cadd4e47b86a1d212eb6ecfb56b5ddcc57f8ee25a9d20067e12c6819abddc8ae7a5cd3d70abaefe8c50ac3d4200a24dc7c3650fccb1a4a0c967df43c7a2c928d14bf522235559130268c408c9ed828df773564829a1a1dc713219e21d261d19394d25dd7ce7cd8bd4aa3910d02df86ce160dd43ee2197b141d91df4b9df4769a49969664a429143ca28293a996c4986441370022c6f0c6594c0a77a8ebca1f6379213d71f8e00b8e890d83409e2ec9632fa273908472e742e9f5480d48060430d2e0077fe813ed7461f51ea9bfea558925aa49f22e07d3b3b0fe0f76ae840a60f172461f92f3428c39b876f6784632bf5f08628851887dc86a8a3293ba2f04d574a5f465f2c2a452c912caf9a9e6de757494448d8fe475f0708bf8a786a3ae1b60ce67a77921d6ffb199d2411ca7950bc6ac35a59e0ccfe66a5e313c0c078e83e8aa5b85c054b5ee4f19d066416fa38e4f1073c117023f39b9f6c98ad949dd60f88b236c8be3124750cac96262c25c8af1b3a0fbaec57904e6287cf6524f644e814f4f3268bc861919805eb63904984c55a34bb47e3d1e030c4a33516dc5a666a922d3813819e1a80dc2e423f15a9c4f6266fe91f7463cb666b69777a122cbb99f2f4c6180b850ec5745a813f3378ad07f9bd606d25c9358c5a32dc68a814e609389c76aaae6b81a4479e0384cf05efa774a649f7888487eacfa321e00d6ea59c34d35377643ed244eb8d3592e7e95f321842d2ba307e43491c1bc176656af9523337b4bd1bfe56d90e787eda745de56c191a160b277bd773a5f49a9fe16e4260bca1f3db8acb3588f6e2349b2715e8d129af5678ec9cf570ec01f45995b282bb8e06a4c9d2a27d3bb241a825c8b47e5082e43c8c9c2d9d6d745751303f1eda36fce13fc2d7a09c49028883ee535c21eaff328a82c3d95e9db169df54f5d960a925e381463085dcb9169ddc89ec73bf5c242355e6e17ff97d7779f5b80016e1429ca2aed411b930e33321a3c15b6c6847d2546132405240f3a28b60f48e2228ba4\",\"orderNo\":\"51568351298\",\"crossSellUrl\":\"\"}}</pre></body></head>";

        boolean status = false;
        String message = "";
        String responce = "";

        if (callbackResponse != null && !callbackResponse.equalsIgnoreCase("")) {
            int jsonStartPoint = 0;
            // The JSON is cut out from the first '{' to just past the last '}'. For
            // <pre>{"a":1}</pre>, indexOf gives 5 and lastIndexOf gives 11, so the end is 12 and
            // the substring is {"a":1}.
            int jsonEndPoint = callbackResponse.lastIndexOf("}") + 1;
            jsonStartPoint = callbackResponse.indexOf("{");
            String callbackResult = callbackResponse.substring(jsonStartPoint, jsonEndPoint);

            try {
                if (callbackResult != null && !callbackResult.equalsIgnoreCase("")) {
                    JSONObject reader = new JSONObject(callbackResult);
                    // optBoolean and optString fall back to false and "" when a key is missing.
                    // The encResp read requires a "data" object to be present.
                    status = reader.optBoolean("success");
                    message = reader.optString("message");
                    responce = reader.optJSONObject("data").optString("encResp");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Arguments in order: the literal "1", the stored driver id, the encrypted response, the
        // message, the generated order id, and the status as "true" or "false".
        PaymentTransactionDataModel paymentTransactionDataModel = new PaymentTransactionDataModel("1", String.valueOf(AppPreference.getDriverID(HomeActivity.this)), responce, message, orederId, String.valueOf(status));
        Log.d("paymentdata webview", "" + new Gson().toJson(paymentTransactionDataModel));

        // A failure building or invoking the call is only logged, and the fragment switch below
        // still happens.
        try{
            call.sendPaynowTransactionStatus(paymentTransactionDataModel);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The success screen and the failure fragment both replace the container without a back
        // stack entry.
        if (status) {
            fragment = new TransactionStatusScreen();
            Log.e("payment_sucess", "payment_sucess");

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            fragment = new TransactionFailedFragment();
            Log.e("payment_fail", "payment_payment");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * The home fragment replaces the container and is pushed as "home". An intent action of
     * "account" then stacks the account summary on top at once.
     */
    private void loadHomeFragment(DriverDetails mDriverDetails) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, HomeFragment.newInstance(mDriverDetails))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("home")
                .commit();

        if (getIntent().getAction() != null && "account".equals(getIntent().getAction())) {
            loadAccountSummaryFragment();
        }
    }

    /**
     * Pops any existing account summary entry, inclusive, so only one copy exists. It then adds
     * rather than replaces, which leaves the home fragment beneath it in the container.
     */
    private void loadAccountSummaryFragment() {
        getSupportFragmentManager().popBackStackImmediate(AccountSummaryFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, AccountSummaryFragment.newInstance()).addToBackStack(AccountSummaryFragment.class.getName()).commit();
    }

    private void initializeUI() {
        // Calls stopAudio five times in a row at start-up, before any receiver is registered.
        for (int i = 0; i < 5; i++) {
            UtilityMethods.stopAudio();
        }
    }

    /**
     * Fills the drawer header with the profile picture from device storage and the driver name
     * followed by the stored rating in parentheses.
     */
    private void navHeaderInit(DriverDetails mDriverDetails) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);

        ImageView imageViewUserProfilePic = (ImageView) headerView.findViewById(R.id.imageView);
        TextView textViewUserName = (TextView) headerView.findViewById(R.id.text_customer_name);
        previewOldUserImage(imageViewUserProfilePic);

        textViewUserName.setText(mDriverDetails.getDriverName() + "   (" + AppPreference.getDriveRating(this) + "\u2606)");
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. A count of 0 hides
     * the badge. Otherwise it shows the count and, when a favourite-driver notification is stored,
     * a dialog with its message whose OK button acknowledges the listed customers and opens the
     * favourite driver list.
     */
    public void initializeCountDrawer(final int favDriverCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                textViewFavDriverCount.setGravity(Gravity.CENTER_VERTICAL);
                textViewFavDriverCount.setTypeface(null, Typeface.BOLD);

                // Don't show count at drawer when it is zero.
                if (favDriverCount == 0) {
                    textViewFavDriverCount.setVisibility(View.GONE);
                } else {
                    textViewFavDriverCount.setVisibility(View.VISIBLE);
                    textViewFavDriverCount.setText(String.valueOf(favDriverCount));


                    try {
                        if (AppPreference.getFavoriteDriverNotification(HomeActivity.this) != null) {
                            JSONObject mainObj = new JSONObject(AppPreference.getFavoriteDriverNotification(HomeActivity.this));
                            // Reads request_favourite_driver.request.customer_id. A missing level
                            // or malformed JSON throws, the outer catch takes it, and no dialog is
                            // shown, but the badge update above still stands.
                            final JSONArray mArray = mainObj.optJSONObject("request_favourite_driver").optJSONObject("request").optJSONArray("customer_id");

                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                            builder.setMessage(new JSONObject(AppPreference.getFavoriteDriverNotification(HomeActivity.this)).optJSONObject("request_favourite_driver").optJSONObject("request").optString("message"));
                            // Only the OK button acknowledges and navigates; dismissing the dialog
                            // any other way does neither.
                            builder.setCancelable(false).setPositiveButton(HomeActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    acknowledgeNotification(mArray);
                                    getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.fragment_container, FavoriteDriverFragment.newInstance(mDriverDetails))
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                            .addToBackStack(FavoriteDriverFragment.class.getName()).commit();

                                }
                            });

                            AlertDialog alert11 = builder.create();
                            // This final setCancelable(true) on the built dialog overrides the
                            // builder's false, so back can dismiss it without the acknowledgement.
                            alert11.setCancelable(true);
                            alert11.show();
                        }
                    } catch (Exception e) {
                    }

                }
            }
        });
    }

    /**
     * Looks for UserImage.jpg in the MaalGaadiPODImages folder of the public Pictures directory
     * and falls back to the launcher icon when the file is absent.
     */
    private void previewOldUserImage(ImageView userImage) {
        File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MaalGaadiPODImages");
        File mImageFile = new File(myDirectory, "UserImage.jpg");
        if (mImageFile.exists()) {
            userImage.setImageURI(Uri.fromFile(mImageFile));
        } else {
            userImage.setImageResource(R.drawable.ic_launcher);
        }
    }

    /**
     * An open drawer is closed first. Otherwise back is handled only when the container shows one
     * of the listed fragments; for any other fragment, including HomeFragment, the press does
     * nothing and the activity stays.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && (getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(ComplaintFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(SubComplaintFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(BookingInvoiceFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(ResolvedComplaintFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(TripRouteFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(AccountSummaryFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(PendingBookingsFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(NewTabLayoutFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(PrimeDriverFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(PrimeDetailFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(FavoriteDriverFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(BilltyBoxLocationFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(RegisterComplaintFragment.class.getName()))) {

            // Leaving any of these four drawer destinations clears every menu check, so the drawer
            // no longer marks a screen that is going away.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(AccountSummaryFragment.class.getName())
                    || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(PendingBookingsFragment.class.getName())
                    || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(NewTabLayoutFragment.class.getName())
                    || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(FavoriteDriverFragment.class.getName())) {
                uncheckAllMenuItems();
                Log.e("Back Press", "False");
            }
            Log.e("Back Press", "True");
            // The support library pops the top back stack entry, which returns to whatever lies
            // beneath, normally the home fragment.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer destination first pops its own back stack entry, inclusive, and then pushes a
     * new one, so repeated taps don't stack duplicates. Most entries add over the current
     * fragment, while the prime entries replace it. The drawer closes in every case, and returning
     * false keeps the tapped item from being shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_account_summary) {
            getSupportFragmentManager().popBackStackImmediate(AccountSummaryFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, AccountSummaryFragment.newInstance()).addToBackStack(AccountSummaryFragment.class.getName()).commit();
        } else if (id == R.id.nav_pending_booking) {
            getSupportFragmentManager().popBackStackImmediate(PendingBookingsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, PendingBookingsFragment.newInstance()).addToBackStack(PendingBookingsFragment.class.getName()).commit();
        } else if (id == R.id.nav_favorite_driver) {
            getSupportFragmentManager().popBackStackImmediate(FavoriteDriverFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FavoriteDriverFragment.newInstance(mDriverDetails)).addToBackStack(FavoriteDriverFragment.class.getName()).commit();

        } else if (id == R.id.nav_billty) {
            getSupportFragmentManager().popBackStackImmediate(NewTabLayoutFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new NewTabLayoutFragment()).addToBackStack(NewTabLayoutFragment.class.getName()).commit();
        } else if (id == R.id.nav_onboarding) {
            // Onboarding asks the server first; see checkDriverOnBoardingAprovel.
            checkDriverOnBoardingAprovel();

        } else if (id == R.id.nav_prime_driver) {
            // A prime status of "1" opens PrimeDriverFragment; any other value opens
            // PrimeDetailFragment.
            if (AppPreference.getIsPrimeStatus(HomeActivity.this).equals("1")) {
                getSupportFragmentManager().popBackStackImmediate(PrimeDriverFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PrimeDriverFragment()).addToBackStack(PrimeDriverFragment.class.getName()).commit();
            } else {
                getSupportFragmentManager().popBackStackImmediate(PrimeDetailFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PrimeDetailFragment()).addToBackStack(PrimeDetailFragment.class.getName()).commit();
            }
        } else if (id == R.id.nav_training_video) {
            watchYoutubeVideo(HomeActivity.this, "");
        } else if (id == R.id.nav_logout) {
            // Logout is sent only once uploads have finished. Otherwise it is deferred to
            // onUploadingProcessChange.
            if (isDataSynced) {
                // The free distance falls back to "0" when the database read throws.
                String distanceFree = "0";
                try {
                    distanceFree = "" + dataBaseHelper.getDistance().getDistanceFree();
                } catch (Exception e) {
                }
                Map<String, String> driverData = new HashMap<>();
                // The stored driver id is used when no driver details are loaded.
                driverData.put("driver_id", ("" + (mDriverDetails != null ? mDriverDetails.getDriverID() : AppPreference.getDriverID(HomeActivity.this))));
                driverData.put("distance_free", distanceFree);
                if (ConnectionDetector.isConnectingToInternet(HomeActivity.this)) {
                    // The logout flag is set before the request is queued, and the alarm is
                    // cancelled right after. Offline, only a toast appears and nothing else
                    // changes.
                    AppPreference.setGottaLogout(HomeActivity.this, true);
                    APIRequests.sendDriversFreeDistance(driverData, this);
                    cancelAlert();
                } else {
                    Toast.makeText(HomeActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Remembers the tap and shows a progress dialog; onUploadingProcessChange
                // completes the logout when the pending count reaches zero.
                isButtonPressed = true;
                mDialogManager = new DialogManager();
                mDialogManager.showProcessDialog(HomeActivity.this, "\u0905\u092a\u0932\u094b\u0921\u093f\u0902\u0917...");
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When the stored session token is empty, the free distance is sent on every start, as in
        // the logout path, using the stored driver id.
        if (AppPreference.getSessionToken(HomeActivity.this).equalsIgnoreCase("")) {
            // Get driver free distance from local db.
            String distanceFree = "0";
            try {
                distanceFree = "" + dataBaseHelper.getDistance().getDistanceFree();
            } catch (Exception e) {
            }
            Map<String, String> driverData = new HashMap<>();
            driverData.put("driver_id", ("" + AppPreference.getDriverID(HomeActivity.this)));
            driverData.put("distance_free", "" + distanceFree);
            APIRequests.sendDriversFreeDistance(driverData, this);
        }

        // Get location from last location api
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UtilityMethods.connectFusedLocation(HomeActivity.this);
            }
        }, 2000);
    }

    /**
     * Notifies the shared listener only when one is set; the log lines run either way.
     */
    public void checkConnectivityFromServer() {
        if (onConnectivityListener != null) {
            Log.e("HomeFragment", "listen");
            onConnectivityListener.onConnected();

        }
        Log.e("HomeFragment", "listen 1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restart location service if it has not run recently or driver was logged out
        if ((System.currentTimeMillis() - AppPreference.getServiceOnTime(HomeActivity.this)) > 135000 || AppPreference.getDriverStatus(HomeActivity.this).equals("logout")) {
            AppPreference.setDriverStatus(HomeActivity.this, "free");
            startService(new Intent(HomeActivity.this, LocationService.class));
        }
        Log.w("NoBooking", "onResume");
        // Update driver status when user didn't take any booking.
        AppPreference.setDriverStatus(HomeActivity.this, "free");
        AppPreference.setIsBookingAllotted(HomeActivity.this, false);

        // Register broadcast receiver for receive notification when booking added
        LocalBroadcastManager.getInstance(HomeActivity.this).unregisterReceiver(mBookingBroadcastReceiver);
        LocalBroadcastManager.getInstance(HomeActivity.this).registerReceiver(
                mBookingBroadcastReceiver, new IntentFilter("RegistrationSuccess"));

        // Register broadcast receiver for receive notification when driver truncated
        LocalBroadcastManager.getInstance(HomeActivity.this).registerReceiver(
                mBookingBroadcastReceiver, new IntentFilter("driver_truncated"));

        // Set screen always on
        WakeLocker.acquire(this);

        // Set here rather than in onCreate, so GPS and network callbacks are ignored until the
        // first resume.
        noBookingActivityInstance = this;

        // Connect to google fused location api
        UtilityMethods.connectFusedLocation(HomeActivity.this);

        // Check is network connected or not
        if (mConnectionDetector.isConnectingToInternet()) {
            isNetwork = true;
        } else {
            isNetwork = false;
        }

        // Send GCM heartbeat broadcasts
        sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));

        // The badge count comes from request_favourite_driver.request.count in the stored
        // notification. Malformed JSON leaves the badge untouched, and no stored notification
        // hides it through a count of 0.
        if (AppPreference.getFavoriteDriverNotification(HomeActivity.this) != null)
            try {
                initializeCountDrawer(new JSONObject(AppPreference.getFavoriteDriverNotification(HomeActivity.this)).optJSONObject("request_favourite_driver").optJSONObject("request").optInt("count"));
            } catch (Exception e) {
            }
        else
            initializeCountDrawer(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("NoBooking", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("CheckNetworkStatus", "onStop " + UtilityMethods.isForeground(this));
    }

    @Override
    protected void onDestroy() {
        Log.v("CheckNetworkStatus", "onDestroy");
        // Cleared before release and unregistering, so listener callbacks arriving during teardown
        // do nothing.
        noBookingActivityInstance = null;
        // Release screen always on
        WakeLocker.release();
        // Remove broadcast receiver registration
        LocalBroadcastManager.getInstance(HomeActivity.this).unregisterReceiver(mBookingBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onGpsChanged(boolean isOn) {
        // Records the GPS state and notifies the shared listener, only while an instance is live.
        if (noBookingActivityInstance != null) {
            isGps = isOn;
            if (onConnectivityListener != null)
                onConnectivityListener.onConnected();
        }
    }

    @Override
    public void onNetworkChanged(boolean isOn) {
        if (noBookingActivityInstance != null) {
            isNetwork = isOn;
            // A returning network starts another CleanupUtils run to upload pending data; a lost
            // network only updates the flag.
            if (isNetwork) {
                new CleanupUtils(HomeActivity.this);
            }
        }
    }

    @Override
    public void onUploadingProcessChange(int size) {
        Log.e("UploadingProcessChange", "" + size);
        // size is the reported number of pending uploads. Zero marks the data as synced and
        // finishes any logout that is waiting; any other number marks it unsynced, so the next
        // logout tap waits again.
        if (size == 0) {
            isDataSynced = true;
            if (isButtonPressed) {
                String distanceFree = "0";
                try {
                    distanceFree = "" + dataBaseHelper.getDistance().getDistanceFree();
                } catch (Exception e) {
                }
                Map<String, String> driverData = new HashMap<>();
                // Without driver details the stored driver id is sent, just like the logout path in
                // onNavigationItemSelected.
                driverData.put("driver_id", ("" + (mDriverDetails != null ? mDriverDetails.getDriverID() : AppPreference.getDriverID(HomeActivity.this))));
                driverData.put("distance_free", distanceFree);
                // The progress dialog exists only if a logout tap created it.
                if (mDialogManager != null) {
                    mDialogManager.stopProcessDialog();
                }
                if (ConnectionDetector.isConnectingToInternet(HomeActivity.this)) {
                    AppPreference.setGottaLogout(HomeActivity.this, true);
                    APIRequests.sendDriversFreeDistance(driverData, this);
                    cancelAlert();
                } else {
                    // Offline: the pending tap is cleared so the next logout tap starts over. The
                    // dialog was already stopped above.
                    isButtonPressed = false;
                    Toast.makeText(HomeActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            isDataSynced = false;
        }
    }

    /**
     * Posts the driver id and customer ids to receivedDriverNotification. customer_id is the
     * array's text form, so [12,34] is sent as "[12,34]". The response only closes the progress
     * dialog, and getParams reads mDriverDetails when the request is sent.
     */
    private void acknowledgeNotification(final JSONArray mArray) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(HomeActivity.this, "Processing...");
        StringRequest updateCustomerProfile = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/receivedDriverNotification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "ACKNOWLEDGE_DRIVER_NOTIFICATION Response : " + response);
                try {
                    dialogManager.stopProcessDialog();
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.has("success")) {
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "ACKNOWLEDGE_DRIVER_NOTIFICATION Error " + error.toString());
                dialogManager.stopProcessDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", String.valueOf(mArray));
                params.put("driver_id", String.valueOf(mDriverDetails.getDriverID()));
                Log.e("Volley", "ACKNOWLEDGE_DRIVER_NOTIFICATION params " + params.toString());
                return params;
            }

            @Override
            public com.android.volley.Request.Priority getPriority() {
                // IMMEDIATE lets Volley dispatch this request ahead of queued requests of lower
                // priority.
                return Request.Priority.IMMEDIATE;
            }
        };

        MaalGaadi.getInstance().addToRequestQueue(updateCustomerProfile);
    }

    /**
     * Posts the driver id. A reply with a "success" object shows its message in an alert, and a
     * reply without one opens SplashActivity1. Parse failures are swallowed after the dialog
     * stops, and network errors only close the progress dialog.
     */
    private void checkDriverOnBoardingAprovel() {

        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(HomeActivity.this, "Processing...");
        StringRequest updateCustomerProfile = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/checkDriverOnBoardingApproval", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "ACKNOWLEDGE_DRIVER Response : " + response);
                try {
                    dialogManager.stopProcessDialog();
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.has("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("\u092e\u093e\u0932\u0917\u093e\u095c\u0940 \u0905\u0932\u0930\u094d\u091f");
                        builder.setMessage(responseObj.optJSONObject("success").optString("message")).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert11 = builder.create();
                        // The built dialog can't be cancelled with back, so only Ok closes it.
                        alert11.setCancelable(false);
                        alert11.show();
                    } else {
                        Intent intent = new Intent(HomeActivity.this, SplashActivity1.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "ACKNOWLEDGE_DRIVER Error " + error.toString());
                dialogManager.stopProcessDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", String.valueOf(mDriverDetails.getDriverID()));
                Log.d("ACKNOWLEDGE request", String.valueOf(mDriverDetails.getDriverID()));

                return params;
            }

            @Override
            public com.android.volley.Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }
        };

        MaalGaadi.getInstance().addToRequestQueue(updateCustomerProfile);
    }


    /**
     * Clears the check state of every top-level item. For items with a sub-menu, it clears each
     * sub-menu item one level deep and leaves the parent item as it is.
     */
    public void uncheckAllMenuItems() {
        final Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                SubMenu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    subMenu.getItem(j).setChecked(false);
                }
            } else {
                item.setChecked(false);
            }
        }
    }

    public interface ConnectivityListener {
        void onConnected();
    }

    /**
     * Writes the static field, so setting it through any instance replaces the listener for all;
     * passing null clears it.
     */
    public void setOnConnectivityListener(ConnectivityListener listener) {
        HomeActivity.onConnectivityListener = listener;
    }

    /**
     * Tries the app's URI scheme first and, on ActivityNotFoundException, opens the web URL with
     * the same id.
     */
    public static void watchYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    /**
     * The first alarm fires 1000 * 60 * 10 = 600000 ms (10 min) from now and then repeats every
     * 60000 ms. RTC_WAKEUP wakes the device for it. FLAG_CANCEL_CURRENT discards any matching
     * earlier pending intent, so each creation replaces the previous alarm target.
     */
    public void startAlert() {
        Intent intentAlarm = new Intent(this, AlarmReciver.class);
        pendingIntentAlarm = PendingIntent.getBroadcast(getApplicationContext(),
                280192, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 10),
                1000 * 60, pendingIntentAlarm);
    }

    public void cancelAlert() {
        // The null check covers a call before startAlert; otherwise it cancels the pending intent
        // that startAlert stored.
        if (alarmManager != null)
            alarmManager.cancel(pendingIntentAlarm);
    }
}

/*
 * Runs the driver's login screen: it shows the driver and vehicle from an intent extra or the
 * local database and offers service options as checkboxes. Pressing login first requires non-zero
 * stored coordinates, then a confirmation, then a match between the typed and stored mobile
 * numbers, and only then posts the login form. On a response carrying "success", loginDriver
 * stores the session values and starts HomeActivity in a cleared task. The driver field is set
 * once in onCreate and read later by the click handler and by loginDriver. The static
 * mLoginActivity is set in onCreate after the exit check and cleared in onDestroy.
 */
package mellalia.maalgaadidriverapp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private CheckBox checkBoxLoadingUnloading;
    private CheckBox checkBoxHelper;
    private CheckBox checkBoxCoveredStatus;
    private Button buttonLogin;
    private TextView textViewDriverName;
    private TextView textViewVehicleRegNo;
    private TextView textViewVehicleCategory;
    /**
     * Filled once in onCreate; the confirm handler reads its mobile number, and a successful login
     * passes the same object on to HomeActivity.
     */
    private DriverDetails driver;
    /**
     * Null until onCreate gets past the "Exit me" check, and reset to null in onDestroy.
     */
    public static LoginActivity mLoginActivity;
    private ImageView imageViewDriver;
    private EditText editTextMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        initializeUI();
        Log.d("ISLOGINFROMNOTIFICATION", AppConstants.ISLOGINFROMNOTIFICATION+"");
        String token = AppPreference.getFirebaseToken(this);
        Log.e("tokennnnn", token != null && !token.isEmpty() ? "token present" : "token missing");
        // Records this screen's name in preferences before the early-exit check, so even an
        // instance that finishes at once leaves it set.
        AppPreference.setActivityName(this, ActivityNames.LoginActivity);


        // finish() does not end onCreate, so this path returns at once and skips the token upload
        // and listener setup below.
        if (getIntent().hasExtra("Exit me")) {
            finish();
            return;

        } else {
            // An explicit extra wins; the database is queried by the stored driver ID only when
            // the extra is absent.
            if (getIntent().hasExtra("driver_details"))
                driver = (DriverDetails) getIntent().getSerializableExtra("driver_details");
            else
                driver = new DataBaseHelper(LoginActivity.this).getDriverDetailsByDriverID(AppPreference.getDriverID(LoginActivity.this));
        }
        // The token upload runs on every creation that is not an exit request.
        APIRequests.UPDATE_GCM_TOKEN(this);

        mLoginActivity = this;
        // Any exception here, such as a null driver or vehicle name, is swallowed, so the labels
        // and checkbox visibility keep their layout defaults and the listeners below are still
        // attached.
        try {
            // Options offered depend on the vehicle category
            if (driver.getVehicleName().equalsIgnoreCase("Loading Rickshaw")) {
                // A Loading Rickshaw keeps loading/unloading and covered, and loses only the
                // helper option.
                checkBoxHelper.setVisibility(View.GONE);
            } else {
                // The name comparisons ignore case, so "bike" and "BIKE" both leave only the
                // covered option.
                if (driver.getVehicleName().equalsIgnoreCase("Bike")) {
                    checkBoxHelper.setVisibility(View.GONE);
                    checkBoxLoadingUnloading.setVisibility(View.GONE);
                } else {
                    // Every other vehicle hides loading/unloading but keeps helper. Checking
                    // helper then still ticks the hidden loading box, so the request sends
                    // l_ul_status "1".
                    checkBoxLoadingUnloading.setVisibility(View.GONE);
                }
            }

            textViewDriverName.setText(driver.getDriverName());
            textViewVehicleRegNo.setText(driver.getVehicleRegNumber());
            textViewVehicleCategory.setText(driver.getVehicleName());
        } catch (Exception e) {
        }
        // A helper always implies loading/unloading
        checkBoxHelper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking helper leaves loading/unloading as it was; only the move to checked
                // forces it on.
                if (isChecked) {
                    checkBoxLoadingUnloading.setChecked(true);
                }
            }
        });

        checkBoxLoadingUnloading.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stops loading/unloading from being unchecked while helper is on. The
                // setChecked(true) call fires this listener once more, but setting an already
                // checked box again changes nothing, so the recursion ends there.
                if (checkBoxHelper.isChecked()) {
                    checkBoxLoadingUnloading.setChecked(true);
                }
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must be non-zero. For example, latitude 22.7 with longitude 0.0
                // goes to the location alert branch, not the confirmation.
                if (AppPreference.getLatitude(LoginActivity.this) != 0 && AppPreference.getLongitude(LoginActivity.this) != 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.Are_you_sure))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the shared previous location on both the matching and
                                    // the mismatching branch, before the numbers are compared.
                                    FusedLocationService.mPreviousLocation = null;
                                    // Only the typed text is trimmed before an exact comparison,
                                    // so " 12345 " matches a stored "12345", but "+12345" does
                                    // not.
                                    if (driver.getMobileNumber().equals(editTextMobile.getText().toString().trim())) {
                                        String l_ul_status = "0";
                                        // Each checkbox is sent as "1" or "0", and a hidden
                                        // checkbox is still read with whatever checked state it
                                        // has.
                                        if (checkBoxLoadingUnloading.isChecked()) {
                                            l_ul_status = "1";
                                        }
                                        String helper_status = "0";
                                        if (checkBoxHelper.isChecked()) {
                                            helper_status = "1";
                                        }
                                        String cover_status = "0";
                                        if (checkBoxCoveredStatus.isChecked())
                                            cover_status = "1";
                                        // The map is captured by the request and returned
                                        // unchanged from getParams, so its entries are sent as
                                        // form fields.
                                        Map<String, String> params = new HashMap<>();
                                        params.put("device_id", UtilityMethods.getDeviceId(LoginActivity.this));
                                        params.put("l_ul_status", l_ul_status);
                                        params.put("helper_status", helper_status);
                                        params.put("covered_status", cover_status);
                                        params.put("lat", String.valueOf(AppPreference.getLatitude(LoginActivity.this)));
                                        params.put("lng", String.valueOf(AppPreference.getLongitude(LoginActivity.this)));
                                        // Reports the static notification flag as it stands at
                                        // confirm time; onDestroy resets that flag to false.
                                        params.put("login_by_notification", String.valueOf(AppConstants.ISLOGINFROMNOTIFICATION));

                                        loginDriver(AppConstants.BASE_URL + "api/v1/driverMobile/driverLogin", params);
                                    } else {
                                        // On a mismatch no request is sent: a title-less popup
                                        // shows the mismatch message with only its OK button
                                        // visible, and both OK and the close icon just dismiss it.
                                        final Dialog innerDialog = new Dialog(LoginActivity.this);
                                        innerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        innerDialog.setContentView(R.layout.popup_mobile_number);
                                        final TextView title_popup = innerDialog.findViewById(R.id.title_popup);
                                        final ImageView cancel_popup = innerDialog.findViewById(R.id.cancel_popup);
                                        final TextView message_popup = innerDialog.findViewById(R.id.message_popup);
                                        final TextView yes_poup = innerDialog.findViewById(R.id.yes_popup);
                                        final TextView no_popup = innerDialog.findViewById(R.id.no_popup);
                                        title_popup.setText(getResources().getString(R.string.Maalgaadi_alert));
                                        message_popup.setText(getResources().getString(R.string.Mobile_No_Mismatch));
                                        yes_poup.setVisibility(View.GONE);
                                        no_popup.setText(getResources().getString(R.string.ok));
                                        no_popup.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                innerDialog.dismiss();
                                            }
                                        });
                                        cancel_popup.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                innerDialog.dismiss();
                                            }
                                        });
                                        innerDialog.setCancelable(false);
                                        innerDialog.show();
                                    }
                                    // The outer confirmation is dismissed on both branches, after
                                    // any mismatch popup has been shown.
                                    dialog.dismiss();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else {
                    // Without a location it shows the location alert and reconnects the fused
                    // location service, so a later press can pass the coordinate check once they
                    // are stored.
                    AlertActivity.getInstance(LoginActivity.this, getResources().getString(R.string.string_activity_location_alert_alert_text_value), true, false, false, false, false);
                    UtilityMethods.connectFusedLocation(LoginActivity.this);
                    Log.e("zero latlng", AppPreference.getLatitude(LoginActivity.this) + "" + "  " + AppPreference.getLongitude(LoginActivity.this));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects location every time the screen returns to the foreground, because the login
        // button depends on the stored coordinates being non-zero.
        UtilityMethods.connectFusedLocation(this);

    }

    private void initializeUI() {
        textViewDriverName = (TextView) findViewById(R.id.textView_driver_name_loginActivity);
        textViewVehicleRegNo = (TextView) findViewById(R.id.textView_driver_regNo_loginActivity);
        textViewVehicleCategory = (TextView) findViewById(R.id.textView_vehicle_category_loginActivity);
        checkBoxLoadingUnloading = (CheckBox) findViewById(R.id.checkBox_loading_unloading_loginActivity);
        checkBoxHelper = (CheckBox) findViewById(R.id.checkBox_helper_loginActivity);
        checkBoxCoveredStatus = (CheckBox) findViewById(R.id.checkBox_covered_loginActivity);
        editTextMobile = (EditText) findViewById(R.id.editText_enter_mobile_loginActivity);
        buttonLogin = (Button) findViewById(R.id.button_driver_login_loginActivity);
        imageViewDriver = (ImageView) findViewById(R.id.imageView_driverImage_loginActivity);
        // Keeps the soft keyboard hidden when the screen opens, even though there is a mobile
        // number field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    // Back navigation is disabled on the login screen
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows a progress dialog, posts params to URL with Volley, and acts only when the response
     * JSON has a "success" key. With no such key, or with a parse error, the dialog closes and the
     * driver stays here with no message shown.
     */
    private void loginDriver(String URL, final Map<String, String> params) {

        Log.e(TAG, "loginDriver: Request >> " + URL + "\n" + params.toString());

        final DialogManager dialog = new DialogManager();
        dialog.showProcessDialog(LoginActivity.this, "Processing...");

        StringRequest StringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String Responce) {

                Log.e(TAG, "loginDriver: Response >> " + Responce);
                // The dialog is stopped before parsing, so it closes on every server response,
                // including malformed ones.
                dialog.stopProcessDialog();
                try {
                    JSONObject mResponse = new JSONObject(Responce);
                    if (mResponse.has("success")) {
                        // Date.getDate() returns only the day of the month, so on the 15th the
                        // stored value is 15, without month or year.
                        AppPreference.setAutoLogoutDate(LoginActivity.this, new Date().getDate());
                        // A "success" value that is not a JSON object makes optJSONObject return
                        // null; the resulting exception lands in the catch below, and navigation
                        // is skipped.
                        String sessionToken = mResponse.optJSONObject("success").optString("token");
                        String Mg_id = mResponse.optJSONObject("success").optString("mg_id");
                        String Rating = mResponse.optJSONObject("success").optString("rating");
                        String is_prime = mResponse.optJSONObject("success").optString("is_prime");
                        // Missing keys fall back to defaults: 0 for driver_type, false for
                        // is_exclusive, and an empty string for the text fields.
                        int driverType = mResponse.optJSONObject("success").optInt("driver_type");
                        boolean isExclusive = mResponse.optJSONObject("success").optBoolean("is_exclusive");
                        AppPreference.setSessionToken(LoginActivity.this, sessionToken);
                        AppPreference.setMGID(LoginActivity.this, Mg_id);
                        AppPreference.setDriveRating(LoginActivity.this, Rating);
                        AppPreference.setIsPrimeStatus(LoginActivity.this, is_prime);
                        AppPreference.setDriverType(LoginActivity.this, driverType);
                        AppPreference.setIsExclusive(LoginActivity.this, isExclusive);
                        Intent mIntent = new Intent(LoginActivity.this, HomeActivity.class);
                        mIntent.putExtra("driver_details", driver);
                        // CLEAR_TASK with NEW_TASK makes HomeActivity the only activity in a fresh
                        // task, so back cannot return to login. finish() also ends this instance
                        // directly.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LoginActivity.this.startActivity(mIntent);
                        finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Login JSON Error : " + e.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Volley Error" + error.toString());
                // A network or HTTP failure only closes the dialog and logs the error; the driver
                // stays on this screen and may press login again.
                dialog.stopProcessDialog();
            }
        }) {
            @Override

            protected Map<String, String> getParams() {
                Log.i("LoginParam", params.toString());

                return params;

            }

        };


        // A 3000 ms initial timeout, up to 3 retries and backoff multiplier 2 give timeouts of
        // 3000, 9000, 27000 and 81000 ms. The same login POST can therefore be sent up to four
        // times.
        StringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2));
        // The request goes onto the application-wide queue held by the MaalGaadi singleton, not
        // one owned by this activity.
        MaalGaadi.getInstance().addToRequestQueue(StringRequest);

    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference here means it never points at a destroyed instance.
        mLoginActivity = null;
        // Location updates are stopped only when the stored driver status is "logout". After a
        // successful login, tracking keeps running once this screen is gone.
        if(AppPreference.getDriverStatus(this).equals("logout")){
            MaalGaadi.getFusedLocationServiceInstance().stopFusedLocation();
        }
        // Resets the flag so a later login is not reported as coming from a notification.
        AppConstants.ISLOGINFROMNOTIFICATION = false;
        super.onDestroy();
    }
}

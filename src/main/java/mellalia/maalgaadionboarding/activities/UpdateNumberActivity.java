/*
 * Lets an owner replace the mobile number kept under "ownerMobileKey" in the "LoginPrefs"
 * preferences through a two-step OTP exchange with the server. Tapping the get-OTP link validates
 * the new number and POSTs the old and new numbers to the OTP endpoint, which switches the UI into
 * OTP-entry mode. The submit button then POSTs both numbers plus the typed code to the verify
 * endpoint, and on a "success" reply it opens LoginActivity and closes this screen. Both requests
 * go through one lazily created Volley queue that onDestroy stops, and both response handlers
 * write the shared jsonResponsegetOtp and messageGetOtp fields. The system back button is ignored,
 * so the menu items are the ways out.
 */
package mellalia.maalgaadionboarding.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.OTPActivity;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadionboarding.FirstVisit_activity_old;
import mellalia.maalgaadionboarding.database.DataBaseHelper;
import mellalia.maalgaadionboarding.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadionboarding.utils.Function;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateNumberActivity extends AppCompatActivity {

    EditText mobileNumber, newMobileNumber, otpNumber;
    TextView getOtp;
    Button submit;
    DataBaseHelper db;
    String existingMobileString, newMobileString, otpString;
    SharedPreferences sharedPreferences;
    /**
     * Delay in milliseconds before the resend link reappears: 120000 ms is two minutes after each
     * get-OTP tap that passes validation.
     */
    private static int GET_OTP_TIME_OUT = 120000;
    JSONObject jsonResponsegetOtp, jsonResponseVerifyOtp;
    String messageGetOtp, messageVerifyOtp;
    /**
     * Created on the first request and then reused by both OTPRequest and verifyOTP. It stays null
     * if no request is ever sent.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes Crashlytics only when no earlier screen in the process has already called
        // Fabric.with.
        if (!(Fabric.isInitialized())) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_activity_update_number);
        // The up arrow is drawn with a home icon. Its tap arrives as android.R.id.home in
        // onOptionsItemSelected, which opens FirstVisit_activity_old.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        sharedPreferences   = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // Falls back to an empty string when no owner number was saved. The field then shows
        // nothing, and the old number sent to the server is empty.
        existingMobileString       = sharedPreferences.getString("ownerMobileKey", "");

        mobileNumber            = (EditText) findViewById(R.id.mg_update_existing_mobile_no_);
        newMobileNumber        = (EditText) findViewById(R.id.mg_update_new_mobile_no_);
        otpNumber               = (EditText) findViewById(R.id.mg_update_enter_otp);
        getOtp                  = (TextView) findViewById(R.id.mg_update_getOtp_hyperLink);
        submit                  = (Button)   findViewById(R.id.mg_update_submit_button);

        mobileNumber.setText(existingMobileString);
        // The current number is display-only. Black text is set explicitly so the disabled field
        // draws in a fixed color instead of the theme's disabled style.
        mobileNumber.setEnabled(false);
        mobileNumber.setTextColor(Color.parseColor("#000000"));

        getOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the tapped view's window token before any error or
                // toast appears.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                newMobileString = newMobileNumber.getText().toString().trim();

                if (!Function.isValidPhoneNumber(newMobileNumber)) {
                    newMobileNumber.setError(Function.errorMessage);

                } else if (newMobileString.equals(existingMobileString)) {

                    newMobileNumber.setError(getResources().getString(R.string.enter_new_mobile_no));

                }else {

                    // Switches to OTP mode. The OTP field becomes visible, which is the condition
                    // the submit listener checks before it will verify. The link stays hidden
                    // until the timer or a failed request shows it again.
                    submit.setText(R.string.submit);
                    getOtp.setVisibility(View.GONE);
                    otpNumber.setVisibility(View.VISIBLE);

                    // allow resending the OTP once the timeout has passed
                    try {
                        // Posted on a Handler for the main thread, so after two minutes the link
                        // comes back labelled resend even if a request is still pending. Each tap
                        // that reaches this point posts its own timer.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                try {
                                    getOtp.setText(R.string.resend_otp);
                                    getOtp.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, GET_OTP_TIME_OUT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!Function.isValidPhoneNumber(newMobileNumber)) {
                        newMobileNumber.setError(Function.errorMessage);

                    } else {
                        // These are the form fields for the get-OTP call. The new number is the
                        // trimmed text read above.
                        Map<String, String> params = new HashMap<>();
                        params.put("oldNumber", existingMobileString);
                        params.put("newNumber", newMobileString);

                        OTPRequest(AppConstants.UPDATE_MOBILE_GET_OTP, params);
                    }
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The submit path reads the new number again without trimming, so the verify call
                // sends whatever the field holds now, not necessarily the number the OTP was
                // requested for.
                newMobileString = newMobileNumber.getText().toString();
                otpString              = otpNumber.getText().toString();


                if (!Function.isValidPhoneNumber(newMobileNumber)) {
                    newMobileNumber.setError(Function.errorMessage);

                } else if (otpNumber.getVisibility() == View.VISIBLE) {
                    // An empty code marks the field as required and sends no request.
                    if (TextUtils.isEmpty(otpString)) {
                        otpNumber.setError(getString(R.string.this_field_is_required));
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("oldNumber", existingMobileString);
                        params.put("newNumber", newMobileString);
                        params.put("otpCode", otpString);

                        verifyOTP(AppConstants.UPDATE_MOBILE_VERIFY_OTP, params);
                    }
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue when the screen is destroyed. The null check covers a screen
        // where no request was ever made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Shows a progress dialog and POSTs params as form fields. On the reply it closes the dialog
     * and toasts either the server message or a fixed text, restoring the resend link on failure.
     */
    public void OTPRequest(String strUrl, final Map<String, String> params) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(UpdateNumberActivity.this, getResources().getString(R.string.processing));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;

        Log.e("strUrl", strUrl);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response : ", response);
                dialogManager.stopProcessDialog();

                // The reply is expected to hold a "success" or an "error" object. getJSONObject
                // throws for a missing key, so each read sits in its own try. The error read comes
                // second, so if both keys exist its message wins. Example:
                // {"error":{"message":"X"}} fails the first read, sets messageGetOtp to X in the
                // second, and the branch below toasts X and shows the link again.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        jsonResponsegetOtp = jsonObject.getJSONObject("success");
                        Log.e("jsonResponsegetOtp", jsonResponsegetOtp.toString());
                        messageGetOtp = jsonResponsegetOtp.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonResponsegetOtp = jsonObject.getJSONObject("error");
                        messageGetOtp = jsonResponsegetOtp.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // "error" is tested before "success", matching the read order above, so a
                        // reply containing both keys is handled as a failure.
                        if (jsonObject.has("error")) {
                            Toast.makeText(UpdateNumberActivity.this, messageGetOtp, Toast.LENGTH_SHORT).show();
                            getOtp.setText(R.string.resend_otp);
                            getOtp.setVisibility(View.VISIBLE);

                        } else if (jsonObject.has("success")) {

                            Toast.makeText(UpdateNumberActivity.this, messageGetOtp, Toast.LENGTH_SHORT).show();
                            getOtp.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(UpdateNumberActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(UpdateNumberActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are logged and reported to the user, and the resend link comes
            // back at once.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volley error : ", error.toString());
                dialogManager.stopProcessDialog();
                Toast.makeText(UpdateNumberActivity.this, "Network error, please try again", Toast.LENGTH_SHORT).show();
                getOtp.setText(R.string.resend_otp);
                getOtp.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Log.e("UpdateNumberActivity", params.toString());
                return params;
            }
        };

        // The POST is sent once with a 3 s timeout and is not retried, so the server sends at
        // most one OTP per tap.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 2.0F));

        queue.add(stringRequest);

    }

    /**
     * Uses the same dialog, queue and reply parsing as OTPRequest. A "success" reply opens
     * LoginActivity instead of showing a message.
     */
    public void verifyOTP(String strURL, final Map<String, String> params) {
        final DialogManager mDialogManager = new DialogManager();
        mDialogManager.showProcessDialog(UpdateNumberActivity.this, getResources().getString(R.string.processing));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;

        Log.e("strURL", strURL);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response : ", response);
                mDialogManager.stopProcessDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Reads "success" then "error" as in OTPRequest and writes the same shared
                    // fields, so a message shown on error comes from this reply.
                    try {
                        jsonResponsegetOtp = jsonObject.getJSONObject("success");
                        Log.e("jsonResponsegetOtp", jsonResponsegetOtp.toString());
                        messageGetOtp = jsonResponsegetOtp.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonResponsegetOtp = jsonObject.getJSONObject("error");
                        messageGetOtp = jsonResponsegetOtp.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (jsonObject.has("error")) {
                            Toast.makeText(UpdateNumberActivity.this, messageGetOtp, Toast.LENGTH_SHORT).show();
                            getOtp.setText(R.string.resend_otp);
                            getOtp.setVisibility(View.VISIBLE);

                        } else if (jsonObject.has("success")) {
                            // On success the screen moves to LoginActivity, and finish() drops it
                            // from the back stack. The success message is not shown.
                            getOtp.setVisibility(View.GONE);

                            Intent intent = new Intent(UpdateNumberActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            mDialogManager.stopProcessDialog();

                        } else {
                            Toast.makeText(UpdateNumberActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(UpdateNumberActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDialogManager.stopProcessDialog();
                }
                mDialogManager.stopProcessDialog();
            }
        }, new Response.ErrorListener() {
            // A network failure only closes the dialog and logs. Unlike OTPRequest it shows no
            // toast, and the OTP field and link keep their state, so submit can be tapped again.
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialogManager.stopProcessDialog();
                Log.e("volley error : ", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // only the keys are logged, the OTP stays out of the log
                Log.e("LoginActivity", params.keySet().toString());
                return params;
            }
        };

        // Unlike the get-OTP call, this one retries. Volley's DefaultRetryPolicy adds timeout
        // times 2.0 on each retry, so the up to four attempts wait 3000, 9000, 27000 and 81000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0F));

        queue.add(stringRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single logout item is relabelled from the stored driver status. Any value other than
        // "logout" or empty, compared ignoring case, offers a return to the driver app, and
        // otherwise the item offers a login.
        getMenuInflater().inflate(R.menu.menu, menu);
        if (!AppPreference.getDriverStatus(this).equalsIgnoreCase("logout") && !AppPreference.getDriverStatus(this).equalsIgnoreCase("")) {
            menu.findItem(R.id.action_logout).setTitle(getString(R.string.go_to_driverapp));
        } else {
            menu.findItem(R.id.action_logout).setTitle(getString(R.string.login));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up/home opens FirstVisit_activity_old and finishes this screen. Because back is
            // disabled, this is one of the exits.
            case android.R.id.home:

                Intent i = new Intent(this, FirstVisit_activity_old.class);
                startActivity(i);
                finish();

                return true;
            // Applies the same driver-status test as onCreateOptionsMenu, so the title matches the
            // target: HomeActivity for an active status, OTPActivity otherwise.
            case R.id.action_logout:

                DialogManager dialogManager = new DialogManager();
                dialogManager.showProcessDialog(UpdateNumberActivity.this, getResources().getString(R.string.processing));
                dialogManager.stopProcessDialog();
                startActivity(!AppPreference.getDriverStatus(this).equalsIgnoreCase("logout") && !AppPreference.getDriverStatus(this).equalsIgnoreCase("") ? new Intent(this, HomeActivity.class) : new Intent(this, OTPActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The empty body consumes the back press, so the system back button never leaves this screen.
     * Only the menu items or a successful verification do.
     */
    @Override
    public void onBackPressed() {

    }

}

/*
 * Signs a driver into onboarding with a mobile number and either a password or an OTP that the
 * server sends. onCreate wipes the login preferences, marks the user as logged out, asks for
 * camera and storage permissions, and wires up the language spinner and the two buttons. Tapping
 * the OTP link switches the screen from password mode to OTP mode and calls OTPRequest. The submit
 * button picks password or OTP verification by which input field is visible, then calls verifyOTP.
 * The field check is set just before that call and tells verifyOTP's success callback which step
 * comes next. Both network calls share one lazily created Volley queue, which onDestroy stops.
 */
package mellalia.maalgaadionboarding.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.database.DataBaseHelper;
import mellalia.maalgaadionboarding.network.SetHttpUploadDocumentsConnection2;
import mellalia.maalgaadionboarding.utils.AppConstants;
import mellalia.maalgaadionboarding.utils.AppPrefrences;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {


    /**
     * Preference key names. Of these, this class only ever writes MobileNumber.
     */
    public static final String FirstLogin = "firstLoginKey";
    /**
     * Name of the preferences file, opened with mode 0 (private). onCreate clears it on every
     * start, so only values written after that survive.
     */
    public static final String LoginPREFRENCES = "LoginPrefs";

    /**
     * Key under which submit stores the typed mobile number. The number is stored untrimmed and
     * before it is validated.
     */
    public static final String MobileNumber = "MobileNumberKey";
    public static final String VehicleCategory = "categoryKey";
    public static final String Status = "statusKey";
    public static final String ReferralCode = "referralCodeKey";
    public static final String Other1 = "other1Key";
    public static final String Other1Photo= "other1PhotoKey";
    public static final String Other2 = "other2Key";
    public static final String Other2Photo= "other2PhotoKey";
    public static final String Other3= "other3Key";
    public static final String Other3Photo= "other3PhotoKey";
    public static final String Other4= "other4Key";
    public static final String Other4Photo= "other4PhotoKey";
    public static final String Other5Photo= "other5PhotoKey";
    public static final String Other5= "other5Key";
    public static final String VehicleName = "vehicleNameKey";
    public static final String RegistrationNo = "regNoKey";
    public static final String VehicleMakeYear = "vehicleMakeYearKey";
    public static final String RegistrationPhoto= "registrationPhotoKey";
    public static final String InsurancePhoto= "insurancePhotoKey";
    public static final String PUCPhoto= "PUCPhotoKey";
    public static final String RoadTaxPhoto= "roadTaxPhotoKey";
    public static final String FitnessPhoto = "fitnessPhotoKey";
    public static final String OwnerPhoto= "ownerPhotoKey";
    public static final String OwnerIdProofPhoto= "ownerIdProofPhotoKey";
    public static final String OwnerAddressProofPhoto= "ownerAddressProofPhotoKey";
    public static final String BankCancelChequePhoto= "bankCancelChequePhotoKey";
    public static final String InsuranceValidity= "insuranceValidityKey";
    public static final String PUCValidity= "PUCValidityKey";
    public static final String FitnessValidity= "fitnessValidityKey";
    public static final String RoadTaxValidity= "roadTaxValidityKey";
    public static final String OwnerName = "ownerNameKey";
    public static final String OwnerEmail = "ownerEmailKey";
    public static final String OwnerDriver = "ownerDriverKey";
    public static final String OwnerAddress = "ownerAddressKey";
    public static final String OwnerCurrentAddress = "ownerCurrentAddressKey";
    public static final String OwnerMobile= "ownerMobileKey";
    public static final String OwnerBankName = "ownerBankNameKey";
    public static final String OwnerVerificationPhoto = "ownerVerificationPhotoKey";
    public static final String BankAccNo = "bankAccNoKey";
    public static final String OwnerBankIfscCode = "ownerBankIfscCodeKey";
    public static final String DriverPhoto= "driverPhotoKey";
    public static final String DriverIdProofPhoto = "driverIdProofPhotoKey";
    public static final String DriverAddressProofPhoto= "driverAddressProofPhotoKey";
    public static final String DriverName = "driverNameKey";
    public static final String DriverMobile= "driverMobileKey";
    public static final String DriverDOB = "driverDOBKey";
    public static final String LoanBankName = "laonBankNameKey";
    public static final String LoanTenure = "loanTenureKey";
    public static final String LoanRateOfInterest= "loanRateOfInterestKey";
    public static final String LoanEmi = "loanEmiKey";
    public static final String OwnerDOB = "ownerDOBKey";
    public static final String DriverCurrentAddress= "driverCurrentAddressKey";
    public static final String DriverPermanentAddress = "driverPermanentAddressKey";
    public static final String DriverEmergencyContact = "driverEmergencyContactKey";
    public static final String OwnerEmergencyContact = "ownerEmergencyContactKey";
    public static final String OwnerRemark = "ownerRemarkKey";
    public static final String UploadRemark = "uploadRemarkKey";
    public static final String UploadRefrence = "uploadRefKey";
    public static final String UploadReasonForNotJoining = "uploadReasonForNotJoinigKey";
    public static final String onBoardingCharges = "onBoardingCharges";
    public static final String onBoardingSmount = "on_boarding_amount";
    public static final String onBoardingChargesStatus = "on_boarding_charges_status";
    /**
     * Delay before the resend link shows again: 2 * 60 * 1000 = 120000 ms, which is two minutes.
     */
    private static int GET_OTP_TIME_OUT = 2 * 60 * 1000;
    String mobileNumberString, passwordString, otpString;
    EditText mobileNumber, password, otp;
    TextView getOtp;
    Button submit;
    DataBaseHelper db;
    Spinner spinnerLang;
    String generatedOTP = null;
    boolean flag = true;
    SharedPreferences sharedPreferences;
    JSONObject jsonResponsegetOtp;
    JSONObject jsonResponseVerifyOtp;
    SharedPreferences sharedPreferences2;
    int lang;
    Locale locale;
    /**
     * Routes the success reply of verifyOTP. "passCheck" fetches documents; any other value,
     * "otpCheck" included, opens PasswordActivity. It is read when the reply arrives, so a second
     * submit made before then decides the route.
     */
    String check="1",msgOTP;
    /**
     * Last message parsed from each reply, kept across calls. If a reply's "error" or "success"
     * value is not an object, the previous message is shown instead.
     */
    String  messageGetOtp,messageVerifyOtp;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fabric keeps process-wide state. The activity restarts itself on a language change, so
        // later instances skip this setup.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_activity_login);
        // These calls need the theme to supply an action bar; without one, getSupportActionBar()
        // returns null.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(LoginPREFRENCES, 0);
        // commit() clears synchronously, so values from an earlier session are gone before
        // anything new is written to this file.
        sharedPreferences.edit().clear().commit();

        if(db!=null){
            db.deleteVehicleCategoryTable();
        }
                // A permission is requested only when no rationale is due. Once Android asks for a
                // rationale after a refusal, no dialog is shown here. The missing permissions are
                // requested together with request code 10.
                List<String> missingPermissions = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                    Manifest.permission.CAMERA)) {
                missingPermissions.add(Manifest.permission.CAMERA);
            }
        }
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        // No request is made when nothing is missing. Whatever the user grants or refuses, the
        // screen goes on being set up.
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(LoginActivity.this,
                    missingPermissions.toArray(new String[0]),
                    10);
        }

        // Records this screen as the current one and the login status as "logout", so reaching
        // this screen ends any earlier session.
        AppPrefrences.setActivityName(this, ActivityNames.LoginActivity);
        AppPrefrences.setLoginStatus(this, "logout");
        sharedPreferences = getSharedPreferences(LoginPREFRENCES, 0);
        mobileNumber = (EditText) findViewById(R.id.mg_login_enter_mobile_no_);
        password = (EditText) findViewById(R.id.mg_login_enter_password);
        otp = (EditText) findViewById(R.id.mg_login_enter_otp);
        getOtp = (TextView) findViewById(R.id.mg_login_getOtp_hyperLink);
        submit = (Button) findViewById(R.id.mg_login_submit_button);
        spinnerLang=(Spinner)findViewById(R.id.select_lang);
        spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 changes nothing. The spinner reports it when first laid out, so the
                // new instance started by setLocale does not restart again unless its spinner
                // starts on entry 1 or 2.
                if (position==1)
                    setLocale("hi");
                else if(position==2)
                    setLocale("en");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        getOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard first so the error mark or the OTP field is not hidden
                // behind it.
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // An invalid number only sets an error, and the screen stays in password mode.
                if (!Function.isValidPhoneNumber(mobileNumber)) {
                    mobileNumber.setError(Function.errorMessage);
                } else {
                    // Switches to OTP mode. From now on submit reads the OTP field because it is
                    // the visible one. The link is hidden so it cannot be tapped again until the
                    // timer runs or a request fails.
                    password.setVisibility(View.GONE);
                    submit.setText(R.string.submit);
                    getOtp.setVisibility(View.GONE);
                    otp.setVisibility(View.VISIBLE);

                    // Trimmed here, while submit reads the same field untrimmed.
                    mobileNumberString = mobileNumber.getText().toString().trim();

                    // Offer "resend OTP" once the timeout has passed
                    try {
                        // The Handler posts to the main thread, so the Runnable may touch views.
                        // Nothing cancels it, so after 120000 ms it shows "resend" whatever the
                        // reply did to the link.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    getOtp.setText(getResources().getString(R.string.resend_otp));
                                    getOtp.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }, GET_OTP_TIME_OUT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (!Function.isValidPhoneNumber(mobileNumber)) {
                        mobileNumber.setError(Function.errorMessage);
                    } else {
                        // The body carries only the number, under "number".
                        Map<String, String> generateOTPMap = new HashMap<>();
                        generateOTPMap.put("number", mobileNumberString);
                              OTPRequest(AppConstants.LOGIN,generateOTPMap);
                    }


                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mobileNumberString = mobileNumber.getText().toString();
                passwordString = password.getText().toString();
                otpString = otp.getText().toString();

                // Saved before validation, so an empty or invalid number is stored too.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(MobileNumber, mobileNumberString);
                editor.commit();

                if (!Function.isValidPhoneNumber(mobileNumber)) {
                    mobileNumber.setError(Function.errorMessage);
                } else if (password.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(passwordString)) {
                        password.setError(getString(R.string.this_field_is_required));
                    } else {
                        Map<String, String> generateOTPMap = new HashMap<>();
                        generateOTPMap.put("number", mobileNumberString);
                        generateOTPMap.put("password", passwordString);
                        // The unused credential is sent as "0", so the server always gets number,
                        // password and otp.
                        generateOTPMap.put("otp", "0");
                        // Set before the request so that a success reply leads to the document
                        // fetch.
                        check="passCheck";
                        verifyOTP(AppConstants.VERIFY_OTP,generateOTPMap);
                    }
                } else if (otp.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(otpString)) {
                        otp.setError(getString(R.string.this_field_is_required));
                    } else {
                        Map<String, String> generateOTPMap = new HashMap<>();
                        generateOTPMap.put("number", mobileNumberString);
                        generateOTPMap.put("password", "0");
                        generateOTPMap.put("otp", otpString);
                        check="otpCheck";
                        verifyOTP(AppConstants.VERIFY_OTP,generateOTPMap);
                    }
                }
                else {
                    // Neither field is visible here: no request is sent, and check goes back to
                    // its starting value.
                    check="1";

                }
               }
        });
    }

    /**
     * Changes the shared Resources configuration and opens a fresh LoginActivity so its layout is
     * inflated in the new language. Unlike the menu handlers, it leaves Locale.getDefault() as it
     * is. Like them, it finishes this instance.
     */
    public void setLocale(String lang) {

        locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Edits the Configuration that getResources() returns in place, then applies it.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        Intent refresh = new Intent(this,LoginActivity.class);
        startActivity(refresh);
        finish();
    }
   /**
    * The empty body ignores the back key. The action bar's home button, handled in
    * onOptionsItemSelected, is the way out.
    */
   @Override
    public void onBackPressed() {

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
        // Stops the dispatcher threads of the queue that getRequestQueue made. The queue is still
        // null if no request was ever sent.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        // Built on the first request, then reused by OTPRequest and verifyOTP.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(LoginActivity.this);
        }
        return requestQueue;
    }
    /**
     * Asks the server to send an OTP to the number in paramPost. The reply is JSON with a
     * "success" or "error" object, each holding a "message". On "error" the resend link comes back
     * at once. On a network failure a message is shown and the resend link comes back at once too.
     */
    public void OTPRequest(String strURL, final Map<String, String> paramPost) {
        // A new dialog is made for each call, and both listeners below close this same instance.
        DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(LoginActivity.this, getResources().getString(R.string.processing));
        // The activity's single request queue is reused on every call.
        RequestQueue queue = getRequestQueue();
        Log.e("strUrl", strURL);
        StringRequest postRequest = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response : ", response);
                        // The dialog closes before parsing, so a reply that cannot be parsed still
                        // leaves nothing on screen.
                        dialogManager.stopProcessDialog();
                        try {
                            // A body that is not JSON throws here and is only logged; no toast is
                            // shown and the link stays hidden.
                            JSONObject responseObject = new JSONObject(response);
                            try{
                                // Each lookup sits in its own try, and getJSONObject throws when
                                // the key is missing. Example: {"success":{"message":"OTP sent"}}
                                // sets "OTP sent", the "error" lookup throws and is caught, and
                                // the toast shows "OTP sent". If both keys are present, the
                                // "error" message overwrites the other one.
                                jsonResponsegetOtp=responseObject.getJSONObject("success");
                                Log.e("jsonResponsegetOtp",jsonResponsegetOtp.toString());
                                messageGetOtp=jsonResponsegetOtp.optString("message");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                jsonResponsegetOtp=responseObject.getJSONObject("error");
                                messageGetOtp=jsonResponsegetOtp.optString("message");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                // "error" is checked first, so a reply with both keys counts as a
                                // failure.
                                if(responseObject.has("error")){
                                    Toast.makeText(LoginActivity.this, messageGetOtp, Toast.LENGTH_SHORT).show();
                                    getOtp.setText(R.string.resend_otp);
                                    getOtp.setVisibility(View.VISIBLE);
                                }else if(responseObject.has("success")){
                                    Toast.makeText(LoginActivity.this, messageGetOtp, Toast.LENGTH_SHORT).show();
                                    // After success the link stays hidden until the 120000 ms
                                    // timer shows it.
                                    getOtp.setVisibility(View.GONE);
                                }else{
                                    // With neither key, the link also stays hidden until the timer
                                    // runs.
                                    Toast.makeText(LoginActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("volley error : ", error.toString());
                        dialogManager.stopProcessDialog();
                        Toast.makeText(LoginActivity.this, "Network error, please try again", Toast.LENGTH_SHORT).show();
                        getOtp.setText(R.string.resend_otp);
                        getOtp.setVisibility(View.VISIBLE);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Log.e("LoginActivity", paramPost.toString());
                return paramPost;
            }

        };

        // The POST is sent once with a 3 s timeout and is not retried, so the server sends at
        // most one OTP per tap.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                0,
                2.0F));
        queue.add(postRequest);

    }
    /**
     * Posts number, password and otp to the verify URL. On a success reply, check picks the next
     * step; on an error reply, the server's message is shown. A network failure only closes the
     * dialog and writes a log line.
     */
    public void verifyOTP(String strURL, final Map<String, String> paramPost) {
        final DialogManager mDialogManager = new DialogManager();
        mDialogManager.showProcessDialog(LoginActivity.this, getResources().getString(R.string.processing));
        RequestQueue queue = getRequestQueue();
        Log.e("strURL", strURL);
        StringRequest postRequest = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("response : ", response);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            try{
                                // Same parsing as OTPRequest: if both keys exist, the "error"
                                // message overwrites the "success" one.
                                jsonResponseVerifyOtp=responseObject.getJSONObject("success");
                                messageVerifyOtp=jsonResponseVerifyOtp.optString("message");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                jsonResponseVerifyOtp=responseObject.getJSONObject("error");
                                messageVerifyOtp=jsonResponseVerifyOtp.optString("message");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                if(responseObject.has("error")){
                                    mDialogManager.stopProcessDialog();
                                    Toast.makeText(LoginActivity.this, messageVerifyOtp, Toast.LENGTH_SHORT).show();
                                }else if(responseObject.has("success")){
                                    // Password login: asks for the owner's documents through
                                    // SetHttpUploadDocumentsConnection2, with the number under
                                    // "owner_number". The number used is the field's value at the
                                    // time of the reply. This branch itself does not finish the
                                    // activity.
                                    if(check.equals("passCheck")){
                                        Map<String, String> data = new HashMap<>();
                                        data.put("owner_number", mobileNumberString);

                                        SetHttpUploadDocumentsConnection2 httpUploadDocumentsConnection = new SetHttpUploadDocumentsConnection2();
                                        httpUploadDocumentsConnection.getData(AppConstants.FETCH_DOCS_IP, data, LoginActivity.this);

                                    }else{
                                        // Passes the number as "MOBILE_NUMBER". CLEAR_TOP drops
                                        // any activities above an existing PasswordActivity in the
                                        // task, and finish removes the login screen.
                                        Intent intent = new Intent(LoginActivity.this, PasswordActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("MOBILE_NUMBER", mobileNumberString);
                                        startActivity(intent);
                                        finish();
                                    }
                                    mDialogManager.stopProcessDialog();
                                }else{
                                    // This branch does not close the dialog; the call after the
                                    // try blocks does.
                                    Toast.makeText(LoginActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                mDialogManager.stopProcessDialog();
                                Toast.makeText(LoginActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                            mDialogManager.stopProcessDialog();

                        }
                        // Runs after every parsed reply, so the dialog also closes in branches
                        // that did not close it. Branches that already closed it close it a second
                        // time here.
                        mDialogManager.stopProcessDialog();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike OTPRequest, no toast is shown, so the user only sees the dialog
                        // disappear.
                        mDialogManager.stopProcessDialog();
                        Log.e("volley error : ", error.toString());
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Only the parameter names are logged; the values hold the password and OTP
                Log.e("LoginActivity", paramPost.keySet().toString());
                return paramPost;
            }

        };

        // Up to 3 retries with backoff 2.0, so each attempt's timeout becomes the last one plus
        // twice it: 3000, 9000, 27000, then 81000 ms. That is up to 120000 ms in all, and the POST
        // may reach the server up to four times.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                3,
                2.0F));
        queue.add(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home: {

                // Leaves for HomeActivity. Since the back key is ignored, this is the screen's
                // exit.
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                return true;

            }
            case R.id.english: {

                Locale locale = new Locale("en");
                // Unlike setLocale, this also changes the JVM default locale. It applies a new
                // Configuration that holds only the locale to the base context's resources.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Toast.makeText(this, "Locale in English !", Toast.LENGTH_LONG).show();

                startActivity(new Intent(this, LoginActivity.class));
                finish();
                // break leads to the super call, whose result is returned; the home case returns
                // true directly.
                break;

            }
            case R.id.hindi: {

                // Same steps as the English case, but with "hi".
                Locale locale = new Locale("hi");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                Toast.makeText(this, "Locale in Hindi !", Toast.LENGTH_LONG).show();

                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            }
        }

        return super.onOptionsItemSelected(item);
    }

}

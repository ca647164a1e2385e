/*
 * Phone-number sign-in screen for a driver: the driver types or picks a mobile number, the server
 * is asked to send an OTP, and the OTP that arrives by SMS is compared locally before the server
 * is asked to verify it. The number can be filled from the system phone-number hint picker. The
 * SMS text reaches this screen as a local broadcast that mOTPReceiver listens for once the SMS
 * Retriever has been started. Every server call goes through OTPSendOrVerify, and the shared flag
 * decides whether a reply is read as an OTP-generation reply or as a verification reply carrying
 * driver details, which are then saved before moving on to LoginActivity.
 */
package mellalia.maalgaadidriverapp.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.AppSignatureHelper;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both steps of the screen, number entry and then waiting for the OTP with a two-minute
 * progress bar, and keeps request state in fields that the network, broadcast and timer callbacks
 * all read and write.
 */
public class OTPActivity extends AppCompatActivity {
    EditText editTextMobile;
    Button buttonGenerateOTP;
    TextView textViewOTP, textViewResendOTP;
    ProgressBar progressBar;
    LinearLayout layoutEnterMobile, layoutOTP;
    GoogleApiClient apiClient;
    /**
     * Created while the activity is being constructed on the main thread, so anything posted to it
     * runs on the UI thread where views may be touched.
     */
    Handler progressHandler = new Handler();
    Thread progressThread;
    /**
     * Elapsed time in milliseconds for the progress bar, climbing in steps of 100 up to 120000.
     */
    int progressCount = 0;
    private BroadcastReceiver mOTPReceiver;
    /**
     * Stays null until a generation reply carries an "otp" key; String.equalsIgnoreCase returns
     * false for a null argument, so an SMS that arrives before then never triggers verification.
     */
    String generatedOTP = null;
    String msgOTP;
    /**
     * True means the next server reply is treated as an OTP-generation reply; it is set false once
     * an OTP has been stored, so the following reply is read as the verification result.
     */
    boolean flag = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_new);
        initializeUI();
        // Overwrites the stored old token with a fixed value every time this screen is created.
        AppPreference.setOldToken(OTPActivity.this, "dvdsv");
        layoutEnterMobile.setVisibility(View.VISIBLE);
        layoutOTP.setVisibility(View.GONE);
        textViewResendOTP.setVisibility(View.INVISIBLE);

        // The client has to be built before requestHint, because the hint picker intent is
        // obtained through it; auto-manage ties its connection to this activity's lifecycle, and
        // connection failures are ignored.
        apiClient = new GoogleApiClient.Builder(this).addApi(Auth.CREDENTIALS_API)
                .enableAutoManage(OTPActivity.this, 1, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

            }
        }).build();

        // Opens the phone-number picker straight away; the chosen number comes back in
        // onActivityResult under request code 1231.
        requestHint();

        // Started before any OTP is requested, so the retriever is already listening when the SMS
        // is sent.
        startSmsRetrive();

        mOTPReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // These action strings must match the filters registered in onResume, or the
                // receiver is never called.
                if (intent.getAction().equals("sms is received")){
                    msgOTP = intent.getStringExtra("sms_received");
                    textViewOTP.setText(msgOTP);
                    // Case-insensitive match: if the generation reply stored "1234" and the
                    // broadcast carries "1234", a verifyOtp POST is sent with the device id, the
                    // trimmed mobile number and that OTP; any other text is only shown in
                    // textViewOTP.
                    if (msgOTP.equalsIgnoreCase(generatedOTP)){
                        Map<String, String> map = new HashMap<>();
                        map.put("device_id", UtilityMethods.getDeviceId(OTPActivity.this));
                        map.put("mobile", editTextMobile.getText().toString().trim());
                        map.put("otp", generatedOTP);
                        String url = AppConstants.BASE_URL + "api/v1/driverMobile/verifyOtp";
                        OTPSendOrVerify(url,map);
                    }
                }else if (intent.getAction().equals("sms is not received")){
                }
            }
        };

        textViewResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set back to true so the reply to this new request is parsed as a generation
                // reply and replaces generatedOTP.
                flag = true;
                // Hidden for 120000 ms (two minutes) after each resend, so at most one resend is
                // possible per two-minute window.
                textViewResendOTP.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textViewResendOTP.setVisibility(View.VISIBLE);
                    }
                }, 120000);
                Map<String, String> map = new HashMap<>();
                map.put("device_id", UtilityMethods.getDeviceId(OTPActivity.this));
                map.put("mobile", editTextMobile.getText().toString().trim());
                // The app signature hash is sent so the server can put it in the SMS, which the
                // SMS Retriever API needs before it delivers a message to this app.
                map.put("hash_key" ,new AppSignatureHelper(OTPActivity.this).getAppSignature());
                String url = AppConstants.BASE_URL + "api/v1/driverMobile/generateOtp";
                OTPSendOrVerify(url,map);
            }
        });

        buttonGenerateOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the OTP step before the request finishes; the dialogs in
                // OTPSendOrVerify switch back to number entry when the server rejects the number.
                layoutEnterMobile.setVisibility(View.GONE);
                layoutOTP.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textViewResendOTP.setVisibility(View.VISIBLE);
                    }
                }, 120000);

                // Runs on a background thread so the 100 ms sleeps do not block the UI; each tick
                // hands the view update to progressHandler.
                progressThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 120000 / 100 = 1200 ticks of about 100 ms each, so the bar fills over
                        // roughly two minutes, matching the resend delay above.
                        while (progressCount < 120000) {
                            progressCount = progressCount + 100;
                            progressHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // progressCount is read when this runnable runs rather than
                                    // when it was posted, so a queued update may show a slightly
                                    // later value.
                                    progressBar.setProgress(progressCount);
                                }

                            });

                            try {

                                Thread.sleep(100);

                            } catch (InterruptedException e) {

                                e.printStackTrace();
                                // An interrupt from onDestroy lands here during the sleep and ends
                                // the loop, so the thread stops with the activity.
                                return;

                            }
                        }

                    }

                });
                progressThread.start();

                Map<String, String> map = new HashMap<>();
                map.put("device_id", UtilityMethods.getDeviceId(OTPActivity.this));
                map.put("mobile", editTextMobile.getText().toString().trim());
                map.put("hash_key" ,new AppSignatureHelper(OTPActivity.this).getAppSignature());
                String url = AppConstants.BASE_URL + "api/v1/driverMobile/generateOtp";
                OTPSendOrVerify(url,map);

                // An empty stored Firebase token skips the device-info call; otherwise the token
                // is sent with the same device id and mobile number as the OTP request.
                if (!AppPreference.getFirebaseToken(OTPActivity.this).equalsIgnoreCase("")) {
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("device_id", UtilityMethods.getDeviceId(OTPActivity.this));
                    map1.put("mobile", editTextMobile.getText().toString().trim());
                    map1.put("token", AppPreference.getFirebaseToken(OTPActivity.this));
                    APIRequests.saveDeviceInfo(map1);
                }
            }
        });
    }

    /**
     * Must run right after setContentView and before any listener setup in onCreate, since every
     * other method uses these fields.
     */
    private void initializeUI() {
        editTextMobile = findViewById(R.id.editText_enter_mobile_otpActivity);
        buttonGenerateOTP = findViewById(R.id.button_submit_mobile_otpActivity);
        textViewOTP = findViewById(R.id.textView_enter_otp_otpActivity);
        progressBar = findViewById(R.id.progressBar_horizontal_otpActivity);
        textViewResendOTP = findViewById(R.id.otp_button_resend_otp_otpActivity);
        layoutEnterMobile = findViewById(R.id.otp_mobile_layout);
        layoutOTP = findViewById(R.id.otp_fetch_layout);
    }

    /**
     * Left empty so the back button does nothing and the driver cannot leave this screen that way.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Asks only for phone-number identifiers; 1231 is the request code that onActivityResult
     * checks, so the two must stay equal.
     */
    private void requestHint(){
        HintRequest request = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, request);
        try {
            // A SendIntentException is only printed, and the driver then types the number by hand.
            startIntentSenderForResult(intent.getIntentSender(), 1231, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success is only logged and failure is ignored; the SMS itself is not handled here, and this
     * screen learns of it only through the local broadcasts mOTPReceiver listens for.
     */
    private void startSmsRetrive(){
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("respo ","suddess");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker returns nothing, and other request codes (such as results
        // meant for the auto-managed client) are left alone.
        if (requestCode == 1231 && data != null){
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            if (credential!=null){
                // The credential id holds the phone number the driver picked.
                String mobile = credential.getId();
                Log.d("mobilenmber",mobile);
                // Only the "+91" prefix is removed and the result trimmed, so "+91 9876543210"
                // becomes "9876543210"; numbers in other formats are kept as they are.
                mobile = mobile.replace("+91","").trim();
                editTextMobile.setText(mobile);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first clears registrations from an earlier resume, so returning to the
        // screen does not stack duplicate deliveries; LocalBroadcastManager ignores unregistering
        // a receiver that is not registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOTPReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mOTPReceiver,
                new IntentFilter("sms is received"));

        // The same receiver is registered under a second filter, so it sees both actions and tells
        // them apart by the intent's action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mOTPReceiver,
                new IntentFilter("sms is not received"));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the progress thread from its sleep so its loop returns instead of
        // running on after the activity is gone.
        if (progressThread != null) {
            progressThread.interrupt();
        }
        // Drops any progress-bar updates still queued on progressHandler, which would otherwise
        // touch views of a destroyed activity.
        progressHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOTPReceiver);
        // Location tracking is stopped only when the stored driver status is "logout".
        if(AppPreference.getDriverStatus(OTPActivity.this).equals("logout")) {
            MaalGaadi.getFusedLocationServiceInstance().stopFusedLocation();
        }
        super.onDestroy();
    }

    /**
     * Posts params as a form to url and handles the reply on the main thread, using the flag field
     * to tell a generation reply from a verification reply; the caller chooses the endpoint, and
     * one progress dialog is shown per call.
     */
    public void OTPSendOrVerify(String url, final Map<String, String> params) {
        final DialogManager dialogManager = new DialogManager();
        // The dialog is closed in both the success and the error listener, so every finished
        // request removes it.
        dialogManager.showProcessDialog(OTPActivity.this, "Processing...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response carries the OTP, so its body is not logged
                        Log.e("OTPActivity", "Volley OTP Response received");

                        dialogManager.stopProcessDialog();
                        // Generation reply: a "success" object whose "otp" is kept for the SMS
                        // comparison and whose "message" may report that the number or device
                        // cannot be used.
                        if (flag){
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("success")) {
                                    JSONObject jsonObject = object.getJSONObject("success");
                                    if (jsonObject.has("otp")) {
                                        // Clearing the flag here means the next reply, normally
                                        // the one for verifyOtp, goes to the driver-details
                                        // branch.
                                        generatedOTP = jsonObject.getString("otp");
                                        flag = false;
                                    }
                                    // Checked separately from "otp", so a reply carrying both
                                    // stores the OTP and still shows the matching dialog.
                                    if (jsonObject.has("message")) {
                                        // "Mobile number not found" and "Device id not register"
                                        // both lead to the same popup, which offers registration.
                                        if (jsonObject.optString("message").equalsIgnoreCase
                                                ("Mobile number not found")
                                                || jsonObject.optString("message").equalsIgnoreCase
                                                ("Device id not register")) {
                                            // All three buttons (no, yes and cancel) return the
                                            // screen to number entry before dismissing, so the
                                            // driver can try another number.
                                            final Dialog dialog = new Dialog(OTPActivity.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.popup_mobile_number);
                                            TextView title = (TextView) dialog.findViewById(R.id.title_popup);
                                            ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel_popup);
                                            TextView message = (TextView) dialog.findViewById(R.id.message_popup);
                                            TextView yes = (TextView) dialog.findViewById(R.id.yes_popup);
                                            TextView no = (TextView) dialog.findViewById(R.id.no_popup);
                                            title.setText(getResources().getString(R.string.Maalgaadi_alert));
                                            message.setText(getResources().getString(R.string.Mobile_not_registered));
                                            no.setText(getResources().getString(R.string.ok));
                                            yes.setText(getResources().getString(R.string.registration));
                                            no.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    layoutEnterMobile.setVisibility(View.VISIBLE);
                                                    layoutOTP.setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                }
                                            });

                                            yes.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    layoutEnterMobile.setVisibility(View.VISIBLE);
                                                    layoutOTP.setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                    // Registration opens the LoginActivity from the
                                                    // onboarding package, not the one in this package
                                                    // used after verification.
                                                    Intent intent = new Intent(OTPActivity.this,
                                                            mellalia.maalgaadionboarding.activities.LoginActivity.class);
                                                    startActivity(intent);
                                                }
                                            });

                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    layoutEnterMobile.setVisibility(View.VISIBLE);
                                                    layoutOTP.setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                }
                                            });

                                            // Not cancelable, so only the popup's own buttons can
                                            // close it.
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        } else if (jsonObject.optString("message").equalsIgnoreCase
                                                ("Already register device id")) {
                                            // Same popup layout, used here for a device id that is
                                            // already registered.
                                            final Dialog dialog = new Dialog(OTPActivity.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.popup_mobile_number);
                                            TextView title = (TextView) dialog.findViewById(R.id.title_popup);
                                            ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel_popup);
                                            TextView message = (TextView) dialog.findViewById(R.id.message_popup);
                                            TextView yes = (TextView) dialog.findViewById(R.id.yes_popup);
                                            TextView no = (TextView) dialog.findViewById(R.id.no_popup);
                                            title.setText(getResources().getString(R.string.Maalgaadi_alert));
                                            // Sets a fixed message instead of a string resource,
                                            // and the yes button is hidden so only OK and cancel
                                            // remain.
                                            message.setText("मोबाइल नंबर पहले से रजिस्टर है |");
                                            no.setText(getResources().getString(R.string.ok));
                                            yes.setVisibility(View.GONE);

                                            no.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    layoutEnterMobile.setVisibility(View.VISIBLE);
                                                    layoutOTP.setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                }
                                            });

                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    layoutEnterMobile.setVisibility(View.VISIBLE);
                                                    layoutOTP.setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                }
                                            });
                                            // As above, only the buttons can close this popup.
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Error", e.toString());
                                // On any parse failure the flag goes back to true, so the next
                                // reply is again read as a generation reply.
                                flag = true;
                            }
                        }else{
                            try {
                                // Verification reply: driver details are copied in only when both
                                // "driver" and "vehicle" objects are present.
                                JSONObject jsonObject = new JSONObject(response);
                                DriverDetails driverDetails = new DriverDetails();
                                if (jsonObject.has("driver") && jsonObject.has("vehicle")) {
                                    JSONObject driver = jsonObject.optJSONObject("driver");
                                    // The local row id is fixed at 0, while the server's driver id
                                    // goes into DriverID.
                                    driverDetails.setId(0);
                                    driverDetails.setDriverID(driver.optInt("id"));
                                    driverDetails.setCityID(driver.optInt("city_id"));
                                    driverDetails.setDriverName(driver.optString("driver_name"));
                                    // The vehicle name comes from the separate "vehicle" object;
                                    // every other field comes from "driver".
                                    driverDetails.setVehicleName(jsonObject.optJSONObject("vehicle")
                                            .optString("vehicle_name"));
                                    driverDetails.setMobileNumber(driver.optString("driver_number"));
                                    driverDetails.setDriverImageUrl(driver.optString("driver_image"));
                                    driverDetails.setVehicleRegNumber(driver.optString("vehicle_reg_no"));
                                    driverDetails.setDriverAddress(driver.optString("driver_address"));
                                    driverDetails.setDriverCategory(driver.optString("driver_category"));
                                }
                                // Because of the short-circuit, the database is written only when
                                // a nonzero driver id was parsed, and the screen moves on only if
                                // that write reports success.
                                if (driverDetails.getDriverID() != 0 && new DataBaseHelper(OTPActivity.this).setDriverDetails(driverDetails)) {
                                    Log.e("OTPActivity", "Driver Details has been " +
                                            "inserted into database");
                                    // The driver id is saved and the push token updated only after
                                    // the local insert succeeds.
                                    AppPreference.setDriverID(OTPActivity.this, driverDetails.getDriverID());
                                    APIRequests.UPDATE_GCM_TOKEN(OTPActivity.this);

                                    Intent intent = new Intent(OTPActivity.this, LoginActivity.class);
                                    // CLEAR_TOP removes activities stacked above an existing
                                    // LoginActivity instance, and finish removes this screen, so
                                    // the driver cannot get back to the OTP step.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("driver_details", driverDetails);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // On failure the screen stays on the OTP step, and no message
                                    // is shown to the driver.
                                    Log.e("OTPActivity", "Failed to insert " +
                                            "Driver Details into database");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("OTPActivity", "Volley Error" + error.toString());
                dialogManager.stopProcessDialog();
            }
        }) {
            // Volley sends this map as the form-encoded POST body, so the caller's keys
            // (device_id, mobile, otp or hash_key) become the request fields.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Priority getPriority() {
                // Lets these OTP requests move ahead of lower-priority requests waiting in the
                // same queue.
                return Priority.IMMEDIATE;
            }
        };

        // Uses the application-wide request queue, so the reply may arrive after the driver has
        // left this screen.
        MaalGaadi.getInstance().addToRequestQueue(stringRequest);
    }
}

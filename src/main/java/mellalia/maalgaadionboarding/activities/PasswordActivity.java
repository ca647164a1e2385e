/*
 * Collects a new password twice, checks that both entries are filled and identical, and posts it
 * with the mobile number to the change-password endpoint through a Volley request queue shared by
 * all instances of this activity. The click handler validates the input and builds the parameter
 * map, verifyPassword sends it behind a progress dialog, and the response listener decides the
 * next step. An error object in the reply shows its message, a success object hands the owner
 * number to SetHttpUploadDocumentsConnection2 to fetch documents, and anything else reports an
 * invalid password. Opening the screen also records PasswordActivity as the resume point, which
 * SplashActivity later maps back to LoginActivity.
 */
package mellalia.maalgaadionboarding.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.FirstVisit_activity_old;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.network.SetHttpUploadDocumentsConnection2;
import mellalia.maalgaadionboarding.utils.AppConstants;
import mellalia.maalgaadionboarding.utils.AppPrefrences;
import mellalia.maalgaadidriverapp.utils.DialogManager;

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

public class PasswordActivity extends AppCompatActivity {
    EditText password, confirmPassword;
    /**
     * Strings shared between the click handler and the response listener. mobileString is set in
     * onCreate from preferences, then replaced on submit by the intent extra, and that replaced
     * value is what the document fetch sends. messagePassword carries the server's message from
     * parsing to the toast.
     */
    String passwordString,cnfPasswordString,messagePassword,mobileString,status;
    CheckBox showPassword;
    SharedPreferences sharedPreferences;
    Button login;
    JSONObject jsonResponsePassword;
    /**
     * Static, so one queue serves every instance of this activity. It is built lazily in
     * verifyPassword from the application context, so the queue does not hold on to a destroyed
     * activity.
     */
    private static RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes crash reporting only once per process, so arriving here after SplashActivity
        // has already called Fabric.with does not initialize it a second time.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_activity_password);
        // Stores this screen as the resume point. SplashActivity.startActivityMethod sends a
        // relaunch with this value to LoginActivity rather than back here.
        AppPrefrences.setActivityName(this, ActivityNames.PasswordActivity);
        sharedPreferences=getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        password = (EditText) findViewById(R.id.mg_password_enter_password);
        confirmPassword = (EditText) findViewById(R.id.mg_password_enter_confirmPassword);
        login = (Button) findViewById(R.id.mg_password_login_button);
        showPassword = (CheckBox) findViewById(R.id.checkBox_mg_password_show);
        // Mobile number saved earlier under ownerMobileKey, or empty if it was never saved. On
        // submit it is replaced by the MOBILE_NUMBER extra.
        mobileString = sharedPreferences.getString("ownerMobileKey", "");
        Log.e("Password Mobile",mobileString);
        status=sharedPreferences.getString("statusKey","0");

        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);
                                                        // Unchecked puts back text-class password input,
                                                        // which masks the text. Both fields always change
                                                        // together, so they never show different modes.
                                                        if (!isChecked) {
                                                            password.setInputType(InputType.TYPE_CLASS_TEXT
                                                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                            confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT
                                                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                        } else {
                                                            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                            confirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                        }
                                                    }
                                                }
        );
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                passwordString = password.getText().toString();
                cnfPasswordString = confirmPassword.getText().toString();
                // Checks stop at the first failure, so one click shows one kind of error: empty
                // password first, then empty confirmation, then mismatch. Nothing is sent until
                // all three pass. The comparison is exact and untrimmed, so "abc" and "abc " count
                // as different.
                if (TextUtils.isEmpty(passwordString)) {
                    password.setError(getString(R.string.this_field_is_required));
                }
                else if (TextUtils.isEmpty(cnfPasswordString)) {
                    confirmPassword.setError(getString(R.string.this_field_is_required));
                }
                else if (!passwordString.equals(cnfPasswordString)) {
                    password.setError(getString(R.string.password_does_not_match));
                    confirmPassword.setError(getString(R.string.password_does_not_match));
                }
                else {

                    Intent intent = getIntent();
                    // The number sent is the MOBILE_NUMBER extra of the launching intent, not the
                    // stored preference. It overwrites mobileString, so the later document fetch
                    // uses the same value.
                    mobileString = intent.getStringExtra("MOBILE_NUMBER");
                    // The number and password fields become the POST body through getParams below.
                    Map<String, String> params = new HashMap<>();
                    params.put("number", mobileString);
                    params.put("password", passwordString);
                    verifyPassword(AppConstants.CHANGE_PASSWORD, params);
                }
            }
        });

    }

    /**
     * Shows a progress dialog, then queues one POST of params to strURL. The dialog is closed by
     * whichever listener Volley calls, the response listener or the error listener.
     */
    public void  verifyPassword(String strURL, final Map<String, String> params) {
       final DialogManager dialog = new DialogManager();
        dialog.showProcessDialog(PasswordActivity.this, getResources().getString(R.string.processing));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue requestqueue = requestQueue;
        Log.e("strURL",strURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response : ",response);
                        try {
                            String responseJSON;
                            // A body that is not JSON throws here and skips all handling below
                            // except closing the dialog at the end.
                            JSONObject jsonRootObject = new JSONObject(response);
                            // Each lookup sits in its own try because getJSONObject throws when
                            // the key is missing or is not an object. For a normal reply one of
                            // the two keys is always absent.
                            try {
                                jsonResponsePassword = jsonRootObject.getJSONObject("success");
                                responseJSON = jsonResponsePassword.toString();
                                Log.e("jsonResponsegetOtp", responseJSON);
                                messagePassword= jsonResponsePassword.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Read after the success lookup, so when a reply carries both
                                // objects the error message is the one kept.
                                jsonResponsePassword = jsonRootObject.getJSONObject("error");
                                messagePassword = jsonResponsePassword.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Error is tested before success, so a reply with both keys is
                                // handled as a failure. Example: {"error":{"message":"m"}} toasts
                                // m, {"success":{...}} starts the document fetch, and {} toasts
                                // Invalid Password.
                                if (jsonRootObject.has("error")) {
                                    Toast.makeText(PasswordActivity.this, messagePassword, Toast.LENGTH_SHORT).show();
                                    dialog.stopProcessDialog();
                                }
                                else if (jsonRootObject.has("success"))
                                {
                                    // The document fetch is keyed by owner_number, the same number
                                    // used for the password change.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("owner_number", mobileString);
                                    SetHttpUploadDocumentsConnection2 setHttpUploadConnection2 = new SetHttpUploadDocumentsConnection2();
                                    setHttpUploadConnection2.getData(AppConstants.FETCH_DOCS_IP, params,PasswordActivity.this);

                                }

                                else {

                                    Toast.makeText(PasswordActivity.this, "Invalid Password", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(PasswordActivity.this, "Invalid Password", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after any response, parsed or not, so the dialog is closed once a
                        // reply arrives.
                        dialog.stopProcessDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request that fails after all retries only logs the error and closes the
                // dialog; the user sees no message.
                Log.e("volley error : ",error.toString());
                dialog.stopProcessDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Only the keys are logged so the password never reaches the log
                Log.e("LoginActivity",params.keySet().toString());
                return params;
            }
        };
        // Sets a first timeout of 3000 ms, 3 retries and a backoff multiplier of 2. Volley grows
        // the timeout by the timeout times 2 after each try, which gives 3000, 9000, 27000 and
        // 81000 ms over up to four attempts of the same POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2));
        requestqueue.add(stringRequest);
    }

    /**
     * An empty body swallows the back key, so pressing back leaves this screen open.
     */
    @Override
    public void onBackPressed() {

    }
}

/*
 * Collects a vehicle's onboarding details and document photos, then sends them to the server. On
 * creation it reads earlier values from the "LoginPrefs" preferences, shows the registration
 * number, name, first-login area and category as read-only fields, and turns each document button
 * green when its photo flag and validity date are already stored. Tapping a document button opens
 * a popup. There the user captures a photo with the camera app and, for every document except the
 * registration certificate, picks a validity date. Each photo is downscaled, PNG-compressed,
 * Base64-encoded and posted by an AsyncTask, and a success response stores a "1" flag in
 * preferences. The checkpopup field records which document popup is open and steers the date
 * picker, showDate and ChangeColor. Submit saves the make year and dates, posts the form with
 * Volley, and moves to AllDetails when the reply holds a "success" key.
 */
package mellalia.maalgaadionboarding.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.OTPActivity;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.database.DataBaseHelper;
import mellalia.maalgaadionboarding.network.PostImage;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the five document buttons; onClick dispatches on the view id,
 * while the submit button has its own anonymous listener.
 */
public class VehicleActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    AppConstants appConstants;

    EditText vehicleName, vehicleMakeYear, regNo;

    /**
     * Endpoint that uploadToServer posts each encoded photo to.
     */
    public String _URL = AppConstants.UPLOAD_IMAGE;

    String vehiNm, vehiMakeYear, rcPhoto = "", textBtn;
    /**
     * Each is set to "1" by ChangeColor once both the photo upload and the date pick for that
     * document are done in this session; on submit they are only logged.
     */
    String insPhoto = "", pucPhoto = "", taxPhoto = "", fitnessPhoto = "";
    /**
     * Values read from preferences in onCreate. The photo entries hold "1" after an upload, and
     * the V entries hold validity text; together they restore button colors and date labels.
     */
    String insurance, insuranceV, puc, pucV, tax, taxV, fitness, fitnessV, vMakeYear;
    /**
     * Filled from the date labels on submit; when a label is empty the stored preference value is
     * used, so the post still carries an earlier saved date.
     */
    String insValidity, pucValidity, taxValidity, fitnessValidity;

    String ownerMobileString, registration_p, vehiSelectCategory;
    String registration_no, areaFirstLogin;

    Uri fileUri;
    /**
     * Stays 1 until a document button is tapped, then 2 = insurance, 3 = pollution, 4 = road tax,
     * 5 = fitness. It keeps its last value after the popup closes, and onCreateDialog, showDate
     * and ChangeColor all branch on it.
     */
    public int checkpopup = 1;
    /**
     * Passed to startActivityForResult; onActivityResult switches on the literal values 100 to
     * 104, so these numbers and that switch must stay in step.
     */
    int REQUEST_CODE_VR = 100, REQUEST_CODE_VI = 101, REQUEST_CODE_PUC = 102, REQUEST_CODE_RT = 103, REQUEST_CODE_VF = 104;

    SharedPreferences sharedPreferences, sharedPreferences2;

    /**
     * Keys inside the "LoginPrefs" file. Photo keys hold "1" after a successful upload; validity
     * keys hold the label text in day/month/year form without zero padding, for example "7/3/"
     * followed by the year.
     */
    public static final String RegistrationPhoto = "registrationPhotoKey";
    public static final String VehicleMakeYear = "vehicleMakeYearKey";
    public static final String InsurancePhoto = "insurancePhotoKey";
    public static final String InsuranceValidity = "insuranceValidityKey";
    public static final String PUCPhoto = "PUCPhotoKey";
    public static final String PUCValidity = "PUCValidityKey";
    public static final String RoadTaxPhoto = "roadTaxPhotoKey";
    public static final String RoadTaxValidity = "roadTaxValidityKey";
    public static final String FitnessPhoto = "fitnessPhotoKey";
    public static final String FitnessValidity = "fitnessValidityKey";

    EditText categorySpinner, firstLogin;

    Button uploadRc, uploadInsurance, uploadPollution, uploadRoadTax, uploadFitness, dateBtn_popup, addVehicleSubmit, camera;

    Dialog dialog;

    TextView insuranceDateView, pollutionDateView, roadTaxDateView, fitnessDateView, date_popup, popupText;

    ImageView image;

    String per_rc_green, per_ins_green, per_puc_green, per_tax_green, per_fit_green;

    /**
     * C flags become 1 when that document's photo upload succeeds and V flags when its date is
     * picked; ChangeColor needs both. The shown code only ever assigns 1, so once set they stay
     * set for the life of the activity.
     */
    int dialogInsCBtn,dialogInsVBtn,dialogPucCBtn,dialogPucVBtn,dialogTaxCBtn,dialogTaxVBtn, dialogFitCBtn, dialogFitVBtn;

    /**
     * Written by sendVehicleDetails; when a reply holds both "success" and "error", the error
     * message is read last and is the one kept.
     */
    JSONObject jsonResponse;
    String messageResponse;

    VehicleActivity mVehicleActivityInstance;

    /**
     * Captured once when the activity object is built. mMonth is zero-based as Calendar returns
     * it, so every display adds 1, and these values seed each date picker.
     */
    Calendar c = Calendar.getInstance();
    int mYear = c.get(Calendar.YEAR);
    int mMonth = c.get(Calendar.MONTH);
    int mDay = c.get(Calendar.DAY_OF_MONTH);

    /**
     * Set to "validityBtn_date" when the picker is created; showDate updates labels only while it
     * holds that value.
     */
    String datePickerButtonName;

    /**
     * DatePicker reports a zero-based month, so the listener passes month + 1 to showDate. Picking
     * the third month gives 3 in the label.
     */
    DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            // The managed date dialog is reused across openings (see setDate), so resetting its
            // picker to the captured current date makes the next opening start from today; the
            // chosen values are already in the parameters.
            view.updateDate(mYear, mMonth, mDay);

            showDate(year, month + 1, day);
        }
    };

    DialogManager dialogManager;
    DataBaseHelper db;
    /**
     * Runs in a fixed order: crash reporting, layout, action bar, preference reads, view binding,
     * restoring saved document state, wiring submit, then asking for camera and storage permission
     * if the camera is not yet granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fabric.with initializes crash reporting for the whole process, so the guard keeps each
        // new activity instance from initializing it again.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_add_vehicle_details);
        mVehicleActivityInstance=this;
        db= new DataBaseHelper(this);
        AppPrefrences.setActivityName(this, ActivityNames.VehicleActivity);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.d("current date", mDay + "-" + mMonth + "-" + mYear);

        // Every read uses "" as its default, so the equals("") checks below compare against empty
        // text rather than a missing value.
        sharedPreferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        ownerMobileString = sharedPreferences.getString("ownerMobileKey", "");
        registration_no = sharedPreferences.getString("regNoKey", "");
        registration_p = sharedPreferences.getString(RegistrationPhoto, "");
        vehiNm = sharedPreferences.getString("vehicleNameKey", "");
        vMakeYear = sharedPreferences.getString(VehicleMakeYear, "");
        vehiSelectCategory = sharedPreferences.getString("categoryKey", "");
        Log.e("datasaved " , vehiSelectCategory);
        Log.e("datasaved", ownerMobileString);

        // SharedPreferences.getString throws ClassCastException when a key holds a non-String
        // value; this block logs it instead of stopping onCreate.
        try {

            areaFirstLogin = sharedPreferences.getString("firstLoginKey","");
            Log.e("areaFirstLogin", areaFirstLogin);
            insurance = sharedPreferences.getString(InsurancePhoto,"");
            Log.e("insurance", insurance);
            insuranceV = sharedPreferences.getString(InsuranceValidity,"");
            Log.e("insuranceV", insuranceV);
            puc = sharedPreferences.getString(PUCPhoto,"");
            Log.e("puc", puc);
            pucV = sharedPreferences.getString(PUCValidity,"");
            Log.e("pucV", pucV);
            tax = sharedPreferences.getString(RoadTaxPhoto,"");
            Log.e("tax", tax);
            taxV = sharedPreferences.getString(RoadTaxValidity,"");
            Log.e("taxV", taxV);
            fitness = sharedPreferences.getString(FitnessPhoto,"");
            Log.e("fitness", fitness);
            fitnessV = sharedPreferences.getString(FitnessValidity,"");
            Log.e("fitnessV", fitnessV);

        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadRc = (Button) findViewById(R.id.mg_add_vehicle_details_choose_reg_photo);
        uploadInsurance = (Button) findViewById(R.id.mg_add_vehicle_details_choose_vehicle_insurance);
        uploadPollution = (Button) findViewById(R.id.mg_add_vehicle_details_choose_vehicle_pollution);
        uploadRoadTax = (Button) findViewById(R.id.mg_add_vehicle_details_choose_vehicle_roadTax);
        uploadFitness = (Button) findViewById(R.id.mg_add_vehicle_details_choose_vehicle_fitness);
        addVehicleSubmit = (Button) findViewById(R.id.mg_add_vehicle_submit_btn);

        uploadRc.setOnClickListener(this);

        uploadInsurance.setOnClickListener(this);
        uploadPollution.setOnClickListener(this);
        uploadRoadTax.setOnClickListener(this);
        uploadFitness.setOnClickListener(this);
        categorySpinner = findViewById(R.id.mg_add_vehicle_select_category);
        insuranceDateView = (TextView) findViewById(R.id.mg_add_vehicle_insurance_validity_date);
        pollutionDateView = (TextView) findViewById(R.id.mg_add_vehicle_pollution_validity_date);
        roadTaxDateView = (TextView) findViewById(R.id.mg_add_vehicle_roadTax_validity_date);
        fitnessDateView = (TextView) findViewById(R.id.mg_add_vehicle_fitness_date);
        regNo = (EditText) findViewById(R.id.mg_add_vehicle_details_reg_no);

        vehicleName = (EditText) findViewById(R.id.mg_add_vehicle_name);
        vehicleMakeYear = (EditText) findViewById(R.id.mg_add_vehicle_make_year);
        firstLogin =  findViewById(R.id.mg_add_vehicle_area_first_login);


        // These four fields show values from earlier screens and cannot be edited here; setting
        // black text overrides the faded color a disabled EditText would otherwise use.
        regNo.setEnabled(false);
        regNo.setTextColor(Color.parseColor("#000000"));
        vehicleName.setEnabled(false);
        vehicleName.setTextColor(Color.parseColor("#000000"));
        firstLogin.setEnabled(false);
        firstLogin.setTextColor(Color.parseColor("#000000"));
        categorySpinner.setEnabled(false);
        categorySpinner.setTextColor(Color.parseColor("#000000"));


        // The registration certificate needs no date, so its stored photo flag alone turns the
        // button green.
        if (!registration_p.equals("")){
            uploadRc.setBackgroundResource(R.color.colorGreen);
            uploadRc.setTextColor(Color.WHITE);


        }
        if(!vMakeYear.equals(""))
        {
            vehicleMakeYear.setText(vMakeYear);

        }
        // A document counts as done only when both its photo flag and its validity text are
        // stored; the non-short-circuit & evaluates both plain string checks with the same result
        // as &&.
        if(!insurance.equals("") & !insuranceV.equals("") )
        {
            insuranceDateView.setText(insuranceV);
            uploadInsurance.setBackgroundResource(R.color.colorGreen);
            uploadInsurance.setTextColor(Color.WHITE);


        }
        if (!puc.equals("") & !pucV.equals(""))
        {
            pollutionDateView.setText(pucV);
            uploadPollution.setBackgroundResource(R.color.colorGreen);
            uploadPollution.setTextColor(Color.WHITE);

        }
        if(!tax.equals("") & !taxV.equals(""))
        {
            roadTaxDateView.setText(taxV);
            uploadRoadTax.setBackgroundResource(R.color.colorGreen);
            uploadRoadTax.setTextColor(Color.WHITE);

        }
        if (!fitness.equals("") & !fitnessV.equals(""))
        {
            fitnessDateView.setText(fitnessV);
            uploadFitness.setBackgroundResource(R.color.colorGreen);
            uploadFitness.setTextColor(Color.WHITE);

        }
        Log.d("SharedPrefrence", registration_no);
        regNo.setText(registration_no);
        vehicleName.setText(vehiNm);
        firstLogin.setText(areaFirstLogin);
        categorySpinner.setText(vehiSelectCategory);

        // Hides the keyboard, reads the labels, saves the make year and any non-empty dates, and
        // only then validates the make year and sends the form.
        addVehicleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                //EditText Data
                areaFirstLogin = firstLogin.getText().toString();
                insValidity = String.valueOf(insuranceDateView.getText());
                pucValidity = String.valueOf(pollutionDateView.getText());
                taxValidity = String.valueOf(roadTaxDateView.getText());
                fitnessValidity = String.valueOf(fitnessDateView.getText());
                vehiNm= vehicleName.getText().toString();
                vehiMakeYear = String.valueOf(vehicleMakeYear.getText());

                //Store make year and validity dates in SharedPreference
                SharedPreferences.Editor editor = sharedPreferences.edit();

                Log.e("editor_RC Photo", rcPhoto);

                // The make year is written before validation, so an empty value is stored too; the
                // later check only decides whether the request is sent.
                editor.putString(VehicleMakeYear, vehiMakeYear);

                //Store Insurance Details
                Log.e("editor_INS Photo", insPhoto);
                // A label left empty falls back to the saved validity, keeping an earlier date in
                // the post. The pucValidity, taxValidity and fitnessValidity blocks below follow
                // the same rule.
                if (!insValidity.equals("")){
                    editor.putString(InsuranceValidity, insValidity);

                }else {
                    insValidity = sharedPreferences.getString(InsuranceValidity,"");

                }


                //Store PUC Details
                Log.e("editor_PUC Photo", pucPhoto);
                if (!pucValidity.equals("")){
                    editor.putString(PUCValidity, pucValidity);


                }else {
                    pucValidity = sharedPreferences.getString(PUCValidity,"");
                }


                Log.e("editor_TAX Photo", taxPhoto);
                if (!taxValidity.equals("")){

                    editor.putString(RoadTaxValidity, taxValidity);



                }else {
                    taxValidity = sharedPreferences.getString(RoadTaxValidity,"");

                }



                Log.e("editor_FITNESS Photo", fitnessPhoto);
                if (!fitnessValidity.equals("")){

                    editor.putString(FitnessValidity, fitnessValidity);

                }else {

                    fitnessValidity = sharedPreferences.getString(FitnessValidity,"");
                }

                // commit writes synchronously, so the stored values are in place before the
                // request is built below.
                editor.commit();

                // The make year is the only field checked; when it is empty the error appears on
                // that field and nothing is sent.
                if (TextUtils.isEmpty(vehiMakeYear)){
                    vehicleMakeYear.setError(getString(R.string.this_field_is_required));
                }else {

                    // Field names are the form keys sent to AppConstants.VEHICLE; Volley
                    // form-encodes this map through the getParams override in sendVehicleDetails.
                    Map<String, String> postParam = new HashMap<String, String>();

                    postParam.put("vehicle_name", vehiNm);
                    postParam.put("vehicle_make_year", vehiMakeYear);
                    postParam.put("area_of_first_login",areaFirstLogin);
                    postParam.put("vehicle_insurance_validity", insValidity);
                    postParam.put("vehicle_pollution_validity", pucValidity);
                    postParam.put("vehicle_road_tax_validity", taxValidity);
                    postParam.put("vehicle_fitness_validity", fitnessValidity);
                    postParam.put("owner_number", ownerMobileString);

                    sendVehicleDetails(AppConstants.VEHICLE, postParam);

                }

            }
        });




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Function.hasPermissionInManifest(this, Manifest.permission.CAMERA);

        }
        ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);


        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // The request is made whenever the permission is missing, including after an earlier
            // denial. After a "don't ask again" denial the system denies it without a prompt.
            // Request code 10 also asks for the storage permissions the photo file needs.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10);
        }



    }

    /**
     * Shows a progress dialog, posts paramPost to url and handles the JSON reply. An "error" key
     * gives a toast, a "success" key opens AllDetails and finishes this screen, and anything else
     * shows "Invalid Details".
     */
    public void sendVehicleDetails(String url, final Map<String, String> paramPost) {

        final DialogManager mDialogManager = new DialogManager();

        //show progress dialog box here
        mDialogManager.showProcessDialog(VehicleActivity.this, getResources().getString(R.string.processing));


        // A new queue is created for each call and stopped in both the success and error
        // listeners, so its worker threads end once the single request finishes.
        final RequestQueue queue = Volley.newRequestQueue(this);
        Log.e("strURL", url);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("vehicle response:", response);

                        try {

                            // When the body is not valid JSON, the outer catch only closes the
                            // progress dialog, and the user sees no message.
                            JSONObject jsonObject = new JSONObject(response);

                            try {
                                // getJSONObject throws when the key is absent; each lookup has its
                                // own catch so a missing "success" object does not stop the
                                // "error" lookup below.
                                jsonResponse = jsonObject.getJSONObject("success");

                                messageResponse = jsonResponse.optString("message");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                jsonResponse = jsonObject.getJSONObject("error");
                                messageResponse = jsonResponse.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // "error" is tested first, so a reply carrying both keys is
                                // treated as a failure and shows the error message.
                                if (jsonObject.has("error")) {
                                    mDialogManager.stopProcessDialog();
                                    Toast.makeText(VehicleActivity.this, messageResponse, Toast.LENGTH_SHORT).show();

                                } else if (jsonObject.has("success")) {
                                    // finish removes this screen from the back stack, so returning
                                    // from AllDetails does not land here again.
                                    Intent intent = new Intent(VehicleActivity.this, AllDetails.class);
                                    startActivity(intent);
                                    finish();
                                    mDialogManager.stopProcessDialog();

                                } else {
                                    Toast.makeText(VehicleActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mDialogManager.stopProcessDialog();
                                Toast.makeText(VehicleActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            mDialogManager.stopProcessDialog();
                        }

                        // Also runs after the branch with neither key, which does not stop the
                        // dialog itself, so this call is the one that closes the dialog in that
                        // case.
                        mDialogManager.stopProcessDialog();
                        queue.stop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mDialogManager.stopProcessDialog();
                        queue.stop();
                        Log.e("vehicle volley error : ", volleyError.toString());
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Log.e("VehicleActivity", paramPost.toString());

                return paramPost;
            }
        };

        // Volley grows the timeout by timeout × multiplier after each failure. With 3000 ms, 3
        // retries and 2.0, the four attempts wait 3000, 9000, 27000 and 81000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                3,
                2.0f
        ));
        queue.add(postRequest);
    }

    /**
     * Activity.showDialog(int) calls onCreateDialog only the first time for a given id and then
     * reuses that dialog. The picker built for the first document is therefore shown for later
     * documents too; myDateListener reads checkpopup when a date is set, so the right label is
     * still updated.
     */
    public void setDate(View view) {
        showDialog(view.getId());
    }

    /**
     * Looks the permission up in this package's requested-permission list. It returns false when
     * the list is null, the name is absent or the package lookup fails, and other exceptions are
     * also sent to Crashlytics.
     */
    public boolean hasPermissionInManifest(Context context, String permissionName) {
        final String packageName = context.getPackageName();
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Builds a DatePickerDialog at the captured current date only for the validityBtn_date id
     * while checkpopup is 2 to 5; otherwise it returns null and showDialog shows nothing. The four
     * branches differ only in their log tag.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.e("Outside dialog", "" + checkpopup);
        if (checkpopup == 2) {
            if (id == R.id.validityBtn_date) {
                datePickerButtonName = "validityBtn_date";
                Log.e("current date 2", mDay + "-" + mMonth + "-" + mYear);
                return new DatePickerDialog(this, myDateListener, mYear, mMonth,
                        mDay);
            }
        } else if (checkpopup == 3) {
            if (id == R.id.validityBtn_date) {
                datePickerButtonName = "validityBtn_date";
                Log.e("current date 3", mDay + "-" + mMonth + "-" + mYear);
                return new DatePickerDialog(this, myDateListener, mYear, mMonth,
                        mDay);
            }
        } else if (checkpopup == 4) {
            if (id == R.id.validityBtn_date) {
                datePickerButtonName = "validityBtn_date";
                Log.e("current date 4", mDay + "-" + mMonth + "-" + mYear);
                return new DatePickerDialog(this, myDateListener, mYear, mMonth,
                        mDay);
            }
        } else if (checkpopup == 5) {
            if (id == R.id.validityBtn_date) {
                datePickerButtonName = "validityBtn_date";
                Log.e("current date 5", mDay + "-" + mMonth + "-" + mYear);
                return new DatePickerDialog(this, myDateListener, mYear, mMonth,
                        mDay);
            }
        }
        return null;
    }

    /**
     * Receives a 1-based month. For checkpopup 2 to 5 it writes day/month/year into the popup
     * label and the matching screen label, marks that document's date as picked and calls
     * ChangeColor; otherwise the popup label keeps today's date.
     */
    private void showDate(int year, int month, int day) {
        date_popup.setText(new StringBuilder().append(mDay).append("/").append(mMonth + 1).append("/").append(mYear));
        if (checkpopup == 2) {
            if (null != datePickerButtonName && datePickerButtonName.equals("validityBtn_date")) {
                // No zero padding: day 7 of month 3 is written as "7/3/" followed by the year, and
                // this exact text is what ChangeColor later stores.
                date_popup.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
                dateBtn_popup.setBackgroundResource(R.color.colorGreen);
                dateBtn_popup.setTextColor(Color.WHITE);
                dialogInsVBtn = 1;
                insuranceDateView.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
                ChangeColor();
            }
        } else if (checkpopup == 3) {
            if (null != datePickerButtonName && datePickerButtonName.equals("validityBtn_date")) {
                date_popup.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
                dateBtn_popup.setBackgroundResource(R.color.colorGreen);
                dateBtn_popup.setTextColor(Color.WHITE);
                dialogPucVBtn = 1;
                pollutionDateView.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
                ChangeColor();
            }
        } else if (checkpopup == 4) {
            if (null != datePickerButtonName && datePickerButtonName.equals("validityBtn_date")) {
                date_popup.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
                dateBtn_popup.setBackgroundResource(R.color.colorGreen);
                dateBtn_popup.setTextColor(Color.WHITE);
                dialogTaxVBtn = 1;
                roadTaxDateView.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
                ChangeColor();
            }
        } else if (checkpopup == 5) {
            if (null != datePickerButtonName && datePickerButtonName.equals("validityBtn_date")) {
                date_popup.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
                dateBtn_popup.setBackgroundResource(R.color.colorGreen);
                dateBtn_popup.setTextColor(Color.WHITE);
                dialogFitVBtn = 1;
                fitnessDateView.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
                ChangeColor();
            }
        }
    }


    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.mg_add_vehicle_details_choose_reg_photo:

                showCameraOnlyDialog("registration_photo",REQUEST_CODE_VR);
                break;

            case R.id.mg_add_vehicle_details_choose_vehicle_insurance:

                checkpopup = 2;
                // showDialog copies textBtn into the popup title, so it must be set before that
                // call.
                textBtn = uploadInsurance.getText().toString();
                Log.d("current date button 2", mDay + "-" + mMonth + "-" + mYear);
                showDialog("insurance_photo",REQUEST_CODE_VI);
                break;

            case R.id.mg_add_vehicle_details_choose_vehicle_pollution:

                checkpopup = 3;
                textBtn = uploadPollution.getText().toString();
                Log.d("current date button 3", mDay + "-" + mMonth + "-" + mYear);
                showDialog("pollution_photo",REQUEST_CODE_PUC);

                break;
            case R.id.mg_add_vehicle_details_choose_vehicle_roadTax:

                checkpopup = 4;
                textBtn = uploadRoadTax.getText().toString();
                Log.d("current date button 4", mDay + "-" + mMonth + "-" + mYear);
                showDialog("road_tax_photo",REQUEST_CODE_RT);

                break;

            case R.id.mg_add_vehicle_details_choose_vehicle_fitness:
                checkpopup = 5;
                textBtn = uploadFitness.getText().toString();
                Log.d("current date button 5", mDay + "-" + mMonth + "-" + mYear);
                showDialog("fitness_photo", REQUEST_CODE_VF);

                break;
        }

    }

    /**
     * Shows the popup for capturing a document photo and picking its validity date
     */

    public void showDialog(final String picName, final int resultCode) {

        // The dialog and its widgets are kept in fields that each opening overwrites; showDate,
        // ChangeColor and onPostExecute therefore update whichever popup was opened last.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The second call replaces the transparent background set just above, so the curved
        // drawable is the one shown.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box_curve);
        dialog.setContentView(R.layout.onboard_choose_gallery_camera);
        dialog.show();
        // The popup ignores outside taps and the back key; only the cross icon closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // set the custom dialog components - text, image and button
        popupText = (TextView) dialog.findViewById(R.id.title_popup);
        popupText.setText(textBtn);
        image = (ImageView) dialog.findViewById(R.id.cancel_popup);
        image.setImageResource(R.drawable.cross_popup);
        camera = (Button) dialog.findViewById(R.id.camera);
        date_popup = (TextView) dialog.findViewById(R.id.date_edit_text_popup);
        date_popup.setHint(R.string.validity);
        // Shows today's date, with the zero-based month shifted to 1-12, until a date is picked.
        date_popup.setText(new StringBuilder().append(mDay).append("/").append(mMonth + 1).append("/").append(mYear));

        dateBtn_popup = (Button) dialog.findViewById(R.id.validityBtn_date);
        dateBtn_popup.setText(R.string.validity);

        dateBtn_popup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDate(v);
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                image.setImageResource(R.drawable.cross_popup);

            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup stays open while the camera runs, so the upload result can color this
                // popup's camera button and ChangeColor can swap the cross icon for the done icon.
                captureImage(picName, resultCode);

            }
        });

        dialog.show();
    }

    /**
     * Same popup style but without a date field, used for the registration photo. The dialog is
     * local, and the camera button still updates the shared camera field.
     */
    public void showCameraOnlyDialog(final String picName , final int resultCode) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box_curve);
        dialog.setContentView(R.layout.onboard_choose_camera_only);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // set the custom dialog components - text, image and button
        popupText = (TextView) dialog.findViewById(R.id.title_popup);
                ImageView imageCancel = (ImageView) dialog.findViewById(R.id.cancel_popup);
        imageCancel.setImageResource(R.drawable.cross_popup);
        camera = (Button) dialog.findViewById(R.id.camera_only);

        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup closes right after the camera app is launched; on success
                // onPostExecute colors uploadRc instead of this popup's button.
                captureImage(picName,resultCode);
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Reserves an output file and hands its uri to the camera app through EXTRA_OUTPUT. The uri is
     * kept in fileUri, which onActivityResult reads and which is saved across recreation. When no
     * file can be reserved, the permissions are requested instead and nothing is launched.
     */
    private void captureImage(String picName, int requestCode) {

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File output = getOutputMediaFile(picName);

            if (output != null) {
                // use a FileProvider uri on Marshmallow and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FileProvider needs this authority to match the provider declared in the app
                    // manifest, or getUriForFile throws IllegalArgumentException.
                    fileUri = FileProvider.getUriForFile(this,
                            "mellalia.maalgaadidriverapp.provider", output);
                } else {
                    fileUri = Uri.fromFile(output);
                }
                Log.d("MaalGaadiOnBoarding", fileUri.getPath());


                // the camera app writes the image to fileUri,
                // which is uploaded in onActivityResult
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                try {

                    // startActivityForResult throws ActivityNotFoundException when no app handles
                    // image capture; the catch only logs it.
                    startActivityForResult(intent, requestCode);

                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e("startActivity Log: ", e.toString());
                }


            } else {
                // A null file means the Pictures subfolder could not be created; the permission
                // request is made only while shouldShowRequestPermissionRationale is false, and
                // the user must tap the camera button again afterwards.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                10);


                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CaptureImage Log: ", e.toString());
        }
    }

    /*
    Access directory where captured images will be stored
    */
    private static File getOutputMediaFile(String picName) {

        // Returns a file path in a subfolder of the shared Pictures directory without creating the
        // file itself; the camera app writes it. It returns null only when the folder is missing
        // and mkdirs fails.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MaalGaadiOnBoarding");


        if (!mediaStorageDir.exists()) {

            if (!mediaStorageDir.mkdirs()) {
                Log.d("VehicleActivity", "Oops! Failed create "
                        + "MaalGaadiOnBoarding" + " directory");
                return null;
            }
        }

        // The timestamp has one-second resolution, so two captures with the same picName in the
        // same second get the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        //mediaFile named image with current timestamp
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + picName.replaceAll(" ", "_") + "IMG_"
                    + timeStamp + ".jpg");

        return mediaFile;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The camera app can run long enough for this activity to be destroyed, so the pending uri
        // is saved here and read back in onRestoreInstanceState.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        fileUri = savedInstanceState.getParcelable("file_uri");

    }

    /**
     * Runs only for RESULT_OK, so a cancelled capture leaves everything unchanged. The request
     * code picks the picture name, and the image is read from fileUri rather than from the
     * returned Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // if the result is capturing Image
        if (resultCode == RESULT_OK) {
            String pName = null;
            try {

                // When fileUri is null, toString throws NullPointerException, which the
                // RuntimeException catch logs, and no upload is started.
                String s = fileUri.toString();
                Log.e("Result Name", "hello");
                switch(requestCode) {
                    case 100:
                        pName = "registration_photo";
                        String s1 = registration_no;
                        break;
                    case 101:
                        pName = "insurance_photo";
                        break;
                    case 102:
                        pName = "pollution_photo";
                        break;
                    case 103:
                        pName = "road_tax_photo";
                        break;
                    case 104:
                        pName = "fitness_photo";

                        break;
                }

                upload(fileUri, pName);

            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e("RunTime Exception", e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Camera onActivityResult", e.toString());
            }
        }
    }


    /**
     * this function is used to get the number of bytes that can be stored on
     * the {@link Bitmap}
     */
    @TargetApi(19)
    public int byteSizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT >= 19) {
            return data.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= 12) {
            return data.getByteCount();
        }
        return data.getRowBytes() * data.getHeight();
    }

    /**
     * Decodes the captured file, shrinks it through Function.resize with 640 and 480, compresses
     * it and Base64-encodes it, then starts uploadToServer. Any failure along the way is logged
     * and nothing is uploaded.
     */
    private void upload(Uri imageUri, String pName) {
        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();

            // inSampleSize 2 decodes at half width and half height, so a 4000x3000 photo becomes
            // 2000x1500 and needs a quarter of the memory.
            options.inSampleSize = 2;
            InputStream iStream = getContentResolver().openInputStream(imageUri);

            // create bitmap of image from getting path
            Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, options);
            iStream.close();

            // resize to 640x480, compress as PNG and encode with base64
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap resizedBitmap = Function.resize(bitmap, 640, 480);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 for this format.
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
            byte[] byteArrayData = baos.toByteArray();
            resizedBitmap.recycle();
            // Base64.DEFAULT inserts a line break every 76 characters; hashMapToUrl later
            // percent-encodes those breaks along with "+", "/" and "=".
            String strImage = Base64.encodeToString(byteArrayData, Base64.DEFAULT);
            Log.e("upload Method2 strImage", strImage);

            uploadToServer uploadImage = new uploadToServer(pName, strImage);
            uploadImage.execute();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Image Bitmap Error", e.toString());
        }

    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground posts the form-encoded
     * image, and onPostExecute, back on the UI thread, updates buttons and preferences when the
     * reply has "success".
     */
    public class uploadToServer extends AsyncTask<Void, Void, String> {

        String picName=null,strImage=null;
        JSONObject jsonObject = null;
        uploadToServer(String picName, String strImage) {
            this.picName = picName;
            this.strImage = strImage;
        }

        @Override
        protected String doInBackground(Void... params) {

            ByteArrayOutputStream byteOutputStream_1 = new ByteArrayOutputStream();
            HashMap<String, String> hashData_1 = new HashMap<String, String>();
            hashData_1.put("owner_number",ownerMobileString);
            // The current time in milliseconds is appended to picName, so repeated uploads of the
            // same document get different image names.
            hashData_1.put("image_name", picName + String.valueOf(System.currentTimeMillis()));
            hashData_1.put("name", picName);
            hashData_1.put("image", strImage);

            Log.d("ownerNumber", hashData_1.toString());
            String result = null;
            try {

                // hashMapToUrl can throw UnsupportedEncodingException; the outer catch sends it to
                // Crashlytics and returns "Failure".
                String paramUpload = hashMapToUrl(hashData_1);
               result = PostImage.post(VehicleActivity.this, _URL, paramUpload);
                Log.e("Image Url", _URL);
                Log.e("Image Parameter", paramUpload);
                Log.e("imgresponse", result);
                try {
                    // When the reply is not valid JSON, jsonObject stays null, and onPostExecute
                    // then only closes the progress dialog.
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    JSONObject jsonResponseGetOtp = jsonObject.getJSONObject("success");
                    Log.e("jsonResponsegetOtp", jsonResponseGetOtp.toString());
                    jsonResponseGetOtp.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponseError = jsonObject.getJSONObject("error");
                    jsonResponseError.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {

                e.printStackTrace();
                Crashlytics.logException(e);
                return "Failure";

            }
            return result;
        }

        @Override
        protected void onPreExecute() {


            // Kept in a field so onPostExecute can stop the same dialog; a second upload started
            // before the first ends replaces it.
            dialogManager = new DialogManager();
            dialogManager.showProcessDialog(VehicleActivity.this, getResources().getString(R.string.uploading));

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Result", result);
            // Only a parsed reply with a "success" key changes the UI or preferences; every other
            // outcome just closes the progress dialog.
            if (jsonObject != null) {
                if (jsonObject.has("success")) {

                    // The registration photo needs no date, so the main button turns green and the
                    // flag is stored as soon as the upload succeeds.
                    if (picName.equalsIgnoreCase("registration_photo")) {
                        try {
                            uploadRc.setBackgroundResource(R.color.colorGreen);
                            uploadRc.setTextColor(Color.WHITE);

                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }

                        rcPhoto = "1";


                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(RegistrationPhoto, "1");
                            editor.commit();

                    } else if (picName.equalsIgnoreCase("insurance_photo")) {
                        // For dated documents the popup's camera button turns green and the C flag
                        // is set. The photo flag is stored now, while ChangeColor finishes the
                        // document only if its date was already picked.
                        try {
                            camera.setBackgroundResource(R.color.colorGreen);
                            camera.setTextColor(Color.WHITE);
                            dialogInsCBtn = 1;


                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }

                        ChangeColor();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(InsurancePhoto, "1");
                            editor.commit();


                    } else if (picName.equalsIgnoreCase("pollution_photo")) {

                        try {
                            camera.setBackgroundResource(R.color.colorGreen);
                            camera.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }

                        dialogPucCBtn = 1;
                        ChangeColor();

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(PUCPhoto, "1");
                            editor.commit();

                    } else if (picName.equalsIgnoreCase("road_tax_photo")) {

                        try {
                            camera.setBackgroundResource(R.color.colorGreen);
                            camera.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }

                        dialogTaxCBtn = 1;
                        ChangeColor();
                           SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(RoadTaxPhoto, "1");
                            editor.commit();
                    } else if (picName.equalsIgnoreCase("fitness_photo")) {

                        try {
                            camera.setBackgroundResource(R.color.colorGreen);
                            camera.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }

                        dialogFitCBtn = 1;
                        ChangeColor();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(FitnessPhoto, "1");
                            editor.commit();
                    }
                }
            }
            dialogManager.stopProcessDialog();


        }

    }

    /**
     * Joins the entries as key=value pairs separated by "&", each part URL-encoded in UTF-8 and in
     * HashMap iteration order. For example, name "a b" becomes name=a+b, and a "+" inside the
     * Base64 image becomes %2B.
     */
    private String hashMapToUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        boolean isFirstParam = true;
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            if (isFirstParam) {
                isFirstParam = false;
            } else {
                builder.append("&");
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }


    /**
     * Marks the open document complete once both its upload and its date are done. It turns the
     * screen button green, swaps the popup's cross for a done icon and stores the flag with the
     * validity label text. It is called after both events, so whichever finishes second triggers
     * it.
     */
    public void ChangeColor() {
        // If a date is picked first, V is 1 and C is 0, so nothing happens; when the upload then
        // succeeds, C becomes 1 and this block runs. Because the flags are never cleared, each
        // later date pick for the same document saves the new date at once.
        if(dialogInsCBtn==1 & dialogInsVBtn==1 & checkpopup == 2){

            uploadInsurance.setBackgroundResource(R.color.colorGreen);
            uploadInsurance.setTextColor(Color.WHITE);
            insPhoto = "1";

            image.setImageResource(R.drawable.ic_done_white_24dp);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(InsurancePhoto, "1");
            editor.putString(InsuranceValidity, String.valueOf(insuranceDateView.getText()));
            editor.commit();
        }
        if(dialogPucCBtn==1 & dialogPucVBtn==1 & checkpopup == 3){

            uploadPollution.setBackgroundResource(R.color.colorGreen);
            uploadPollution.setTextColor(Color.WHITE);
            pucPhoto = "1";

            image.setImageResource(R.drawable.ic_done_white_24dp);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PUCPhoto, "1");
            editor.putString(PUCValidity, String.valueOf(pollutionDateView.getText()));
            editor.commit();
        }
        if(dialogTaxCBtn==1 & dialogTaxVBtn==1 & checkpopup == 4){

            uploadRoadTax.setBackgroundResource(R.color.colorGreen);
            uploadRoadTax.setTextColor(Color.WHITE);
            taxPhoto = "1";

            image.setImageResource(R.drawable.ic_done_white_24dp);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(RoadTaxPhoto, "1");
            editor.putString(RoadTaxValidity, String.valueOf(roadTaxDateView.getText()));
            editor.commit();
        }
        if(dialogFitCBtn==1 & dialogFitVBtn==1 & checkpopup == 5){

            uploadFitness.setBackgroundResource(R.color.colorGreen);
            uploadFitness.setTextColor(Color.WHITE);
            fitnessPhoto="1";

            image.setImageResource(R.drawable.ic_done_white_24dp);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(FitnessPhoto, "1");
            editor.putString(FitnessValidity, String.valueOf(fitnessDateView.getText()));
            editor.commit();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The logout item is hidden here, so on this screen only the update and home items can be
        // chosen.
        menu.findItem(R.id.action_logout).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Both the update and home items finish this screen after starting the next one; with
            // back disabled, these are the ways out of it.
            case R.id.action_update:
                Intent intent = new Intent(this, UpdateNumberActivity.class);
                startActivity(intent);
                finish();
                return true;
            case android.R.id.home:
                Intent intentHome = new Intent(this, AllDetails.class);
                startActivity(intentHome);
                finish();
                return true;
            case R.id.action_logout:
                DialogManager dialogManager = new DialogManager();
                dialogManager.showProcessDialog(this, getResources().getString(R.string.processing));
                dialogManager.stopProcessDialog();
                Intent goToNextActivity;
                // Any stored driver status other than "logout" or empty leads to HomeActivity;
                // otherwise OTPActivity opens.
                if (!AppPreference.getDriverStatus(this).equalsIgnoreCase("logout") && !AppPreference.getDriverStatus(this).equalsIgnoreCase("")) {
                    goToNextActivity = new Intent(this, HomeActivity.class);
                } else {
                    goToNextActivity = new Intent(this, OTPActivity.class);
                }

                startActivity(goToNextActivity);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed is not called, so the back key neither finishes this activity nor closes
     * it.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}

/*
 * Collects a driver's onboarding details, prefilling the form and the proof-button states from the
 * "LoginPrefs" shared preferences and writing the typed values back there on save. Save validates
 * the fields in order, then posts them with Volley; a reply holding "success" moves on to
 * AllDetails, and one holding "error" shows its message. Each proof button opens a camera-only
 * dialog that captures into a timestamped file. The request code of the capture picks an image
 * name, and the photo is resized, compressed, Base64-encoded and uploaded on an AsyncTask; a
 * successful reply turns the button green and stores "1" under that proof's key. fileUri carries
 * the capture target from the camera launch to the result and survives recreation through the
 * saved instance state.
 */
package mellalia.maalgaadionboarding.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys into the "LoginPrefs" preferences. The text keys hold the last values saved from the
     * form, and the three photo keys hold "1" once the matching upload got a success reply.
     */
    public static final String OwnerDriver = "ownerDriverKey";
    public static final String DriverName = "driverNameKey";
    public static final String DriverMobile = "driverMobileKey";
    public static final String DriverEmergencyContact = "driverEmergencyContactKey";
    public static final String DriverCurrentAddress = "driverCurrentAddressKey";
    public static final String DriverPermanentAddress = "driverPermanentAddressKey";
    public static final String DriverIdProofPhoto = "driverIdProofPhotoKey";
    public static final String DriverAddressProofPhoto = "driverAddressProofPhotoKey";
    public static final String DriverPhoto = "driverPhotoKey";
    public static final String DriverDOB = "driverDOBKey";
    SharedPreferences sharedPreferences, sharedPreferences2;

    EditText dName, dMobile, emgcontact, currentAddress, driverDob, permanentAddress;
    Button dIdProof, dAddressProof, driverPhoto, saveBtn, selectDobButton;
    CheckBox driverAddressSame;

    CalendarView cal;
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    private RelativeLayout layoutToAdd;
    /**
     * name, mobile, eContact, cAddress, pAddress and dob are filled from the form on each save
     * click. driverName, mob, dEmgContact, currAddress, perAddress, idP, addressP, photoDriver and
     * dobDriver are the values read from preferences in onCreate.
     */
    String name, mobile, eContact, currAddress, perAddress, idP, addressP, photoDriver, dobDriver, registration_no, cAddress, pAddress, dob, dEmgContact, ownerMobileString, messageResponse, ba1;
    String driverName;
    Bitmap photo;
    Uri selectedImage;
    String mob;
    /**
     * Starts at 1 and becomes 2 when the date-of-birth button is clicked; showDate paints that
     * button green only when the value is 2.
     */
    int driverDOB = 1;
    DataBaseHelper db;

    /**
     * Target of the most recent camera capture, which onActivityResult reads back. It is kept in
     * the saved instance state because Android may recreate this activity while the camera app is
     * in front.
     */
    private Uri fileUri;

    DriverActivity mDriverActivityInstance;

    String picturePath;


    /**
     * Endpoint that uploadToServer posts each Base64 image to.
     */
    public String _URL = AppConstants.UPLOAD_IMAGE;

    JSONObject jsonResponse;

    /**
     * Each one becomes "1" after a successful upload of its proof and is then written under the
     * matching preference key.
     */
    String idPhoto = "", addressPhoto = "", dPhoto = "";

    DialogManager dialogManager;

    /**
     * Today's date, taken when the activity object is built; it seeds the date picker and gives
     * the year bound used by showDate.
     */
    final Calendar c = Calendar.getInstance();
    final int mYear = c.get(Calendar.YEAR);
    final int mMonth = c.get(Calendar.MONTH);
    final int mDay = c.get(Calendar.DAY_OF_MONTH);

    /**
     * Request codes for the three captures. onActivityResult switches on the literal values 100,
     * 101 and 102, so these must stay equal to them.
     */
    int REQUEST_CODE_VR = 100, REQUEST_CODE_VI = 101, REQUEST_CODE_PUC = 102;

    AppConstants appConstants;

    /**
     * Static so every instance shares one queue; it is created lazily from the application
     * context, so it does not hold on to an activity.
     */
    private static RequestQueue driverRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is set up only once per process, even when this screen is opened again.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }

        setContentView(R.layout.onboard_add_driver_details);

        mDriverActivityInstance = this;

        db = new DataBaseHelper(this);

        AppPrefrences.setActivityName(this, ActivityNames.DriverActivity);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every prefill read defaults to "", so the equals("") checks below treat a missing key
        // the same as an empty saved value.
        sharedPreferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        ownerMobileString = sharedPreferences.getString("ownerMobileKey", "");
        registration_no = sharedPreferences.getString("regNoKey", "");
        driverName = sharedPreferences.getString(DriverName, "");
        mob = sharedPreferences.getString(DriverMobile, "");
        dEmgContact = sharedPreferences.getString(DriverEmergencyContact, "");
        currAddress = sharedPreferences.getString(DriverCurrentAddress, "");
        perAddress = sharedPreferences.getString(DriverPermanentAddress, "");
        idP = sharedPreferences.getString(DriverIdProofPhoto, "");
        addressP = sharedPreferences.getString(DriverAddressProofPhoto, "");
        photoDriver = sharedPreferences.getString(DriverPhoto, "");
        dobDriver = sharedPreferences.getString(DriverDOB, "");


        driverDob = (EditText) findViewById(R.id.mg_driver_details_driverDob_date);
        // The date-of-birth field cannot be typed into; its text comes only from the date picker
        // or from the saved value.
        driverDob.setEnabled(false);
        driverDob.setTextColor(Color.parseColor("#000000"));

        dName = (EditText) findViewById(R.id.mg_driver_details_driverName);
        dMobile = (EditText) findViewById(R.id.mg_driver_details_driverMobile);

        emgcontact = (EditText) findViewById(R.id.mg_driver_details_driverEmergContact);
        currentAddress = (EditText) findViewById(R.id.mg_driver_details_driverCurrentAddress);
        permanentAddress = (EditText) findViewById(R.id.mg_driver_details_driverPermanentAddress);

        // The mobile number is put in before the check so the check sees the saved value; a number
        // that passes Function.isValidPhoneNumber is made read-only, and any other stays editable.
        dMobile.setText(mob);
        if (Function.isValidPhoneNumber(dMobile)) {
            dMobile.setKeyListener(null);
            dMobile.setCursorVisible(false);
            dMobile.setPressed(false);
            dMobile.setFocusable(false);
        }


        dIdProof = (Button) findViewById(R.id.mg_driver_details_chooseDriverIdProof);
        dAddressProof = (Button) findViewById(R.id.mg_driver_details_chooseDriverAddressProof);
        driverPhoto = (Button) findViewById(R.id.mg_driver_details_chooseDriverPhoto);
        saveBtn = (Button) findViewById(R.id.mg_driver_details_save_btn);

        selectDobButton = (Button) findViewById(R.id.mg_driver_details_driverDob);

        driverAddressSame = (CheckBox) findViewById(R.id.checkBox_mg_driver_details_permanentCurrentAddress_same);
        // Copies an address only when exactly one side is empty: with both filled nothing changes,
        // and with both empty the current address is set to the empty permanent one. Unchecking
        // the box does nothing.
        driverAddressSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String pAddress = permanentAddress.getText().toString();
                    String cAddress = currentAddress.getText().toString();

                    if (cAddress.equals("")) {
                        currentAddress.setText(pAddress);
                    } else if (pAddress.equals("")) {
                        permanentAddress.setText(cAddress);
                    }
                }
            }
        });


        dIdProof.setOnClickListener(this);
        dAddressProof.setOnClickListener(this);
        driverPhoto.setOnClickListener(this);
        selectDobButton.setOnClickListener(this);


        // Only non-empty saved values overwrite the fields, so any default text from the layout
        // stays when nothing was saved.
        if (!driverName.equals("")) {
            dName.setText(driverName);
        }

        if (!mob.equals("")) {
            dMobile.setText(mob);
        }

        if (!dEmgContact.equals("")) {
            emgcontact.setText(dEmgContact);
        }

        if (!currAddress.equals("")) {
            currentAddress.setText(currAddress);
        }

        if (!perAddress.equals("")) {
            permanentAddress.setText(perAddress);
        }

        // A stored photo flag only recolours its button green; no image is loaded back.
        if (!idP.equals("")) {
            dIdProof.setBackgroundResource(R.color.colorGreen);
            dIdProof.setTextColor(Color.WHITE);
        }

        if (!addressP.equals("")) {
            dAddressProof.setBackgroundResource(R.color.colorGreen);
            dAddressProof.setTextColor(Color.WHITE);
        }

        if (!photoDriver.equals("")) {
            driverPhoto.setBackgroundResource(R.color.colorGreen);
            driverPhoto.setTextColor(Color.WHITE);
        }

        // A saved date is shown and its button painted green here directly, without going through
        // the driverDOB flag.
        if (!dobDriver.equals("")) {
            driverDob.setText(dobDriver);
            selectDobButton.setBackgroundResource(R.color.colorGreen);
            selectDobButton.setTextColor(Color.WHITE);
        }

        //Calendar
        calendar = Calendar.getInstance();



        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before validation, so any error set below is not hidden
                // behind it.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                name = dName.getText().toString();
                mobile = dMobile.getText().toString();
                eContact = emgcontact.getText().toString();
                cAddress = currentAddress.getText().toString();
                pAddress = permanentAddress.getText().toString();
                dob = driverDob.getText().toString();
                // Retrieving the values in their respective String objects which are entered in the Edit Text

                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Values are committed before validation, so even invalid or partial input is
                // restored the next time this screen opens.
                editor.putString(DriverName, name);
                editor.putString(DriverMobile, mobile);
                editor.putString(DriverEmergencyContact, eContact);
                editor.putString(DriverCurrentAddress, cAddress);
                editor.putString(DriverPermanentAddress, pAddress);
                editor.putString(DriverDOB, dob);
                editor.commit();

                // The checks stop at the first failure, so one error shows at a time. The date of
                // birth is not checked, so an empty dob is posted as "".
                if (TextUtils.isEmpty(name)) {
                    dName.setError(getString(R.string.this_field_is_required));
                } else if (!Function.isValidPhoneNumber(dMobile)) {
                    dMobile.setError(Function.errorMessage);
                } else if (!Function.isValidPhoneNumber(emgcontact)) {
                    emgcontact.setError(Function.errorMessage);
                } else if (TextUtils.isEmpty(cAddress)) {
                    currentAddress.setError(getString(R.string.this_field_is_required));
                } else if (TextUtils.isEmpty(pAddress)) {
                    permanentAddress.setError(getString(R.string.this_field_is_required));
                } else {
                    // Post parameters
                    Map<String, String> driverPost = new HashMap<>();
                    // Form field names the driver endpoint receives; owner_number is the
                    // "ownerMobileKey" value read in onCreate.
                    driverPost.put("driver_name", name);
                    driverPost.put("driver_mbl", mobile);
                    driverPost.put("driver_1_emergency_contact", eContact);
                    driverPost.put("driver_address", cAddress);
                    driverPost.put("driver_permanent_address", pAddress);
                    driverPost.put("driver_dob", dob);
                    driverPost.put("owner_number", ownerMobileString);

                    sendDriverDetails(AppConstants.DRIVER, driverPost);
                }
            }
        });


        // Every missing permission is requested, in one request with code 10, each time this
        // screen opens, including after an earlier denial.
        List<String> missingPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(DriverActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(DriverActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(DriverActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!missingPermissions.isEmpty()) {
            // One request covers every permission still missing; captureImage checks the camera
            // permission again before each capture.
            ActivityCompat.requestPermissions(DriverActivity.this, missingPermissions.toArray(new String[0]), 10);
        }
    }

    /**
     * Shows a processing dialog and sends paramsPost as a form-encoded POST to strURL on the
     * shared queue. The reply handlers decide between moving on to AllDetails, showing the
     * server's message, or showing "Invalid Details".
     */
    public void sendDriverDetails(String strURL, final Map<String, String> paramsPost) {

        final DialogManager mDialogManager = new DialogManager();
        mDialogManager.showProcessDialog(this, getResources().getString(R.string.processing));

        if (driverRequestQueue == null) {
            driverRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue queue = driverRequestQueue;
        Log.e("strURL", strURL);
        StringRequest strRequest = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("driver response : ", response);
                        try {
                            // The "success" and "error" objects are read separately, and a missing
                            // key throws into its own catch. So messageResponse ends up as the
                            // error message when "error" exists, and otherwise as the success
                            // message.
                            JSONObject responseObject = new JSONObject(response);
                            try {
                                jsonResponse = responseObject.getJSONObject("success");
                                messageResponse = jsonResponse.optString("message", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonResponse = responseObject.getJSONObject("error");
                                messageResponse = jsonResponse.optString("message", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                // "error" is checked first, so a reply holding both keys counts as
                                // a failure. A reply with neither key shows "Invalid Details", and
                                // a reply that is not JSON only closes the dialog in the outer
                                // catch.
                                if (responseObject.has("error")) {
                                    mDialogManager.stopProcessDialog();
                                    Toast.makeText(DriverActivity.this, messageResponse, Toast.LENGTH_SHORT).show();
                                } else if (responseObject.has("success")) {
                                    // Finishing after starting AllDetails keeps back navigation
                                    // from returning to this form.
                                    Intent i = new Intent(DriverActivity.this, AllDetails.class);
                                    startActivity(i);
                                    finish();
                                    // Clear out the last activity
                                    mDialogManager.stopProcessDialog();
                                } else
                                    Toast.makeText(DriverActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mDialogManager.stopProcessDialog();
                                Toast.makeText(DriverActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mDialogManager.stopProcessDialog();
                        }
                        // Closes the dialog on every path through the handler, including the
                        // "Invalid Details" branch, which does not close it itself.
                        mDialogManager.stopProcessDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server failure is only logged; the user sees the dialog
                        // close with no message.
                        mDialogManager.stopProcessDialog();
                        Log.e("driver volley error : ", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e("Driver Activity", paramsPost.toString());
                return paramsPost;
            }
        };
        // Starts with a 3000 ms timeout and allows 3 retries with a backoff multiplier of 2.0,
        // which adds timeout times 2 before each retry. The attempts therefore wait 3000, 9000,
        // 27000 and 81000 ms, across up to four tries.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0f));
        queue.add(strRequest);
    }

    public void setDateDriver(View view) {

        // Uses the activity's managed-dialog call with id 999. The framework builds the dialog
        // once through onCreateDialog and shows the same instance on later calls.
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // Opens on today's date, taken when the activity object was created.
            DatePickerDialog myDatePickerDialog = new DatePickerDialog(this, myDateListener, mYear, mMonth, mDay);
            // One second past now as the upper bound lets today be picked but no later day.
            myDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
            return myDatePickerDialog;

        }
        return null;
    }

    public DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // Resets the reused picker to today, so the next opening starts there instead of at
            // the last pick.
            picker.updateDate(mYear, mMonth, mDay);
            // DatePicker months run from 0, so 1 is added before handing the month to showDate.
            showDate(selectedYear, selectedMonth + 1, selectedDay);

        }
    };

    // month is 1-based here
    private void showDate(int year, int month, int day) {
        // Converts the month back to 0-based for GregorianCalendar; the birth date sits at
        // midnight.
        GregorianCalendar g1 = new GregorianCalendar(year, month - 1, day);
        GregorianCalendar g2 = new GregorianCalendar(); // current date
        // Moves now back eighteen years. If that point is still before the birth date, the driver
        // is under eighteen. A birthday exactly eighteen years ago today passes, because g2
        // carries the current time of day and before() is strict.
        g2.add(Calendar.YEAR, -18); // eighteen years ago.
        if (g2.before(g1)) {
            Toast.makeText(this, "You are not eligible for drive, Your age is under 18", Toast.LENGTH_SHORT).show();
        } else if (year < mYear) {
            // The date is written as day/month/year with no zero padding; for example, day 5 of
            // month 3 becomes "5/3/" followed by the year.
            driverDob.setText(new StringBuilder().append(day)
                    .append("/").append(month).append("/").append(year));
            // The button turns green only after a click on it set driverDOB to 2.
            if (driverDOB == 2) {
                selectDobButton.setBackgroundResource(R.color.colorGreen);
                selectDobButton.setTextColor(Color.WHITE);
            }

        } else {
            Toast.makeText(this, "Date of Birth can't equal's or greater than current year", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.mg_driver_details_chooseDriverIdProof:
                showDialog("driver_id_proof.jpg", REQUEST_CODE_VR);
                break;

            case R.id.mg_driver_details_chooseDriverAddressProof:
                showDialog("driver_address_proof.jpg", REQUEST_CODE_VI);
                break;

            case R.id.mg_driver_details_chooseDriverPhoto:
                showDialog("driver_photo.jpg", REQUEST_CODE_PUC);
                break;

            case R.id.mg_driver_details_driverDob:
                driverDOB = 2;
                setDateDriver(v);
                break;
            default:
                break;
        }
    }

    /**
     * Overload separate from Activity.showDialog(int). The value passed as resultCode becomes the
     * request code for the camera launch. The dialog cannot be dismissed by back or by an outside
     * touch; only the cross icon or the camera button closes it.
     */
    public void showDialog(final String picName, final int resultCode) {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This second call replaces the transparent background set just before.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box_curve);

        dialog.setContentView(R.layout.onboard_choose_camera_only);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.title_popup);
        ImageView image = (ImageView) dialog.findViewById(R.id.cancel_popup);
        image.setImageResource(R.drawable.cross_popup);

        Button cameraOnlyButton = (Button) dialog.findViewById(R.id.camera_only);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        cameraOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                captureImage(picName, resultCode);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * The camera app writes the full-size photo into the file behind fileUri. Without camera
     * permission, a new request is made only when the system reports no rationale to show;
     * otherwise the method returns without starting the camera. With permission but no file,
     * nothing happens either.
     */
    private void captureImage(String picName, int resultCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = getOutputMediaFile(picName);

        if (file != null && ContextCompat.checkSelfPermission(DriverActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            if(Build.VERSION.SDK_INT>=23){
                // From API 23 up, the file is shared through FileProvider; the authority string
                // must match a provider declared for the app. Older versions pass a plain file
                // URI.
                fileUri = FileProvider.getUriForFile(
                        this,
                        "mellalia.maalgaadidriverapp.provider", file);
            }else {
                fileUri = Uri.fromFile(file);
            }


            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, resultCode);
        } else if (ContextCompat.checkSelfPermission(DriverActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(DriverActivity.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(DriverActivity.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 10);
            }
        }
    }

    /**
     * Builds a path inside a folder under the public Pictures directory, creating the folder if
     * needed, and returns null when it cannot be created. The file itself is not created here.
     * Spaces in the name become underscores, and "driver_photo.jpg" gives "driver_photo.jpgIMG_"
     * plus a yyyyMMdd_HHmmss stamp plus ".jpg".
     */
    private static File getOutputMediaFile(String name) {

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MaalGaadiOnBoarding");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("VehicleActivity", "Oops! Failed create "
                        + "MaalGaadiOnBoarding" + " directory");
                return null;
            }
        }


        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = null;

        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + name.replaceAll(" ", "_") + "IMG_" + timeStamp + ".jpg");

        return mediaFile;

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending capture target so onRestoreInstanceState can put it back before the
        // camera result arrives.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture uploads nothing and leaves fileUri as it was.
        if (resultCode == RESULT_OK) {

            String name = null;
            switch (requestCode) {
                // These literals match REQUEST_CODE_VR, REQUEST_CODE_VI and REQUEST_CODE_PUC, and
                // the names chosen here are the ones onPostExecute compares against.
                case 100:
                    name = "driver_id_proof";
                    break;
                case 101:
                    name = "driver_address_proof";
                    break;
                case 102:
                    name = "driver_photo";
                    break;
            }
            upload(fileUri, name);
        }
    }

    /**
     * Picks the size call available on the running API level: allocation size from KitKat, the
     * pixel byte count from Honeycomb MR1, and otherwise row bytes times height. For a 640-wide
     * ARGB_8888 bitmap, that fallback is 2560 × 480 = 1,228,800 bytes.
     */
    public int byteSizeOf(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return bitmap.getAllocationByteCount();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            return bitmap.getByteCount();

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void upload(Uri uri, String name) {

        // When the image cannot be decoded, the method returns quietly, so the button stays
        // uncoloured and no message is shown.
        Bitmap bm = Function.decodeImage(this, uri);
        if (bm == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap	cropped_squared_image = Function.resize(bm, 640, 480);
        // PNG is lossless, so the quality value 90 has no effect on the output.
        cropped_squared_image.compress(Bitmap.CompressFormat.PNG,90,baos);
        byte[] data = baos.toByteArray();

        // The compressed bytes are already in baos, so the resized bitmap can be freed before
        // encoding.
        cropped_squared_image.recycle();

        // Base64.DEFAULT adds line breaks to the text; hashMapToUrl later URL-encodes them along
        // with the rest of the value.
        String base64Image = Base64.encodeToString(data, Base64.DEFAULT);

        new uploadToServer(name, base64Image).execute();
    }

    /**
     * Uploads one image and its metadata off the main thread; picName also decides which button
     * and preference key onPostExecute updates.
     */
    public class uploadToServer extends AsyncTask<Void, Void, String> {

        String picName = null, strImage = null;
        JSONObject jsonObject = null;

        uploadToServer(String name, String strImage) {
            this.picName = name;
            this.strImage = strImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialogManager = new DialogManager();
            // dialogManager is a field, so onPostExecute closes the same dialog this opens.
            dialogManager.showProcessDialog(DriverActivity.this, getResources().getString(R.string.uploading));
        }

        @Override
        protected String doInBackground(Void... voids) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            HashMap<String, String> detail = new HashMap<>();

            detail.put("image", strImage);
            // The current time in milliseconds is appended so repeated uploads of the same proof
            // get different image names, for example driver_photo followed by the millisecond
            // count.
            detail.put("image_name", picName + String.valueOf(System.currentTimeMillis()));
            detail.put("name", picName);
            detail.put("owner_number", ownerMobileString);
            Log.d("ownerNumber", ownerMobileString);

            try {

                // Turns the map into a URL-encoded form body for PostImage.post.
                String result = hashMapToUrl(detail);
                String response = PostImage.post(DriverActivity.this, _URL, result);
                Log.d("imgresponse", response);


                try {
                    // If the reply is not JSON, jsonObject stays null; the lookups below then
                    // throw and are caught, and onPostExecute sees the null.
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject success = jsonObject.getJSONObject("success");
                    Log.e("jsonResponsegetOtp", success.toString());
                    String message = success.optString("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject error = jsonObject.getJSONObject("error");
                    String message = error.optString("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The raw reply is returned even when it holds "error"; "Failure" comes back only
                // when encoding or posting throws.
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return "Failure";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Result", result);
            // Success is judged only by a "success" key in the parsed reply. Any other outcome
            // leaves the button as it was and shows no message.
            if (jsonObject != null && jsonObject.has("success")) {


                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (picName.equalsIgnoreCase("driver_id_proof")) {
                    try {
                        dIdProof.setBackgroundResource(R.color.colorGreen);
                        dIdProof.setTextColor(Color.WHITE);
                    } catch (Exception e) {
                        Log.e("Camera Button", e.toString());
                    }
                    idPhoto = "1";
                    editor.putString(DriverIdProofPhoto, idPhoto);

                    Log.e("DriverId", idPhoto);
                } else if (picName.equalsIgnoreCase("driver_address_proof")) {
                    try {
                        dAddressProof.setBackgroundResource(R.color.colorGreen);
                        dAddressProof.setTextColor(Color.WHITE);
                    } catch (Exception e) {
                        Log.e("Camera Button", e.toString());
                    }
                    addressPhoto = "1";
                    editor.putString(DriverAddressProofPhoto, addressPhoto);
                    Log.e("DriverAddressProof", addressPhoto);
                } else if (picName.equalsIgnoreCase("driver_photo")) {
                    try {
                        driverPhoto.setBackgroundResource(R.color.colorGreen);
                        driverPhoto.setTextColor(Color.WHITE);
                    } catch (Exception e) {
                        Log.e("Camera Button", e.toString());
                    }
                    dPhoto = "1";
                    editor.putString(DriverPhoto, dPhoto);
                    Log.e("DriverPhoto", dPhoto);
                }
                // commit writes the flag to disk synchronously, before the dialog closes.
                editor.commit();
            }
            // Closes the upload dialog whether or not the upload succeeded.
            dialogManager.stopProcessDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Joins the entries as key=value pairs separated by "&", with both sides UTF-8 URL-encoded.
     * The pair order follows HashMap iteration, which is unspecified. An empty map gives "", and
     * {name=driver photo} gives "name=driver+photo".
     */
    private String hashMapToUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // The logout item is hidden on this screen, although its handler below stays in place.
        menu.findItem(R.id.action_logout).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // The processing dialog opens and closes at once. The driver goes to OTPActivity when
            // the stored driver status is "logout" or empty, and to HomeActivity otherwise; this
            // activity is not finished.
            case R.id.action_logout:
                final DialogManager emptyDialog = new DialogManager();
                emptyDialog.showProcessDialog(DriverActivity.this, getResources().getString(R.string.processing));
                emptyDialog.stopProcessDialog();
                Intent i = new Intent(DriverActivity.this, HomeActivity.class);
                if (AppPreference.getDriverStatus(DriverActivity.this).equalsIgnoreCase("logout") ||
                        AppPreference.getDriverStatus(DriverActivity.this).equalsIgnoreCase("")) {
                    i = new Intent(this, OTPActivity.class);
                }
                startActivity(i);
                return true;
            case R.id.action_update:
                // Opens UpdateNumberActivity and finishes this form.
                Intent update = new Intent(this, UpdateNumberActivity.class);
                startActivity(update);
                finish();
                return true;
            case android.R.id.home:
                // The up/home arrow goes to AllDetails and finishes this form, instead of the
                // default up navigation.
                Intent intent = new Intent(this, AllDetails.class);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Left empty, so the back key does nothing here. The form is left only through the menu, the
     * home arrow, or a successful save.
     */
    @Override
    public void onBackPressed() {
    }
}

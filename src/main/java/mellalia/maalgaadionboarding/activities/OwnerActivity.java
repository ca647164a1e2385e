/*
 * Collects an owner's onboarding details on one screen: read-only name, mobile and permanent
 * address, editable emergency contact, email, current address and date of birth, and four
 * camera-captured document photos. onCreate fills the form from the "LoginPrefs"
 * SharedPreferences. Both the submit handler and the photo-upload task write back to that same
 * store, so progress survives leaving and reopening the screen. Each document button opens a
 * camera-only popup; captureImage starts the camera with a file URI kept in fileUri,
 * onActivityResult turns the request code into a picture name, and upload hands a Base64 PNG to
 * the uploadToServer task. Submitting validates the text fields and posts them with Volley, and
 * moves on to AllDetails only when the server reply holds a "success" key.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.android.volley.RetryPolicy;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys in the "LoginPrefs" store. The four photo keys hold "1" once the matching upload
     * succeeds, and onCreate treats any non-empty value as done.
     */
    public static final String OwnerDriver = "ownerDriverKey";
    public static final String OwnerEmergencyContact = "ownerEmergencyContactKey";
    public static final String OwnerEmail = "ownerEmailKey";
    public static final String OwnerCurrentAddress = "ownerCurrentAddressKey";
    public static final String OwnerIdProofPhoto = "ownerIdProofPhotoKey";
    public static final String OwnerAddressProofPhoto = "ownerAddressProofPhotoKey";
    public static final String OwnerVerificationPhoto = "ownerVerificationPhotoKey";
    public static final String OwnerPhoto = "ownerPhotoKey";
    public static final String OwnerDOB = "ownerDOBKey";

    public String _URL = AppConstants.UPLOAD_IMAGE;
    /**
     * Each is set to "1" in onPostExecute just before being saved; onCreate reads the stored keys
     * rather than these fields.
     */
    String idPhoto = "", addressPhoto = "", verificationPhoto = "", ownerPhoto = "";
    Button submitBtn, idProof, addressProof, verification, oPhoto, selectDobBtn;
    EditText ownerName, ownerEmgContact, email, currentAddress, mobile, permanentAddress, ownerDob;
    CheckBox ownerDriverSame, ownerAddressSame;
    String odSmae, emgContact, ownerEmail, cAddress, perAddress, currAddress, eContact, emailOwner,
            registration_no, name, mob, idP, addressP, veriP, photoOwner, dobOwner, dob;
    SharedPreferences sharedPreferences;
    SharedPreferences sharedPreferences2;
    AppConstants appConstants;
    /**
     * Starts at 1 and becomes 2 when the date-of-birth button is tapped; showDate only turns that
     * button green when it is 2.
     */
    int ownerDOB = 1;
    /**
     * Captured once when the activity object is built; used as the date picker's starting date and
     * as the year bound in showDate.
     */
    final Calendar today = Calendar.getInstance();
    final int mYear = today.get(Calendar.YEAR);
    final int mMonth = today.get(Calendar.MONTH);
    final int mDay = today.get(Calendar.DAY_OF_MONTH);
    String picturePath;
    private Uri fileUri;
    DialogManager dialogManager;
    JSONObject jsonResponse;
    String messageResponse;
    OwnerActivity mOwnerActivityInstance;
    /**
     * Request codes passed to startActivityForResult. onClick picks 100 to 103 per document and
     * onActivityResult turns the same numbers back into picture names, so both switches must
     * change together.
     */
    int REQUEST_CODE_VR = 100;
    int REQUEST_CODE_VI = 101;
    int REQUEST_CODE_PUC = 102;
    int REQUEST_CODE_RT = 103;
    int REQUEST_CODE_VF = 104;
    Bitmap photo;
    String ba1;
    Uri selectedImage;
    DataBaseHelper db;
    private Calendar calendar;
    private int year, month, day;
    /**
     * DatePicker months are 0-based, so the picked month is shifted by one before showDate;
     * picking month index 2 reaches showDate as 3. The picker itself is reset to today after each
     * pick.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
            arg0.updateDate(mYear, mMonth, mDay);
            showDate(arg1, arg2 + 1, arg3);
        }

    };

    public OwnerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up only when Fabric is not already initialised, so recreating this
        // screen does not set it up a second time.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_add_owner_details);
        mOwnerActivityInstance = OwnerActivity.this;
        db = new DataBaseHelper(this);
        AppPrefrences.setActivityName(OwnerActivity.this, ActivityNames.OwnerActivity);
        // enabling action bar app icon and behaving it as toggle button
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Name, mobile and permanent address are read here under keys this class never writes,
        // which is why their fields are disabled; from this screen only the submit keys and photo
        // flags change.
        sharedPreferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        // Defaults to "0", which leaves the owner-is-driver checkbox unchecked on a first visit.
        odSmae = sharedPreferences.getString(OwnerDriver, "0");
        registration_no = sharedPreferences.getString("regNoKey", "");
        name = sharedPreferences.getString("ownerNameKey", "");
        mob = sharedPreferences.getString("ownerMobileKey", "");
        eContact = sharedPreferences.getString(OwnerEmergencyContact, "");
        emailOwner = sharedPreferences.getString(OwnerEmail, "");
        currAddress = sharedPreferences.getString(OwnerCurrentAddress, "");
        perAddress = sharedPreferences.getString("ownerAddressKey", "");
        idP = sharedPreferences.getString(OwnerIdProofPhoto, "");
        addressP = sharedPreferences.getString(OwnerAddressProofPhoto, "");
        veriP = sharedPreferences.getString(OwnerVerificationPhoto, "");
        photoOwner = sharedPreferences.getString(OwnerPhoto, "");
        dobOwner = sharedPreferences.getString(OwnerDOB, "");


        ownerName = (EditText) findViewById(R.id.mg_owner_details_ownerName);
        mobile = (EditText) findViewById(R.id.mg_owner_details_ownerMobile);
        permanentAddress = (EditText) findViewById(R.id.mg_owner_details_ownerPermanentAddress);
        ownerDob = (EditText) findViewById(R.id.mg_owner_details_ownerDob_date);

        // The disabled fields get black text so the prefilled values do not look greyed out.
        ownerName.setEnabled(false);
        ownerName.setTextColor(Color.parseColor("#000000"));
        mobile.setEnabled(false);
        mobile.setTextColor(Color.parseColor("#000000"));
        permanentAddress.setEnabled(false);
        permanentAddress.setTextColor(Color.parseColor("#000000"));
        ownerDob.setEnabled(false);
        ownerDob.setTextColor(Color.parseColor("#000000"));


        ownerEmgContact = (EditText) findViewById(R.id.mg_owner_details_ownerEmergContact);
        email = (EditText) findViewById(R.id.mg_owner_details_ownerEmail);
        currentAddress = (EditText) findViewById(R.id.mg_owner_details_ownerCurrentAddress);
        submitBtn = (Button) findViewById(R.id.mg_owner_details_submit_btn);
        idProof = (Button) findViewById(R.id.mg_owner_details_chooseOwnerIdProof);
        addressProof = (Button) findViewById(R.id.mg_owner_details_chooseOwnerAddressProof);
        verification = (Button) findViewById(R.id.mg_owner_details_chooseOwnerVerification);
        oPhoto = (Button) findViewById(R.id.mg_owner_details_chooseOwnerPhoto);
        selectDobBtn = (Button) findViewById(R.id.mg_owner_details_ownerDob);
        ownerDriverSame = (CheckBox) findViewById(R.id.checkBox_mg_owner_details_driverOwnerSame);
        ownerAddressSame =
                (CheckBox) findViewById(R.id.checkBox_mg_owner_details_permanentCurrentAddress_same);

        // Checking copies whatever the permanent address field holds at that moment. Unchecking
        // clears the current address, including anything typed by hand.
        ownerAddressSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {
                    currentAddress.setText("");
                } else {
                    String str = permanentAddress.getText().toString();
                    currentAddress.setText(str);
                }

            }
        });

        idProof.setOnClickListener(this);
        addressProof.setOnClickListener(this);
        verification.setOnClickListener(this);
        oPhoto.setOnClickListener(this);

        //hiding keyboard
        ownerDriverSame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        selectDobBtn.setOnClickListener(this);


        if (odSmae.equals("1")) {

            ownerDriverSame.setChecked(true);
        }
        ownerName.setText(name);
        mobile.setText(mob);
        // Stored values are applied only when non-empty, so an empty store leaves these fields as
        // they were.
        if (!eContact.equals("")) {
            ownerEmgContact.setText(eContact);
        }
        if (!(emailOwner.equals(""))) {
            email.setText(emailOwner);
        }
        if (!(currAddress.equals(""))) {
            currentAddress.setText(currAddress);
        }
        permanentAddress.setText(perAddress);
        // for button green
        if (idP.equals("") == false) {
            idProof.setBackgroundResource(R.color.colorGreen);
            idProof.setTextColor(Color.WHITE);
        }
        if (addressP.equals("") == false) {
            addressProof.setBackgroundResource(R.color.colorGreen);
            addressProof.setTextColor(Color.WHITE);
        }
        if (veriP.equals("") == false) {
            verification.setBackgroundResource(R.color.colorGreen);
            verification.setTextColor(Color.WHITE);
        }
        if (photoOwner.equals("") == false) {
            oPhoto.setBackgroundResource(R.color.colorGreen);
            oPhoto.setTextColor(Color.WHITE);
        }
        if (dobOwner.equals("") == false) {
            ownerDob.setText(dobOwner);
            selectDobBtn.setBackgroundResource(R.color.colorGreen);
            selectDobBtn.setTextColor(Color.WHITE);
        }
        ownerName.setText(name);
        mobile.setText(mob);

        permanentAddress.setText(perAddress);


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The checkbox becomes the "1"/"0" string that onCreate compares against when
                // restoring it.
                if (ownerDriverSame.isChecked()) {
                    odSmae = "1";
                } else {
                    odSmae = "0";
                }
                emgContact = ownerEmgContact.getText().toString();
                ownerEmail = email.getText().toString();
                cAddress = currentAddress.getText().toString();
                dob = ownerDob.getText().toString();

                // Saved before validation, so partial or invalid input is still restored the next
                // time the screen opens.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(OwnerDriver, odSmae);
                editor.putString(OwnerEmergencyContact, emgContact);
                editor.putString(OwnerEmail, ownerEmail);
                editor.putString(OwnerCurrentAddress, cAddress);
                editor.putString(OwnerDOB, dob);
                editor.commit();

                // The checks run in this order and stop at the first failure. With a bad phone
                // number, the email and address are not checked until the number passes.
                if (!Function.isValidPhoneNumber(ownerEmgContact)) {
                    ownerEmgContact.setError(Function.errorMessage);
                } else if (!Function.isEmailValid(email)) {
                    email.setError(Function.errorMessage);
                } else if (TextUtils.isEmpty(cAddress)) {
                    currentAddress.setError(getString(R.string.this_field_is_required));
                } else {

                    // Name, permanent address and mobile come from the values read from
                    // preferences in onCreate, not from the disabled fields.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("od_same", odSmae);
                    map.put("owner_name", name);
                    map.put("owner_emergency_contact", emgContact);
                    map.put("owner_email", ownerEmail);
                    map.put("owner_current_address", cAddress);
                    map.put("owner_permanent_address", perAddress);
                    map.put("owner_dob", dob);
                    map.put("owner_number", mob);

                    sendOwnerDetails(AppConstants.OWNER, map);
                    Log.e("ownerdetail", "ownerdetail" + map.toString());
                }
            }
        });


        if (Build.VERSION.SDK_INT >= 23) {
            Function.hasPermissionInManifest(this, "android.permission.CAMERA");
        }

        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Camera and storage are requested together under code 10. This happens whenever camera
        // is not granted, including after an earlier denial.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }

    }

    //to send data to server
    public void sendOwnerDetails(final String strURL, final Map<String, String> paramPost) {

        // Each submission gets a new request queue, which is stopped once a response or an error
        // arrives.
        final DialogManager mDialogManager = new DialogManager();
        mDialogManager.showProcessDialog(OwnerActivity.this, getResources().getString(R.string.processing));
        final RequestQueue queue = Volley.newRequestQueue(this);
        Log.e("strURL", strURL);
        StringRequest postReq = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("owner response : ", response);
                        try {
                            // Both lookups run. When a reply carries both keys, the "error"
                            // message overwrites the "success" one; a missing key only prints a
                            // stack trace.
                            JSONObject object = new JSONObject(response);
                            try {
                                jsonResponse = object.getJSONObject("success");
                                messageResponse = jsonResponse.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonResponse = object.getJSONObject("error");
                                messageResponse = jsonResponse.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // "error" is tested first, so a reply with both keys shows the
                                // message toast and stays here. Only a reply with "success" and no
                                // "error" opens AllDetails and finishes this activity.
                                if (object.has("error")) {
                                    mDialogManager.stopProcessDialog();
                                    Toast.makeText(OwnerActivity.this, messageResponse, Toast.LENGTH_SHORT).show();

                                } else if (object.has("success")) {
                                    Intent intent = new Intent(OwnerActivity.this, AllDetails.class);


                                    startActivity(intent);
                                    finish();
                                    mDialogManager.stopProcessDialog();
                                } else {
                                    Toast.makeText(OwnerActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mDialogManager.stopProcessDialog();
                                Toast.makeText(OwnerActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A reply that is not JSON lands here: the dialog closes and the user
                            // sees no message.
                            e.printStackTrace();
                            mDialogManager.stopProcessDialog();
                        }
                        // Every path that parsed the reply also reaches this line, so the progress
                        // dialog stops even in the branch that only shows "Invalid Details".
                        mDialogManager.stopProcessDialog();
                        queue.stop();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialogManager.stopProcessDialog();
                        Log.e("owner volley error : ", error.toString());
                        queue.stop();

                    }
                }
        ) {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Log.e("OwnerActivity", paramPost.toString());
                return paramPost;
            }
        };

        // DefaultRetryPolicy grows the timeout by timeout times the multiplier on each retry. With
        // 3000 ms, 3 retries and 2.0, the attempts wait about 3000, 9000, 27000 and 81000 ms
        // before the error listener runs.
        int socketTimeout = 3000;
        RetryPolicy policy =
                new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        postReq.setRetryPolicy(policy);
        queue.add(postReq);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //to get date from picker
    public void setDateOwner(View view) {
        // 999 is the id that onCreateDialog answers. The framework builds that dialog on the first
        // call and reuses it afterwards.
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            DatePickerDialog dialog = new DatePickerDialog(this, myDateListener, mYear, mMonth, mDay);
            // The upper bound is now plus one second, so no future day can be picked.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
            return dialog;
        }
        return null;
    }

    private void showDate(int year, int month, int day) {

        Date date = new Date();

        // month arrives 1-based, GregorianCalendar expects 0-based
        GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
        // The cutoff is exactly eighteen years before now, and a birth date after it is rejected.
        // The picked date sits at midnight while the cutoff keeps the current time, so someone
        // turning 18 today falls before the cutoff and is accepted.
        Calendar eigtheen = new GregorianCalendar();
        eigtheen.add(Calendar.YEAR, -18);

        if (eigtheen.before(cal)) {
            Toast.makeText(this, "You are not eligible for drive, Your age is under 18", Toast.LENGTH_SHORT).show();
        } else if (year < mYear) {
            // Written as day/month/year without zero padding, with the 1-based month: the fifth
            // day of the third month gives "5/3/" followed by the year. This string is saved under
            // OwnerDOB on submit.
            ownerDob.setText(new StringBuilder().append(day).append("/")
                    .append(month).append("/").append(year));
            // Only a pick started from the date button, which sets ownerDOB to 2 in onClick, marks
            // that button green.
            if (ownerDOB == 2) {
                selectDobBtn.setBackgroundResource(R.color.colorGreen);
                selectDobBtn.setTextColor(Color.WHITE);
            }
        } else {
            Toast.makeText(this, "Date of Birth can't equal's or greater than current year", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Each document button passes a file name for getOutputMediaFile and the request code that
        // onActivityResult maps back. The owner photo uses 103 and verification uses 102, matching
        // that mapping.
        switch (v.getId()) {
            case R.id.mg_owner_details_chooseOwnerIdProof:
                showDialog("owner_id_proof.jpg", REQUEST_CODE_VR);
                break;
            case R.id.mg_owner_details_chooseOwnerAddressProof:
                showDialog("owner_address_proof.jpg", REQUEST_CODE_VI);
                break;
            case R.id.mg_owner_details_chooseOwnerPhoto:
                showDialog("owner_photo.jpg", REQUEST_CODE_RT);
                break;
            case R.id.mg_owner_details_chooseOwnerVerification:
                showDialog("owner_verification.jpg", REQUEST_CODE_PUC);
                break;
            case R.id.mg_owner_details_ownerDob:
                ownerDOB = 2;
                setDateOwner(v);
                break;
        }
    }

    /**
     * Builds a non-cancelable popup whose only exits are the cross icon and the camera button. The
     * second argument is used as the request code for the camera activity.
     */
    public void showDialog(final String picName, final int resultCode) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box_curve);
        dialog.setContentView(R.layout.onboard_choose_camera_only);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tv = (TextView) dialog.findViewById(R.id.title_popup);


        ImageView imgCancel = (ImageView) dialog.findViewById(R.id.cancel_popup);

        imgCancel.setImageResource(R.drawable.cross_popup);
        Button cameraOnlyButton = (Button) dialog.findViewById(R.id.camera_only);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        cameraOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // captureImage runs first, and the popup is dismissed after the camera has been
                // started.
                captureImage(picName, resultCode);

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void captureImage(String image_name, int requestCode) {

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        File mediaFile = getOutputMediaFile(image_name);

        // The camera starts only when the output file could be created and camera permission is
        // granted. If the file is missing but permission is granted, nothing happens.
        if (mediaFile != null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // From API 23 the file is shared as a content URI through the FileProvider authority;
            // older versions get a plain file URI. The flag grants the receiving app read access
            // to that URI.
            if (Build.VERSION.SDK_INT >= 23) {
                fileUri = FileProvider.getUriForFile(OwnerActivity.this, "mellalia.maalgaadidriverapp.provider", mediaFile);
            } else {
                fileUri = Uri.fromFile(mediaFile);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The URI is kept in fileUri because onActivityResult reads the picture from there,
            // not from the returned Intent.
            startActivityForResult(cameraIntent, requestCode);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                // When the system says a rationale should be shown, no request is made and the tap
                // does nothing. Otherwise the same three-permission request as in onCreate is made
                // again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);


                }
            }
        }
    }

    /**
     * Returns null when the folder under the public Pictures directory cannot be created, which
     * makes captureImage skip the camera.
     */
    private static File getOutputMediaFile(String image_name) {

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MaalGaadiOnBoarding");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("OwnerActivity", "Oops! Failed create "
                        + "MaalGaadiOnBoarding" + " directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // The given name keeps its extension and gets the timestamp appended: "owner_photo.jpg"
        // becomes owner_photo.jpgIMG_, then yyyyMMdd_HHmmss, then ".jpg". Spaces turn into
        // underscores, and the timestamp has one-second resolution.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + image_name.replaceAll(" ", "_") + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * fileUri is saved because the activity can be recreated while the camera app is in front.
     * Without it, onActivityResult would upload from a null URI.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled capture uploads nothing.
        if (resultCode == -1) {
            String picName = null;
            // These names must equal the ones onPostExecute compares. Otherwise a successful
            // upload neither turns a button green nor stores its flag.
            switch (requestCode) {

                case 100:
                    picName = "owner_id_proof";
                    break;
                case 101:
                    picName = "owner_address_proof";
                    break;
                case 102:
                    picName = "owner_verification";
                    break;
                case 103:
                    picName = "owner_photo";
                    break;
            }

            // The photo is read from fileUri, the file the camera was told to write to.
            upload(fileUri, picName);

        }
    }

    /**
     * Uses the most precise size call the running API level offers: allocation size from KitKat,
     * byte count from Honeycomb MR1, otherwise row bytes times height. For example, 2560 bytes per
     * row times 480 rows gives 1228800.
     */
    public int byteSizeOf(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void upload(final Uri uri, final String picName) {
        // If the bitmap cannot be decoded, the upload stops silently and the button stays
        // unchanged.
        Bitmap bitmap = Function.decodeImage(this, uri);
        if (bitmap == null) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Scaled with 640 and 480 as the bounds passed to Function.resize, then written as PNG
        // into memory.
        Bitmap scaledBitmap = Function.resize(bitmap, 640, 480);

        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] imageBytes = baos.toByteArray();

        // Recycled only after its bytes have been copied out, because compress needs the pixels.
        scaledBitmap.recycle();

        // Base64.DEFAULT inserts line breaks, which hashMapToUrl later percent-encodes along with
        // "+", "/" and "=".
        final String strImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);


        // The upload runs off the main thread, and the task updates the buttons and the store
        // itself when it finishes.
        uploadToServer uploadDlgObject = new uploadToServer(picName, strImage);
        uploadDlgObject.execute();
    }

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding both sides in UTF-8; a map
     * holding name "owner photo" yields name=owner+photo. Pair order follows HashMap iteration and
     * is not fixed.
     */
    private String hashMapToUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder();
        boolean isFirst = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                url.append("&");
            }

            url.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            url.append("=");
            url.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return url.toString();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The logout entry is hidden on this screen.
        menu.findItem(R.id.action_logout).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Each navigation here finishes this activity. With back disabled, these menu items
            // and a successful submit are the ways off this screen.
            case R.id.action_update:
                Intent intent = new Intent(OwnerActivity.this, UpdateNumberActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_logout:
                // The dialog is shown and stopped at once, before the destination is chosen.
                DialogManager mDialogManager1 = new DialogManager();
                mDialogManager1.showProcessDialog(OwnerActivity.this, getResources().getString(R.string.processing));
                mDialogManager1.stopProcessDialog();
                Intent intent1;
                // A driver status of "logout" or empty, in any letter case, sends the user to
                // OTPActivity; any other status opens HomeActivity.
                if (AppPreference.getDriverStatus(OwnerActivity.this).equalsIgnoreCase("logout") ||
                        AppPreference.getDriverStatus(OwnerActivity.this).equalsIgnoreCase("")) {
                    intent1 = new Intent(OwnerActivity.this, OTPActivity.class);
                } else {
                    intent1 = new Intent(OwnerActivity.this, HomeActivity.class);
                }
                startActivity(intent1);
                finish();
                return true;
            case android.R.id.home:
                startActivity(new Intent(this, AllDetails.class));
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Carries one picture name and its Base64 data. onPreExecute shows the activity-wide
     * dialogManager, doInBackground posts the image, and onPostExecute records success and stops
     * that dialog.
     */
    public class uploadToServer extends AsyncTask<Void, Void, String> {
        String picName = null;

        String strImage = null;

        uploadToServer(String picName, String strImage) {
            this.picName = picName;
            this.strImage = strImage;
        }

        /**
         * Filled from the server reply in doInBackground and read on the main thread in
         * onPostExecute. It stays null when the reply is not JSON.
         */
        JSONObject jsonObject = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogManager = new DialogManager();
            dialogManager.showProcessDialog(OwnerActivity.this, getResources().getString(R.string.uploading));
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "Failure";
            try {

                HashMap<String, String> imageRequest1 = new HashMap<>();

                // image_name gets the current epoch milliseconds appended, so repeated uploads of
                // the same document carry different names; "name" stays the plain picture name.
                imageRequest1.put("image_name", picName + String.valueOf(System.currentTimeMillis()));
                imageRequest1.put("name", picName);
                imageRequest1.put("owner_number", mob);
                // Logged before the image is added, which keeps the Base64 data out of the log.
                Log.d("imgrequest", imageRequest1.toString());

                imageRequest1.put("image", strImage);


                url = hashMapToUrl(imageRequest1);
                // The string PostImage.post returns is treated as the server's JSON reply.
                url = PostImage.post(OwnerActivity.this, _URL, url);
                Log.d("imgresponse", url);
                // If parsing fails, jsonObject stays null, the two lookups below throw into their
                // own catches, and onPostExecute skips all updates.
                try {
                    jsonObject = new JSONObject(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject successObject = jsonObject.getJSONObject("success");
                    Log.e("jsonResponsegetOtp", successObject.toString());
                    successObject.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject.getJSONObject("error").optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // Any failure while encoding or posting yields "Failure", which onPostExecute only
                // logs.
                return "Failure";
            }
            return url;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Result", result);

            // Only a reply with a "success" key marks a document as done. The green button and the
            // "1" flag written here are what onCreate restores.
            if (jsonObject != null && jsonObject.has("success")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (picName.equalsIgnoreCase("owner_id_proof")) {
                    try {
                        idProof.setBackgroundResource(R.color.colorGreen);
                        idProof.setTextColor(Color.WHITE);

                    } catch (Exception e) {
                        Log.e("Camera Button", e.toString());
                    }
                    idPhoto = "1";
                    editor.putString(OwnerIdProofPhoto, idPhoto);

                    Log.e("OwnerId", idPhoto);
                } else if (picName.equalsIgnoreCase("owner_address_proof")) {
                    try {
                        addressProof.setBackgroundResource(R.color.colorGreen);
                        addressProof.setTextColor(Color.WHITE);
                    } catch (Exception e) {
                        Log.e("Camera Button", e.toString());
                    }
                    addressPhoto = "1";
                    editor.putString(OwnerAddressProofPhoto, addressPhoto);
                    Log.e("OwnerAddress", addressPhoto);
                } else if (picName.equalsIgnoreCase("owner_verification")) {
                    try {
                        verification.setBackgroundResource(R.color.colorGreen);
                        verification.setTextColor(Color.WHITE);
                    } catch (Exception e) {
                        Log.e("Camera Button", e.toString());
                    }
                    verificationPhoto = "1";
                    editor.putString(OwnerVerificationPhoto, verificationPhoto);
                    Log.e("OwnerVerification", verificationPhoto);
                } else if (picName.equalsIgnoreCase("owner_photo")) {
                    try {
                        oPhoto.setBackgroundResource(R.color.colorGreen);
                        oPhoto.setTextColor(Color.WHITE);
                    } catch (Exception e) {
                        Log.e("Camera Button", e.toString());
                    }
                    ownerPhoto = "1";
                    editor.putString(OwnerPhoto, ownerPhoto);
                    Log.e("OwnerPhoto", ownerPhoto);
                }

                // Committed synchronously, so the flag is on disk before the dialog closes.
                editor.commit();
            }
            // Stopped whatever the outcome, since onPreExecute always showed it.
            dialogManager.stopProcessDialog();
        }
    }
}

/*
 * Collects an owner's bank account and optional loan details, uploads a photo of a cancelled
 * cheque, and posts the details to the server before moving on to AllDetails. Form values live in
 * the "LoginPrefs" shared preferences: onCreate fills the form from them, the submit handler
 * writes them back, and a successful cheque upload stores a flag that turns the cheque button
 * green. The cheque flow runs from onClick to showDialog and captureImage, where the camera writes
 * to fileUri. It then goes through onActivityResult and upload to the uploadToServer task, which
 * Base64-encodes a resized PNG and posts it form-encoded. The bank details go through a Volley
 * POST in sendBankDetails, whose response decides whether the screen finishes or shows the
 * server's message.
 */
package mellalia.maalgaadionboarding.activities;

import android.Manifest;
import android.app.Activity;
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
import android.widget.CheckBox;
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
 * Acts as its own click listener only for the cheque button; the submit button gets a separate
 * anonymous listener in onCreate.
 */
public class BankActivity extends AppCompatActivity implements View.OnClickListener {

    String ownerMobileString;
    /**
     * Upload endpoint read by uploadToServer.doInBackground when it calls PostImage.post.
     */
    public String _URL = AppConstants.UPLOAD_IMAGE;
    DataBaseHelper db;
    DialogManager dialogManager;
    String ba1;
    EditText bankAccNo, bankName, bankIfscCode, loanBankName,
            rateOfInterest, loanTenure, loanEmi;
    Button uploadBankCheque;
    CheckBox runningLoan;
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    Button submitBtn;
    String registration_no, tenure, loan, emi, interest, loanBank, ownerAccNo, loanBankN,
            lTenure, lEmi, loanInterest;
    String cancelCheque, oBankName, oIfscCode;
    /**
     * Set to "1" only after the server confirms a cheque upload, then saved under
     * BankCancelChequePhoto; onCreate treats any non-empty saved value as already uploaded.
     */
    String chequePhoto = "";
    String accNo;
    String bName,ifscCode;
    /**
     * Location the camera app writes the photo to; set in captureImage, read in onActivityResult,
     * and carried across recreation by onSaveInstanceState and onRestoreInstanceState.
     */
    private Uri fileUri;
    SharedPreferences sharedPreferences, sharedPreferences2;
    /**
     * Keys into the "LoginPrefs" preferences for the loan fields; onCreate reads them to prefill
     * the form and the submit handler overwrites them on every tap.
     */
    public static final String LoanBankName = "laonBankNameKey";
    public static final String LoanRateOfInterest = "loanRateOfInterestKey";
    public static final String LoanTenure = "loanTenureKey";
    public static final String LoanEmi = "loanEmiKey";
    JSONObject jsonResponse;
    /**
     * Keys for the owner's account fields and the cheque flag, kept in the same "LoginPrefs" file
     * as the owner mobile and registration number.
     */
    public static final String BankAccNo = "bankAccNoKey";
    public static final String BankCancelChequePhoto = "bankCancelChequePhotoKey";
    public static final String OwnerBankName = "ownerBankNameKey";
    public static final String OwnerBankIfscCode = "ownerBankIfscCodeKey";
    public static final String OwnerDriver = "ownerDriverKey";

    /**
     * Message shown in the error toast; it is set from the success object first and then from the
     * error object, so an error message wins when a response carries both.
     */
    String messageResponse;
    AppConstants appConstants;
    /**
     * Request code passed through showDialog and captureImage to startActivityForResult, and
     * matched in onActivityResult to tag the upload as "bank_cancel_cheque".
     */
    int REQUEST_CODE_VR = 100;
    int REQUEST_CODE_VI = 101;
    int REQUEST_CODE_PUC = 102;
    BankActivity mBankActivityInstance;
    /**
     * Created lazily by the first sendBankDetails call and reused after that; onDestroy stops it
     * so queued requests are no longer dispatched.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps Crashlytics from being set up again each time the activity is recreated
        // in the same process.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_add_bank_details);
        mBankActivityInstance = this;
        db = new DataBaseHelper(BankActivity.this);
        AppPrefrences.setActivityName(BankActivity.this, ActivityNames.BankActivity);

        // The up button shows a home icon; its android.R.id.home press is handled in
        // onOptionsItemSelected by opening AllDetails.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Owner mobile and registration number come from this file with "" as the default;
        // ownerMobileString is later sent with both the bank details and the image upload.
        sharedPreferences = getSharedPreferences("LoginPrefs", Activity.MODE_PRIVATE);
        ownerMobileString = sharedPreferences.getString("ownerMobileKey", "");
        registration_no = sharedPreferences.getString("regNoKey", "");

         ownerAccNo = sharedPreferences.getString(BankAccNo, "");
         cancelCheque = sharedPreferences.getString(BankCancelChequePhoto, "");
         oBankName = sharedPreferences.getString(OwnerBankName, "");
         oIfscCode = sharedPreferences.getString(OwnerBankIfscCode, "");
        loanBankN = sharedPreferences.getString(LoanBankName, "");
        loanInterest = sharedPreferences.getString(LoanRateOfInterest, "");
        lTenure = sharedPreferences.getString(LoanTenure, "");
        lEmi = sharedPreferences.getString(LoanEmi, "");
        bankAccNo = (EditText) findViewById(R.id.mg_bank_details_ownerBankAcc);
        bankName = (EditText) findViewById(R.id.mg_bank_details_ownerBankName);
        bankIfscCode = (EditText) findViewById(R.id.mg_bank_details_ownerBankIfsc);
        loanBankName = (EditText) findViewById(R.id.mg_bank_details_loanBankName);
        rateOfInterest = (EditText) findViewById(R.id.mg_bank_details_loanRateOfInterest);
        loanTenure = (EditText) findViewById(R.id.mg_bank_details_loanTenure);
        loanEmi = (EditText) findViewById(R.id.mg_bank_details_loanEMI);
        uploadBankCheque = (Button) findViewById(R.id.mg_bank_details_chooseCancelCheque);

        submitBtn = (Button) findViewById(R.id.mg_bank_details_submit_btn);
       uploadBankCheque.setOnClickListener(this);

        // Each saved value is restored only when non-empty, so fields that were never saved keep
        // the layout's own text or hint.
        if (!ownerAccNo.equals("")) {
            bankAccNo.setText(ownerAccNo);
        }

        // A saved cheque flag means an earlier upload succeeded, so the button starts in the same
        // green state that onPostExecute sets after an upload.
        if (!cancelCheque.equals("")) {
            uploadBankCheque.setBackgroundResource(R.color.colorGreen);
            uploadBankCheque.setTextColor(Color.WHITE);
        }
        if (!oBankName.equals("")) {
            bankName.setText(oBankName);
        }
        if (!oIfscCode.equals("")) {
            bankIfscCode.setText(oIfscCode);
        }
        if (!loanBankN.equals("")) {
            loanBankName.setText(loanBankN);
        }
        if (!loanInterest.equals("")) {
            rateOfInterest.setText(loanInterest);
        }
        if (!lTenure.equals("")) {
            loanTenure.setText(lTenure);
        }
        if (!lEmi.equals("")) {
            loanEmi.setText(lEmi);
        }

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                loanBank = loanBankName.getText().toString();
                interest = rateOfInterest.getText().toString();
                tenure = loanTenure.getText().toString();
                emi = loanEmi.getText().toString();
                accNo = bankAccNo.getText().toString();
                bName = bankName.getText().toString();
                ifscCode = bankIfscCode.getText().toString();

                // Values are saved before validation, so even an incomplete form is restored by
                // onCreate next time; commit writes synchronously on the UI thread.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(BankAccNo, accNo);
                editor.putString(OwnerBankName, bName);
                editor.putString(OwnerBankIfscCode, ifscCode);
                editor.putString(LoanBankName, loanBank);
                editor.putString(LoanRateOfInterest, interest);
                editor.putString(LoanTenure, tenure);
                editor.putString(LoanEmi, emi);
                editor.commit();

                // Only the first empty required field gets an error, checked in the order account
                // number, bank name, IFSC; the four loan fields are optional and are sent even
                // when empty.
                if (TextUtils.isEmpty(accNo)) {
                    bankAccNo.setError(getString(R.string.this_field_is_required));
                } else if (TextUtils.isEmpty(bName)) {
                    bankName.setError(getString(R.string.this_field_is_required));
                } else if (TextUtils.isEmpty(ifscCode)) {
                    bankIfscCode.setError(getString(R.string.this_field_is_required));
                } else {
                    // These keys are the field names the server receives; Volley form-encodes this
                    // map through getParams when it sends the request.
                    Map<String, String> param = new HashMap<>();
                    param.put("owner_bank_account_no", accNo);
                    param.put("owner_bank_name", bName);
                    param.put("owner_bank_ifsc_code", ifscCode);
                    param.put("loan_bank_name", loanBank);
                    param.put("loan_rate_of_interest", interest);
                    param.put("loan_tenure", tenure);
                    param.put("loan_emi", emi);
                    param.put("owner_number", ownerMobileString);

                    // AppConstants.BANK is used as the full request URL.
                    sendBankDetails(AppConstants.BANK, param);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Function.hasPermissionInManifest(this, Manifest.permission.CAMERA);
        }
        int hasWriteCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasWriteCameraPermission != PackageManager.PERMISSION_GRANTED) {
            // The request is made whenever the camera is not granted, including after an earlier
            // denial; after "don't ask again" the system denies it without a prompt.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10);
        }
    }

    /////////////////////////Bank details data sent to server//////////////////////////

    public void sendBankDetails(String apiName, final Map<String, String> params) {

        // A fresh DialogManager per call lets the response and error listeners close exactly the
        // dialog this request opened.
        final DialogManager mDialogManager = new DialogManager();
        mDialogManager.showProcessDialog(BankActivity.this, getResources().getString(R.string.processing));

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(BankActivity.this);
        }
        RequestQueue requestQueue = mRequestQueue;
        String strURL = "";
        strURL = apiName;
        Log.e("strURL", strURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("bank response : ", response);
                        try {
                            // A non-JSON body throws here and falls to the outer catch, which only
                            // closes the dialog and shows the user no message.
                            JSONObject jsonObject = new JSONObject(response);
                            // Each lookup sits in its own try because a reply normally carries
                            // only one of the two objects; the missing one throws JSONException,
                            // which is printed and ignored.
                            try {
                                jsonResponse = jsonObject.getJSONObject("success");
                                messageResponse = jsonResponse.optString("message");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                jsonResponse = jsonObject.getJSONObject("error");
                                messageResponse = jsonResponse.optString("message");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                // Error is checked before success, so a response with both keys
                                // shows the error toast and stays on this screen.
                                if (jsonObject.has("error")) {
                                    mDialogManager.stopProcessDialog();
                                    Toast.makeText(BankActivity.this, messageResponse, Toast.LENGTH_SHORT).show();
                                } else if (jsonObject.has("success")) {
                                    // On success the form is left for AllDetails and this activity
                                    // is finished, so back navigation does not return here.
                                    Intent intent = new Intent(BankActivity.this, AllDetails.class);
                                    startActivity(intent);
                                    finish();
                                    mDialogManager.stopProcessDialog();
                                } else {
                                    // A JSON body with neither key shows "Invalid Details"; the
                                    // dialog is still closed by the call after the try blocks.
                                    Toast.makeText(BankActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                mDialogManager.stopProcessDialog();
                                Toast.makeText(BankActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mDialogManager.stopProcessDialog();
                        }
                        // Runs after every path through the parsing, so the dialog is closed even
                        // in the branch that does not close it itself.
                        mDialogManager.stopProcessDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure or a timeout after all retries only closes the dialog
                        // and logs; the user sees no message.
                        mDialogManager.stopProcessDialog();
                        Log.e("bank volley error : ", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map as the request body, which Volley sends URL-encoded as
                // a form.
                Log.e("BankActivity", params.toString());
                return params;
            }
        };
        // Initial timeout 3000 ms, up to 3 retries, backoff multiplier 2: Volley adds timeout×2 on
        // each retry, so the attempts wait 3000, 9000, 27000 and 81000 ms, about two minutes in
        // the worst case.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2));

        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {

        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {

            case R.id.mg_bank_details_chooseCancelCheque:
                // The file name passed here becomes the prefix of the photo file name, and
                // REQUEST_CODE_VR (100) comes back in onActivityResult.
                showDialog("bank_cancel_cheque.jpg", REQUEST_CODE_VR);
                break;
        }

    }

    /**
     * The parameter named resultCode is the request code handed on to startActivityForResult.
     */
    public void showDialog(final String picName, final int resultCode) {
        final Dialog dialog = new Dialog(BankActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This second call replaces the transparent background set just before, so the curved
        // drawable is what shows.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box_curve);
        dialog.setContentView(R.layout.onboard_choose_camera_only);
        dialog.show();
        // Outside taps and the back key do not close the dialog; only the close icon or the camera
        // button dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView txt = (TextView) dialog.findViewById(R.id.title_popup);
        final ImageView close = (ImageView) dialog.findViewById(R.id.cancel_popup);
        close.setImageResource(R.drawable.cross_popup);

        final Button cameraOnly = (Button) dialog.findViewById(R.id.camera_only);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cameraOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is launched before dismissing; captureImage may instead request
                // permissions when the camera is not granted, and the dialog closes either way.
                captureImage(picName, resultCode);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void captureImage(String picName, int resultCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is worked out before the permission check; a null file, returned when
        // the directory cannot be made, sends control to the else branch below.
        File photoFile = getOutputMediaFile(picName);
        if (null != photoFile && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, a content URI from the FileProvider with this authority is
                // handed to the camera app; older versions get a plain file URI.
                fileUri = FileProvider.getUriForFile(this, "mellalia.maalgaadidriverapp.provider", photoFile);
            } else {
                fileUri = Uri.fromFile(photoFile);
            }
            // The camera writes the full image to fileUri instead of returning a thumbnail, which
            // is why onActivityResult reads fileUri and not the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(takePictureIntent, resultCode);
        } else {
            // Also reached when permission is granted but no file could be made; then this check
            // fails and the tap does nothing.
            int hasWriteCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasWriteCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // The request is repeated only when shouldShowRequestPermissionRationale returns
                // false; when it returns true, after a plain denial, the tap has no effect.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            10);
                }
            }
        }
    }

    private static File getOutputMediaFile(String picName) {

        // The folder sits in the shared Pictures directory and is created on first use; null is
        // returned if it cannot be made, and captureImage then does not start the camera.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MaalGaadiOnBoarding");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("VehicleActivity", "Oops! Failed create "
                        + "MaalGaadiOnBoarding" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        // Spaces in picName become underscores, and picName keeps its own extension, so
        // "bank_cancel_cheque.jpg" yields "bank_cancel_cheque.jpgIMG_" followed by the
        // yyyyMMdd_HHmmss stamp and ".jpg".
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + picName.replaceAll(" ", "_") + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across recreation, for example if the system destroys this
        // activity while the camera app is in front; without it fileUri would be null when the
        // result arrives.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    Bitmap photo;
    Uri selectedImage;
    String picturePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures return without uploading; any request code other than REQUEST_CODE_VR
        // leaves the type null.
        if (resultCode == RESULT_OK) {

            String type = null;
            if (requestCode == REQUEST_CODE_VR) {
                type = "bank_cancel_cheque";
            }
            // fileUri is used rather than data because the camera was told to write there through
            // EXTRA_OUTPUT.
            upload(fileUri, type);
        }
    }

    public int byteSizeOf(Bitmap bitmap) {
        // Uses the most precise size API available: the allocation size from API 19, the byte
        // count from 12, else row bytes times height; a 640×480 ARGB_8888 bitmap gives 2560 × 480
        // = 1,228,800 bytes.
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    private void upload(Uri picName, String type) {

        Bitmap bm = Function.decodeImage(this, picName);
        // A photo that cannot be decoded is dropped with no dialog or message.
        if (bm == null) {
            return;
        }
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        Bitmap bitmap = Function.resize(bm, 640, 480);
        // PNG is lossless, so Android ignores the quality value 90 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        // recycle frees the pixel memory once the bytes are copied into b; the bitmap must not be
        // drawn after this.
        bitmap.recycle();
        // Base64.DEFAULT inserts line breaks into the output; hashMapToUrl percent-encodes them
        // along with the rest.
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        // The task runs the POST off the UI thread; its onPreExecute and onPostExecute show and
        // close the upload dialog on the UI thread.
        uploadToServer uploadToServer6 = new uploadToServer(type, encodedImage);
        uploadToServer6.execute();
    }

    /**
     * Joins entries as key=value pairs separated by "&", each side URL-encoded as UTF-8, so
     * {"name": "a b", "x": "1&2"} gives "name=a+b&x=1%262" in HashMap iteration order, which is
     * unspecified. A null key or value makes URLEncoder throw, and doInBackground turns that into
     * "Failure".
     */
    private String hashMapToUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The flag puts "&" before every pair except the first, so the string has no leading
            // or trailing separator.
            if (first)
                first = false;
            else
                sb.append("&");
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * One task per upload: picName is the type sent as "name", strImage is the Base64 payload, and
     * jsonObject holds the parsed reply for onPostExecute.
     */
    public class uploadToServer extends AsyncTask<Void, Void, String> {

        String picName = null;
        String strImage = null;

        /**
         * Stays null when the reply is not JSON, so onPostExecute treats the upload as not
         * successful.
         */
        JSONObject jsonObject = null;

        uploadToServer(String name, String imageBase64String) {
            this.picName = name;
            this.strImage = imageBase64String;

        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap map = new HashMap();
            map.put("image", strImage);
            // Appending the current time in milliseconds gives each upload its own image_name,
            // "bank_cancel_cheque" followed by the millisecond digits.
            map.put("image_name", picName + String.valueOf(System.currentTimeMillis()));
            map.put("name", picName);
            map.put("owner_number", ownerMobileString);
            Log.d("ownerNumber", ownerMobileString);
            String result = "";
            try {
                String mainURL = hashMapToUrl(map);
                // Runs on the background thread; any exception here or in encoding returns
                // "Failure" and is reported to Crashlytics.
                result = PostImage.post(BankActivity.this, _URL, mainURL);
                Log.d("imgresponse", result);
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    // If jsonObject is null or lacks the key, the throw is caught locally, so the
                    // raw result is still returned.
                    JSONObject jsonResponse = jsonObject.getJSONObject("success");
                    Log.e("jsonResponsegetOtp", jsonResponse.toString());
                    String success_message = jsonResponse.optString("message");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = jsonObject.getJSONObject("error");
                    String error_message = jsonResponse.optString("message");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Crashlytics.logException(e1);
                return "Failure";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field so that onPostExecute can close it.
            dialogManager = new DialogManager();
            dialogManager.showProcessDialog(BankActivity.this, getResources().getString(R.string.uploading));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("Result", s);
            // Only a reply with a "success" key for the cheque type marks it uploaded; any other
            // outcome just closes the dialog and leaves the button unchanged.
            if (jsonObject != null && jsonObject.has("success")) {
                if (picName.equalsIgnoreCase("bank_cancel_cheque")) {
                    try {
                        uploadBankCheque.setBackgroundResource(R.color.colorGreen);
                        uploadBankCheque.setTextColor(Color.WHITE);
                    } catch (Exception e) {
                        Log.e("Camera Button", e.toString());
                    }
                    // This "1" is what onCreate checks as non-empty to show the button green on
                    // the next visit.
                    chequePhoto = "1";
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(BankCancelChequePhoto, chequePhoto);
                    Log.e("Bank_Cheque", chequePhoto);
                    editor.commit();

                }
            }

            // Closes the dialog on every outcome, including "Failure".
            dialogManager.stopProcessDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }

    @Override
    protected void onDestroy() {
        // Null when no bank details were submitted from this screen.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The back key is ignored; the screen is left through the home button, the menu items or a
     * successful submit.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Logout is hidden on this screen; the update item keeps the visibility set in the menu
        // resource.
        menu.findItem(R.id.action_logout).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Goes to AllDetails without saving; text typed since the last submit tap is not
            // written to preferences.
            case android.R.id.home:
                Intent homeIntent = new Intent(BankActivity.this, AllDetails.class);
                startActivity(homeIntent);
                finish();
                return true;

            case R.id.action_logout:
                DialogManager mDialogManager = new DialogManager();
                // The dialog is shown and closed at once, before any work is done.
                mDialogManager.showProcessDialog(this, getResources().getString(R.string.processing));
                mDialogManager.stopProcessDialog();


                Intent intent = null;
                // Any stored driver status other than "logout" or empty counts as logged in and
                // opens HomeActivity; otherwise OTPActivity opens.
                if (!AppPreference.getDriverStatus(BankActivity.this).equalsIgnoreCase("logout")
                        && !AppPreference.getDriverStatus(BankActivity.this).equalsIgnoreCase("")) {
                    intent = new Intent(BankActivity.this, HomeActivity.class);
                } else {


                    intent = new Intent(BankActivity.this, OTPActivity.class);
                }


                startActivity(intent);
                finish();
                return true;

            case R.id.action_update:
                // Opens UpdateNumberActivity and finishes this screen.
                Intent intent1 = new Intent(BankActivity.this, UpdateNumberActivity.class);
                startActivity(intent1);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

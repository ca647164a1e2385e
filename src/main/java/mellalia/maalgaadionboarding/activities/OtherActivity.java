/*
 * Collects up to five extra document names, each with a camera photo, during onboarding, saves
 * them in the "LoginPrefs" preferences and sends them to the server. Each upload button checks its
 * name field, opens a camera-only dialog, and launches the camera with a request code from 100 to
 * 104 that writes into a new file. onActivityResult maps that code to a slot name, and upload
 * scales, PNG-encodes and Base64-encodes the photo before uploadToServer posts it in the
 * background. A successful upload turns the slot's button green and stores "1" under its photo
 * key, which onCreate reads back to restore the same look. Submit saves the five names and posts
 * them with the owner number, and a "success" reply moves on to AllDetails.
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
 * Screen that also acts as click listener for the five upload buttons, while the submit button has
 * its own anonymous listener. State lives in fields shared by onCreate, the camera round trip and
 * the upload task.
 */
public class OtherActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The "LoginPrefs" store, opened in onCreate; the owner mobile number and registration number
     * are read from it, and this screen writes the five names and photo flags into it.
     */
    SharedPreferences sharedPreferences;
    public static final String OwnerDriver = "ownerDriverKey";
    /**
     * Preference keys for the five slots: each OtherN key holds the typed document name, and each
     * OtherNPhoto key holds "1" once that slot's photo upload got a success reply; an empty or
     * absent value means no photo yet.
     */
    public static final String Other1 = "other1Key";
    public static final String Other1Photo = "other1PhotoKey";
    public static final String Other2 = "other2Key";
    public static final String Other2Photo = "other2PhotoKey";
    public static final String Other3 = "other3Key";
    public static final String Other3Photo = "other3PhotoKey";
    public static final String Other4 = "other4Key";
    public static final String Other4Photo = "other4PhotoKey";
    public static final String Other5 = "other5Key";
    public static final String Other5Photo = "other5PhotoKey";
    EditText other1, other2, other3, other4, other5;
    String otherTxt1, otherTxt2, otherTxt3, otherTxt4, otherTxt5;
    /**
     * Reused across the parsing steps of sendOtherDetails, so after a reply these hold the last
     * object and message found there.
     */
    JSONObject jsonResponse;
    String messageResponse;
    /**
     * Owner mobile number from preferences, sent as owner_number in both the details post and
     * every image post; empty when nothing is stored.
     */
    String ownerMobileString;
    OtherActivity mOtherActivityInstance;
    String registration_no;
    AppConstants appConstants;


    String ba1;
    private Calendar calendar;
    private int year, month, day;
    SharedPreferences sharedPreferences2;

    boolean temp;
    DataBaseHelper db;
    /**
     * Image endpoint used by uploadToServer; the details form goes to AppConstants.OTHER instead.
     */
    public String _URL = AppConstants.UPLOAD_IMAGE;
    /**
     * Set to "1" in onPostExecute just before being copied into the matching photo preference key.
     */
    String photo1 = "", photo2 = "", photo3 = "", photo4 = "", photo5 = "";


    Button uploadOther1, uploadOther2, uploadOther3, uploadOther4, uploadOther5, submit;
    Uri selectedImage;

    String other_1, other_1_photo;
    String other_2, other_2_photo;
    String other_3, other_3_photo;
    String other_4, other_4_photo;
    String other_5, other_5_photo;

    Bitmap photo;
    String picturePath;
    DialogManager dialogManager;
    /**
     * Created on the first submit, reused by later ones, and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    /**
     * One request code per slot, 100 to 104 for slots 1 to 5; onActivityResult matches the literal
     * numbers, so changing a value here needs the same change there.
     */
    int REQUEST_CODE_VR = 100;
    int REQUEST_CODE_VI = 101;
    int REQUEST_CODE_PUC = 102;
    int REQUEST_CODE_RT = 103;
    int REQUEST_CODE_VF = 104;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up once per process; the guard keeps re-entering this screen from
        // setting it up again.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_add_other_details);

        mOtherActivityInstance = this;

        db = new DataBaseHelper(this);
        AppPrefrences.setActivityName(this, ActivityNames.OtherActivity);

        // The up button shows a home icon; pressing it is handled in onOptionsItemSelected, which
        // opens AllDetails.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preferences are read before the views are bound so saved values can be put back into the
        // form right away.
        sharedPreferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        ownerMobileString = sharedPreferences.getString("ownerMobileKey", "");

        registration_no = sharedPreferences.getString("regNoKey", "");
        other_1 = sharedPreferences.getString(Other1, "");
        other_1_photo = sharedPreferences.getString(Other1Photo, "");
        other_2 = sharedPreferences.getString(Other2, "");
        other_2_photo = sharedPreferences.getString(Other2Photo, "");
        other_3 = sharedPreferences.getString(Other3, "");
        other_3_photo = sharedPreferences.getString(Other3Photo, "");
        other_4 = sharedPreferences.getString(Other4, "");
        other_4_photo = sharedPreferences.getString(Other4Photo, "");
        other_5 = sharedPreferences.getString(Other5, "");
        other_5_photo = sharedPreferences.getString(Other5Photo, "");

        other1 = (EditText) findViewById(R.id.mg_other_details_other1);
        other2 = (EditText) findViewById(R.id.mg_other_details_other2);
        other3 = (EditText) findViewById(R.id.mg_other_details_other3);
        other4 = (EditText) findViewById(R.id.mg_other_details_other4);
        other5 = (EditText) findViewById(R.id.mg_other_details_other5);


        uploadOther1 = (Button) findViewById(R.id.mg_other_details_chooseOther1);
        uploadOther2 = (Button) findViewById(R.id.mg_other_details_chooseOther2);
        uploadOther3 = (Button) findViewById(R.id.mg_other_details_chooseOther3);
        uploadOther4 = (Button) findViewById(R.id.mg_other_details_chooseOther4);
        uploadOther5 = (Button) findViewById(R.id.mg_other_details_chooseOther5);


        submit = (Button) findViewById(R.id.mg_bank_details_submit_btn);

        uploadOther1.setOnClickListener(this);
        uploadOther2.setOnClickListener(this);
        uploadOther3.setOnClickListener(this);
        uploadOther4.setOnClickListener(this);
        uploadOther5.setOnClickListener(this);


        // Restore each slot: a saved name fills its field, and a non-empty photo flag paints the
        // upload button green with white text, the same look onPostExecute gives after a
        // successful upload.
        if (!other_1.equals("")) {
            other1.setText(other_1);
        }
        if (!other_1_photo.equals("")) {
            uploadOther1.setBackgroundResource(R.color.colorGreen);
            uploadOther1.setTextColor(Color.WHITE);
        }
        if (!other_2.equals("")) {
            other2.setText(other_2);
        }
        if (!other_2_photo.equals("")) {
            uploadOther2.setBackgroundResource(R.color.colorGreen);
            uploadOther2.setTextColor(Color.WHITE);
        }
        if (!other_3.equals("")) {
            other3.setText(other_3);
        }
        if (!other_3_photo.equals("")) {
            uploadOther3.setBackgroundResource(R.color.colorGreen);
            uploadOther3.setTextColor(Color.WHITE);
        }
        if (!other_4.equals("")) {
            other4.setText(other_4);
        }
        if (!other_4_photo.equals("")) {
            uploadOther4.setBackgroundResource(R.color.colorGreen);
            uploadOther4.setTextColor(Color.WHITE);
        }
        if (!other_5.equals("")) {
            other5.setText(other_5);
        }
        if (!other_5_photo.equals("")) {
            uploadOther5.setBackgroundResource(R.color.colorGreen);
            uploadOther5.setTextColor(Color.WHITE);
        }


        // Submit requires no field to be filled; empty names are stored and sent as empty strings.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //Hiding keyboard
                InputMethodManager imm = (InputMethodManager) OtherActivity.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


                otherTxt1 = other1.getText().toString();
                otherTxt2 = other2.getText().toString();
                otherTxt3 = other3.getText().toString();
                otherTxt4 = other4.getText().toString();
                otherTxt5 = other5.getText().toString();



                // Names are written to preferences before the request, so they come back on the
                // next visit even if the post fails; commit writes synchronously.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(Other1, otherTxt1);
                editor.putString(Other2, otherTxt2);
                editor.putString(Other3, otherTxt3);
                editor.putString(Other4, otherTxt4);
                editor.putString(Other5, otherTxt5);
                editor.commit();

                // Sent as form fields through the request's getParams override.
                Map<String, String> paramPost = new HashMap<>();


                paramPost.put("others_1", otherTxt1);
                paramPost.put("others_2", otherTxt2);
                paramPost.put("others_3", otherTxt3);
                paramPost.put("others_4", otherTxt4);
                paramPost.put("others_5", otherTxt5);
                paramPost.put("owner_number", ownerMobileString);

                sendOtherDetails(AppConstants.OTHER, paramPost);

            }
        });

        // Camera permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Function.hasPermissionInManifest(OtherActivity.this, "android.permission.CAMERA");

        }
        ContextCompat.checkSelfPermission(OtherActivity.this, "android.permission.CAMERA");
        // Asked at startup so the camera is ready when an upload button is pressed; captureImage
        // checks the permission again before each capture.
        if (ContextCompat.checkSelfPermission(OtherActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Asked whenever the camera is not granted, including after an earlier denial; after
            // "don't ask again" requestPermissions returns denied at once without any dialog.
            // Request code 10; storage permissions are asked together with the camera because
            // the capture target is in shared Pictures storage.
            ActivityCompat.requestPermissions(OtherActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10);
        }

    }


    /**
     * Posts the five names plus the owner number as a form to strURL behind a progress dialog. The
     * reply is read as JSON: an "error" key shows its message in a toast and keeps the user here,
     * a "success" key opens AllDetails and closes this screen, and anything else shows "Invalid
     * Details". A network failure only closes the dialog and logs the error.
     */
    public void sendOtherDetails(final String strURL, final Map<String, String> paramPost) {

        final DialogManager mDialogManager = new DialogManager();
        mDialogManager.showProcessDialog(OtherActivity.this, getResources().getString(R.string.processing));
        // One queue per activity, built lazily on the application context so it does not hold this
        // screen; later submits reuse it.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue queue = mRequestQueue;
        Log.e("strURL", strURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("other response : ", response);
                        try {
                            // A body that isn't JSON throws here and lands in the outer catch,
                            // which only closes the dialog.
                            JSONObject responseObj = new JSONObject(response);
                            // Both lookups always run; getJSONObject throws when the key is
                            // missing or not an object, which is caught, so messageResponse ends
                            // as the error message if there is one, else the success message. For
                            // example {"error":{"message":"X"}} leaves messageResponse as "X".
                            try {
                                jsonResponse = responseObj.getJSONObject("success");
                                messageResponse = jsonResponse.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonResponse = responseObj.getJSONObject("error");
                                messageResponse = jsonResponse.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // "error" is checked before "success", so a reply carrying both
                                // keys is treated as an error.
                                if (responseObj.has("error")) {
                                    mDialogManager.stopProcessDialog();
                                    Toast.makeText(OtherActivity.this, messageResponse, Toast.LENGTH_SHORT).show();
                                } else if (responseObj.has("success")) {
                                    // Finishing after startActivity removes this screen from the
                                    // back stack, so leaving AllDetails does not return here.
                                    Intent fragmentTransaction = new Intent(OtherActivity.this, AllDetails.class);
                                    OtherActivity.this.startActivity(fragmentTransaction);
                                    OtherActivity.this.finish();
                                    mDialogManager.stopProcessDialog();
                                } else {
                                    Toast.makeText(OtherActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mDialogManager.stopProcessDialog();
                                Toast.makeText(OtherActivity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mDialogManager.stopProcessDialog();
                        }

                        // This last close covers the branch that shows "Invalid Details" without
                        // closing the dialog itself.
                        mDialogManager.stopProcessDialog();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialogManager.stopProcessDialog();
                        Log.e("other volley error : ", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the body and form-encodes the returned map, so
                // the map passed to sendOtherDetails is exactly what gets sent.
                Map<String, String> params = paramPost;
                Log.e("OtherActivity", params.toString());
                return params;
            }

        };


        // Adding request to request queue
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(3000, 3, 2F));
        // The retry policy set just above gives a 3000 ms first timeout, up to 3 retries and a
        // backoff multiplier of 2, so the timeouts grow 3000, 9000, 27000 and 81000 ms over four
        // attempts; each retry resends the same form.
        queue.add(stringRequest);
    }


    @Override
    public void onClick(View v) {

        //Hiding keyboard
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


        otherTxt1 = other1.getText().toString();
        otherTxt2 = other2.getText().toString();
        otherTxt3 = other3.getText().toString();
        otherTxt4 = other4.getText().toString();
        otherTxt5 = other5.getText().toString();


        switch (v.getId()) {
            case R.id.mg_other_details_chooseOther1:
                if (TextUtils.isEmpty(otherTxt1)) {
                    other1.setError(getString(R.string.please_enter_document_name_first));
                } else {
                    showDialog("others_1_photo.jpg", REQUEST_CODE_VR);
                }
                break;
            case R.id.mg_other_details_chooseOther2:
                if (TextUtils.isEmpty(otherTxt2)) {
                    other2.setError(getString(R.string.please_enter_document_name_first));
                } else {
                    showDialog("others_2_photo.jpg", REQUEST_CODE_VI);
                }
                break;
            case R.id.mg_other_details_chooseOther3:
                if (TextUtils.isEmpty(otherTxt3)) {
                    other3.setError(getString(R.string.please_enter_document_name_first));
                } else {
                    showDialog("others_3_photo.jpg", REQUEST_CODE_PUC);
                }
                break;
            case R.id.mg_other_details_chooseOther4:
                if (TextUtils.isEmpty(otherTxt4)) {
                    other4.setError(getString(R.string.please_enter_document_name_first));
                } else {
                    showDialog("others_4_photo.jpg", REQUEST_CODE_RT);
                }
                break;
            case R.id.mg_other_details_chooseOther5:
                if (TextUtils.isEmpty(otherTxt5)) {
                    other5.setError(getString(R.string.please_enter_document_name_first));
                } else {
                    showDialog("others_5_photo.jpg", REQUEST_CODE_VF);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Target of the current capture: set in captureImage, kept across recreation by the
     * saved-state methods, and read by onActivityResult. Each new capture replaces it.
     */
    private Uri fileUri;

    /**
     * Camera-only dialog for one slot; its second parameter is forwarded to captureImage as the
     * request code. Back and outside touches are disabled, so it closes only through the cross
     * icon or the camera button.
     */
    public void showDialog(String picName, int resultCode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set background for dialoge
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box_curve);
        //create view
        dialog.setContentView(R.layout.onboard_choose_camera_only);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        //initiate view and button in popup
        TextView title = (TextView) dialog.findViewById(R.id.title_popup);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel_popup);
        cancel.setImageResource(R.drawable.cross_popup);
        Button camera = (Button) dialog.findViewById(R.id.camera_only);

        // OnClickListener to cancel button
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // OnClickListener to camera button
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed after the capture call in every case, including when
                // captureImage starts nothing because the permission is missing.
                captureImage(picName, resultCode);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Launches the camera app writing into a fresh file. When the file path was built and the
     * camera permission is granted, the target Uri is stored in fileUri and the camera starts;
     * onActivityResult later reads the image from that Uri, not from the returned Intent.
     */
    private void captureImage(String picName, int requestCode) {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = getOutputMediaFile(picName);


        if (file != null && ContextCompat.checkSelfPermission(OtherActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Create a Uri from our file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M up a content Uri from FileProvider is used, and its authority
                // string must match a provider declared for this app; older versions get a plain
                // file Uri.
                fileUri = FileProvider.getUriForFile(OtherActivity.this, "mellalia.maalgaadidriverapp.provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // Start the image capture intent to take a photo.
            startActivityForResult(cameraIntent, requestCode);
        } else if (ContextCompat.checkSelfPermission(OtherActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {

            // Permission missing: it is asked again only when no rationale is due; when a
            // rationale is due the press does nothing. When the permission is granted but no file
            // path could be built, neither branch runs.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(OtherActivity.this, Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(OtherActivity.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);
            }

        }
    }


    /**
     * Builds a new file path in the shared Pictures/MaalGaadiOnBoarding folder, creating the
     * folder when needed, and returns null only when the folder is missing and cannot be made. The
     * file itself is not created here; the camera app writes it. The name is the base name with
     * spaces turned into underscores, then "IMG_", a yyyyMMdd_HHmmss stamp and ".jpg", so
     * "others_1_photo.jpg" becomes "others_1_photo.jpgIMG_<stamp>.jpg"; two captures in the same
     * second share a name.
     */
    private static File getOutputMediaFile(String fileName) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MaalGaadiOnBoarding");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("VehicleActivity", "Oops! Failed create " + "MaalGaadiOnBoarding" + " directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + fileName.replaceAll(" ", "_") + "IMG_" + timeStamp + ".jpg");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so queued requests that have not
        // started are not sent.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }


    /**
     * Only RESULT_OK results are handled, so a cancelled capture uploads nothing. The request code
     * picks the slot name that onPostExecute later compares against, e.g. 102 gives
     * "others_3_photo", and the image itself comes from fileUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String picName = null;
            switch (requestCode) {
                case 100:
                    picName = registration_no + "others_1_photo";
                    picName = "others_1_photo";
                    break;
                case 101:
                    picName = "others_2_photo";
                    break;
                case 102:
                    picName = "others_3_photo";
                    break;
                case 103:
                    picName = "others_4_photo";
                    break;
                case 104:
                    picName = "others_5_photo";
                    break;
            }
            upload(fileUri, picName);
        }
    }

    /**
     * Bitmap memory size chosen by API level: allocation size from 19, byte count from 12,
     * otherwise row bytes times height. A 640x480 ARGB_8888 bitmap has 2560 row bytes, giving
     * 1228800.
     */
    public int byteSizeOf(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }


    /**
     * Turns the captured file into the upload payload and starts the background post; when
     * decoding gives null it returns with no message and no upload.
     */
    private void upload(Uri uri, String picName) {

        // Null when the file can't be read or decoded.
        Bitmap bitmap = Function.decodeImage(this, uri);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Scaled with Function.resize to 640 and 480; PNG is lossless, so Android ignores the
        // quality value of 90.
        Bitmap resizedImage = Function.resize(bitmap, 640, 480);
        resizedImage.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The resized bitmap is no longer needed once its bytes have been copied into the array.
        resizedImage.recycle();
        // Base64.DEFAULT inserts line breaks every 76 characters; hashMapToUrl later
        // percent-encodes them along with '+' and '/'.
        String strImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        new uploadToServer(picName, strImage).execute();
    }


    /**
     * Background image post for one slot. onPreExecute shows a progress dialog on the UI thread,
     * doInBackground builds and sends the form, and onPostExecute marks the slot on success and
     * closes the dialog. The jsonObject field carries the parsed reply from the worker thread to
     * onPostExecute, and AsyncTask makes that write visible there.
     */
    public class uploadToServer extends AsyncTask<Void, Void, String> {


        String picName = null;
        String strImage = null;
        JSONObject jsonObject = null;

        uploadToServer(String name, String strImage) {
            picName = name;
            this.strImage = strImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so onPostExecute can close the dialog opened here.
            dialogManager = new DialogManager();
            dialogManager.showProcessDialog(OtherActivity.this, getResources().getString(R.string.uploading));
        }

        @Override
        protected String doInBackground(Void... params) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("image", strImage);
            // image_name gets the millisecond clock appended, so each upload of a slot gets a
            // different image_name, while name keeps the bare slot name such as "others_2_photo".
            postDataParams.put("image_name", picName + String.valueOf(System.currentTimeMillis()));
            postDataParams.put("name", picName);
            postDataParams.put("owner_number", ownerMobileString);
            Log.d("ownerNumber", ownerMobileString);
            String responseString = "", result = "";
            try {
                String strURL = hashMapToUrl(postDataParams);
                // The form is percent-encoded by hashMapToUrl and handed to PostImage.post as one
                // string; an exception while encoding or posting makes the result "Failure" and
                // leaves jsonObject null.
                responseString = PostImage.post(OtherActivity.this, _URL, strURL);
                Log.d("imgresponse", responseString);
                // When the body isn't JSON, jsonObject stays null; the two lookups below then
                // throw and are caught, and result still gets the raw body.
                try {
                    jsonObject = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These two lookups only read and log; the slot is marked in onPostExecute from
                // jsonObject itself.
                try {
                    JSONObject jsonResponse = jsonObject.getJSONObject("success");
                    Log.e("jsonResponsegetOtp", jsonResponse.toString());
                    String message = jsonResponse.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = jsonObject.getJSONObject("error");
                    String message = jsonResponse.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // result is only logged in onPostExecute; the decision there is made from
                // jsonObject.
                result = responseString;

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                result = "Failure";
            }

            return result;

        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. Only a reply with a "success" key marks a slot: picName chooses
         * which button turns green and which photo key gets "1", the same flag onCreate reads
         * back. Any other reply, a failed parse or "Failure" just closes the dialog with no
         * message.
         */
        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            Log.e("Result", s);
            if (jsonObject != null) {
                if (jsonObject.has("success")) {
                    // Changes are gathered in this editor and written together by the commit after
                    // the slot branches.
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    if (picName.equalsIgnoreCase("others_1_photo")) {
                        try {
                            uploadOther1.setBackgroundResource(R.color.colorGreen);
                            uploadOther1.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }
                        photo1 = "1";

                        editor.putString(Other1Photo, photo1);
                        Log.e("Other1", photo1);

                    } else if (picName.equalsIgnoreCase("others_2_photo")) {
                        try {
                            uploadOther2.setBackgroundResource(R.color.colorGreen);
                            uploadOther2.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }
                        photo2 = "1";

                        editor.putString(Other2Photo, photo2);
                        Log.e("Other2", photo2);
                    } else if (picName.equalsIgnoreCase("others_3_photo")) {
                        try {
                            uploadOther3.setBackgroundResource(R.color.colorGreen);
                            uploadOther3.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }
                        photo3 = "1";

                        editor.putString(Other3Photo, photo3);
                        Log.e("Other3", photo3);

                    } else if (picName.equalsIgnoreCase("others_4_photo")) {
                        try {
                            uploadOther4.setBackgroundResource(R.color.colorGreen);
                            uploadOther4.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }
                        photo4 = "1";

                        editor.putString(Other4Photo, photo4);
                        Log.e("Other4", photo4);

                    } else if (picName.equalsIgnoreCase("others_5_photo")) {
                        try {

                            uploadOther5.setBackgroundResource(R.color.colorGreen);
                            uploadOther5.setTextColor(Color.WHITE);
                        } catch (Exception e) {
                            Log.e("Camera Button", e.toString());
                        }
                        photo5 = "1";
                        editor.putString(Other5Photo, photo5);
                        Log.e("Other5", photo5);

                    }
                    // commit writes synchronously on the UI thread, so the flag is stored before
                    // the dialog closes.
                    editor.commit();
                }
            }
            dialogManager.stopProcessDialog();
        }
    }


    /**
     * Percent-encodes each key and value as UTF-8 with URLEncoder and joins the pairs with '&',
     * e.g. {name=a b} gives "name=a+b". Pair order follows HashMap iteration, not insertion order,
     * and an empty map gives "".
     */
    private String hashMapToUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // The first-pair flag keeps the separator off the front, so the string never starts with
        // '&'.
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

    /**
     * Uses the shared menu but hides the logout item on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.action_logout);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                startActivity(new Intent(this, AllDetails.class));
                finish();

                return true;
            case R.id.action_logout:
                DialogManager manager = new DialogManager();
                // The progress dialog is shown and closed at once, before navigating.
                manager.showProcessDialog(this, getResources().getString(R.string.processing));
                manager.stopProcessDialog();
                if (!AppPreference.getDriverStatus(this).equalsIgnoreCase("logout") && !AppPreference.getDriverStatus(this).equalsIgnoreCase("")) {
                    startActivity(new Intent(this, HomeActivity.class));
                }else {
                    startActivity(new Intent(this, OTPActivity.class));
                }

                finish();
                return true;
            case R.id.action_update:
                startActivity(new Intent(this, UpdateNumberActivity.class));
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

    }
}

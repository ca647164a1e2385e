/*
 * Collects a first-visit onboarding form for a vehicle and its owner, restores earlier entries
 * from the LoginPrefs store, and posts the completed form to the server. On creation it fills the
 * form from stored values and locks the owner mobile field to the stored number. When online, it
 * also loads the city list. Picking a city loads that city's vehicle categories into the second
 * spinner, and the two spinner listeners keep city_id, vehicleCategoryId and vehicleCategoryName
 * current for submit. The submit button saves every field back to the store, validates in a fixed
 * order, and sends the request only when all checks pass; a success reply opens the details screen
 * and an error reply shows its message. Place suggestions for the first-login area come from a
 * Google Places client that is built only when a network was active at creation.
 */
package mellalia.maalgaadionboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.OTPActivity;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.Model.CityNames;
import mellalia.maalgaadionboarding.Model.VehicleCategory;
import mellalia.maalgaadionboarding.activities.AllDetails;
import mellalia.maalgaadionboarding.activities.UpdateNumberActivity;
import mellalia.maalgaadionboarding.adapter.AT_Adapter;
import mellalia.maalgaadionboarding.database.DataBaseHelper;
import mellalia.maalgaadionboarding.utils.AppConstants;
import mellalia.maalgaadionboarding.utils.AppPrefrences;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadionboarding.utils.Function;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the Places client connection callbacks and for touches on the five
 * checkboxes, so those callbacks share this activity's fields.
 */
public class FirstVisit_activity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnTouchListener{
    Spinner selectCategorySpinner, selectcitySpinner;
    Button completeFirstVisitBtn;
    ImageView clearText;
    EditText registrationNo, reference, vehicleName, areaOfFirstLogin, ownerName,
            ownerMobile, ownerAddress, reason, remark, owner_remark;
    CheckBox driverRateCard, mobileFinancing, bankChalan, verificationForm, documentRequired;
    JSONObject jsonResponse;
    /**
     * Parsed cities in the order shown in the city spinner, so a spinner position indexes the
     * matching id here; cityCategoryRequest appends to it.
     */
    ArrayList<CityNames> city_information_list = new ArrayList<CityNames>();
    DataBaseHelper db;
    SharedPreferences sharedPreferences, uploadSharedPreferences;
    /**
     * city_id is set by the city spinner listener, appended to the vehicle category URL and sent
     * as city_id on submit; it stays null until a city is selected.
     */
    String regNo, ref, vehiName, vehicle_cate, firstLogin, ownerN, ownerM, ownerA, financing,
            verification, chalan, rateCard, docReq, city_id, category_id;
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    String messageResponse;
    /**
     * Values restored from LoginPrefs in onCreate; an empty string means nothing was stored, and
     * the matching field keeps its layout default.
     */
    String areaOfFirstLoginString, regString, referralString, vehicleNameString, ownerNameString;
    String ownerAddressString, categorySpinner, ownRemarkString, ownerRemarkString;
    private LinearLayoutManager myLinearLayoutManager;
    private RecyclerView myRecyclerView;
    private AT_Adapter myATAdapter;
    /**
     * vehicleCategoryId and vehicleCategoryName are set by the category spinner listener and are
     * what submit sends as vehicle_category and vehicle_name; ownerMobileIntent holds the stored
     * number shown in the locked owner field.
     */
    String vehicleCategoryId, vehicleCategoryName, ownerMobileIntent;
    /**
     * Category objects kept in the same order as the spinner's name list, so the selected position
     * gives the category id.
     */
    ArrayList<VehicleCategory> vehicleList1 = new ArrayList<VehicleCategory>();
    private ArrayList<String> vehicleList = new ArrayList<>();
    protected GoogleApiClient myGoogleApiClient;
    /**
     * Fixed rectangle handed to the place adapter when it is created; being static, it is built
     * once and shared by every instance.
     */
    private static final LatLngBounds myBounds = new LatLngBounds(
            new LatLng(21.229544, 74.069996), new LatLng(26.629355, 82.727222));
    private static final String LOG_TAG = "MainActivity";
    /**
     * Set to true by isNetworkConnected when an active network exists; nothing here sets it back
     * to false, so once true it stays true for this instance.
     */
    boolean connection;
    private AutoCompleteTextView mAutocompleteTextView;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    /**
     * Keys into the LoginPrefs store: submit writes each field under its key and onCreate reads
     * them back, so the form reopens with the last entered values.
     */
    public static final String ReferralCode = "referralCodeKey";
    public static final String RegistrationNo = "regNoKey";
    public static final String VehicleName = "vehicleNameKey";
    public static final String FirstLogin = "firstLoginKey";
    public static final String OwnerName = "ownerNameKey";
    public static final String OwnerMobile = "ownerMobileKey";
    public static final String OwnerAddress = "ownerAddressKey";
    public static final String VehicleCategory = "categoryKey";
    public static final String OwnerRemark = "ownerRemarkKey";
    /**
     * Client id passed to enableAutoManage when the Places client is built.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;
    /***
     * MaxLength=11
     * */
    int maxLength = 11;
    /**
     * The filter below tests the whole inserted text against this string, not each char.
     */
    private String blockCharacterSet = "~#^|$%&*!@/()-':;,.?";
    /**
     * Input filter that accepts or rejects an insertion as a whole: returning an empty string
     * drops the new text, returning null keeps it as typed.
     */
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Scans only the inserted range; a surrogate, a space or any other char that is not a
            // letter or digit rejects the entire insertion, so pasting "AB 12" inserts nothing.
            for (int i = start; i < end; i++) {

                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {

                    return "";

                }

                if (Character.isSpaceChar(source.charAt(i))) {

                    return "";

                }

                if (!Character.isLetterOrDigit(source.charAt(i))) {

                    return "";

                }
            }

            // Reached only when every inserted char is a letter or digit; an empty insertion, as
            // in a deletion, is contained in any string and gets an empty replacement, which
            // leaves the deletion as it was.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            // Null tells the framework to keep the source unchanged.
            return null;

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.onboard_first_visit_screen);
        db = new DataBaseHelper(FirstVisit_activity.this);
        AppPrefrences.setActivityName(FirstVisit_activity.this, ActivityNames.FirstVisit_activity);
        AppPrefrences.setLoginStatus(this, "login");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // All form values and the owner mobile number live in this private LoginPrefs file;
        // missing keys read back as empty strings.
        sharedPreferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        regString = sharedPreferences.getString(RegistrationNo, "");
        referralString = sharedPreferences.getString(ReferralCode, "");
        vehicleNameString = sharedPreferences.getString(VehicleName, "");
        areaOfFirstLoginString = sharedPreferences.getString(FirstLogin, "");
        ownerNameString = sharedPreferences.getString(OwnerName, "");
        ownerAddressString = sharedPreferences.getString(OwnerAddress, "");
        categorySpinner = sharedPreferences.getString(VehicleCategory, "");
        ownRemarkString = sharedPreferences.getString(OwnerRemark, "");
        mAutocompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        selectCategorySpinner = (Spinner) findViewById(R.id.mg_firstVisit_select_category);
        selectcitySpinner = (Spinner) findViewById(R.id.mg_firstVisit_select_city);
        completeFirstVisitBtn = (Button) findViewById(R.id.mg_firstVisit_complete_firstVisit_btn);
        registrationNo = (EditText) findViewById(R.id.mg_firstVisit_registration_number);
        reference = (EditText) findViewById(R.id.mg_firstVisit_reference);
        vehicleName = (EditText) findViewById(R.id.mg_firstVisit_vehicle_name);
        ownerName = (EditText) findViewById(R.id.mg_firstVisit_owner_name);
        ownerMobile = (EditText) findViewById(R.id.mg_firstVisit_owner_mobile);
        ownerAddress = (EditText) findViewById(R.id.mg_firstVisit_owner_address);
        reason = (EditText) findViewById(R.id.mg_firstVisit_reason_for_not__joining);
        remark = (EditText) findViewById(R.id.mg_firstVisit_remark);
        driverRateCard = (CheckBox) findViewById(R.id.checkBox_mg_firstVisit_driver_rate_card);
        mobileFinancing = (CheckBox) findViewById(R.id.checkBox_mg_firstVisit_mobile_financing);
        bankChalan = (CheckBox) findViewById(R.id.checkBox_mg_firstVisit_filled_bank_chalan);
        verificationForm = (CheckBox) findViewById(R.id.checkBox_mg_firstVisit_police_verification_form);
        documentRequired = (CheckBox) findViewById(R.id.checkBox_mg_firstVisit_document_required);
        owner_remark = (EditText) findViewById(R.id.mg_firstVisit_owner_remark);
        /***
         * Show the stored mobile number, read-only, in the owner mobile field
         * */
        ownerMobileIntent = sharedPreferences.getString("MobileNumberKey", "");
        ownerMobile.setText(ownerMobileIntent);
        ownerMobile.setEnabled(false);
        ownerMobile.setTextColor(Color.parseColor("#000000"));
        // Cities load only if online at creation; without them the city spinner stays empty, no
        // category request is made and city_id stays null.
        if (ConnectionDetector.isConnectingToInternet(FirstVisit_activity.this)) {
            cityCategoryRequest(AppConstants.GET_ALL_CITY);
        } else {
            Toast.makeText(this, "Sorry! Not connected to internet", Toast.LENGTH_SHORT).show();
        }
        // All five checkboxes share onTouch, which hides the keyboard when one of them is touched.
        driverRateCard.setOnTouchListener(this);
        mobileFinancing.setOnTouchListener(this);
        bankChalan.setOnTouchListener(this);
        verificationForm.setOnTouchListener(this);
        documentRequired.setOnTouchListener(this);

        // Validates the registration number live as it is typed; an empty field gets no error
        // here, leaving the required check to submit.
        registrationNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    String vehicleNumber = registrationNo.getText().toString();
                    // The literal NEWVEHICLE skips the format check so a vehicle without a number
                    // can still be entered; any other text must pass
                    // Function.isValidRegistrationNumber, which also supplies
                    // Function.errorMessage.
                    if ("NEWVEHICLE".equals(vehicleNumber)) {
                        if (TextUtils.isEmpty(vehicleNumber)) {
                            registrationNo.setError(getString(R.string.this_field_is_required));
                        }
                    } else {
                        if (!Function.isValidRegistrationNumber(registrationNo)) {
                            registrationNo.setError(Function.errorMessage);
                        }
                    }
                }
            }
        });

        // Live check of the referral code that mirrors the submit check: the error is set whenever
        // isValidReferralCode returns true for non-empty text.
        reference.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    if (Function.isValidReferralCode(reference)) {
                        reference.setError(Function.errorMessage);
                    }
                }
            }
        });
        // Restores stored values only when non-empty; because the watchers are attached above,
        // setting a restored registration number or referral code runs its check at once.
        if (!regString.equals("")) {
            registrationNo.setText(regString);
        }

        if (!referralString.equals("")) {
            reference.setText(referralString);
        }

        if (!vehicleNameString.equals("")) {
            vehicleName.setText(vehicleNameString);
        }

        if (!ownRemarkString.equals("")) {
            owner_remark.setText(ownRemarkString);
        }

        String compareString = vehicle_cate;

        Log.e("Area of 1st", areaOfFirstLoginString + " ");
        // The stored area goes into the autocomplete view; its place adapter is attached later in
        // onCreate.
        if (!areaOfFirstLoginString.equals("")) {
            mAutocompleteTextView.setText(areaOfFirstLoginString);
        }

        if (!ownerNameString.equals("")) {
            ownerName.setText(ownerNameString);
        }

        if (!ownerAddressString.equals("")) {
            ownerAddress.setText(ownerAddressString);
        }

        /***
         * This function is used for posting data and fetch the information from various fields
         * and put these data in a map*/
        completeFirstVisitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /***
                 * disable keyboard on completing function of first visit page
                 * */
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService
                        (Activity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Reads every field fresh on each click, before any validation.
                regNo = registrationNo.getText().toString();
                ref = reference.getText().toString();
                vehiName = vehicleName.getText().toString();
                firstLogin = mAutocompleteTextView.getText().toString();
                ownerN = ownerName.getText().toString();
                ownerM = ownerMobile.getText().toString();
                ownerA = ownerAddress.getText().toString();
                ownerRemarkString = owner_remark.getText().toString();

                // Saves all fields before validating, so even a rejected form is kept and restored
                // on the next onCreate; commit writes synchronously. The category key gets
                // categorySpinner, the value read at onCreate, not the spinner's current choice.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(RegistrationNo, regNo);
                editor.putString(ReferralCode, ref);
                editor.putString(VehicleName, vehiName);
                editor.putString(VehicleCategory, categorySpinner);
                Log.e("Vehicle Category", VehicleCategory);
                editor.putString(FirstLogin, firstLogin);
                editor.putString(OwnerName, ownerN);
                editor.putString(OwnerMobile, ownerM);
                editor.putString(OwnerAddress, ownerA);
                editor.putString(OwnerRemark, ownerRemarkString);
                editor.commit();
                // Checks run in order and stop at the first failure, so only one field shows an
                // error per click; for example, an empty vehicle name together with an empty owner
                // name flags only the vehicle name.
                if (TextUtils.isEmpty(regNo)) {
                    registrationNo.setError(getString(R.string.this_field_is_required));
                } else if (!"NEWVEHICLE".equals(regNo) && !Function.isValidRegistrationNumber(registrationNo)) {
                    registrationNo.setError(Function.errorMessage);
                } else if (Function.isValidReferralCode(reference)) {
                    reference.setError(Function.errorMessage);
                } else if (TextUtils.isEmpty(vehiName)) {
                    vehicleName.setError(getString(R.string.this_field_is_required));
                } else if (TextUtils.isEmpty(firstLogin)) {
                    mAutocompleteTextView.setError(getString(R.string.this_field_is_required));
                } else if (TextUtils.isEmpty(ownerN)) {
                    ownerName.setError(getString(R.string.this_field_is_required));
                } else if (!Function.isValidPhoneNumber(ownerMobile)) {
                    ownerMobile.setError(Function.errorMessage);
                } else if (TextUtils.isEmpty(ownerA)) {
                    ownerAddress.setError(getString(R.string.this_field_is_required));
                } else {
                    // Body of the POST: vehicle_name and vehicle_category come from the category
                    // spinner, not from the vehicle name field, and city_id comes from the city
                    // spinner; reason, remark and owner remark are optional and sent as typed.
                    Map<String, String> params = new HashMap<>();
                    params.put("registration_no", regNo);
                    params.put("reference", ref);
                    params.put("vehicle_name", vehicleCategoryName);
                    params.put("vehicle_category", vehicleCategoryId);
                    params.put("area_of_first_login", firstLogin);
                    params.put("owner_name", ownerN);
                    params.put("owner_number", ownerM);
                    params.put("owner_address", ownerA);
                    params.put("reason_for_not_joining", reason.getText().toString());
                    params.put("remark", remark.getText().toString());
                    params.put("owner_remark", ownerRemarkString);
                    params.put("city_id", city_id);
                    Log.e("FirstVisit", "vehicle_category" + params.toString());
                    // The response handler decides whether this screen is left.
                    sendFirstVisit(AppConstants.FIRST_VISIT, params);
                }
                Log.e("Samsung", regNo + "   " + sharedPreferences.getString(RegistrationNo, "ABC"));
            }
        });
        /***
         * checked the network status, if network available in that case call setOnItemClickListener
         * method*/
        isNetworkConnected();
        // The connection field set just before this gates the Places setup; offline at creation
        // means no client and no adapter, so the area field gives no suggestions. enableAutoManage
        // ties the client's connect and disconnect to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        if (connection) {
            myGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Places.GEO_DATA_API)
                    .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                    .addConnectionCallbacks(this)
                    .build();
            // Suggestions start after one typed character.
            mAutocompleteTextView.setThreshold(1);
            if (connection) {
                // Picking a suggestion triggers a place-details lookup; the adapter gets the
                // client only later, in onConnected.
                mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);

                mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1,
                        myBounds, null);
                mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
            }
        }
    }

    /**
     * Sets connection only when an active network exists, and queries the active network a second
     * time for the return value.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            connection = true;
        }
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Runs when the user picks a suggestion: the chosen item's place id is sent to the Places geo
     * data API, and the result goes to mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rechecks the network, but since connection never returns to false, this passes
            // whenever it passed at creation.
            isNetworkConnected();
            if (connection) {
                final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
                final String placeId = String.valueOf(item.placeId);
                Log.i(LOG_TAG, "Selected: " + item.description);
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                        .getPlaceById(myGoogleApiClient, placeId);
                placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
                Log.i(LOG_TAG, "Fetching details for ID: " + item.placeId);
            }
        }
    };

    /**
     * Handles the place-details result; the PlaceBuffer is released on both the failure path and
     * the success path.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e(LOG_TAG, "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // The first place is read before release, since buffer contents are not valid
            // afterwards.
            final Place place = places.get(0);
            CharSequence attributions = places.getAttributions();
            places.release();
        }
    };

    /**
     * Gives the adapter the connected client; until this runs the adapter has none, and
     * onConnectionSuspended takes it away again.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mPlaceArrayAdapter.setGoogleApiClient(myGoogleApiClient);
        Log.i(LOG_TAG, "Google Places API connected.");
    }

    /**
     * Shows the error code to the user as well as logging it; submit does not depend on the Places
     * client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(LOG_TAG, "Google Places API connection failed with error code: "
                + result.getErrorCode());
        Toast.makeText(this,
                "Google Places API connection failed with error code:" +
                        result.getErrorCode(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e(LOG_TAG, "Google Places API connection suspended.");
    }

    /**
     * Every branch does the same thing: it hides the soft keyboard for the touched checkbox.
     * Returning false leaves the touch unconsumed, so the checkbox still toggles as normal.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.checkBox_mg_firstVisit_document_required:
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.checkBox_mg_firstVisit_driver_rate_card:
                InputMethodManager mimm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                mimm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.checkBox_mg_firstVisit_filled_bank_chalan:
                InputMethodManager om = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                om.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.checkBox_mg_firstVisit_mobile_financing:
                InputMethodManager pm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                pm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.checkBox_mg_firstVisit_police_verification_form:
                InputMethodManager bm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                bm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
        return false;
    }

    /**
     * The logout item's title follows the driver status from AppPreference: logout or empty shows
     * the login label, anything else the driver app label. onOptionsItemSelected uses the same
     * test to pick its target.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        if (AppPreference.getDriverStatus(FirstVisit_activity.this).equalsIgnoreCase("logout") ||
                AppPreference.getDriverStatus(FirstVisit_activity.this).equalsIgnoreCase("")) {
            menu.findItem(R.id.action_logout).setTitle(getString(R.string.login));
        } else {
            menu.findItem(R.id.action_logout).setTitle(getString(R.string.go_to_driverapp));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens OTPActivity when the driver status is logout or empty, otherwise HomeActivity;
            // the progress dialog is shown and stopped at once.
            case R.id.action_logout:
                final DialogManager mDialogManager = new DialogManager();
                mDialogManager.showProcessDialog(this, getResources().getString(R.string.processing));
                mDialogManager.stopProcessDialog();
                Intent in = null;
                if (AppPreference.getDriverStatus(FirstVisit_activity.this).equalsIgnoreCase("logout") ||
                        AppPreference.getDriverStatus(FirstVisit_activity.this).equalsIgnoreCase("")) {
                    in = new Intent(FirstVisit_activity.this, OTPActivity.class);
                } else {
                    in = new Intent(FirstVisit_activity.this, HomeActivity.class);
                }

                // CLEAR_TASK together with NEW_TASK clears the whole task before the target
                // starts, so back navigation cannot return to this form; finish also closes this
                // screen.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
                return true;

            // Opens the number update screen and closes this one, so getting back here means
            // starting this activity again.
            case R.id.action_update:
                Intent mIntent = new Intent(FirstVisit_activity.this, UpdateNumberActivity.class);
                startActivity(mIntent);
                finish();
                return true;

            // The home icon is consumed without navigation, so tapping it does nothing.
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back press is swallowed: super is not called, so the activity stays open and the user must
     * leave through the menu or a successful submit.
     */
    @Override
    public void onBackPressed() {

    }

    /**********
     * Request of the vehicle category is made and response can display in the spinner
     * on the basis of selected city
     */
    public void vehicleCategoryRequest(final String strURL) {
        // Fetches categories for one city; strURL already carries the city_id appended by the city
        // spinner. Each call makes its own RequestQueue, which is stopped once a response or error
        // arrives.
        Log.e("FirstVisit", "FirstVisit" + strURL);
        // A fresh list of names for each call; it backs the spinner adapter and is read by the
        // selection listener below.
        final ArrayList vehicle_list = new ArrayList<String>();
        final DialogManager mDialogManager2 = new DialogManager();
        mDialogManager2.showProcessDialog(this, getResources().getString(R.string.processing));
        final RequestQueue queue = Volley.newRequestQueue(FirstVisit_activity.this);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("FirstVisit response: ", strURL);
                        Log.e("FirstVisit response: ", response);
                        mDialogManager2.stopProcessDialog();
                        queue.stop();
                        try {
                            JSONObject jsonObjectResponse = new JSONObject(response);
                            // Categories come from the result array; without it nothing is parsed,
                            // the spinner gets an adapter over the empty list, and vehicleList1
                            // keeps entries from an earlier call.
                            JSONArray jsonArray = jsonObjectResponse.optJSONArray("result");
                            if (jsonArray != null) {
                                String successValue = jsonObjectResponse.optString("sccuess");
                                vehicle_list.clear();
                                vehicleList1.clear();
                                try {
                                    // Names and category objects are added in the same order, so a
                                    // spinner position picks the matching id; an exception in the
                                    // middle of the loop keeps the entries parsed so far.
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String vehicle_id = jsonObject.optString("id");
                                        String vehicle_name = jsonObject.optString("vehicle_name");
                                        vehicle_list.add(vehicle_name);
                                        VehicleCategory vehicleCategory = new VehicleCategory();
                                        vehicleCategory.setId(vehicle_id);
                                        vehicleCategory.setVehicleName(vehicle_name);
                                        vehicleList1.add(vehicleCategory);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The adapter is replaced on each response, so switching cities swaps
                            // the whole category list.
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter(FirstVisit_activity.this, android.R.layout.simple_spinner_dropdown_item, vehicle_list);
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            selectCategorySpinner.setAdapter(spinnerArrayAdapter);

                            selectCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Keeps vehicleCategoryId and vehicleCategoryName current for
                                    // submit; they stay null until a category is selected.
                                    vehicleCategoryId = vehicleList1.get(position).getId();
                                    vehicleCategoryName = (String) vehicle_list.get(position);
                                    Log.e("FirstVisit", "vechicle_category" + vehicleCategoryId + vehicleCategoryName);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volley error : ", error.toString());
                mDialogManager2.stopProcessDialog();
                queue.stop();
            }
        }) {
        };
        // 3000 ms initial timeout, up to 3 retries, backoff 2.0: under Volley's policy each retry
        // adds twice the current timeout, giving 3000, 9000, 27000 and then 81000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0f));

        // The request starts once queued; Volley delivers results on the main thread, so the
        // listeners can touch views directly.
        queue.add(jsonObjectRequest);
    }

    /**
     * This function is used to send the data which is filled in First Login Page
     * and on success opens the AllDetails screen
     */

    public void sendFirstVisit(final String url, final Map<String, String> paramPost) {
        // The dialog stays up until the response or error handler stops it.
        final DialogManager mDialogManager = new DialogManager();
        mDialogManager.showProcessDialog(this, getResources().getString(R.string.processing));
        // A separate queue for each submit, stopped when the response or error arrives.
        final RequestQueue queue = Volley.newRequestQueue(FirstVisit_activity.this);
        Log.e("strURL", url + paramPost);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("first visit response : ", response);
                queue.stop();
                try {
                    // A body that is not a JSON object falls to the outer catch, which only stops
                    // the dialog and shows no toast.
                    JSONObject jsonObject = new JSONObject(response);
                    // Both lookups are attempted, and each missing or non-object key throws and is
                    // swallowed. If both objects exist, the error message is kept because it is
                    // read second.
                    try {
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
                        // error is checked first, so a reply with both keys stays on this screen
                        // and toasts the message; only success without error opens AllDetails and
                        // finishes this screen. The presence of the key alone decides, so a
                        // success key that is not an object still navigates.
                        if (jsonObject.has("error")) {
                            mDialogManager.stopProcessDialog();
                            Toast.makeText(FirstVisit_activity.this, messageResponse, Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.has("success")) {
                            Intent in = new Intent(FirstVisit_activity.this, AllDetails.class);
                            startActivity(in);
                            finish();
                            mDialogManager.stopProcessDialog();
                        } else {
                            Toast.makeText(FirstVisit_activity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        mDialogManager.stopProcessDialog();
                        Toast.makeText(FirstVisit_activity.this, "Invalid Details", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDialogManager.stopProcessDialog();
                }
                // Runs after every path through the try blocks, so the dialog is closed once a
                // reply is handled.
                mDialogManager.stopProcessDialog();

            }
        }, new Response.ErrorListener() {
            // Called once the retries are used up or on an HTTP error; the fields keep their
            // values, so the user can submit again.
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialogManager.stopProcessDialog();
                queue.stop();
                Log.e("firstvisit volleyerror:", error.toString());
                Toast.makeText(FirstVisit_activity.this, "Could not submit the form, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley reads this for a POST and sends the map form-encoded as the request body.
            @Override
            protected Map<String, String> getParams() {
                Log.e("first visit parameter", paramPost.toString());
                return paramPost;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Request of the city is made and response can display in the spinner
     */
    public void cityCategoryRequest(final String strURL) {
        // Loads the city list, called from onCreate. The reply must be a bare JSON array of
        // objects with id and city; anything else raises JSONException and leaves the spinner
        // empty.
        final ArrayList city_list = new ArrayList<String>();
        final DialogManager mDialogManager2 = new DialogManager();
        mDialogManager2.showProcessDialog(this, getResources().getString(R.string.processing));
        final RequestQueue queue = Volley.newRequestQueue(FirstVisit_activity.this);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("FirstVisit_city: ", response);
                        mDialogManager2.stopProcessDialog();
                        queue.stop();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Each city is appended to both lists in the same order, so a spinner
                            // position also indexes city_information_list. getString throws on a
                            // missing id or city, ending the loop with the earlier cities already
                            // shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String cityId = jsonObject.getString("id");
                                String city = jsonObject.getString("city");
                                CityNames cityNames = new CityNames(cityId, city);
                                city_information_list.add(cityNames);
                                city_list.add(city);
                                // The adapter and listener are rebuilt on every pass; after the
                                // last pass the spinner holds an adapter over all parsed cities.
                                ArrayAdapter<String> citySpinnerArrayAdapter = new ArrayAdapter(FirstVisit_activity.this, android.R.layout.simple_spinner_dropdown_item, city_list);
                                citySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                selectcitySpinner.setAdapter(citySpinnerArrayAdapter);
                                selectcitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Selecting a city stores its id and requests that city's
                                        // categories, so the category spinner follows the current
                                        // city; a spinner also reports its initial selection,
                                        // which loads the first city's categories without a tap.
                                        city_id = city_information_list.get(position).getCity_id();
                                        Log.e("city_id", "city_id" + city_id);
                                        if (ConnectionDetector.isConnectingToInternet(FirstVisit_activity.this)) {
                                        vehicleCategoryRequest(AppConstants.VEHICLE_CATEGORY + city_id);
                                        } else {
                                            Toast.makeText(FirstVisit_activity.this, "Sorry! Not connected to internet", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without cities no category request runs, so both spinners stay empty and city_id
                // stays null.
                Log.e("volley error : ", error.toString());
                mDialogManager2.stopProcessDialog();
                queue.stop();
                Toast.makeText(FirstVisit_activity.this, "Could not load cities, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
        };
        // Same retry policy as the other requests: timeouts of 3000, 9000, 27000 and 81000 ms
        // across the first try and three retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0f));
        queue.add(jsonObjectRequest);

    }
}

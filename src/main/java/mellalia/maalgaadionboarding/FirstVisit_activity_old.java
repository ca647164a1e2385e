/*
 * Collects a goods-vehicle owner's first-visit details, validates them, and posts them to the
 * onboarding server before moving on to AllDetails. At startup it restores earlier answers from
 * the "LoginPrefs" shared preferences and, when online, loads a list of cities. Picking a city
 * loads that city's vehicle categories into a second spinner, and picking a category records its
 * id and onboarding charge. The area field uses a Google Places autocomplete adapter that needs a
 * connected GoogleApiClient. On submit, every typed value is first written back to preferences,
 * then checked in a fixed order, and only a fully valid form is sent.
 */
package mellalia.maalgaadionboarding;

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
 * Registers itself as the Places client's connection listener and failure listener, and as the
 * touch listener of the five checkboxes, so these callbacks all arrive in this one activity.
 */
public class FirstVisit_activity_old extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        View.OnTouchListener {
    //driver first visit UI elements
    Button completeFirstVisitBtn;
    /**
     * The owner mobile field is filled from preferences and disabled in onCreate, so the user
     * cannot edit it on this screen.
     */
    EditText registrationNo, reference, vehicleName, ownerName, ownerMobile, ownerAddress, reason, remark, owner_remark,areaOfFirstLogin;
    CheckBox driverRateCard, mobileFinancing, bankChalan, verificationForm, documentRequired;
    ImageView clearText;

    //Google autocomplete textview
    private AutoCompleteTextView mAutocompleteTextView;

    /**
     * GoogleApiClient wraps our service connection to Google Play Services and provides access
     * to the Google Places API.
     */
    protected GoogleApiClient myGoogleApiClient;

    /**
     * Autocomplete suggestions are biased toward the rectangle between this south-west corner and
     * this north-east corner; places outside it can still be returned.
     */
    private static final LatLngBounds myBounds = new LatLngBounds(
            new LatLng(21.229544, 74.069996), new LatLng(26.629355, 82.727222));

    /**
     * Created only when a network was found in onCreate, so the Places callbacks below assume it
     * exists whenever the client is built.
     */
    private PlaceArrayAdapter mPlaceArrayAdapter;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private static final String LOG_TAG = "MainActivity";

    //Signup required constant data storage
    String regNo, ref, vehiName,areaOfFirstLoginString, ownerN, ownerM, ownerA, ownRemarkString, ownerRemarkString, messageResponse, messageString, referralString, city_id;
    /**
     * Holds the last parsed "success" or "error" object from the submit response; sendFirstVisit
     * overwrites it on each reply.
     */
    JSONObject jsonResponse;
    /**
     * Indexed in the same order as the city spinner entries, so a spinner position maps directly
     * to the city id at that index.
     */
    ArrayList<CityNames> city_information_list = new ArrayList<>();

    //check boxes constant variables
    String chalan, rateCard, financing, verification, docReq,ownerNameString,ownerAddressString, categorySpinner;
    /**
     * firstLogin is the area text captured at submit time; vehicle_cate is never assigned in the
     * code shown and only copied into a local in onCreate.
     */
    String firstLogin,vehicle_cate;
    String regString,vehicleNameString;

    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    //Spinner initializations
    Spinner selectCategorySpinner,selectcitySpinner;
    /**
     * Parallel to the category spinner: index i here holds the id and onboarding charge of the
     * name shown at spinner position i.
     */
    ArrayList<VehicleCategory> vehicleList1=new ArrayList<>();
    /**
     * The spinner actually uses a local list built per request in vehicleCategoryRequest, not this
     * field.
     */
    private ArrayList<String> vehicleList=new ArrayList<>();
    /**
     * vehicleCategoryId is set only by the category spinner listener and is sent and saved as the
     * vehicle category on submit.
     */
    String vehicleCategoryId,vehicleCategoryName,ownerMobileIntent;
    /**
     * Becomes true once isNetworkConnected sees an active network; nothing in this class sets it
     * back to false.
     */
    boolean connection;

    /**
     * Not referenced by any code shown in this class.
     */
    int maxLength = 11;
    //characters blocked by the input filter
    private String blockCharacterSet = "~#^|$%&*!@/()-':;,.?";

    //input filter that only lets letters and digits through
    private InputFilter filter = new InputFilter() {
        // Rejects the whole inserted chunk rather than trimming it: typing "MH12" passes, but
        // pasting "MH 12" inserts nothing, because the space makes the method return an empty
        // replacement.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Checks only the newly inserted range start..end, not text already in the field.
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
            // Tests whether the inserted text as a whole is a substring of the blocked set; every
            // single character in that set already fails the letter-or-digit test above.
            if (source != null && blockCharacterSet.contains("" + source)) {
                return "";
            }
            // Returning null tells Android to accept the inserted text unchanged.
            return null;
        }
    };

    //textview ListAdapter
    private AT_Adapter myATAdapter;
    //recyclerview initialisation
    private LinearLayoutManager myLinearLayoutManager;
    private RecyclerView myRecyclerView;
    private EditText myATView;
    //database initialization
    DataBaseHelper db;

    //shared preferences variables
    SharedPreferences sharedPreferences,uploadSharedPreferences;
    /**
     * Preference keys for the form fields; onCreate reads them to refill the form and the submit
     * handler writes them, so both must use the same names.
     */
    public static final String RegistrationNo = "regNoKey";
    public static final String ReferralCode = "referralCodeKey";
    public static final String VehicleName = "vehicleNameKey";
    public static final String VehicleCategory = "categoryKey";
    public static final String FirstLogin = "firstLoginKey";
    public static final String OwnerName = "ownerNameKey";
    public static final String OwnerMobile = "ownerMobileKey";
    public static final String OwnerAddress = "ownerAddressKey";
    public static final String OwnerRemark = "ownerRemarkKey";

    /**
     * Builds the screen, restores saved answers, starts the city request and wires validation,
     * submit and Places autocomplete, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboard_first_visit_screen);
        db = new DataBaseHelper(this);
        // Records this screen as the current onboarding step and marks the login status, so other
        // screens reading AppPrefrences see where the driver left off.
        AppPrefrences.setActivityName(
                FirstVisit_activity_old.this,
                ActivityNames.FirstVisit_activity
        );
        AppPrefrences.setLoginStatus(FirstVisit_activity_old.this, "login");

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same "LoginPrefs" file is also written in vehicleCategoryRequest for the onboarding
        // charge, so both parts share one store.
        sharedPreferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        // getting the string values from shared preferences
        regString = sharedPreferences.getString(RegistrationNo,"");
        referralString = sharedPreferences.getString(ReferralCode,"");
        vehicleNameString = sharedPreferences.getString(VehicleName,"");
        areaOfFirstLoginString = sharedPreferences.getString(FirstLogin,"");
        ownerNameString = sharedPreferences.getString(OwnerName,"");
        ownerAddressString = sharedPreferences.getString(OwnerAddress,"");
        categorySpinner = sharedPreferences.getString(VehicleCategory,"");
        ownRemarkString = sharedPreferences.getString(OwnerRemark,"");

        mAutocompleteTextView =
                (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        selectCategorySpinner=(Spinner)findViewById(R.id.mg_firstVisit_select_category);
        selectcitySpinner=(Spinner)findViewById(R.id.mg_firstVisit_select_city);
        completeFirstVisitBtn =(Button)findViewById(R.id.mg_firstVisit_complete_firstVisit_btn);
        registrationNo=(EditText)findViewById(R.id.mg_firstVisit_registration_number);
        reference = (EditText)findViewById(R.id.mg_firstVisit_reference);
        vehicleName = (EditText)findViewById(R.id.mg_firstVisit_vehicle_name);
        ownerName = (EditText)findViewById(R.id.mg_firstVisit_owner_name);
        ownerMobile = (EditText)findViewById(R.id.mg_firstVisit_owner_mobile);
        ownerAddress = (EditText)findViewById(R.id.mg_firstVisit_owner_address);
        reason = (EditText)findViewById(R.id.mg_firstVisit_reason_for_not__joining);
        remark = (EditText)findViewById(R.id.mg_firstVisit_remark);
        driverRateCard = (CheckBox)findViewById(R.id.checkBox_mg_firstVisit_driver_rate_card);
        mobileFinancing = (CheckBox)findViewById(R.id.checkBox_mg_firstVisit_mobile_financing);
        bankChalan = (CheckBox)findViewById(R.id.checkBox_mg_firstVisit_filled_bank_chalan);
        verificationForm = (CheckBox)findViewById(R.id.checkBox_mg_firstVisit_police_verification_form);
        documentRequired = (CheckBox)findViewById(R.id.checkBox_mg_firstVisit_document_required);
        owner_remark=(EditText)findViewById(R.id.mg_firstVisit_owner_remark);
        // The owner number comes from another screen's "MobileNumberKey" entry, not from the
        // OwnerMobile key this screen saves.
        ownerMobileIntent=sharedPreferences.getString("MobileNumberKey","");
        ownerMobile.setText(ownerMobileIntent);
        ownerMobile.setEnabled(false);
        ownerMobile.setTextColor(Color.parseColor("#000000"));

        // The city list is the starting point of the category chain: without it no city is
        // selected, so city_id and the category spinner stay empty.
        if(ConnectionDetector.isConnectingToInternet(FirstVisit_activity_old.this)){
            cityCategoryRequest(AppConstants.GET_ALL_CITY);

        }else
            Toast.makeText(FirstVisit_activity_old.this,"Sorry! Not connected to internet",Toast.LENGTH_SHORT).show();

        // All five checkboxes share onTouch, which only hides the keyboard.
        driverRateCard.setOnTouchListener(this);
        mobileFinancing.setOnTouchListener(this);
        bankChalan.setOnTouchListener(this);
        verificationForm.setOnTouchListener(this);
        documentRequired.setOnTouchListener(this);
        registrationNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }
            // Validates live on each edit; an empty field is left without an error here and is
            // caught on submit instead.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()!=0){
                    registrationNo.setError(null);
                    String reg = registrationNo.getText().toString();
                    // The literal "NEWVEHICLE" is accepted as a placeholder and skips the
                    // registration format check; any other text goes through
                    // Function.isValidRegistrationNumber.
                    if ("NEWVEHICLE".equals(reg)) {
                        if (TextUtils.isEmpty(reg) )
                            registrationNo.setError(getString(R.string.this_field_is_required));
                    }else {
                        // On failure the message comes from the shared Function.errorMessage,
                        // which that check sets.
                        if (!Function.isValidRegistrationNumber(registrationNo))
                            registrationNo.setError(Function.errorMessage);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        reference.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows the error when Function.isValidReferralCode returns true, the same condition
            // the submit handler uses to block sending.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()!=0)
                    if (Function.isValidReferralCode(reference))
                        reference.setError(Function.errorMessage);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each saved value is restored only when it is non-empty, so layout defaults stay in place
        // on a first visit.
        if(!regString.equals("")){
            registrationNo.setText(regString);
        }
        if(!referralString.equals("")){
            reference.setText(referralString);
        }
        if (! vehicleNameString.equals("")){
            vehicleName.setText(vehicleNameString);
        }
        if(! ownRemarkString.equals("")){
            owner_remark.setText(ownRemarkString);
        }

        String vehicle_cate = this.vehicle_cate;
        Log.e("Area of 1st", areaOfFirstLoginString+ " ");
        // The area is restored as plain text; no place lookup is done for it, so the details
        // callback does not run on restore.
        if (! areaOfFirstLoginString.equals("")){
            mAutocompleteTextView.setText(areaOfFirstLoginString);
        }
        if (! ownerNameString.equals("")){
            ownerName.setText(ownerNameString);
        }
        if (! ownerAddressString.equals("")){
            ownerAddress.setText(ownerAddressString);
        }

        //onClickListener for submit button in first visit screen
        completeFirstVisitBtn.setOnClickListener(new View.OnClickListener() {
            // Reads every field, saves it to preferences, then runs checks in order; the first
            // failing check sets its field error and stops, and only a form passing all of them is
            // posted.
            @Override
            public void onClick(View v) {

                // Hides the keyboard first so field errors and the progress dialog are not hidden
                // behind it.
                InputMethodManager imm= (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                regNo = registrationNo.getText().toString();
                ref = reference.getText().toString();
                vehiName = vehicleName.getText().toString();
                firstLogin = mAutocompleteTextView.getText().toString();
                ownerN = ownerName.getText().toString();
                ownerM = ownerMobile.getText().toString();
                ownerA = ownerAddress.getText().toString();

                ownerRemarkString=owner_remark.getText().toString();

                //storing values to shared preferences
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Values are saved before validation, so even invalid entries are restored on the
                // next visit to this screen.
                editor.putString(RegistrationNo, regNo);
                editor.putString(ReferralCode, ref);
                editor.putString(VehicleName, vehiName);
                editor.putString(VehicleCategory, vehicleCategoryId);
                Log.e("Vehicle Category", VehicleCategory );
                editor.putString(FirstLogin, firstLogin);
                editor.putString(OwnerName, ownerN);
                editor.putString(OwnerMobile, ownerM);
                editor.putString(OwnerAddress,ownerA);
                editor.putString(OwnerRemark,ownerRemarkString);
                // commit writes synchronously, so the values are on disk before any navigation
                // that follows a successful post.
                editor.commit();

                // Order of checks: registration empty, registration format (skipped for
                // "NEWVEHICLE"), referral, vehicle name, area, owner name, owner phone, owner
                // address.
                if(TextUtils.isEmpty(regNo)){
                    registrationNo.setError(getString(R.string.this_field_is_required));

                }
                else if (!"NEWVEHICLE".equals(regNo) && !Function.isValidRegistrationNumber(registrationNo)) {
                    registrationNo.setError(Function.errorMessage);
                }
                else if (Function.isValidReferralCode(reference)) {
                    reference.setError(Function.errorMessage);
                }
                else if(TextUtils.isEmpty(vehiName)){
                    vehicleName.setError(getString(R.string.this_field_is_required));
                }
                else if(TextUtils.isEmpty(firstLogin)){
                    mAutocompleteTextView.setError(getString(R.string.this_field_is_required));
                }
                else if (TextUtils.isEmpty(ownerN)){
                    ownerName.setError(getString(R.string.this_field_is_required)); 								}
                else if (!Function.isValidPhoneNumber(ownerMobile))
                    ownerMobile.setError(Function.errorMessage);
                else if (TextUtils.isEmpty(ownerA)){
                    ownerAddress.setError(getString(R.string.this_field_is_required));							    }

                else {

                    //if everything is fine
                    Map<String, String> postdata = new HashMap<>();
                    // Reason and remark are read straight from their fields and are neither
                    // validated nor saved to preferences.
                    postdata.put("registration_no", regNo);
                    postdata.put("reference", ref);
                    postdata.put("vehicle_name", vehiName);
                    postdata.put("vehicle_category", vehicleCategoryId);
                    postdata.put("area_of_first_login", firstLogin);
                    postdata.put("owner_name", ownerN);
                    postdata.put("owner_number", ownerM);
                    postdata.put("owner_address", ownerA);
                    postdata.put("reason_for_not_joining", reason.getText().toString());
                    postdata.put("remark", remark.getText().toString());
                    postdata.put("owner_remark",ownerRemarkString);
                    // city_id and vehicleCategoryId are whatever the spinner listeners last set;
                    // neither is checked before sending.
                    postdata.put("city_id",city_id);

                    // Posts as form fields through sendFirstVisit's getParams; navigation happens
                    // only in that request's response handler.
                    sendFirstVisit(AppConstants.FIRST_VISIT, postdata);
                }
                Log.e("Samsung", regNo+"   "+sharedPreferences.getString(RegistrationNo, "ABC"));
            }

        });

        //google autocomplete sdk
        isNetworkConnected();
        // Places autocomplete is set up only when a network exists at creation; otherwise the area
        // field is a plain text box with no suggestions.
        if (connection) {

            // Initialize Google Play Services
            myGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Places.GEO_DATA_API)
                    .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                    .addConnectionCallbacks(this)
                    .build();
            // Suggestions start after the first typed character.
            mAutocompleteTextView.setThreshold(1);

            if (connection) {
                // Item clicks trigger a place-details lookup through mAutocompleteClickListener.
                mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);

                // Set up the adapter that will retrieve suggestions from the Places Geo Data API that cover
                // the given bounds.
                mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1,
                        myBounds, null);
                mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
            }
        }
    }

    //internet connection check
    private boolean isNetworkConnected() {
        // Returns whether an active network exists right now and, as a side effect, sets
        // connection to true when it does.
        ConnectivityManager cm =	(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo is called twice, so the field and the return value come from two
        // separate reads.
        if (cm.getActiveNetworkInfo() != null)
            connection = true;

        return cm.getActiveNetworkInfo() != null;
    }

    /*
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        // Looks up the tapped suggestion's place id and starts an async details query whose result
        // goes to mUpdatePlaceDetailsCallback.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Refreshes the connection flag, which only ever turns it on, so a later loss of
            // network does not stop this branch.
            isNetworkConnected();
            if (connection) {
                /*
                 * Retrieve the place ID of the selected item from the Adapter.
                 * The adapter stores each Place suggestion in a PlaceAutocomplete object from which we
                 * read the place ID.
                 */
                final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
                final String placeId = String.valueOf(item.placeId);
                Log.i(LOG_TAG, "Selected: " + item.description);
                // getPlaceById needs the same client the adapter uses; it returns at once and the
                // result arrives later.
                final PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                        .getPlaceById(myGoogleApiClient, placeId);
                placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
                Log.i(LOG_TAG, "Fetching details for ID: " + item.placeId);
            }
        }
    };

    /*
     * Callback for results from a Places Geo Data API query; reads the first place result and
     * its attributions.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        // A PlaceBuffer must be released after use, so both the failure path and the success path
        // call release before returning.
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the status is logged and nothing else changes; the field keeps the
            // suggestion text the user tapped.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(LOG_TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Selecting the first object buffer.
            final Place place = places.get(0);
            CharSequence attributions = places.getAttributions();
            // The place and attributions read above are local values and are not stored after the
            // buffer is released.
            places.release();
        }
    };

    /**
     * The adapter cannot query predictions until it gets the connected client;
     * onConnectionSuspended takes it away again by passing null.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mPlaceArrayAdapter.setGoogleApiClient(myGoogleApiClient);
        Log.i(LOG_TAG, "Google Places API connected.");

    }

    /**
     * Reports the failure code in the log and in a long toast; no retry is made here.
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

    //on touch listeners for check boxes---(for hiding keyboard )
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each case only hides the keyboard for the touched checkbox.
        switch (v.getId()) {
            case R.id.checkBox_mg_firstVisit_driver_rate_card:
                InputMethodManager imm1= (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.checkBox_mg_firstVisit_mobile_financing:
                InputMethodManager imm2= (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.checkBox_mg_firstVisit_filled_bank_chalan:
                InputMethodManager imm3= (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.checkBox_mg_firstVisit_police_verification_form:
                InputMethodManager imm4= (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm4.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.checkBox_mg_firstVisit_document_required:
                InputMethodManager imm5= (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm5.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
        // Returning false leaves the touch unconsumed, so the checkbox still toggles normally.
        return false;
    }

    //action bar menu list creation
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The shared menu resource includes a logout item, which is hidden on this screen.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.action_logout);
        // Because the item is hidden, the action_logout branch in onOptionsItemSelected is not
        // reachable from this menu.
        item.setVisible(false);
        return true;
    }

    //action bar menu onclick listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; unknown items go to the superclass.
        switch (item.getItemId())
        {
            // Leaves this screen for the number update screen and finishes it, so back will not
            // return here.
            case R.id.action_update:
                // action with ID action_update was selected
                Intent intent = new Intent(FirstVisit_activity_old.this, UpdateNumberActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.action_logout:
                // The processing dialog is shown and stopped at once, before any other work
                // happens.
                DialogManager mDialogManager = new DialogManager();
                mDialogManager.showProcessDialog(FirstVisit_activity_old.this, getResources().getString(R.string.processing));
                mDialogManager.stopProcessDialog();
                Intent intent1;
                // A stored driver status other than "logout" or empty leads to HomeActivity;
                // anything else leads to OTPActivity.
                if (!AppPreference.getDriverStatus(FirstVisit_activity_old.this).equalsIgnoreCase("logout")
                        && !AppPreference.getDriverStatus(FirstVisit_activity_old.this).equalsIgnoreCase(""))
                    intent1 = new Intent(FirstVisit_activity_old.this, HomeActivity.class);
                else
                    intent1 = new Intent(FirstVisit_activity_old.this, OTPActivity.class);
                // set the new task and clear flags
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // CLEAR_TASK together with NEW_TASK starts the target as the only activity in a
                // fresh task, so back cannot return to onboarding.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                finish();
                break;

            // The home arrow is consumed and does nothing, matching the disabled back button.
            case android.R.id.home:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Fetches vehicle categories for the given URL and refills the category spinner; it is called
     * each time a city is picked.
     */
    public void vehicleCategoryRequest(final String strURL) {
        // A fresh local list per call feeds the spinner adapter, while vehicleList1 holds the
        // matching objects at the same indexes.
        final ArrayList<String> vehicle_list = new ArrayList<>();
        final DialogManager dialogManager=new DialogManager();
        dialogManager.showProcessDialog(FirstVisit_activity_old.this, getResources().getString(R.string.processing));
        // Each call builds its own queue and stops it once a response or error arrives.
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest myReq = new StringRequest(Request.Method.GET, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("FirstVisit strURL: ", strURL);
                        Log.e("FirstVisit response: ", response);
                        // The dialog is closed before parsing, so a parse failure leaves no dialog
                        // open.
                        dialogManager.stopProcessDialog();
                        queue.stop();
                        try {

                            JSONObject jsonObj = new JSONObject(response);
                            // Expects an object with a "result" array; a reply without that array
                            // leaves the spinner and vehicleList1 as they were.
                            JSONArray myArray = jsonObj.optJSONArray("result");

                            if(myArray!=null){
                                String mSuccess = jsonObj.optString("sccuess");

                                try{
                                    // keep categories aligned with the spinner positions of this city
                                    vehicleList1.clear();
                                    // For a result of two entries, spinner positions 0 and 1 show
                                    // their vehicle_name values and vehicleList1 indexes 0 and 1
                                    // hold their ids and charges.
                                    for(int i=0; i<myArray.length(); i++){
                                        JSONObject categoryobj=myArray.getJSONObject(i);
                                        VehicleCategory vehiclecategoryobj=new VehicleCategory();
                                        String id=categoryobj.optString("id");
                                        String vehicle_name=categoryobj.optString("vehicle_name");
                                        String onboarding_charges=categoryobj.optString("onboarding_charges");

                                        vehicle_list.add(vehicle_name);
                                        vehiclecategoryobj.id = id;
                                        vehiclecategoryobj.vehicleName = vehicle_name;
                                        vehiclecategoryobj.onboarding_charges = onboarding_charges;
                                        vehicleList1.add(vehiclecategoryobj);
                                    }

                                    // A new adapter replaces the old one, so categories from a
                                    // previously chosen city disappear.
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FirstVisit_activity_old.this,
                                            android.R.layout.simple_spinner_dropdown_item, vehicle_list);

                                    // Drop down layout style - list view with radio button
                                    dataAdapter.setDropDownViewResource(
                                            android.R.layout.simple_spinner_dropdown_item);
                                    // attaching data adapter to spinner
                                    selectCategorySpinner.setAdapter(dataAdapter);


                                    // Restores the saved category: the first entry whose id
                                    // matches the stored one, ignoring case, is selected and its
                                    // charge saved; with no match the spinner keeps its default
                                    // position.
                                    if (!TextUtils.isEmpty(categorySpinner)) {
                                        for (int position = 0; position < vehicleList1.size(); position++) {
                                            VehicleCategory vehicleCategory = vehicleList1.get(position);
                                            if (vehicleCategory.getId().equalsIgnoreCase(categorySpinner)) {
                                                selectCategorySpinner.setSelection(position);
                                                SharedPreferences sharedPreferences=
                                                        getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                // The onboarding charge is stored under
                                                // "onBoardingCharges" in LoginPrefs, apparently for
                                                // a later screen.
                                                editor.putString("onBoardingCharges",vehicleCategory.getOnboarding_charges());
                                                editor.commit();
                                                break;
                                            }
                                        }
                                    }

                                    // The listener is set again on each load and reads
                                    // vehicleList1 at call time, so it always uses the current
                                    // city's categories.
                                    selectCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // This is the only place vehicleCategoryId is set, so
                                            // the submitted category depends on this callback
                                            // having run.
                                            vehicleCategoryId = vehicleList1.get(position).getId();
                                            SharedPreferences sharedPreferences=getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("onBoardingCharges",vehicleList1.get(position).getOnboarding_charges());
                                            editor.commit();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error ) {
                dialogManager.stopProcessDialog();
                queue.stop();
                Log.e("volley error : ", error.toString());
            }
        }){

        };
        // 3000 ms first timeout, up to 3 retries, backoff 2.0; in Volley each retry adds timeout
        // times multiplier, giving 3000, 9000, 27000 and 81000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0F));
        queue.add(myReq);
    }

    /**
     * Posts paramPost as form fields, then shows the server message on error or opens AllDetails
     * on success.
     */
    public void sendFirstVisit(String strURL, final Map<String,String> paramPost) {

        DialogManager mDialogManager = new DialogManager();
        mDialogManager.showProcessDialog(FirstVisit_activity_old.this, getResources().getString(R.string.processing));

        // A new queue per submit, stopped as soon as a response or error comes back.
        final RequestQueue queue = Volley.newRequestQueue(this);
        Log.e("strURL", strURL + paramPost);
        final DialogManager finalMDialogManager = mDialogManager;
        StringRequest myReq = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("first visit response : ", response);
                        // The queue is stopped before parsing; the dialog is closed by the
                        // branches below and again at the end.
                        queue.stop();

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            try{
                                // Reads the message from a "success" object if present; when
                                // "success" is missing or not an object, the exception is logged
                                // and the earlier messageResponse remains.
                                jsonResponse = jsonObj.getJSONObject("success");
                                messageResponse = jsonResponse.optString("message");

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                // Runs after the success read, so with both keys present the
                                // "error" message wins.
                                jsonResponse = jsonObj.getJSONObject("error");
                                messageResponse = jsonResponse.optString("message");

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                // "error" is tested first: a reply like
                                // {"error":{"message":"..."}} shows that message and stays on the
                                // form for correction.
                                if(jsonObj.has("error")){

                                    finalMDialogManager.stopProcessDialog();
                                    Toast.makeText(FirstVisit_activity_old.this,messageResponse,Toast.LENGTH_SHORT).show();
                                }else if (jsonObj.has("success")) {
                                    // Opens AllDetails and finishes this screen, so back from
                                    // there cannot reach it.
                                    Intent intent = new Intent(FirstVisit_activity_old.this,AllDetails.class);
                                    startActivity(intent);
                                    finish();
                                    finalMDialogManager.stopProcessDialog();
                                }else{
                                    // A reply with neither key shows "Invalid Details"; the dialog
                                    // is closed by the final stop after the try block.
                                    Toast.makeText(FirstVisit_activity_old.this,"Invalid Details", Toast.LENGTH_SHORT).show();

                                }
                            } catch(Exception e){
                                e.printStackTrace();
                                finalMDialogManager.stopProcessDialog();
                                Toast.makeText(FirstVisit_activity_old.this,"Invalid Details", Toast.LENGTH_SHORT).show();
                            }


                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            finalMDialogManager.stopProcessDialog();
                        }
                        // Runs on every parsed response, so the dialog is closed whichever branch
                        // ran.
                        finalMDialogManager.stopProcessDialog();

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error ) {
                finalMDialogManager.stopProcessDialog();
                queue.stop();
                Log.e("firstvisit volleyerror:", error.toString());
                Toast.makeText(FirstVisit_activity_old.this, "Could not submit the form, please try again", Toast.LENGTH_SHORT).show();

            }

        }){
            // Volley calls this to build the form body of the POST, so the map from the submit
            // handler becomes the request fields.
            @Override
            protected Map<String,String> getParams(){
                Log.e("first visit parameter", paramPost.toString());
                return paramPost;
            }

        };


        // Same backoff as the other requests: 3000 ms first, then 9000, 27000 and 81000 ms over
        // three retries.
        myReq.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0F));
        queue.add(myReq);
    }

    /**
     * Back is swallowed, so the screen is left only through the menu or a successful submit.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Loads the cities as a top-level JSON array of objects with "id" and "city"; selecting one of
     * them starts the category request for that city.
     */
    public void cityCategoryRequest(final String strURL) {  //Request Method http - get
        final ArrayList<String> city_list = new ArrayList<>();
        final DialogManager dialogManager=new DialogManager();
        dialogManager.showProcessDialog(FirstVisit_activity_old.this, getResources().getString(R.string.processing));
        // A dedicated queue for this request, stopped once the reply or error arrives.
        final RequestQueue r_queue = Volley.newRequestQueue(FirstVisit_activity_old.this);
        StringRequest myRequest = new StringRequest(Request.Method.GET, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("FirstVisit_city: ", response);
                        dialogManager.stopProcessDialog();
                        r_queue.stop();
                        try {
                            // The body must be a JSON array; an object here throws JSONException,
                            // which is logged and leaves the spinner empty.
                            JSONArray myArray= new JSONArray(response);

                            // getString throws when "id" or "city" is missing, which ends the
                            // loop; entries parsed before that remain in the spinner.
                            for (int pp = 0; pp < myArray.length(); pp++) {
                                JSONObject explrObject = myArray.getJSONObject(pp);
                                String resultId = explrObject.getString("id");
                                String rr = explrObject.getString("city");
                                CityNames cityNames = new CityNames(resultId, rr);
                                // The list is appended to and never cleared; onCreate is the only
                                // caller shown, so it is filled once per screen.
                                city_information_list.add(cityNames);
                                city_list.add(rr);
                                // The adapter and listener are rebuilt on every pass, so after the
                                // loop the spinner shows the full city_list.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(FirstVisit_activity_old.this,
                                        android.R.layout.simple_spinner_dropdown_item, city_list);
                                dataAdapter.setDropDownViewResource(
                                        android.R.layout.simple_spinner_dropdown_item);
                                selectcitySpinner.setAdapter(dataAdapter);

                                // The spinner's selection callback, including its first automatic
                                // one, is what starts the first category request and sets city_id.
                                selectcitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view,
                                                               int pos, long id) {
                                        // pos indexes city_information_list, which matches the
                                        // spinner because both lists are filled in the same loop.
                                        city_id = city_information_list.get(pos).getCity_id();
                                        if (ConnectionDetector.isConnectingToInternet(FirstVisit_activity_old.this)) {

                                            // The city id is appended directly to the category
                                            // URL, so each selection loads categories for that
                                            // city only.
                                            vehicleCategoryRequest
                                                    (AppConstants.VEHICLE_CATEGORY + city_id);
                                        } else
                                            Toast.makeText(FirstVisit_activity_old.this, "Sorry! Not connected to internet", Toast.LENGTH_SHORT).show();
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
            // On failure the dialog closes and the error is logged with no toast, leaving the city
            // spinner empty.
            @Override
            public void onErrorResponse( VolleyError error ) {
                dialogManager.stopProcessDialog();
                r_queue.stop();
                Log.e("volley error : ", error.toString());
            }
        }) {

        };

        // 3000 ms first timeout, 3 retries, backoff 2.0, matching the other two requests in this
        // class.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0F));
        r_queue.add(myRequest);
    }
}

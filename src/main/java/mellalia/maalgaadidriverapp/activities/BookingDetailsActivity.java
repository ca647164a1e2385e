package mellalia.maalgaadidriverapp.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.FirebaseNotification.MyFirebaseMessagingService;
import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.adapters.BookingRejectionAdapter;
import mellalia.maalgaadidriverapp.adapters.DropPointsAdapter;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.BookingRejectionReason;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.LandmarkModel;
import mellalia.maalgaadidriverapp.model.OfflineDataType;
import mellalia.maalgaadidriverapp.model.ScreenName;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.receivers.GpsDetector;
import mellalia.maalgaadidriverapp.receivers.NetworkDetector;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.CleanupUtils;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.WakeLocker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailsActivity extends AppCompatActivity implements GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener {

    public static BookingDetailsActivity mBookingDetailsActivityInstance;
    private TextView textViewSourceAdd;
    private TextView textViewDestiAdd;
    private TextView textViewGoodsType;
    private TextView textViewVehicleCategory;
    private TextView textViewDropPoints;
    private TextView textViewAmount;
    private TextView textViewDistance;
    private TextView textViewDriverName;
    private TextView imageViewDriverImage;
    private TextView textViewTimeLeft;
    private TextView textViewEstDistance;
    private TextView textViewMaxDtcCharge;
    private Button buttonAccept;
    private Button buttonDecline;
    private BroadcastReceiver mBookingCancellationReceiver;
    private BookingDetails mBookingDetails;
    private RelativeLayout layoutBonus;
    private TextView textViewBonus;
    private TextView textViewMgBookingId;
    private TextView textViewMgDriverId;
    private TextView textViewPOD;
    private TextView textViewLoadingStatus;
    private TextView textViewUnloadingStatus;
    private TextView textViewBookingType;
    boolean isNetwork = true;
    boolean isGps = true;
    boolean isConnectedToServer = true;
    boolean isHandlerRunning = false;
    boolean isBookingSaved = false;
    long bookingTime;
    DataBaseHelper dataBaseHelper;
    ConnectionDetector mConnectionDetector;
    private final static String TAG = "BookingDetailsActivity";
    private ArrayList<BookingRejectionReason> rejectionList = new ArrayList<>();
    private String reasonDecline;
    private EditText etReason;
    private TextView textViewScheduledTime;
    private RelativeLayout timerLayout;
    private TextView tvCountDown;
    private TextView tvCounttitle;
    private CountDownTimer timer;
    RecyclerView dropListPoint;
    ImageView showDropPoints;
    DropPointsAdapter dropPointsAdapter;
    RelativeLayout est_distance_ll;
    private DistanceTravelled mDistanceTravelled;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("booking_details",mBookingDetails);
        outState.putSerializable("booking_saved",isBookingSaved);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        isBookingSaved = savedInstanceState.getBoolean("booking_saved");
        if(dataBaseHelper == null)
            dataBaseHelper = new DataBaseHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        initializeUI();
        if (HomeActivity.noBookingActivityInstance != null) {
            HomeActivity.noBookingActivityInstance.finish();
        } else if (AccountSummaryActivity.mAccountSummaryActivity != null) {
            AccountSummaryActivity.mAccountSummaryActivity.finish();
        }
        AppPreference.setActivityName(this, ActivityNames.BookingDetailsActivity);
        AppPreference.setDriverStatus(this, "ringing");
        mConnectionDetector = new ConnectionDetector(this);
        dataBaseHelper = new DataBaseHelper(this);
        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);

        String rejectionReason = dataBaseHelper.getOfflineData(OfflineDataType.CancellationReason);
        if (rejectionReason != null) {
            rejectionList= parseRejectionReason(rejectionReason);
        }
        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("booking_canceled")) {
                    String bookingId = intent.getStringExtra("booking_id");
                    if (mBookingDetails.getBookingID() != null) {
                        if (bookingId.equals(mBookingDetails.getBookingID())) {
                            DialogManager.cancelBookingDialog(BookingDetailsActivity.this, false, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                            UtilityMethods.playAudio(BookingDetailsActivity.this, R.raw.simple_beep_sound, true);
                        }
                    }
                } else if (intent.getAction().equals("driver_truncated")) {

                }
            }
        };

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyy-mm-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");

        if (getIntent().hasExtra("edit_booking")) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");

            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(this,
                    getIntent().getStringExtra("title"),
                    getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(this, R.raw.loud_rington, false);

        } else if (getIntent().hasExtra("push_notification_data")) {

            // BOOKING DETAILS
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("push_notification_data");
            AppPreference.setIsBookingAllotted(this, true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(BookingDetailsActivity.this, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);

            // Set Total Waiting Time to ZERO
            AppPreference.setLoadingTime(this, 0);
            AppPreference.setUnloadingTime(this, 0);
            AppPreference.setTotalWaitingTime(this, 0);

            // send instantly update to server
            Map<String, String> paramsLocation = new HashMap<>();
            paramsLocation.put("lat", "" + AppPreference.getLatitude(MaalGaadi.mInstance));
            paramsLocation.put("lng", "" + AppPreference.getLongitude(MaalGaadi.mInstance));
            paramsLocation.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
            paramsLocation.put("time", "" + System.currentTimeMillis());
            paramsLocation.put("battery_status", "" + UtilityMethods.batteryLevel);
            paramsLocation.put("driver_status", "ringing");
            paramsLocation.put("random", AppConstants.sentRandomCode);
            APIRequests.updateDriverStatus(paramsLocation);
            isBookingSaved = true;
        } else {

            // BOOKING DETAILS

            mBookingDetails = new DataBaseHelper(this).getBookingDetailsByBookingID(AppPreference.getBookingID(this));

            if(mBookingDetails != null)
                Log.e("SavedBooking", mBookingDetails.getBookingID() + " " + mBookingDetails.getPickupAddress());
            isBookingSaved = true;
            AppPreference.setIsBookingAllotted(this, true);

            UtilityMethods.playAudio(this, R.raw.loud_rington, true);

        }
        if(savedInstanceState != null){
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
            isBookingSaved = true;
        }

        try{
            if (mBookingDetails != null) {
                if (mBookingDetails.getMgBonus() != 0.0) {
                    layoutBonus.setVisibility(View.VISIBLE);
                    textViewBonus.setText("" + mBookingDetails.getMgBonus());
                } else {
                    layoutBonus.setVisibility(View.GONE);
                }
            } else {
                layoutBonus.setVisibility(View.GONE);
            }

                if (mBookingDetails.isFavDriver()) {
                    timerLayout.setBackgroundColor(getResources().getColor(R.color.GreenColor));
                    tvCountDown.setTextColor(getResources().getColor(R.color.white));
                    tvCounttitle.setTextColor(getResources().getColor(R.color.white));
                } else if (mBookingDetails.isExclusiveDirver()) {
                    timerLayout.setBackgroundColor(getResources().getColor(R.color.colorRed));
                    tvCountDown.setTextColor(getResources().getColor(R.color.white));
                    tvCounttitle.setTextColor(getResources().getColor(R.color.white));
                } else {
                    timerLayout.setBackgroundColor(getResources().getColor(R.color.LightGrayColor));
                    tvCountDown.setTextColor(getResources().getColor(R.color.black));
                    tvCounttitle.setTextColor(getResources().getColor(R.color.black));
                }

            est_distance_ll.setVisibility(View.GONE);
            textViewEstDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getLowerEstDistance()) + " - " + UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getHigherEstDistance()) + " " + getResources().getString(R.string.km1));
            textViewMaxDtcCharge.setText(UtilityMethods.roundForRs(mBookingDetails.getMaxDtcCharge()) + " Rs");
            textViewSourceAdd.setText(mBookingDetails.getPickupAddress() != null ? mBookingDetails.getPickupAddress() : "Nil");
            textViewDestiAdd.setText(mBookingDetails.getDropAddress() != null ? mBookingDetails.getDropAddress() : "Nil");
            textViewGoodsType.setText(mBookingDetails.getGoodsType() != null ? mBookingDetails.getGoodsType() : "Nil");
            textViewDropPoints.setText(mBookingDetails.getDropPoints() != 0 ? "" + mBookingDetails.getDropPoints() : "0");
            if (mBookingDetails.getBookingType().equalsIgnoreCase("hourly"))
                textViewAmount.setText("प्रति घंटा");
            else {
                Log.e("BookingDetailsActivity", "onCreate: "+ AppPreference.getIsOfferedBilling(this));
                textViewAmount.setText(""+ (int)mBookingDetails.getOfferedAmount());
            }
            Log.d("getDriverType", "" + AppPreference.getDriverType(this) + "::" + AppConstants.DriverType.CONTRACT_BASE.getValue());
            if (AppPreference.getDriverType(this) == AppConstants.DriverType.CONTRACT_BASE.getValue()) {
                textViewAmount.setText(AppConstants.DriverType.CONTRACT_BASE.getName());
            }


            List<LandmarkModel> landmarkModels = mBookingDetails.getDrop_points();

            dropPointsAdapter = new DropPointsAdapter(this, landmarkModels);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            dropListPoint.setLayoutManager(linearLayoutManager);
            dropListPoint.setAdapter(dropPointsAdapter);

            if (landmarkModels.isEmpty()) {
                showDropPoints.setVisibility(View.GONE);
            } else {
                showDropPoints.setVisibility(View.VISIBLE);
            }

            Animation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0.5f);

            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setInterpolator(new LinearInterpolator());
            showDropPoints.setAnimation(animation);

            String distanceInMeterOrKm = "";

            if (mBookingDetails.getDistanceToPickupLocation() != 0.0 && mBookingDetails.getDistanceToPickupLocation() <= 1000)
                distanceInMeterOrKm = UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getDistanceToPickupLocation()) + " " + getResources().getString(R.string.meter1);
            else
                distanceInMeterOrKm = UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getDistanceToPickupLocation() / 1000) + " " + getResources().getString(R.string.km1);
            textViewDistance.setText(distanceInMeterOrKm);
            textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
            textViewMgDriverId.setText(AppPreference.getMGID(this));

            if (mBookingDetails.getLoadingStatus() == 1) {
                textViewLoadingStatus.setText(getResources().getString(R.string.yes));
                textViewLoadingStatus.setTextColor(getResources().getColor(R.color.GreenColor));
            } else {
                textViewLoadingStatus.setText(getResources().getString(R.string.No));
                textViewLoadingStatus.setTextColor(getResources().getColor(R.color.RedColor));
            }

            if (mBookingDetails.getUnloadingStatus() == 1) {
                textViewUnloadingStatus.setText(getResources().getString(R.string.yes));
                textViewUnloadingStatus.setTextColor(getResources().getColor(R.color.GreenColor));
            } else {
                textViewUnloadingStatus.setText(getResources().getString(R.string.No));
                textViewUnloadingStatus.setTextColor(getResources().getColor(R.color.RedColor));
            }

            if (mBookingDetails.getPodStatus()) {
                textViewPOD.setText(getResources().getString(R.string.yes));
                textViewPOD.setTextColor(getResources().getColor(R.color.GreenColor));
            } else {
                textViewPOD.setText(getResources().getString(R.string.No));
                textViewPOD.setTextColor(getResources().getColor(R.color.RedColor));
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            textViewTimeLeft.setText(UtilityMethods.roundForRs(Float.parseFloat(mBookingDetails.getBookingTime())) + " " + getResources().getString(R.string.min1));

            textViewVehicleCategory.setText(" " + mBookingDetails.getRequiredVehicleName());
            String bookingType = mBookingDetails.getBookingType().equalsIgnoreCase("hourly") ? "प्रति घंटा" : "नार्मल";
            textViewBookingType.setText(bookingType);

            bookingTime = System.currentTimeMillis();
        }catch (Exception e){
            Log.e("BookingDetails","******"+AppPreference.getBookingID(this)+" *** "+e.toString());
            Crashlytics.log(1,"BookingDetailsActivity","Ravi "+e.toString());
            if(mBookingDetails == null) {
                mBookingDetails = new DataBaseHelper(this).getBookingDetailsByBookingID(AppPreference.getBookingID(this));
                Log.e("BookingDetails","******"+AppPreference.getBookingID(this)+" *** "+e.toString());
                if (mBookingDetails != null) {
                    recreate();
                }else {
                    int driverId = AppPreference.getDriverID(this);
                    Crashlytics.logException(new Throwable("BookingDetails RV Null "+driverId));
                    UtilityMethods.stopAudio();
                    CleanupUtils.cleanupOnError(this);
                    Intent i = new Intent(this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }else {
                Crashlytics.logException(e);
                UtilityMethods.stopAudio();
                CleanupUtils.cleanupOnError(this);
                Intent i = new Intent(this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }

        }



        showDropPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dropListPoint.getVisibility() == View.VISIBLE) {
                    dropListPoint.setVisibility(View.GONE);
                    showDropPoints.setRotation(0);
                } else {
                    dropListPoint.setVisibility(View.VISIBLE);
                    showDropPoints.setRotation(180);
                }
            }
        });


        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBookingSaved) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BookingDetailsActivity.this);
                    builder1.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                    builder1.setMessage(getResources().getString(R.string.Are_you_sure))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {

                                            timer.cancel();

                                            if (mBookingDetails != null) {

                                            Map<String, String> paramss = new HashMap();
                                                    paramss.put("device_id", UtilityMethods.getDeviceId(BookingDetailsActivity.this));
                                                    currentDriverWallet(AppConstants.BASE_URL + "api/v1/driverMobile/currentDriverWallet",paramss);

                                            } else {
                                                Toast.makeText(BookingDetailsActivity.this, "Currently there is a problem on the server please try after some time", Toast.LENGTH_SHORT).show();
                                            }


                                            dialog.dismiss();
                                        }
                                    });

                    builder1.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    });

                    AlertDialog alert = builder1.create();
                    alert.setCancelable(false);
                    alert.show();

                }

            }
        });


        buttonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookingDetails != null) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BookingDetailsActivity.this);
                    builder1.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                    builder1.setMessage(getResources().getString(R.string.Are_you_sure))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {

                                            final Dialog declinePopUp = new Dialog(BookingDetailsActivity.this);
                                            declinePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            declinePopUp.setContentView(R.layout.popup_decline_reason_new);
                                            final TextInputLayout inputLayout = (TextInputLayout) declinePopUp.findViewById(R.id.textInputLayout_decline_reason);
                                            etReason = (EditText) declinePopUp.findViewById(R.id.decline_popup);
                                            etReason.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                    inputLayout.setError(null);
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {

                                                }
                                            });

                                            RecyclerView mRecyclerViewReasonList = (RecyclerView) declinePopUp.findViewById(R.id.recycler_view_cancellation_reason);
                                            mRecyclerViewReasonList.setHasFixedSize(true);
                                            mRecyclerViewReasonList.setLayoutManager(new LinearLayoutManager(mBookingDetailsActivityInstance));
                                            Log.e("ListSize", rejectionList.size()+"");
                                            final BookingRejectionAdapter adapter = new BookingRejectionAdapter(rejectionList, mRecyclerViewReasonList, mBookingDetailsActivityInstance);
                                            mRecyclerViewReasonList.setAdapter(adapter);

                                            adapter.setOnItemClickListener(new BookingRejectionAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, BookingRejectionReason rejectionReason) {
                                                    if (rejectionReason.getRejectionReasonEn().equalsIgnoreCase("Others")) {
                                                        reasonDecline = "";
                                                        etReason.setVisibility(View.VISIBLE);
                                                        inputLayout.setError(null);
                                                        inputLayout.setVisibility(View.VISIBLE);
                                                    } else {
                                                        inputLayout.setError(null);
                                                        reasonDecline = rejectionReason.getRejectionReasonHindi();
                                                        etReason.setText("");
                                                        etReason.setVisibility(View.GONE);
                                                        inputLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            });

                                            TextView cancelBook = (TextView) declinePopUp.findViewById(R.id.yes_popup);
                                            TextView doNotcancelBook = (TextView) declinePopUp.findViewById(R.id.no_popup);

                                            cancelBook.setText(getResources().getString(R.string.yes));
                                            cancelBook.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // "Others" selected: take the typed reason
                                                    if(reasonDecline != null && reasonDecline.equals(""))
                                                        reasonDecline = etReason.getText().toString();

                                                    if (reasonDecline != null && !reasonDecline.equals("")) {
                                                        final HashMap<String, String> paramss = new HashMap();
                                                        paramss.put("lat", "" + AppPreference.getLatitude(BookingDetailsActivity.this));
                                                        paramss.put("lng", "" + AppPreference.getLongitude(BookingDetailsActivity.this));
                                                        paramss.put("device_id", "" + UtilityMethods.getDeviceId(BookingDetailsActivity.this));
                                                        paramss.put("driver_id", "" + AppPreference.getDriverID(BookingDetailsActivity.this));
                                                        paramss.put("booking_id", mBookingDetails.getBookingID());
                                                        paramss.put("booking_status", "declined");
                                                        paramss.put("time", "" + System.currentTimeMillis());
                                                        paramss.put("reason", reasonDecline);
                                                        paramss.put("driver_status", "free");
                                                        paramss.put("token", AppPreference.getSessionToken(BookingDetailsActivity.this));
                                                        paramss.put("employee_id", String.valueOf(mBookingDetails.getEmployeeId()));
                                                        paramss.put("dtc",String.valueOf(mBookingDetails.getDistanceToPickupLocation()));

                                                        if (mConnectionDetector.isConnectingToInternet()) {
                                                            UtilityMethods.saveButtonEvent(BookingDetailsActivity.class.getName(), "RejectBooking", AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, paramss.toString());
                                                            timer.cancel();
                                                            declineBooking(paramss, AppConstants.BASE_URL + "api/v1/driverMobile/rejectBooking", adapter, declinePopUp);

                                                        } else {
                                                            DialogManager.showDialogWithOk(BookingDetailsActivity.this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.internet_is_disable));
                                                        }
                                                    } else {
                                                        if (etReason.getVisibility() == View.VISIBLE) {
                                                            inputLayout.setError("कृपया कारण दर्ज करें");
                                                            Toast.makeText(BookingDetailsActivity.this, "Cancellation reason is mandatory", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(BookingDetailsActivity.this, "कृपया कारण चुनें।", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            });

                                            doNotcancelBook.setText(getResources().getString(R.string.No));
                                            doNotcancelBook.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    adapter.deselected();
                                                    declinePopUp.dismiss();
                                                }
                                            });
                                            declinePopUp.show();
                                            declinePopUp.setCancelable(false);

                                            dialog.dismiss();
                                        }
                                    });
                    builder1.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    });
                    AlertDialog alert = builder1.create();
                    alert.setCancelable(false);
                    alert.show();

                } else {
                    UtilityMethods.stopAudio();
                    CleanupUtils.cleanupOnError(BookingDetailsActivity.this);
                    Intent i = new Intent(BookingDetailsActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }
        });

        setCountDownTimer();
    }


    private void currentDriverWallet(final String url, final Map<String, String> paramss) {
        Log.e("BookingDetailsActivity", "currentDriverWallet: Request >> " + url + "\n" + paramss.toString());
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(BookingDetailsActivity.this, "Processing...");
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("BookingDetailsActivity", "currentDriverWallet: Response >> " + response);
                        dialogManager.stopProcessDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("success")) {
                               boolean isAllow = jsonObject.optJSONObject("success").optBoolean("isAllow");
                               if (isAllow) {
                                   final Map<String, String> paramss = new HashMap();
                                   paramss.put("lat", "" + AppPreference.getLatitude(BookingDetailsActivity.this));
                                   paramss.put("lng", "" + AppPreference.getLongitude(BookingDetailsActivity.this));
                                   paramss.put("device_id", "" + UtilityMethods.getDeviceId(BookingDetailsActivity.this));
                                   paramss.put("booking_id", mBookingDetails.getBookingID());
                                   paramss.put("booking_status", "accepted");
                                   paramss.put("driver_status", "to-customer");
                                   paramss.put("time", "" + System.currentTimeMillis());
                                   paramss.put("token", AppPreference.getSessionToken(BookingDetailsActivity.this));
                                   paramss.put("employee_id", String.valueOf(mBookingDetails.getEmployeeId()));
                                   paramss.put("max_dtc_charge", "" + mBookingDetails.getMaxDtcCharge());
                                   paramss.put("max_dtc", "" + mBookingDetails.getMaxDtc());
                                   paramss.put("screen_name", ScreenName.TO_CUSTOMER_SCREEN.name());
                                   paramss.put("mg_bonus", "" + mBookingDetails.getMgBonus());
                                   paramss.put("mg_bonus_percentage", "" + mBookingDetails.getMgBonusPercentage());
                                   paramss.put("eta", "" + mBookingDetails.getEta());

                                   if (mConnectionDetector.isConnectingToInternet()) {
                                       UtilityMethods.saveButtonEvent(BookingDetailsActivity.class.getName(), "AcceptBooking", AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, paramss.toString());
                                       acceptBooking(paramss, AppConstants.BASE_URL + "api/v1/driverMobile/acceptBooking");
                                   } else {
                                       Toast.makeText(BookingDetailsActivity.this, "Network is not available", Toast.LENGTH_SHORT).show();
                                   }
                               } else {
                                   String message = jsonObject.optJSONObject("success").optString("message");
                                   AlertDialog.Builder builder1 = new AlertDialog.Builder(BookingDetailsActivity.this);
                                   builder1.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                                   builder1.setMessage(message)
                                           .setCancelable(false)
                                           .setPositiveButton(getString(R.string.payment_now),
                                                   new DialogInterface.OnClickListener() {

                                                       public void onClick(DialogInterface dialog, int id) {

                                                               UtilityMethods.stopAudio();
                                                           CleanupUtils.cleanupOnError(BookingDetailsActivity.this);
                                                               Intent i = new Intent(BookingDetailsActivity.this, HomeActivity.class);
                                                           i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                           i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                           i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                               i.setAction("account");
                                                               startActivity(i);
                                                               finish();
                                                           }
                                                   });

                                   builder1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int id) {
                                         buttonDecline.performClick();
                                               dialog.dismiss();

                                       }
                                   });

                                   AlertDialog alert = builder1.create();
                                   alert.setCancelable(false);
                                   alert.show();
                               }
                            } else {
                                String message = jsonObject.optJSONObject("error").optString("message");
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(BookingDetailsActivity.this);
                                builder1.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                                builder1.setMessage(message).setCancelable(false)

                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                UtilityMethods.stopAudio();


                                                dialog.dismiss();
                                                finish();
                                            }
                                        });


                                AlertDialog alert = builder1.create();
                                alert.setCancelable(false);
                                alert.show();

                            }


                        }catch (Exception e){
                            Log.e("currentDriverWallet", "Login JSON Error : " + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("currentDriverWallet", "Volley Error" + error.toString());
                dialogManager.stopProcessDialog();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.i("LoginParam", paramss.toString());
                return paramss;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                3,
                2.0f));
        // Add the request to the RequestQueue.
        MaalGaadi.getInstance().addToRequestQueue(stringRequest);
    }


    private ArrayList<BookingRejectionReason> parseRejectionReason(String rejectionReason) {
        Log.e("JSON",rejectionReason);
        ArrayList<BookingRejectionReason> rejectionLis = new ArrayList<BookingRejectionReason>();
        try {
            JSONObject jObject = new JSONObject(rejectionReason);
            if (jObject.has("success")) {
                JSONArray jArray = jObject.optJSONObject("success").optJSONArray("data");
                BookingRejectionReason bh = null;
                for (int i = 0; i < jArray.length(); i++) {
                    if (!jArray.optJSONObject(i).optString("reason_en").equalsIgnoreCase("Others")) {
                        rejectionLis.add(new BookingRejectionReason(jArray.optJSONObject(i).optInt("id"), jArray.optJSONObject(i).optString("reason_hi"), jArray.optJSONObject(i).optString("reason_en")));
                    } else {
                        bh = new BookingRejectionReason(jArray.optJSONObject(i).optInt("id"), jArray.optJSONObject(i).optString("reason_hi"), jArray.optJSONObject(i).optString("reason_en"));
                    }
                }
                // "Others" always goes last
                if (bh != null)
                    rejectionLis.add(bh);
            }
        } catch (Exception e) {
        }

        return rejectionLis;
    }

    private void initializeUI() {
        textViewSourceAdd = (TextView) findViewById(R.id.textView_pickUp_address_bookingDetails_activity);
        textViewDestiAdd = (TextView) findViewById(R.id.textView_drop_address_bookingDetails_activity);
        textViewGoodsType = (TextView) findViewById(R.id.textView_goods_bookingDetails_activity);
        textViewDropPoints = (TextView) findViewById(R.id.textView_dropPoints_bookingDetails_activity);
        textViewDropPoints = (TextView) findViewById(R.id.textView_dropPoints_bookingDetails_activity);
        textViewAmount = (TextView) findViewById(R.id.textView_amount_bookingDetails_activity);
        textViewDistance = (TextView) findViewById(R.id.textView_distance_bookingDetails_activity);
        textViewTimeLeft = (TextView) findViewById(R.id.textView_timeLeft_bookingDetails_activity);
        buttonAccept = (Button) findViewById(R.id.button_accept_bookingDetails_activity);
        buttonDecline = (Button) findViewById(R.id.button_decline_bookingDetails_activity);
        textViewVehicleCategory = (TextView) findViewById(R.id.textView_vehicle_category_bookingDetails_activity);
        textViewMgBookingId = (TextView) findViewById(R.id.mg_booking_id);
        textViewMgDriverId = (TextView) findViewById(R.id.mg_driver_id);
        textViewEstDistance = (TextView) findViewById(R.id.textView_est_distance_bookingDetailsActivity);
        textViewMaxDtcCharge = (TextView) findViewById(R.id.textView_max_dtc_charge_bookingDetails_activity);
        textViewPOD = (TextView) findViewById(R.id.textView_pod_bookingDetails_activity);
        textViewLoadingStatus = (TextView) findViewById(R.id.textView_loading_bookingDetails_activity);
        textViewUnloadingStatus = (TextView) findViewById(R.id.textView_unloading_bookingDetails_activity);
        textViewBookingType = (TextView) findViewById(R.id.textView_booking_type_bookingDetailsActivity);
        layoutBonus = (RelativeLayout) findViewById(R.id.layout_bonus);
        timerLayout = (RelativeLayout) findViewById(R.id.timer_layout);
        textViewBonus = (TextView) findViewById(R.id.textView_mg_bonus);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        tvCounttitle = (TextView) findViewById(R.id.tvCounttitle);
        dropListPoint = (RecyclerView) findViewById(R.id.dropListPoint);
        showDropPoints = (ImageView) findViewById(R.id.showDropPoints);
        est_distance_ll = (RelativeLayout) findViewById(R.id.est_distance_ll);

    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Back press is not allowed here", Toast.LENGTH_SHORT).show();
    }

    public void declineBooking(final Map<String, String> paramss, final String url, final BookingRejectionAdapter adapter, final Dialog declinePopUp) {

        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(BookingDetailsActivity.this, "Processing...");
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("BookingDetailsActivity", "Volley Decline Update Response : " + response);
                        dialogManager.stopProcessDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("success")) {
                                AppPreference.setIsBookingAllotted(BookingDetailsActivity.this, false);
                                UtilityMethods.stopAudio();
                                AppPreference.setActivityName(BookingDetailsActivity.this, ActivityNames.NoBookingActivity);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Intent intent = new Intent(BookingDetailsActivity.this, HomeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 1000);

                                adapter.deselected();
                                declinePopUp.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BookingDetailsActivity", "Volley Status Update Error" + error.toString());
                dialogManager.stopProcessDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            protected Map<String, String> getParams() {
                Log.e("rejectBooking Param", paramss.toString());
                return paramss;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0f));

        // Add the request to the RequestQueue.
        MaalGaadi.getInstance().addToRequestQueue(stringRequest);
    }

    public void acceptBooking(final Map<String, String> paramss, String url) {

        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(BookingDetailsActivity.this, "Processing...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("BookingDetailsActivity", "Volley Accept Booking Response : " + response);
                        dialogManager.stopProcessDialog();
                        try {
                            long timeSpent = System.currentTimeMillis() - bookingTime;
                            Log.e("time spent", timeSpent + "");
                            float bookingTimeMinute = Float.parseFloat(mBookingDetails.getBookingTime());
                            int bookingMillisecond = (int) (bookingTimeMinute * 60 * 1000);
                            long availableTime = bookingMillisecond - timeSpent;
                            AppPreference.setBookingTime(BookingDetailsActivity.this, availableTime);
                            AppPreference.setBookingAcceptedTime(BookingDetailsActivity.this, System.currentTimeMillis());
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("success")) {
                                UtilityMethods.stopAudio();
                                AppPreference.setIsBookingAllotted(BookingDetailsActivity.this, true);
                                Intent i = new Intent(BookingDetailsActivity.this, PickupDetailsActivity.class);
                                i.putExtra("booking_details", mBookingDetails);
                                startActivity(i);
                                finish();
                            } else if (jsonObject.has("error")) {
                                UtilityMethods.stopAudio();
                                dataBaseHelper.deleteBookingDetailsByID(AppPreference.getBookingID(BookingDetailsActivity.this));
                                JSONObject errorObj = jsonObject.optJSONObject("error");
                                AppPreference.setActivityName(BookingDetailsActivity.this, ActivityNames.NoBookingActivity);
                                try {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BookingDetailsActivity.this);
                                    builder1.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                                    builder1.setMessage(errorObj.optString("message")).setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    final Intent intent = new Intent(BookingDetailsActivity.this, HomeActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                    AlertDialog alert = builder1.create();
                                    alert.setCancelable(false);
                                    alert.show();
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BookingDetailsActivity", "Volley Accept Booking Error" + error.toString());
                dialogManager.stopProcessDialog();
                Toast.makeText(BookingDetailsActivity.this, "Server is not responding", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            protected Map<String, String> getParams() {
                Log.e("accept booking param", paramss.toString());
                return paramss;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                9000,
                1,
                1.0f));
        // Add the request to the RequestQueue.
        MaalGaadi.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (System.currentTimeMillis() - AppPreference.getServiceOnTime(this) > (2 * 60 * 1000) + 15000) {
            startService(new Intent(this, LocationService.class));
        }
        WakeLocker.acquire(BookingDetailsActivity.this);
        mBookingDetailsActivityInstance = this;
        AppPreference.setDriverStatus(this, "ringing");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("booking_canceled"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("driver_truncated"));
        WakeLocker.acquire(BookingDetailsActivity.this);
        UtilityMethods.connectFusedLocation(BookingDetailsActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mBookingDetailsActivityInstance = null;
        if (timer != null)
            timer.cancel();
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        super.onDestroy();
    }


    @Override
    public void onGpsChanged(boolean isGps) {
        if (mBookingDetailsActivityInstance != null) {
            this.isGps = isGps;
            UtilityMethods.playBeepSound(this, this.isGps, this.isNetwork, true);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetwork) {
        if (mBookingDetailsActivityInstance != null) {
            this.isNetwork = isNetwork;
            if (isNetwork) {
                new CleanupUtils(this);
            }
            UtilityMethods.playBeepSound(this, this.isGps, this.isNetwork, true);
        }
    }

    // Swallow volume key events while the booking is ringing
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    private void setCountDownTimer() {
        long bookingRejectTime = AppPreference.getBookingRejectTimer(this);

        long currentTime = giveCurrentTime();
        long remainingTime = bookingRejectTime -  currentTime;

        timer = new CountDownTimer(remainingTime, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                tvCountDown.setText(String.format("%02d", (minutes))
                        + ":" + String.format("%02d", seconds));
            }

            public void onFinish() {

                autoReject();
            }
        };
        timer.start();
    }

    public long giveCurrentTime() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        long startTime = currentLocalTime.getTime();
        return startTime;
    }


    public long giveEndTime() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, 50);
        Date endTimeDT = c.getTime();
        long endTime = endTimeDT.getTime();
        return endTime;
    }

    private void autoReject(){

        final HashMap<String, String> paramss = new HashMap();
        paramss.put("lat", "" + AppPreference.getLatitude(this));
        paramss.put("lng", "" + AppPreference.getLongitude(this));
        paramss.put("device_id", "" + UtilityMethods.getDeviceId(this));
        paramss.put("driver_id", "" + AppPreference.getDriverID(this));
        paramss.put("booking_id", mBookingDetails.getBookingID());
        paramss.put("booking_status", "declined");
        paramss.put("time", "" + System.currentTimeMillis());
        paramss.put("reason",getResources().getString(R.string.reason_driver_not_responded));
        paramss.put("driver_status", "free");
        paramss.put("token", AppPreference.getSessionToken(this));
        paramss.put("employee_id", String.valueOf(mBookingDetails.getEmployeeId()));
        paramss.put("dtc",String.valueOf(mBookingDetails.getDistanceToPickupLocation()));

   if (mConnectionDetector.isConnectingToInternet())
       {
           UtilityMethods.saveButtonEvent(BookingDetailsActivity.class.getName(), "RejectBooking", AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()), mBookingDetails, paramss.toString());
           final DialogManager dialogManager = new DialogManager();
           dialogManager.showProcessDialog(BookingDetailsActivity.this, "Processing...");
           final StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/rejectBooking",
                   new Response.Listener<String>() {
                       @Override
                       public void onResponse(String response) {
                           Log.e("BookingDetailsActivity", "autoReject: Response >> " + response);
                           dialogManager.stopProcessDialog();
                           try {
                               JSONObject jsonObject = new JSONObject(response);
                               AppPreference.setIsBookingAllotted(BookingDetailsActivity.this, false);
                               UtilityMethods.stopAudio();
                               startActivity(new Intent(BookingDetailsActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                               finish();
                           } catch (JSONException e) {
                               dialogManager.stopProcessDialog();
                               Log.e("BookingDetailsActivity", "autoReject: Exception >> " + e.getMessage());
                               e.printStackTrace();
                               AppPreference.setIsBookingAllotted(BookingDetailsActivity.this, false);
                               UtilityMethods.stopAudio();
                               startActivity(new Intent(BookingDetailsActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                               finish();
                           }
                       }
                   }, new Response.ErrorListener() {
               @Override
               public void onErrorResponse(VolleyError error) {
                   Log.e("BookingDetailsActivity", "autoReject: onErrorResponse >> " + error.toString());
                   dialogManager.stopProcessDialog();
                   AppPreference.setIsBookingAllotted(BookingDetailsActivity.this, false);
                   UtilityMethods.stopAudio();
                   startActivity(new Intent(BookingDetailsActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                   finish();
               }
           }) {
               @Override
               public Priority getPriority() {
                   return Priority.HIGH;
               }

               @Override
               protected Map<String, String> getParams() {
                   Log.e(TAG, "autoReject: Request >> " + paramss.toString());
                   return paramss;
               }
           };

           stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0f));

           // Add the request to the RequestQueue.
           MaalGaadi.getInstance().addToRequestQueue(stringRequest);
       } else {
           DialogManager.showDialogWithOk(this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.internet_is_disable));
       }
    }
}

/*
 * Shows the driver's pending billties in a swipe-to-refresh list and runs the POD OTP exchange for
 * one booking. initUI builds the list and starts the first GET when the device is online.
 * onRefresh repeats that GET on a swipe, and both paths share swipeContainer and
 * textViewErrorMessage for the spinner and the status text. When the adapter calls onPodSubmit,
 * the booking id goes to getPodOtpGenerate. If that succeeds, showOtpDialog opens, the entered
 * code goes to getTripOtpVerify, and a verified code calls onRefresh so the list reloads from the
 * server. A server error in either POST offers a retry dialog that repeats the step that failed.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.adapters.PendingBilltyAdapter;
import mellalia.maalgaadidriverapp.model.PendingBillty;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the adapter's listener (onItemClick, onPodSubmit) and the swipe layout's refresh
 * listener, so initUI registers it with both.
 */
public class PendingBilltyListFragment extends Fragment implements PendingBilltyAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
    private TextView textViewErrorMessage;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this list, but later updates go through mAdapter.clear and addAll
     * rather than through this field.
     */
    private ArrayList<PendingBillty> mList;
    private PendingBilltyAdapter mAdapter;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_driver, container, false);
        // Views and the adapter must be bound before the first request is queued, because its
        // response writes to them.
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewErrorMessage = (TextView) view.findViewById(R.id.textView_warning_msg);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mList = new ArrayList<>();
        mAdapter = new PendingBilltyAdapter(getActivity(), mList);
        recyclerView.setAdapter(mAdapter);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Only the first load starts here. When the device is offline no request is sent, and the
        // message stays until a swipe runs onRefresh.
        if (ConnectionDetector.isConnectingToInternet(getActivity())) {
            textViewErrorMessage.setVisibility(View.GONE);
            swipeContainer.setRefreshing(true);
            // false marks this as the initial load, so a network error in the error listener below
            // leaves the warning text hidden.
            getPendingBilltyList(false);
        } else {
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
        }

        // Registers this fragment for both item taps and onPodSubmit callbacks from the adapter.
        mAdapter.setOnItemClickListener(this);
    }

    private void getPendingBilltyList(final boolean isRefreshing){
        // The driver id is appended to the URL as a query parameter because this GET carries no
        // body params.
        StringRequest strReq = new StringRequest(Request.Method.GET, AppConstants.BASE_URL + "api/v1/driverMobile/getPendingBillties?driver_id=" + AppPreference.getDriverID(getContext()), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Volley", "GET_PENDING_BILLTY Response : " + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only a top-level success key counts as a result. Any other body just stops
                    // the spinner and keeps the current rows.
                    if(jsonResponse.has("success")) {
                        textViewErrorMessage.setVisibility(View.GONE);
                        ArrayList<PendingBillty> list = new ArrayList<>();
                        JSONObject successObj = jsonResponse.optJSONObject("success");
                        JSONArray dataArray = successObj.optJSONArray("data");
                        // getString throws when any of the six keys is missing, so one bad item
                        // aborts the whole parse in the catch below and leaves the old rows on
                        // screen. A missing data array fails the same way on length().
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.optJSONObject(i);
                            list.add(new PendingBillty(obj.getString("booking_id"),
                                    obj.getString("customer_org"),
                                    obj.getString("customer_number"),
                                    obj.getString("customer_address"),
                                    obj.getString("booking_date"),
                                    obj.getString("complete_time")));
                        }
                        // The new list is built completely before it is swapped in, so the adapter
                        // never holds a half-parsed response.
                        mAdapter.clear();
                        mAdapter.addAll(list);
                        swipeContainer.setRefreshing(false);
                        // An empty data array still clears the old rows and then shows the
                        // server's message text instead. For example, zero items leads to clear,
                        // addAll of nothing, and the message made visible.
                        if(list.size()==0) {
                            textViewErrorMessage.setVisibility(View.VISIBLE);
                            textViewErrorMessage.setText(successObj.optString("message"));
                        }
                    }else{
                        swipeContainer.setRefreshing(false);
                    }
                } catch (Exception e) {
                    Log.e("JsonEx", e.toString());
                    swipeContainer.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "GET_PENDING_BILLTY Error " + error.toString());
                swipeContainer.setRefreshing(false);
                // Only a swipe refresh (isRefreshing true) reports the failure. On the first load
                // the spinner just stops and the list stays empty.
                if(isRefreshing){
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText(R.string.server_not_responding);
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // Volley takes higher-priority requests from its queue first, so this fetch goes
                // ahead of queued requests with lower priority.
                return Priority.IMMEDIATE;
            }
        };

        MaalGaadi.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            if (ConnectionDetector.isConnectingToInternet(getActivity())) {
                textViewErrorMessage.setVisibility(View.GONE);
            } else {
                textViewErrorMessage.setVisibility(View.VISIBLE);
                textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
            }
        } catch (Exception e) {
            Log.e("PendingBookingFragment", e.toString());
        }
    }

    @Override
    public void onPodSubmit(String bookingId) {
        final Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        getPodOtpGenerate(params, bookingId);
    }

    /**
     * Builds a new dialog on every call, so a retry from getTripOtpVerify starts with an empty
     * code field. bookingId is captured for the verify request.
     */
    private void showOtpDialog(final String bookingId){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("OTP कोड डाले ");
        builder.setMessage("कृपया कस्टमर का OTP कोड डाले!");
        View v = getActivity().getLayoutInflater().inflate(R.layout.input_otp, null);
        builder.setView(v);
        final EditText etNo1 = (EditText) v.findViewById(R.id.etOtp);
        builder.setPositiveButton("सत्यापित करें", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String otp = etNo1.getText().toString();
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", bookingId);
                params.put("trip_customer_otp", otp);
                getTripOtpVerify(params, bookingId);
                dialogInterface.dismiss();
            }
        });
        // create() must come before the watcher is attached, because the watcher needs the dialog
        // object to reach its positive button.
        final AlertDialog alertDialog = builder.create();
        // The verify button is only enabled for a 4-digit OTP
        etNo1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs only when the user types, after show() has built the buttons,
                // so getButton returns a real button here. For example, typing a fifth digit makes
                // the length 5 and disables the button again.
                if(s.length() == 4){
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }else{
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        alertDialog.show();
    }

    /**
     * Asks the server to send the customer a POD code for bookingId. A modal progress dialog stays
     * up until one of the two listeners stops it.
     */
    private void getPodOtpGenerate(final Map<String, String> paramPost, final String bookingId){
        final DialogManager processDialog = new DialogManager();
        processDialog.showProcessDialog(getActivity(), "Processing...");
        StringRequest loginReq = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/getPODMessageSendCustomer", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                processDialog.stopProcessDialog();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.has("success")) {
                        // The code entry dialog opens only after the server confirms the send.
                        showOtpDialog(bookingId);
                    } else {
                        // A non-success body is expected to carry error.message. The retry button
                        // re-enters onPodSubmit, which rebuilds the params and sends a new request
                        // with a new progress dialog.
                        String message = jsonResponse.optJSONObject("error").optString("message");
                        new AlertDialog.Builder(getActivity())
                                .setMessage(message)
                                .setPositiveButton("पुनः प्रयास करे ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onPodSubmit(bookingId);
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    Log.e("getTripOtpVerify", "Login JSON Error : "+e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getTripOtpVerify", "Volley Error"+error.toString());
                processDialog.stopProcessDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Log.i("LoginParam", paramPost.toString());
                return paramPost;
            }
        };

        // 3000 ms initial timeout, up to 3 retries, backoff multiplier 2. Volley adds timeout
        // times multiplier on each retry, so the attempts wait 3000, 9000, 27000 and 81000 ms.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(3000,3,2));
        MaalGaadi.getInstance().addToRequestQueue(loginReq);
    }

    /**
     * Posts booking_id and the typed code. On success the pending list reloads through onRefresh.
     * On a server error the retry button reopens a fresh OTP dialog for the same booking.
     */
    private void getTripOtpVerify(final Map<String, String> paramPost, final String bookingId){
        final DialogManager processDialog = new DialogManager();
        processDialog.showProcessDialog(getActivity(), "Processing...");
        StringRequest loginReq = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/getPODOtpDelivered", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("getTripOtpVerify", response);
                processDialog.stopProcessDialog();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.has("success")) {
                        onRefresh();
                    } else {
                        String message = jsonResponse.optJSONObject("error").optString("message");
                        new AlertDialog.Builder(getActivity())
                                .setMessage(message)
                                .setPositiveButton("पुनः प्रयास करे ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showOtpDialog(bookingId);
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    Log.e("getTripOtpVerify", "Login JSON Error : "+e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getTripOtpVerify", "Volley Error"+error.toString());
                processDialog.stopProcessDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Only the key names are logged here, not the values, so the OTP itself stays out
                // of the log.
                Log.i("LoginParam", paramPost.keySet().toString());
                return paramPost;
            }
        };

        loginReq.setRetryPolicy(new DefaultRetryPolicy(3000,3,2));
        MaalGaadi.getInstance().addToRequestQueue(loginReq);
    }

    @Override
    public void onRefresh() {
        if (ConnectionDetector.isConnectingToInternet(getActivity())) {
            textViewErrorMessage.setVisibility(View.GONE);
            swipeContainer.setRefreshing(true);
            getPendingBilltyList(true);
        } else {
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
            swipeContainer.setRefreshing(false);
        }
    }
}

/*
 * Loads the driver's pending bookings from the server into a RecyclerView and keeps the loaded
 * rows across state saves. onCreateView builds the list and adapter through initializeUI. It then
 * either restores rows from savedInstanceState or posts driver_id with the stored latitude and
 * longitude to getPendingBookings. That method appends parsed BookingDetails to mBookingList, the
 * same list object the adapter draws. onSaveInstanceState writes that list out under the "list"
 * key, which is the key checked at restore. Server and network errors appear either in
 * textViewErrorMessage or as a toast.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.adapters.PendingBookingsAdapter;
import mellalia.maalgaadidriverapp.model.AccountSummary;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingBookingsFragment extends Fragment {
    private final String TAG = "PendingBookingsFragment";
    private PendingBookingsAdapter mAdapter;
    private ArrayList<BookingDetails> mBookingList;
    private RecyclerView recyclerView;
    private TextView textViewErrorMessage;
    private int count = 0;

    /**
     * Values go through setArguments because the arguments bundle survives fragment recreation,
     * unlike constructor fields.
     */
    public static PendingBookingsFragment newInstance(String balance, ArrayList<AccountSummary> data) {
        Bundle args = new Bundle();
        args.putString("balance", balance);
        args.putSerializable("list", data);
        PendingBookingsFragment fragment = new PendingBookingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets an empty arguments bundle, so getArguments in onCreate is non-null and its containsKey
     * checks simply find nothing.
     */
    public static PendingBookingsFragment newInstance(){
        Bundle args = new Bundle();

        PendingBookingsFragment fragment = new PendingBookingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factory methods set arguments, which is why the bundle is used without a null
        // check.
        Bundle bundle = this.getArguments();
        if (bundle.containsKey("fragName")) {
        }
        if (bundle.containsKey("list")) {
            mBookingList = (ArrayList<BookingDetails>) bundle.getSerializable("list");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current rows under "list", which onCreateView checks to skip the network
        // request when the fragment is recreated.
        outState.putSerializable("list", mBookingList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pending_bookings, container, false);
        initializeUI(view);

        Map<String, String> params = new HashMap<>();
        // driver_id, lat and lng are all sent as strings because Volley form params are a
        // String-to-String map.
        params.put("driver_id", String.valueOf(AppPreference.getDriverID(getActivity())));

        params.put("lat", String.valueOf(AppPreference.getLatitude(getActivity())));
        params.put("lng", String.valueOf(AppPreference.getLongitude(getActivity())));
        // On recreation the saved rows are appended to the list the adapter already holds, and no
        // request is made. Otherwise the server is queried, and the notifyDataSetChanged call
        // below redraws whatever rows exist, which is none when a request was just sent.
        if (savedInstanceState != null && savedInstanceState.getSerializable("list") != null) {
            mBookingList.addAll((ArrayList<BookingDetails>) savedInstanceState.getSerializable("list"));
        }else{
            getPendingBookings(params);
        }
        mAdapter.notifyDataSetChanged();
        return view;
    }

    private void initializeUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewErrorMessage = (TextView) view.findViewById(R.id.textView_warning_msg);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps this same list object, so rows appended to mBookingList later appear
        // after notifyDataSetChanged.
        mBookingList = new ArrayList<>();
        mAdapter = new PendingBookingsAdapter(mBookingList, recyclerView, getActivity());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new PendingBookingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, BookingDetails obj) {
                try {
                    // A tap pops the back stack entry named booking_invoice and every entry above
                    // it. The tapped position and booking are not used.
                    getActivity().getSupportFragmentManager().popBackStackImmediate("booking_invoice", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception e) {
                    Log.e("PendingBookingFragment", e.toString());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast expects AccountSummaryActivity as the host. Any other host throws here, and the
        // empty catch leaves the title as it was.
        try {
            ((AccountSummaryActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_account_summary);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_complaints) {
            Log.e("Menu", "Click");
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || isStateSaved()) {
                        return;
                    }
                    // Pops any existing complaint_list entry first, so repeated taps replace the
                    // screen instead of stacking copies of it.
                    getActivity().getSupportFragmentManager().popBackStackImmediate("complaint_list", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ResolvedComplaintFragment.newInstance())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack("complaint_list").commit();
                }
            }, 300);

        }
        return super.onOptionsItemSelected(item);
    }

    private void getPendingBookings(final Map<String, String> params) {
        final DialogManager processDialog = new DialogManager();
        // A modal progress dialog blocks input until one of the listeners below stops it.
        processDialog.showProcessDialog(getActivity(), "लोड हो रहा है...");
        StringRequest getPendingBookies = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/getPendingBookingList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Volley", "getPendingBookingsList Response : " + response);
                Log.e(TAG, "getPendingBookingsList: Response >> " + response);
                processDialog.stopProcessDialog();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Parsed rows are appended, not swapped in, so each call adds to whatever
                    // mBookingList already holds.
                    if (jsonResponse.has("success")) {
                        JSONObject data = jsonResponse.optJSONObject("success");
                        JSONArray dataArray = data.optJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            textViewErrorMessage.setVisibility(View.GONE);
                            JSONObject ModuleObject = dataArray.optJSONObject(i);
                            BookingDetails detail = new BookingDetails();
                            detail.setBookingID(ModuleObject.optString("booking_id"));
                            detail.setBookingType(ModuleObject.optString("booking_type"));
                            detail.setGoodsType(ModuleObject.optString("goods"));
                            detail.setBookingTime(ModuleObject.optString("booking_time"));
                            // An empty string becomes 0 instead of reaching parseFloat, which
                            // would throw. For example, "" gives 0 and "250.5" gives 250.5. A
                            // non-numeric value still throws and ends in the catch below.
                            detail.setHigherEstAmount((ModuleObject.optString("amount").equalsIgnoreCase("")) ? 0 : Float.parseFloat(ModuleObject.optString("amount")));
                            detail.setOfferedAmount((ModuleObject.optString("offered_amount").equalsIgnoreCase("")) ? 0 : Float.parseFloat(ModuleObject.optString("offered_amount")));
                            detail.setHigherEstDistance((ModuleObject.optString("distance").equalsIgnoreCase("")) ? 0 : Double.parseDouble(ModuleObject.optString("distance")));
                            detail.setMaxDtc((ModuleObject.optString("distance_to_customer").equalsIgnoreCase("")) ? 0 : Float.parseFloat(ModuleObject.optString("distance_to_customer")));
                            detail.setMaxDtcCharge((ModuleObject.optString("dtc_charge").equalsIgnoreCase("")) ? 0 : Float.parseFloat(ModuleObject.optString("dtc_charge")));
                            // Only the exact text नहीं maps to 0. Any other value, including an
                            // empty or missing field, maps to 1.
                            detail.setLoadingStatus(ModuleObject.optString("loading_status").equalsIgnoreCase("नहीं") ? 0 : 1);
                            detail.setUnloadingStatus(ModuleObject.optString("unloading_status").equalsIgnoreCase("नहीं") ? 0 : 1);
                            // optInt returns 0 for a missing key, so an absent flag reads as
                            // false.
                            detail.setFavDriver((ModuleObject.optInt("is_fav_driver") > 0) ? true : false);
                            detail.setExclusiveDirver((ModuleObject.optInt("is_exclu_driver") > 0) ? true : false);
                            // optDouble gives NaN for a missing key, and casting NaN to int yields
                            // 0. Fractions are truncated, for example 12.9 becomes 12.
                            detail.setMgBonus((int) ModuleObject.optDouble("mg_bonus"));
                            mBookingList.add(detail);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (jsonResponse.has("error")) {
                        String msg = jsonResponse.optJSONObject("error").optString("message");
                        textViewErrorMessage.setText(msg);
                        textViewErrorMessage.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), "Internal Error", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("Ac Json Error", e.toString());
                    // Rows parsed before the exception are already in the list, so the adapter is
                    // refreshed to show them.
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "Internal Error", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "Account Summary Error " + error.toString());
                processDialog.stopProcessDialog();
                // Skips UI updates when the fragment was detached while the request was in flight.
                if (getActivity() == null) {
                    return;
                }
                // Connectivity is rechecked after the failure to choose between the offline
                // message and a generic toast.
                if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
                } else {
                    Toast.makeText(getActivity(), "Internal Error", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "getPendingBookings: Request >> " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                // HIGH makes Volley take this request ahead of queued requests with normal or low
                // priority.
                return Priority.HIGH;
            }
        };
        MaalGaadi.getInstance().addToRequestQueue(getPendingBookies);
    }
}

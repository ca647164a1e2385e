/*
 * Shows a list of bookings fetched from the server in a RecyclerView and shows server or
 * connection errors in a warning TextView or a toast. onCreateView builds the list and adapter
 * through initializeUI. It then either restores the list from saved state or posts the device id
 * and stored coordinates through getPendingBookings. The response handler turns each returned
 * entry into a BookingDetails, appends it to the list the adapter was built on, and refreshes the
 * adapter. A complaints menu item swaps the fragment container to a complaint list after a short
 * delay.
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
import mellalia.maalgaadidriverapp.adapters.AddNewPendingBookingsAdapter;
import mellalia.maalgaadidriverapp.model.AccountSummary;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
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

/**
 * Fragment whose view, list and adapter are created together in initializeUI, so mBookingList and
 * mAdapter are only usable once onCreateView has run.
 */
public class AddNewPendingBookingFragment extends Fragment {
    /**
     * The adapter is given this exact list instance, and both saved-state restore and the network
     * parser add to it, so assigning a new list elsewhere would leave the adapter showing the old
     * one.
     */
    private ArrayList<BookingDetails> mBookingList;
    private AddNewPendingBookingsAdapter mAdapter;
    private RecyclerView recyclerView;
    private TextView textViewErrorMessage;
    private int count = 0;

    public AddNewPendingBookingFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the string under "balance" and the list under "list"; onCreate only reads back
     * "list".
     */
    public static AddNewPendingBookingFragment newInstance(String param1, ArrayList<AccountSummary> data) {
        Bundle args = new Bundle();

        args.putString("balance", param1);
        args.putSerializable("list", data);

        AddNewPendingBookingFragment fragment = new AddNewPendingBookingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets an empty arguments bundle so that getArguments() in onCreate is non-null; with no
     * "list" key, nothing is read from it.
     */
    public static AddNewPendingBookingFragment newInstance() {
        Bundle args = new Bundle();
        AddNewPendingBookingFragment fragment = new AddNewPendingBookingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().containsKey("fragName");
        // The value read here is later replaced, because initializeUI assigns a new list when the
        // view is built.
        if (getArguments().containsKey("list")) {
            mBookingList = (ArrayList<BookingDetails>) getArguments().getSerializable("list");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current entries so a recreated view can show them again without a new request.
        outState.putSerializable("list", mBookingList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_bookings, container, false);
        // Must run before the restore below, because it creates mBookingList and the adapter that
        // the restore and notify calls use.
        initializeUI(view);
        Map<String, String> paramMap = new HashMap<>();
        // These three values form the POST body that getParams returns when Volley sends the
        // request.
        paramMap.put("device_id", String.valueOf(UtilityMethods.getDeviceId(getActivity())));
        paramMap.put("lat", String.valueOf(AppPreference.getLatitude(getActivity())));
        paramMap.put("lng", String.valueOf(AppPreference.getLongitude(getActivity())));

        // A non-null saved list means the entries are already known, so the network call is
        // skipped entirely.
        if (savedInstanceState != null && savedInstanceState.getSerializable("list") != null) {
            mBookingList.addAll((ArrayList<BookingDetails>) savedInstanceState.getSerializable("list"));
        } else {
            getPendingBookings(paramMap);
        }

        // On the fetch path the list is still empty here, and the response handler notifies again
        // as entries arrive.
        mAdapter.notifyDataSetChanged();

        return view;
    }

    /**
     * Builds a vertical list with a fresh backing list and adapter, and wires item taps to pop the
     * back stack.
     */
    private void initializeUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewErrorMessage = (TextView) view.findViewById(R.id.textView_warning_msg);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mBookingList = new ArrayList<>();
        mAdapter = new AddNewPendingBookingsAdapter(mBookingList, recyclerView, getActivity());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new AddNewPendingBookingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, BookingDetails bookingData) {
                try {
                    // With POP_BACK_STACK_INCLUSIVE, the "booking_invoice" entry and everything
                    // above it are removed. A failure, such as a missing activity, is only logged.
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
        // The cast only succeeds inside AccountSummaryActivity; in any other host the exception is
        // swallowed and the title is left unchanged.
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
            // The transaction runs 300 ms later. By then the fragment may be detached or its state
            // saved, and committing after state is saved throws, so run() checks both first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || isStateSaved()) {
                        return;
                    }
                    // Popping any existing "complaint_list" entry before adding a new one keeps at
                    // most one such entry on the back stack.
                    getActivity().getSupportFragmentManager().popBackStackImmediate("complaint_list", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ResolvedComplaintFragment.newInstance())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack("complaint_list")
                            .commit();

                }
            }, 300);
        }

        // Returns the superclass result, so the complaints item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    private void getPendingBookings(final Map<String, String> paramMap) {

        final DialogManager dialogManager = new DialogManager();
        // The dialog is stopped in both the success and error listeners, so every request path
        // closes it.
        dialogManager.showProcessDialog(getActivity(), "Processing...");

        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.BASE_URL + "api/v1/driverMobile/getPendingBookingListOnLogout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "getPendingBookingsList Response : " + response);
                dialogManager.stopProcessDialog();

                try {
                    JSONObject jobj = new JSONObject(response);
                    // Three outcomes: a "success" object lists bookings, an "error" object carries
                    // a message for the warning text, and any other shape shows a toast.
                    if (jobj.has("success")) {
                        JSONObject jsonSuccess = jobj.optJSONObject("success");
                        JSONArray jsonBookingDetails = jsonSuccess.optJSONArray("data");
                        BookingDetails bookingDetails;
                        for (int i = 0; i < jsonBookingDetails.length(); i++) {
                            // The warning is hidden only when at least one entry arrives; an empty
                            // data array leaves it as it was.
                            textViewErrorMessage.setVisibility(View.GONE);
                            JSONObject jsonObject = jsonBookingDetails.optJSONObject(i);
                            bookingDetails = new BookingDetails();
                            bookingDetails.setBookingID(jsonObject.optString("booking_id"));
                            bookingDetails.setBookingType(jsonObject.optString("booking_type"));
                            bookingDetails.setGoodsType(jsonObject.optString("goods"));
                            bookingDetails.setBookingTime(jsonObject.optString("booking_time"));
                            // An empty string maps to 0, and anything else is parsed, so "450.5"
                            // gives 450.5f. A non-numeric value throws, the catch shows a toast,
                            // and entries added before it stay in the list.
                            bookingDetails.setHigherEstAmount(jsonObject.optString("amount").equalsIgnoreCase("") ? 0f : Float.parseFloat(jsonObject.optString("amount")));
                            bookingDetails.setHigherEstDistance(jsonObject.optString("distance").equalsIgnoreCase("") ? 0f : Double.parseDouble(jsonObject.optString("distance")));
                            bookingDetails.setOfferedAmount(jsonObject.optString("offered_amount").equalsIgnoreCase("") ? 0f : Float.parseFloat(jsonObject.optString("offered_amount")));
                            bookingDetails.setMaxDtc(jsonObject.optString("distance_to_customer").equalsIgnoreCase("") ? 0f : Float.parseFloat(jsonObject.optString("distance_to_customer")));
                            bookingDetails.setMaxDtcCharge(jsonObject.optString("dtc_charge").equalsIgnoreCase("") ? 0f : Float.parseFloat(jsonObject.optString("dtc_charge")));
                            // The status text is compared with a fixed string: a match gives 0,
                            // and anything else, including a missing key (optString gives ""),
                            // gives 1.
                            bookingDetails.setLoadingStatus(jsonObject.optString("loading_status").equalsIgnoreCase("नहीं") ? 0 : 1);
                            bookingDetails.setUnloadingStatus(jsonObject.optString("unloading_status").equalsIgnoreCase("नहीं") ? 0 : 1);
                            // optInt yields 0 for a missing key, so an absent flag reads as false.
                            bookingDetails.setFavDriver(jsonObject.optInt("is_fav_driver") > 0);
                            bookingDetails.setExclusiveDirver(jsonObject.optInt("is_exclu_driver") > 0);
                            // optDouble yields NaN for a missing key, and casting NaN to int gives
                            // 0. A value of 12.7 truncates to 12.
                            bookingDetails.setMgBonus((int) jsonObject.optDouble("mg_bonus"));

                            mBookingList.add(bookingDetails);
                            // The adapter is notified after each appended entry, not once at the
                            // end.
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (jobj.has("error")) {
                        JSONObject jsonError = jobj.optJSONObject("error");
                        String errorMessage = jsonError.optString("message");
                        textViewErrorMessage.setText(errorMessage);
                        textViewErrorMessage.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), "Internal Error", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("Ac Json Error", e.toString());
                    Toast.makeText(getActivity(), "Internal Error", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "Account Summary Error " + error.toString());
                dialogManager.stopProcessDialog();
                // By the time the error arrives the fragment may be detached, and getResources and
                // Toast below need an attached activity.
                if (getActivity() == null) {
                    return;
                }
                // Offline shows the message on screen; server errors while online show a toast.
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
                Log.e("Volley", "getPendingBooking Param " + paramMap.toString());
                return paramMap;
            }

            @Override
            public Priority getPriority() {
                // HIGH asks the shared request queue to dispatch this ahead of lower-priority
                // requests.
                return Priority.HIGH;
            }
        };

        MaalGaadi.getInstance().addToRequestQueue(request);
    }

}

/*
 * Lists customers' favorite-driver requests for the current driver, both accepted and pending, and
 * lets the driver accept or reject each one over the network. initUI wires the list, the
 * pull-to-refresh control and the item clicks, then starts the first fetch if a connection is
 * present. getFavoriteDriver rebuilds the whole list from the server. respondToCustomerRequest
 * posts one decision and then updates or reloads that list. The list, adapter, refresh spinner and
 * warning text view are shared by all of these callbacks.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.adapters.FavoriteDriverAdapter;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.model.FavoriteDriver;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link FavoriteDriverFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoriteDriverFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_DRIVER_DETAILS = "driver_details";
    /**
     * Read from the arguments in onCreate. Every network call uses its driver id, so the fragment
     * must be created through newInstance.
     */
    private DriverDetails mDriverDetails;
    private RecyclerView recyclerView;
    private TextView textViewErrorMessage;
    private FavoriteDriverAdapter mAdapter;
    private ArrayList<FavoriteDriver> mList;

    /**
     * Only ever cleared in onDetach; onButtonPressed forwards to it when it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeContainer;

    /**
     * The framework recreates fragments through a public no-argument constructor, so data arrives
     * through arguments instead.
     */
    public FavoriteDriverFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FavoriteDriverFragment.
     */
    public static FavoriteDriverFragment newInstance(DriverDetails driverDetails) {
        FavoriteDriverFragment fragment = new FavoriteDriverFragment();
        Bundle args = new Bundle();
        // DriverDetails travels as a Serializable in the bundle, which lets the framework restore
        // it when the fragment is recreated.
        args.putSerializable(ARG_DRIVER_DETAILS, driverDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDriverDetails = (DriverDetails) getArguments().getSerializable(ARG_DRIVER_DETAILS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_driver, container, false);
        initUI(view);
        // Opening this screen resets the drawer counter to 0 and clears the stored favorite-driver
        // notification. This happens only when HomeActivity's static instance is set.
        if (HomeActivity.noBookingActivityInstance != null) {
            HomeActivity.noBookingActivityInstance.initializeCountDrawer(0);
            AppPreference.setFavoriteDriverNotification(getActivity(), null);
        }
        return view;
    }

    private void initUI(View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Remove the favorite driver notification by its ID when opening this fragment
                UtilityMethods.removeBookingNotification(getActivity(), 611991);
            }
        }, 500);

        // The view lookups and adapter setup must come before the fetch below, because the
        // response listener writes to the adapter and the warning text.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewErrorMessage = (TextView) view.findViewById(R.id.textView_warning_msg);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        mList = new ArrayList<>();
        mAdapter = new FavoriteDriverAdapter(mList, getActivity());
        recyclerView.setAdapter(mAdapter);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ConnectionDetector.isConnectingToInternet(getActivity())) {
                    textViewErrorMessage.setVisibility(View.GONE);
                    // The pull gesture already shows the spinner, and the fetch is made with
                    // isRefreshing true so that a network error will show a message.
                    swipeContainer.setRefreshing(true);
                    getFavoriteDriver(mDriverDetails.getDriverID(), true);
                } else {
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
                    // When there is no connection, the spinner started by the gesture is stopped
                    // here, because no request will end it.
                    swipeContainer.setRefreshing(false);
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        if (ConnectionDetector.isConnectingToInternet(getActivity())) {
            textViewErrorMessage.setVisibility(View.GONE);
            swipeContainer.setRefreshing(true);
            // The first load passes isRefreshing false, so a network error on opening only stops
            // the spinner and shows no message.
            getFavoriteDriver(mDriverDetails.getDriverID(), false);
        } else {
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
        }

        // The adapter reports which request was tapped and whether the driver chose to accept it.
        // The decision is only sent when a connection is present.
        mAdapter.setOnItemClickListener(new FavoriteDriverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, FavoriteDriver favoriteDriver, boolean isAccepted) {
                try {
                    if (ConnectionDetector.isConnectingToInternet(getActivity())) {
                        textViewErrorMessage.setVisibility(View.GONE);
                        respondToCustomerRequest(mDriverDetails.getDriverID(), favoriteDriver, isAccepted);
                    } else {
                        textViewErrorMessage.setVisibility(View.VISIBLE);
                        textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
                    }
                } catch (Exception e) {
                    Log.e("PendingBookingFragment", e.toString());
                }
            }
        });
    }

    /**
     * Forwards a URI to the listener when one is set, and does nothing otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Posts driver_id and expects success.data to hold an "accepted" array and a "pending" array;
     * the pending array is held in array_rejected. Accepted entries come first with the accepted
     * flag true, followed by pending entries with false. For example, 2 accepted and 1 pending
     * entries give a list of 3 in that order. If either array is missing, the loop throws and the
     * catch shows the server-not-responding text.
     */
    private void getFavoriteDriver(final int driverId, final boolean isRefreshing) {
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/getPendingFavouriteDriverList"
                , new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "GET_FAVORITE_DRIVER Response : " + response);
                // The spinner is stopped before parsing so that it stops even when parsing throws.
                swipeContainer.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("success")) {
                        textViewErrorMessage.setVisibility(View.GONE);
                        ArrayList<FavoriteDriver> list = new ArrayList<FavoriteDriver>();
                        JSONObject jsonItemObject = jsonObject.optJSONObject("success").optJSONObject("data");
                        JSONArray array_accepted = jsonItemObject.optJSONArray("accepted");
                        JSONArray array_rejected = jsonItemObject.optJSONArray("pending");
                        for (int i = 0; i < array_accepted.length(); i++) {
                            JSONObject jsonObject1 = array_accepted.optJSONObject(i);
                            list.add(
                                    new FavoriteDriver(
                                            jsonObject1.optInt("customer_id")
                                            , jsonObject1.optString("name")
                                            , true
                                            , jsonObject1.optInt("status_exclusive") > 0));
                        }

                        for (int i = 0; i < array_rejected.length(); i++) {
                            JSONObject jsonObject1 = array_rejected.optJSONObject(i);
                            list.add(
                                    new FavoriteDriver(
                                            jsonObject1.optInt("customer_id")
                                            , jsonObject1.optString("name")
                                            , false
                                            , jsonObject1.optInt("status_exclusive") > 0));
                        }

                        // The adapter is cleared and then refilled, so each fetch fully replaces
                        // what was shown rather than appending to it.
                        mAdapter.clear();
                        mAdapter.addAll(list);

                        swipeContainer.setRefreshing(false);
                        // An empty result shows the server's success message in place of the list.
                        if (list.size() == 0) {
                            textViewErrorMessage.setVisibility(View.VISIBLE);
                            textViewErrorMessage.setText(jsonObject.optJSONObject("success")
                                    .optString("message"));
                        }
                    } else {
                        textViewErrorMessage.setVisibility(View.VISIBLE);
                        // Without "success", the error message is shown. If "error" is also
                        // absent, the null object throws and the catch below shows the generic
                        // text.
                        textViewErrorMessage.setText(jsonObject.optJSONObject("error").optString("message"));
                    }

                } catch (Exception e) {
                    Log.e("JsonEx", e.toString());
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText(R.string.server_not_responding);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "GET_FAVORITE_DRIVER Error " + error.toString());
                swipeContainer.setRefreshing(false);
                // Network failures are only reported in the text view when the fetch came from a
                // user refresh or from a follow-up after a response.
                if (isRefreshing) {
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText(R.string.server_not_responding);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", String.valueOf(driverId));
                Log.e("Volley", "GET_FAVORITE_DRIVER params " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                // The IMMEDIATE priority puts this request ahead of lower-priority requests
                // waiting in the shared queue.
                return Request.Priority.IMMEDIATE;
            }
        };
        // The request goes into the application-wide Volley queue, and both listeners run later on
        // the main thread.
        MaalGaadi.getInstance().addToRequestQueue(request);
    }

    /**
     * Shows a progress dialog and posts driver_id, customer_id and the decision. When the server
     * confirms, an accepted request is flagged in place and a rejected one is removed and the list
     * reloaded. The progress dialog is dismissed on every path, including parse failures and
     * network errors.
     */
    private void respondToCustomerRequest(final int driverId, final FavoriteDriver favoriteDriver, final boolean isAccepted) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(getActivity(), "Processing...");
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/updateFavouriteDriverStatus"
                , new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "RESPOND_FAVORITE_DRIVER Response : " + response);

                try {
                    // Dismissing before parsing means the progress dialog also closes when the
                    // response is not valid JSON.
                    dialogManager.stopProcessDialog();
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("success")) {
                        if (isAccepted) {
                            // The flag is set on the very object the adapter was given, so
                            // notifyDataSetChanged shows the change without a reload.
                            favoriteDriver.setRequestAccepted(isAccepted);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // The item is removed at once for immediate feedback, and the reload
                            // that follows brings the list back in line with the server.
                            mAdapter.removeItem(favoriteDriver);
                            // reload the list from the server after a rejection
                            getFavoriteDriver(mDriverDetails.getDriverID(), true);
                        }
                        if (isAccepted) {
                            String msg = jsonObject.optJSONObject("success").optString("message");
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setMessage(msg);
                            builder1.setCancelable(false).setPositiveButton(
                                    getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Pressing OK reloads the list so that the accepted
                                            // entry's server state is shown.
                                            getFavoriteDriver(mDriverDetails.getDriverID(), true);
                                            dialog.dismiss();
                                        }
                                    }
                            );
                            AlertDialog alertDialog = builder1.create();
                            // This call on the created dialog replaces the builder's
                            // setCancelable(false). Back or an outside touch can therefore close
                            // it, and that skips the reload in the OK handler.
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                        }
                    } else if (jsonObject.has("error")) {
                        // A server-side error is shown in a dialog whose OK button also reloads
                        // the list. A response with neither key only closes the progress dialog.
                        String msg = jsonObject.optJSONObject("error").optString("message");
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage(msg);
                        builder1.setCancelable(false).setPositiveButton(
                                getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getFavoriteDriver(mDriverDetails.getDriverID(), true);
                                        dialog.dismiss();
                                    }
                                }
                        );
                        AlertDialog alertDialog = builder1.create();
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    }

                } catch (Exception e) {
                    dialogManager.stopProcessDialog();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "RESPOND_FAVORITE_DRIVER Error " + error.toString());
                dialogManager.stopProcessDialog();
                // On a network failure the list is left as it was, and only the warning text is
                // shown.
                textViewErrorMessage.setVisibility(View.VISIBLE);
                textViewErrorMessage.setText(R.string.server_not_responding);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", String.valueOf(driverId));
                params.put("customer_id", String.valueOf(favoriteDriver.getCustomerId()));
                // String.valueOf on a boolean sends the literal "true" or "false" as the
                // is_accepted form value.
                params.put("is_accepted", String.valueOf(isAccepted));
                Log.e("Volley", "RESPOND_FAVORITE_DRIVER params " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                // Uses the same IMMEDIATE priority as the list fetch.
                return Request.Priority.IMMEDIATE;
            }
        };
        MaalGaadi.getInstance().addToRequestQueue(request);
    }
}

/*
 * Lists nearby drop boxes from the server, refreshes them on swipe, and opens navigation to a
 * tapped box. initUI builds the RecyclerView over mList and starts a first load. getBilltyBoxList
 * parses the boxes into a new list and replaces the adapter content with clear and addAll. When
 * the list is not empty, getDistances sends one Distance Matrix request from the stored driver
 * coordinates to every box. It writes each returned distance text onto the box objects by index
 * and refreshes the matching rows. The isRefreshCall flag only decides whether a network failure
 * shows a message.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.adapters.NearbyBilltyBoxAdapter;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.model.NearbyBilltyBox;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BilltyBoxListFragment extends Fragment {

    private ArrayList<NearbyBilltyBox> mList;
    private DriverDetails mDriverDetails;
    private NearbyBilltyBoxAdapter mAdapter;
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    private TextView textViewErrorMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them mDriverDetails stays null.
        if (getArguments() != null) {
            mDriverDetails = (DriverDetails) getArguments().getSerializable("driver_details");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_driver, container, false);
        initUI(view);

        return view;
    }

    private void initUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewErrorMessage = (TextView) view.findViewById(R.id.textView_warning_msg);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        mList = new ArrayList<>();

        // The adapter gets mList here, but later loads go through the adapter's clear and addAll
        // rather than through this field.
        mAdapter = new NearbyBilltyBoxAdapter(getActivity(), mList);

        recyclerView.setAdapter(mAdapter);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh passes true, so unlike the first load, a network failure on
                // refresh shows the server message.
                if (ConnectionDetector.isConnectingToInternet(getActivity())) {
                    textViewErrorMessage.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(true);
                    getBilltyBoxList(true);
                } else {
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
                    swipeContainer.setRefreshing(false);
                }
            }
        });
        // The spinner cycles through these four colours while refreshing.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The first load runs as soon as the view is built. It passes false, so a network error
        // here shows no message.
        if (ConnectionDetector.isConnectingToInternet(getActivity())) {
            textViewErrorMessage.setVisibility(View.GONE);
            swipeContainer.setRefreshing(true);
            getBilltyBoxList(false);
        } else {
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText(getResources().getString(R.string.internet_is_disable));
        }

        // A tap builds a Location from the box's coordinates and hands it to the navigation
        // helper. Any exception there shows a toast instead of crashing.
        mAdapter.setOnItemClickListener(new NearbyBilltyBoxAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NearbyBilltyBox bookingData) {
                try {
                    textViewErrorMessage.setVisibility(View.GONE);
                    try {
                        Location destinationLocation = new Location("PickupLocation");
                        destinationLocation.setLatitude(bookingData.getLatitude());
                        destinationLocation.setLongitude(bookingData.getLongitude());
                        UtilityMethods.openGoogleNavigation(getActivity(), destinationLocation);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Currently Navigation not Available", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("PendingBookingFragment", e.toString());
                }
            }
        });
    }

    /**
     * Fetches boxes with GET and no parameters. The flag only affects onErrorResponse; parse and
     * server errors always show a message.
     */
    private void getBilltyBoxList(final boolean isRefreshCall) {
        StringRequest request = new StringRequest(Request.Method.GET,
                AppConstants.BASE_URL + "api/v1/driverMobile/getNearByDropBox", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "GET_FAVORITE_DRIVER Response : " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("success")) {
                        textViewErrorMessage.setVisibility(View.GONE);
                        // Parsing fills a fresh list, so a failure partway through leaves the
                        // adapter's current rows untouched.
                        ArrayList<NearbyBilltyBox> list = new ArrayList<NearbyBilltyBox>();
                        JSONObject jSuccess = jObj.optJSONObject("success");
                        JSONArray jArray = jSuccess.optJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.optJSONObject(i);
                            // getString throws on a missing key and parseDouble throws on
                            // non-numeric coordinates. Either jumps to the catch, which shows the
                            // server-not-responding text.
                            list.add(new NearbyBilltyBox(obj.getString("main_address"),
                                    obj.getString("sub_address"),
                                    Double.parseDouble(obj.getString("lat")),
                                    Double.parseDouble(obj.getString("lng"))));
                        }

                        // The distance request is queued before the adapter is filled, but its
                        // response arrives asynchronously. It writes into these same objects and
                        // notifies rows by their index in this list.
                        if (list.size() != 0) {
                            getDistances(list);
                        }

                        mAdapter.clear();
                        mAdapter.addAll(list);
                        swipeContainer.setRefreshing(false);
                        // An empty result keeps the cleared adapter and shows the server's success
                        // message as the warning text.
                        if (list.size() == 0) {
                            textViewErrorMessage.setVisibility(View.VISIBLE);
                            textViewErrorMessage.setText(jObj.optJSONObject("success").optString("message"));
                        }
                    } else {
                        // Any response without "success" is read as an error object; if "error" is
                        // also missing, the resulting exception leads to the catch below.
                        swipeContainer.setRefreshing(false);
                        textViewErrorMessage.setVisibility(View.VISIBLE);
                        textViewErrorMessage.setText(jObj.optJSONObject("error").optString("message"));
                    }
                } catch (Exception e) {
                    Log.e("JsonEx", e.toString());
                    swipeContainer.setRefreshing(false);
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText(R.string.server_not_responding);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "GET_FAVORITE_DRIVER Error " + error.toString());
                swipeContainer.setRefreshing(false);
                // The first load passes false, so a failed initial request only stops the spinner.
                if (isRefreshCall) {
                    textViewErrorMessage.setVisibility(View.VISIBLE);
                    textViewErrorMessage.setText(R.string.server_not_responding);
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        MaalGaadi.getInstance().addToRequestQueue(request);
    }

    /**
     * Joins the box coordinates as "lat,lng" pairs separated by "|". For example, boxes at (22.7,
     * 75.8) and (22.6, 75.9) give "22.7,75.8|22.6,75.9", and an empty list gives "".
     */
    private String getDestinationParam(ArrayList<NearbyBilltyBox> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                builder.append(list.get(0).getLatitude());
                builder.append(",");
                builder.append(list.get(0).getLongitude());
            } else {
                builder.append("|");
                builder.append(list.get(i).getLatitude());
                builder.append(",");
                builder.append(list.get(i).getLongitude());
            }
        }
        Log.e("ETADestination", builder.toString());
        return builder.toString();
    }


    private void getDistances(final ArrayList<NearbyBilltyBox> list) {


        String destinationParam = getDestinationParam(list);
        // The single origin is the driver position stored in preferences.
        String originParam = AppPreference.getLatitude(getContext()) + "," + AppPreference.getLongitude(getContext());
        // Each "|" is replaced by %7C, its percent-encoding, so the separator survives in the
        // query string. The API key comes from string resources.
        String url = AppConstants.DISTANCE_MATRIX_URL + "?origins=" + originParam + "&destinations=" + destinationParam.replace("|", "%7C") + "&key=" + getResources().getString(R.string.google_maps_key);

        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Volley", "GET_FAVORITE_DRIVER Response : " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any status other than "ok", compared case-insensitively, is ignored and
                    // distances stay unset.
                    if (jObj.optString("status").equalsIgnoreCase("ok")) {
                        JSONArray jArray = jObj.optJSONArray("rows");
                        // With one origin there is one row, and its element j matches destination
                        // j, which is list.get(j) and adapter row j.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jElements = jArray.getJSONObject(i);
                            JSONArray jElementArray = jElements.getJSONArray("elements");
                            for (int j = 0; j < jElementArray.length(); j++) {
                                JSONObject obj = jElementArray.optJSONObject(j);
                                // An element without a "distance" object makes optJSONObject
                                // return null. The resulting exception ends the loop, keeping
                                // distances already set on earlier rows.
                                list.get(j).setDistance(obj.optJSONObject("distance").optString("text"));
                                mAdapter.notifyItemChanged(j);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("JsonEx", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "GET_FAVORITE_DRIVER Error " + error.toString());
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        MaalGaadi.getInstance().addToRequestQueue(request);
    }

}

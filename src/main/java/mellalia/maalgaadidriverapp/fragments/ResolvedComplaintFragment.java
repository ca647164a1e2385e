/*
 * Shows the driver's complaints, fetched from the server, in a RecyclerView. Each time the view is
 * created, initializeUI builds an empty list shared with the adapter, the complaint notification
 * count is reset to 0, and a GET request starts. The response appends parsed items to that shared
 * list and notifies the adapter. The warning text appears when the list is still empty after a
 * success, a parse failure or a network error.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.adapters.ResolvedComplaintAdapter;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ResolvedComplaint;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResolvedComplaintFragment extends Fragment {
    RecyclerView recyclerView;
    private TextView textViewWarning;
    /**
     * Recreated in every initializeUI call and held by reference by the adapter, so rows added by
     * the response appear once notifyDataSetChanged runs.
     */
    private ArrayList<ResolvedComplaint> mResolvedComplaintList = null;
    ResolvedComplaintAdapter mAdapter;
    DataBaseHelper dataBaseHelper;


    /**
     * The only argument is "fragName", which onCreate merely logs.
     */
    public static ResolvedComplaintFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("fragName", "ResolvedComplaintFragment");
        ResolvedComplaintFragment fragment = new ResolvedComplaintFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("fragName")) {
            Log.e("Fragment", bundle.getString("fragName"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_complaints, container, false);
        dataBaseHelper = new DataBaseHelper(getActivity());
        initializeUI(rootView);
        // Opening this screen clears the unread complaint count.
        AppPreference.setComplaintNotificationCount(getActivity(), 0);
        // A new request is made each time the view is created; because the list is also recreated,
        // results are not duplicated.
        getDriverComplaints();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ((AccountSummaryActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_complaint_fragment);
        } catch (Exception e) {
        }
    }

    private void initializeUI(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_complaints);
        textViewWarning = (TextView) rootView.findViewById(R.id.textView_warning_msg);

        // The list's own size does not depend on its contents, so RecyclerView can skip
        // re-measuring it on item changes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm1);

        mResolvedComplaintList = new ArrayList<ResolvedComplaint>();
        mAdapter = new ResolvedComplaintAdapter(mResolvedComplaintList, recyclerView, getActivity());
        recyclerView.setAdapter(mAdapter);

    }

    private void getDriverComplaints() {
        // The driver id travels in the query string and is read through the application instance
        // rather than the activity.
        StringRequest getDriverComplaints = new StringRequest(Request.Method.GET,
                AppConstants.BASE_URL + "api/v1/driverMobile/getDriverComplaintDetails?driver_id=" + AppPreference.getDriverID(MaalGaadi.getInstance()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Volley", "getDriverComplaintDetails Response : " + response);
                        try {
                            //response success
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("success")) {
                                // If "success" lacks a "data" array, jsonArray is null, and the
                                // exception goes to the catch, which shows the warning when empty.
                                JSONArray jsonArray = jsonObject.optJSONObject("success").optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                    // The opt getters fill missing fields with "" and a missing
                                    // "resolved" with false instead of throwing.
                                    ResolvedComplaint resolvedComplaint = new ResolvedComplaint(jsonObject1.optString("complaint_id"),
                                            jsonObject1.optString("booking_id"),
                                            jsonObject1.optString("complaint_type"),
                                            jsonObject1.optString("complaint_sub_type"),
                                            jsonObject1.optString("solution"),
                                            jsonObject1.optString("message"),
                                            jsonObject1.optString("complaint"),
                                            jsonObject1.optString("raised_date"),
                                            jsonObject1.optString("resolved_date"),
                                            jsonObject1.optBoolean("resolved"));
                                    mResolvedComplaintList.add(resolvedComplaint);
                                }
                                mAdapter.notifyDataSetChanged();
                                // The warning is only ever made visible, never hidden again in
                                // this code.
                                if (mResolvedComplaintList.size() == 0) {
                                    textViewWarning.setVisibility(View.VISIBLE);
                                }

                            }
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                            if (mResolvedComplaintList.size() == 0) {
                                textViewWarning.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The label reads "saveDeviceInfo", but this is the complaint-list request
                // failing.
                Log.e("Volley", "saveDeviceInfo Error " + error.toString());
                if (mResolvedComplaintList.size() == 0) {
                    textViewWarning.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };
        // Queued on the app-wide request queue; the listeners above run when it completes.
        MaalGaadi.getInstance().addToRequestQueue(getDriverComplaints);
    }


}

/*
 * Shows the driver a list of complaint categories, read from data stored offline rather than
 * fetched, and opens a follow-up screen when one is tapped. onCreate takes the booking id from the
 * arguments, and onCreateView builds the list and adapter before filling them from the parsed
 * offline text. A tap on an entry carrying sub-issues opens SubComplaintFragment, and a tap on a
 * plain entry opens RegisterComplaintFragment. Both hand on the same booking id and swap the host
 * activity's fragment_container after a short delay.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.adapters.ComplaintsAdapter;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.DriverComplaint;
import mellalia.maalgaadidriverapp.model.OfflineDataType;
import mellalia.maalgaadidriverapp.utils.AppPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintFragment extends Fragment  {

    private ArrayList<DriverComplaint> mComplaintList;
    ComplaintsAdapter mAdapter;
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private String bookingId="";

     AppPreference appPreference;

   String json="{\n" +
            "\"success\":{\n" +
            "\"message\":\"sucess message\",\n" +
            "\"data\":[\n" +
            "{\n" +
            "\"id\":1,\n" +
            "\"complaint_type\":\"test cmp1\",\n" +
            "\"sub_issue\":[\n" +
            "{\n" +
            "\"id\":7,\n" +
            "\"complaint_type_id\":1,\n" +
            "\"sub_complaint\":\"Test subcmp 12\",\n" +
            "\"description_text\":\"desc 12\",\n" +
            "\"help_text\":\"\"\n" +
            "},\n" +
            "{\n" +
            "\"id\":8,\n" +
            "\"complaint_type_id\":1,\n" +
            "\"sub_complaint\":\"Sub cmp 12\",\n" +
            "\"description_text\":\"desc 1\",\n" +
            "\"help_text\":\"\"\n" +
            "}\n" +
            "]\n" +
            "},\n" +
            "{\n" +
            "\"id\":2,\n" +
            "\"complaint_type\":\"Test cmp2 chk\",\n" +
            "\"sub_issue\":[\n" +
            "]\n" +
            "},\n" +
            "{\n" +
            "\"id\":13,\n" +
            "\"complaint_type\":\"Lorem ipsum 13\",\n" +
            "\"sub_issue\":[\n" +
            "{\n" +
            "\"id\":4,\n" +
            "\"complaint_type_id\":13,\n" +
            "\"sub_complaint\":\"What is lorem ipsum?\",\n" +
            "\"description_text\":\"Lorem Ipsum is simply dummy text of the printing and typesetting industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of type and scrambled it to make a type specimen book. It has survived not only five centuries, but also the leap\",\n" +
            "\"help_text\":\"\"\n" +
            "},\n" +
            "{\n" +
            "\"id\":5,\n" +
            "\"complaint_type_id\":13,\n" +
            "\"sub_complaint\":\"Why do we use lorem lipsom?\",\n" +
            "\"description_text\":\"It is a long established fact that a reader will be distracted by the readable content of a page when looking at its layout. The point of using Lorem Ipsum is that it has a more-or-less normal distribution of letters, as opposed to using 'Content here, content here', making it look like readable English. Many desk\",\n" +
            "\"help_text\":\"\"\n" +
            "},\n" +
            "{\n" +
            "\"id\":6,\n" +
            "\"complaint_type_id\":13,\n" +
            "\"sub_complaint\":\"Where does it come from?\",\n" +
            "\"description_text\":\"Contrary to popular belief, Lorem Ipsum is not simply random text. It has roots in a piece of classical Latin literature from 45 BC, making it over 2000 years old. Richard McClintock, a Latin professor at Hampden-Sydney College in Virginia, looked up one of the more obscure Latin words, consectetur, from a Lorem Ipsum passage, and going through the cites of the word in classical literature, discovered the undoubtable sou\",\n" +
            "\"help_text\":\"\"\n" +
            "}\n" +
            "]\n" +
            "}\n" +
            "]\n" +
            "}\n" +
            "}";

    /**
     * Puts the name and booking id into the argument bundle. Use this factory rather than the bare
     * constructor, because onCreate reads "booking_id" from getArguments() without a null check.
     */
    public static ComplaintFragment newInstance(String str, String booking_id) {
        Bundle args = new Bundle();
        args.putString("fragName", str);
        args.putString("booking_id",booking_id);
        ComplaintFragment fragment = new ComplaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b=getArguments();
        // The booking id is kept in a field so that both click handlers can pass it to the next
        // fragment.
        bookingId=b.getString("booking_id");
        Log.e("BookingID",bookingId);
        if (b.containsKey("fragName"))
            Log.e("Fragment", b.getString("fragName"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complaints, container, false);

        // This must run before the list is filled, because initializeUI is what creates
        // mComplaintList and mAdapter. Calling addAll first would fail on a null list.
        initializeUI(view);

        try {

            DataBaseHelper dataBaseHelper=new DataBaseHelper(getActivity());
            // The offline text goes through parseComplaints before anything is added. If parsing
            // throws, the catch below is reached before addAll runs, so the list stays empty and
            // the screen still inflates.
            mComplaintList.addAll(parseComplaints(dataBaseHelper.getOfflineData(OfflineDataType.DriverComplaint)));

            // The items were added to the list after it was handed to the adapter, so the adapter
            // is told to redraw.
            mAdapter.notifyDataSetChanged();
            Log.e("Fragment", "Data changed : " + mComplaintList.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is AccountSummaryActivity. With any other host, or with no
        // action bar, the exception is swallowed and the title is simply left unchanged.
        try {
            ((AccountSummaryActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_complaint_fragment);

        } catch (Exception e) {
        }

    }

    /**
     * Initialize UI
     *
     * @param view
     */
    private void initializeUI(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_complaints);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // A fresh list is made on every view creation, so a returning view starts empty and is
        // refilled by onCreateView.
        mComplaintList = new ArrayList<>();
        mAdapter = new ComplaintsAdapter(mComplaintList, recyclerView, getActivity());
        recyclerView.setAdapter(mAdapter);

        // The adapter's listener has two onItemClick overloads. One receives a complaint's
        // sub-issues and an image flag, and the other receives a whole complaint.
        mAdapter.setOnItemClickListener(new ComplaintsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position,final ArrayList<DriverComplaint.SubComplaint> list, final boolean imageRequired) {
                Log.e("Click", "" + list.size());
                // The 300 ms delay lets the tap feedback show before the screen is replaced. When
                // the runnable fires, the fragment may already be detached or its state saved, and
                // committing then would throw, so the guard below returns early.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || isStateSaved()) {
                            return;
                        }
                        String tag = "sub_complaint";
                        // Popping by tag, inclusively, first removes any earlier "sub_complaint"
                        // entry and everything above it. Repeated taps therefore leave only one
                        // such screen on the back stack.
                        getActivity().getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, SubComplaintFragment.newInstance(list,bookingId,imageRequired))
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .addToBackStack(tag)
                                .commit();
                    }
                }, 300);
            }

            @Override
            public void onItemClick(View view, int position, final DriverComplaint complaint) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || isStateSaved()) {
                            return;
                        }
                        String tag = "register";
                        // This uses the same pop-then-add pattern with the "register" tag, so
                        // pressing back from the registration screen returns here.
                        getActivity().getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, RegisterComplaintFragment.newInstance(complaint,bookingId))
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .addToBackStack(tag)
                                .commit();
                    }
                }, 300);

            }
        });


    }

    /**
     * Returns an empty list when the top-level object has no "success" key. Otherwise it walks
     * success.data, reads the "_hindi" text fields, and defaults image_required to false. For
     * example, a data array with two categories, the first holding three sub_issue entries, yields
     * two DriverComplaint objects, the first with three sub-complaints added. A "success" object
     * without "data", or an entry without "sub_issue", gives a null array and throws, which the
     * caller catches.
     */
    private ArrayList<DriverComplaint> parseComplaints(String text) throws Exception {
        JSONObject object = new JSONObject(text);
        ArrayList<DriverComplaint> list=null;
        if(object.has("success")) {
            list=new ArrayList<DriverComplaint>();
            JSONObject sucObj=object.optJSONObject("success");
            JSONArray dataArr = sucObj.optJSONArray("data");

            for (int i=0;i<dataArr.length();i++){
                JSONObject dataObj = dataArr.optJSONObject(i);
                // Each complaint is built from its id, its Hindi type label and its own
                // image_required flag, before any sub-issues are attached.
                DriverComplaint driverComplaint = new DriverComplaint(dataObj.optInt("id"), dataObj.optString("complaint_type_hindi"),dataObj.optBoolean("image_required",false));

                JSONArray subComArr = dataObj.optJSONArray("sub_issue");

                for (int j=0;j<subComArr.length();j++){
                    // Each sub-issue object is fetched again for every field. Missing strings come
                    // back as empty and a missing flag as false, because the opt getters are used.
                    driverComplaint.addSubComplaints(subComArr.optJSONObject(j).optInt("id"), subComArr.optJSONObject(j).optString("sub_complaint_hindi"),subComArr.optJSONObject(j).optString("description_text_hindi"),subComArr.optJSONObject(j).optString("help_text_hindi"),subComArr.optJSONObject(j).optBoolean("image_required",false));
                }
                list.add(driverComplaint);
            }
        }else {
            list=new ArrayList<DriverComplaint>();
        }
        return list;
    }


}

/*
 * Shows the sub-issues of one complaint type in a vertical list and opens the registration screen
 * for the one the driver taps. newInstance packs the list, the booking id and the image flag into
 * the arguments. onCreate unpacks them into fields, and the click handler passes them on to
 * RegisterComplaintFragment. The fragment must be built through newInstance, since onCreate reads
 * the arguments without a null check.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.adapters.SubComplaintsAdapter;
import mellalia.maalgaadidriverapp.model.DriverComplaint;

import java.util.ArrayList;

/**
 * Lists the sub-issues of the complaint type picked in ComplaintFragment. Tapping one opens
 * RegisterComplaintFragment for it, under the "register" tag that RegisterComplaintFragment pops
 * once the complaint is sent.
 */
public class SubComplaintFragment extends Fragment {

    /**
     * Never null after onCreate: a missing list becomes empty, which shows an empty screen.
     */
    private ArrayList<DriverComplaint.SubComplaint> mSubComplaintList;
    /**
     * Replaced in onCreate by the "booking_id" argument, which is null if the caller passed null.
     */
    private String bookingId = "";
    /**
     * Passed on unchanged to RegisterComplaintFragment; false when the argument is absent.
     */
    private boolean isImageRequired;

    public static SubComplaintFragment newInstance(ArrayList<DriverComplaint.SubComplaint> list, String bookingId, boolean imageRequired) {
        Bundle args = new Bundle();
        args.putSerializable("sub_complaint_list", list);
        args.putString("booking_id", bookingId);
        args.putBoolean("is_image_required", imageRequired);
        SubComplaintFragment fragment = new SubComplaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mSubComplaintList = (ArrayList<DriverComplaint.SubComplaint>) bundle.getSerializable("sub_complaint_list");
        if (mSubComplaintList == null) {
            mSubComplaintList = new ArrayList<>();
        }
        bookingId = bundle.getString("booking_id");
        isImageRequired = bundle.getBoolean("is_image_required");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_complaint, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_sub_complaints);
        recyclerView.setHasFixedSize(true);
        // The layout manager is set before the adapter is made, because the adapter looks for it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        SubComplaintsAdapter mAdapter = new SubComplaintsAdapter(mSubComplaintList, recyclerView, getActivity());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new SubComplaintsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final DriverComplaint.SubComplaint subComplaint) {
                // The Handler is made on the main thread, where click callbacks run, so the
                // transaction also runs there, 300 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By then the activity may be gone or its state saved; a commit after the
                        // state is saved would throw, so the tap is dropped instead.
                        if (getActivity() == null || isStateSaved()) {
                            return;
                        }
                        String tag = "register";
                        // Popping the "register" entry inclusively removes an earlier register
                        // screen and everything above it before the new one is added. That keeps
                        // one register screen on the stack at a time, and pressing back from it
                        // returns to this list.
                        getActivity().getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, RegisterComplaintFragment.newInstance(subComplaint, bookingId, isImageRequired))
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .addToBackStack(tag)
                                .commit();
                    }
                }, 300);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A host without an action bar keeps its title.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_complaint_fragment);
        } catch (Exception e) {
        }
    }
}

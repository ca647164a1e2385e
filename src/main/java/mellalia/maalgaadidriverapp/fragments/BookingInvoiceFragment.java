/*
 * Shows the invoice of one account-summary booking and leads to a complaint about it. The row
 * comes in through newInstance's arguments and is read back in onCreate, so it survives
 * recreation. onCreateView fills the amounts, each behind the rupee sign, and shows the rating
 * only when it is a whole number from 1 to 5. The complaint button opens ComplaintFragment after a
 * short delay, and onResume sets the host's title.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.AccountSummary;

/**
 * The invoice of one booking row of the account summary: its booking, date, trip charge, payment,
 * offered amount, balance and rating. Its button opens ComplaintFragment for the booking, under
 * the "complaint" tag; RegisterComplaintFragment pops both tags once the complaint is sent.
 */
public class BookingInvoiceFragment extends Fragment {

    /**
     * The row shown; it is read in onCreate from the arguments that newInstance sets.
     */
    private AccountSummary mAccountSummary;

    /**
     * The row goes in the arguments bundle, so the fragment manager hands it back after
     * recreation; creating the fragment any other way leaves getArguments null and onCreate fails.
     */
    public static BookingInvoiceFragment newInstance(AccountSummary accountSummary) {
        Bundle args = new Bundle();
        args.putSerializable("account_summary", accountSummary);
        BookingInvoiceFragment fragment = new BookingInvoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountSummary = (AccountSummary) getArguments().getSerializable("account_summary");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_invoice, container, false);

        TextView textViewBookingId = (TextView) view.findViewById(R.id.textView_invoice_booking_id);
        TextView textViewDate = (TextView) view.findViewById(R.id.textView_invoice_date);
        TextView textViewType = (TextView) view.findViewById(R.id.textView_invoice_type);
        TextView textViewTripCharge = (TextView) view.findViewById(R.id.textView_invoice_trip_charge);
        TextView textViewPayment = (TextView) view.findViewById(R.id.textView_invoice_payment);
        TextView textViewOffered = (TextView) view.findViewById(R.id.textView_invoice_offered_amount);
        TextView textViewBalance = (TextView) view.findViewById(R.id.textView_invoice_balance);
        TextView textViewRating = (TextView) view.findViewById(R.id.textView_invoice_rating);
        View layoutRating = view.findViewById(R.id.layout_invoice_rating);
        Button buttonComplaint = (Button) view.findViewById(R.id.button_invoice_complaint);

        // The rupee symbol and a space, put before each amount, e.g. "₹ 450".
        String rupee = getResources().getString(R.string.rupee_symbol) + " ";
        textViewBookingId.setText(mAccountSummary.getBookingID());
        textViewDate.setText(mAccountSummary.getBookingDate());
        textViewType.setText(mAccountSummary.getType());
        textViewTripCharge.setText(rupee + mAccountSummary.getTripCharge());
        textViewPayment.setText(rupee + mAccountSummary.getPayment());
        textViewOffered.setText(rupee + mAccountSummary.getOffered_amount());
        textViewBalance.setText(rupee + mAccountSummary.getBalance());

        // As in the ledger, only a rating from 1 to 5 is shown.
        int rating = 0;
        try {
            // A missing or non-numeric rating stays 0, so "4" shows 4, while "0", "7", "4.5" or
            // null hide the row.
            rating = Integer.parseInt(mAccountSummary.getRating());
        } catch (Exception e) {
        }
        if (rating > 0 && rating <= 5) {
            layoutRating.setVisibility(View.VISIBLE);
            textViewRating.setText(String.valueOf(rating));
        } else {
            layoutRating.setVisibility(View.GONE);
        }

        buttonComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed run checks that the fragment is still attached and its state
                        // unsaved, since a commit after the state is saved throws.
                        if (getActivity() == null || isStateSaved()) {
                            return;
                        }
                        String tag = "complaint";
                        // Any earlier "complaint" entry is popped first, inclusive of itself, so
                        // repeated taps do not stack complaint screens.
                        getActivity().getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, ComplaintFragment.newInstance(BookingInvoiceFragment.class.getSimpleName(), mAccountSummary.getBookingID()))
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
        // The title names the invoice each time the fragment comes back on top, e.g. after a
        // complaint is popped.
        super.onResume();
        // A host without an action bar keeps its title.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_booking_invoice);
        } catch (Exception e) {
        }
    }
}

/*
 * Shows the driver's wallet: the current and security balances plus a list of ledger entries
 * fetched by POST from the driver wallet API. onCreateView builds the list, adapter and button
 * handlers in initializeUI, then either refills the list from saved state or requests it. The
 * response listener appends parsed AccountSummary rows to the same list the adapter holds and sets
 * the balance texts. Tapping a row with color 2 opens its invoice, and the add balance button
 * opens the add-amount screen with the last known balance. The complaints menu icon carries a
 * count badge drawn into a bitmap.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.adapters.AccountSummaryAdapter;
import mellalia.maalgaadidriverapp.model.AccountSummary;
import mellalia.maalgaadidriverapp.paymentCCAvenue.AddAmountScreen;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountSummaryFragment extends Fragment {

    private final String TAG = "AccountSummaryFragment";
    /**
     * Set to this in onCreate and cleared in onDetach, so it is null whenever no instance is
     * attached. It is public so other classes can reach the live fragment, for example to call
     * doIncrease.
     */
    public static AccountSummaryFragment accountSummaryFragment;
    private ArrayList<AccountSummary> mAccountSummaryList;
    private AccountSummaryAdapter mAdapter;
    private RecyclerView recyclerView;
    private TextView textViewCurrentBal, textViewSecurityBal;
    /**
     * Raised by doIncrease. The badge drawn in onCreateOptionsMenu reads the stored complaint
     * count from AppPreference, not this field.
     */
    private int count = 0;
    /**
     * driverBalance starts as the "balance" argument when one is given and is replaced by
     * current_balance once the API answers; securityBalance only comes from the API.
     */
    private String driverBalance, securityBalance;
    private Button add_balance;

    /**
     * Packs the balance and list into the arguments. The list goes through putSerializable, so its
     * elements must be serializable.
     */
    public static AccountSummaryFragment newInstance(String balance, ArrayList<AccountSummary> mAccountSummaryList) {

        Bundle args = new Bundle();
        args.putString("balance", balance);
        args.putSerializable("list", mAccountSummaryList);
        AccountSummaryFragment fragment = new AccountSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the fragment an empty argument bundle, so getArguments in onCreate returns a bundle
     * rather than null on this path.
     */
    public static AccountSummaryFragment newInstance() {

        Bundle args = new Bundle();

        AccountSummaryFragment fragment = new AccountSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        accountSummaryFragment = this;
        bundle.containsKey("fragName");

        // Both keys are optional; a missing key leaves its field at the default.
        if (bundle.containsKey("list")) {
            mAccountSummaryList = (ArrayList<AccountSummary>) bundle.getSerializable("list");
        }
        if (bundle.containsKey("balance")) {
            driverBalance = bundle.getString("balance");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list so that onCreateView can refill it after recreation without making a new
        // request.
        outState.putSerializable("list", mAccountSummaryList);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_summary, container, false);

        // initializeUI must run first: it creates the list and adapter that the following lines
        // fill and notify, and it replaces any list read from the arguments.
        initializeUI(view);

        //Make Api Call
        Map<String, String> params = new HashMap<>();
        params.put("device_id", UtilityMethods.getDeviceId(getActivity()));

        // On recreation with a saved list, the rows are copied into the adapter's list and no
        // request is made. Otherwise the list starts empty and getAccountSummary fills it
        // asynchronously.
        if (savedInstanceState != null && savedInstanceState.getSerializable("list") != null) {
            mAccountSummaryList.addAll((ArrayList<AccountSummary>) savedInstanceState.getSerializable("list"));
        } else {
            getAccountSummary(params);
        }
        // Refreshes the adapter for the restore branch; in the request branch the list is still
        // empty at this point.
        mAdapter.notifyDataSetChanged();

        return view;
    }

    private void initializeUI(View view) {

        textViewCurrentBal = (TextView) view.findViewById(R.id.textView_current_balance);
        textViewSecurityBal = (TextView) view.findViewById(R.id.textView_security_balance);
        add_balance = (Button) view.findViewById(R.id.add_balance);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_ac_summary);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps a reference to this list, so every later add must go into this same
        // instance for the rows to appear.
        mAccountSummaryList = new ArrayList<>();

        mAdapter = new AccountSummaryAdapter(mAccountSummaryList, recyclerView, getActivity());
        recyclerView.setAdapter(mAdapter);

        //Menu Item Complaint
        setHasOptionsMenu(true);

        mAdapter.setOnItemClickListener(new AccountSummaryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, final AccountSummary model) {

                // Only rows with color 2 open an invoice; taps on any other row do nothing.
                if(model.getColor() == 2) {
                    try {
                        // The transaction runs 300 ms later. The runnable first checks that the
                        // fragment is still attached and that its state is not saved, because
                        // committing after the state is saved throws an IllegalStateException.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || isStateSaved()) {
                                    return;
                                }
                                // Popping any earlier "booking_invoice" entry inclusively keeps at
                                // most one invoice screen on the back stack.
                                getActivity().getSupportFragmentManager().popBackStackImmediate("booking_invoice", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_container, BookingInvoiceFragment.newInstance(model))
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .addToBackStack("booking_invoice")
                                        .commit();

                            }
                        }, 300);
                    }catch (Exception e){
                        Log.e("ACSummFrag",e.toString());
                    }
                }

            }
        });

        add_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes driverBalance as it is at click time: the argument value before the API
                // answers, and the API's current_balance afterwards.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, AddAmountScreen.getInstance(driverBalance))
                        .addToBackStack(getActivity().getSupportFragmentManager().getClass().getName())
                        .commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast and the title call are wrapped, so a host of another type or a missing action
        // bar leaves the title unchanged instead of crashing.
        try {
            ((AccountSummaryActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_account_summary);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_complaint, menu);

        MenuItem shareItem = menu.findItem(R.id.action_complaints);
        // The badge number is read from the stored complaint count each time the menu is built.
        Drawable drawable = buildCounterDrawable(AppPreference.getComplaintNotificationCount(getActivity()), R.drawable.ic_notifications);
        shareItem.setIcon(drawable);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        accountSummaryFragment = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_complaints) {
            Log.e("Menu", "Click");
            // Uses the same delayed, guarded replace as the invoice path, keeping a single
            // "complaint_list" entry on the back stack; the item is still passed on to the
            // superclass afterwards.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || isStateSaved()) {
                        return;
                    }
                    getActivity().getSupportFragmentManager().popBackStackImmediate("complaint_list", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, ResolvedComplaintFragment.newInstance())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack("complaint_list")
                            .commit();

                }
            }, 300);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the counter layout off screen into a bitmap. With count 0 the counter panel is
     * hidden and only the background icon shows; with count 4 the text reads "4".
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.counter_menuitem_layout, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // Measuring with UNSPECIFIED lets the view take its natural size. layout must follow so
        // that the view has bounds before its drawing cache is built.
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // createBitmap copies the cache, so the bitmap stays valid after the cache is turned off
        // on the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Invalidating the options menu makes onCreateOptionsMenu run again, which rebuilds the badge.
     * getActivity must not be null, so this only works while the fragment is attached.
     */
    public void doIncrease() {
        count++;
        getActivity().supportInvalidateOptionsMenu();
    }

    public void getAccountSummary(final Map<String, String> params) {

        Log.e(TAG, "getAccountSummary: Request >> " + params);
        final DialogManager dialogManager = new DialogManager();
        // The dialog is stopped in both the success listener and the error listener.
        dialogManager.showProcessDialog(getActivity(), "Processing...");

        StringRequest accountSummaryRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/getDriverWalletAPI", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getAccountSummary: Response >> " + response);
                dialogManager.stopProcessDialog();
                try {

                    //Creating json object
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without "success" shows a toast and leaves the list and balances
                    // unchanged.
                    if (jsonObject.has("success")) {
                        //Current Balance From api
                        driverBalance = jsonObject.optJSONObject("success").optString("current_balance");
                        securityBalance = jsonObject.optJSONObject("success").optString("security_balance");

                        JSONArray accArray = jsonObject.optJSONObject("success").optJSONArray("data");

                        // Rows are appended after any already in the list. optString yields an
                        // empty string for an absent field, and optInt yields 0 for a missing
                        // color, so such a row does not open an invoice.
                        for (int i = 0; i < accArray.length(); i++) {
                            JSONObject jsonObject1 = accArray.optJSONObject(i);
                            String booking_id = jsonObject1.optString("booking_id");
                            String debit = jsonObject1.optString("debit");
                            String credit = jsonObject1.optString("credit");
                            String balance = jsonObject1.optString("balance");
                            String remarkHind = jsonObject1.optString("remark_hind");
                            String createdAt = jsonObject1.optString("created_at");
                            String rating = jsonObject1.optString("rating");
                            String customerOfferdAmount = jsonObject1.optString("customer_offered_amount");
                            int colorValue = jsonObject1.optInt("color");

                            String date;

                            // created_at is reformatted from "yyyy-MM-dd HH:mm:ss" to
                            // "dd/MM/yyyy", dropping the time. A value that does not parse is
                            // shown exactly as received.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date1 = dateFormat.parse(createdAt);
                                Log.e("Date", date1.toString());
                                dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                date = dateFormat.format(date1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                date = jsonObject1.optString("created_at");
                            }

                            AccountSummary accountSummary = new AccountSummary(booking_id, credit, debit, balance, date, remarkHind , colorValue,rating , customerOfferdAmount);
                            mAccountSummaryList.add(accountSummary);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The balance texts are set only after the whole loop has run. An
                        // exception thrown during parsing is caught below and logged, leaving the
                        // texts as they were.
                        textViewCurrentBal.setText(getResources().getString(R.string.rupee_symbol) + " " + driverBalance);
                        textViewSecurityBal.setText(getResources().getString(R.string.rupee_symbol) + " " + securityBalance);

                    } else {
                        Toast.makeText(getActivity(), "Currently Account not Available", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Log.e("Ac Json Error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "Account Summary Error " + error.toString());
                dialogManager.stopProcessDialog();
            }
        }) {
            // Volley builds the POST form body from this map, so the params passed in, such as
            // device_id, are what the server receives.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Priority getPriority() {
                // HIGH priority lets the queue dispatch this request ahead of waiting requests
                // with normal priority.
                return Priority.HIGH;
            }
        };

        // Hands the request to the app-wide queue; the response arrives later in the listeners
        // above.
        MaalGaadi.getInstance().addToRequestQueue(accountSummaryRequest);
    }

}

/*
 * Shows a failed top-up and reports it to the server. On creation it loads the transaction record
 * that the payment WebView saved and displays its amount, order id and message. It then POSTs the
 * record to the pay-now status endpoint with Volley and deletes the local record only when the
 * server answers successfully. Both the toolbar's navigation button and the next icon show the
 * action bar again and replace this screen with the on-boarding payment screen.
 */
package mellalia.maalgaadionboarding.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DBHelper;
import mellalia.maalgaadidriverapp.paymentCCAvenue.Model.PaymentTransactionDataModel;
import mellalia.maalgaadidriverapp.utils.AlertUtils;
import mellalia.maalgaadidriverapp.utils.LoaderDialog;
import mellalia.maalgaadidriverapp.services.RetrofitApiCall;
import mellalia.maalgaadionboarding.activities.Payment_onBoarding;
import mellalia.maalgaadionboarding.utils.AppConstants;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TransactionFailedFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1, mParam2;

    private TextView amountTv, transactionIdTv, dateTv, walletBalanceTv;
    private RetrofitApiCall apiClient;
    private LoaderDialog loaderDialog;
    private AlertUtils alertUtils;
    View rootView;
    private Toolbar mToolbar;

    private ImageView nextImg;
    private DBHelper dbHelper;
    private ActionBar actionBar;
    private String amount, encResp, message, orderid;
    private boolean status;
    private TextView transactionFailedMessage;

    public TransactionFailedFragment() {
        // Required empty public constructor
    }


    public static TransactionFailedFragment newInstance(String param1, String param2) {
        TransactionFailedFragment fragment = new TransactionFailedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_transaction_failed, container, false);

        alertUtils = new AlertUtils();
        loaderDialog = new LoaderDialog();
        dbHelper = new DBHelper(getActivity());

        apiClient = MaalGaadi.getOnBoardingRetrofitInstance().create(RetrofitApiCall.class);

        // setUpUi must run before setupToolbar, because it is the method that assigns mToolbar,
        // which setupToolbar dereferences.
        setUpUi(rootView);

        setupToolbar();
        return rootView;
    }

    private void setupToolbar() {

        // The navigation icon does the same as the next icon: it restores the action bar and opens
        // the payment screen.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionBar != null) {
                    actionBar.show();
                }
                loadPaymentScreen();
            }
        });

    }

    private void loadPaymentScreen() {
        // Replaces the container with a new Payment_onBoarding and adds the transaction to the
        // back stack, named after the fragment manager's class. Pressing Back therefore returns to
        // this failure screen.
        getFragmentManager().
                beginTransaction().
                replace(R.id.frame_contener,
                        new Payment_onBoarding()).
                addToBackStack(getFragmentManager().getClass().getName()).
                commit();
    }


    private void setUpUi(View rootView) {

        amountTv = (TextView) rootView.findViewById(R.id.transaction_failed_amount_txt_id);
        transactionIdTv = (TextView) rootView.findViewById(R.id.transaction_failed_transaction_id_txt_id);
        dateTv = (TextView) rootView.findViewById(R.id.transaction_failed_date_txt_id);
        walletBalanceTv = (TextView) rootView.findViewById(R.id.transaction_failed_amount_txt_id1);
        nextImg = (ImageView) rootView.findViewById(R.id.transaction_failed_next_id_txt);

        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionBar != null) {
                    actionBar.show();
                }
                loadPaymentScreen();
            }
        });

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        transactionFailedMessage = (TextView) rootView.findViewById(R.id.transaction_failed_message);

        // The action bar is hidden only when the host is a PaymentPayNowActivity. Any other host
        // throws ClassCastException, which leaves actionBar null, and the show and hide calls are
        // then skipped.
        try {
            actionBar = ((PaymentPayNowActivity) getActivity()).getSupportActionBar();
        } catch (ClassCastException ex) {
            // ignore
        }
        if (actionBar != null) {
            actionBar.hide();
        }

        // If no stored record exists, the labels keep their layout text and no status request is
        // sent.
        final PaymentTransactionDataModel data = dbHelper.getServicePaymentTransactionData();


        if (data != null) {

            Log.e("setUpUi: ", new Gson().toJson(data));

            // The amount label becomes, for example, "₹500 Add money to wallet failed" for a
            // stored amount of "500".
            amountTv.setText("₹" + data.getAmount() + " " + "Add money to wallet failed");
            transactionIdTv.setText("Order Id - " + data.getOrderid());
            transactionFailedMessage.setText(data.getMessage());

            String strURL = AppConstants.SEND_PAYNOW_TRANSACTION_STATUS;

            // These are the same six form fields the success screen sends, all taken from the
            // stored record. The status value here is normally "false".
            final Map<String, String> paramPost = new HashMap<String, String>();

            paramPost.put("owner_number", data.getOwnerNumber());
            paramPost.put("amount", data.getAmount());
            paramPost.put("encResp", data.getEncResp());
            paramPost.put("message", data.getMessage());
            paramPost.put("order_id", data.getOrderid());
            paramPost.put("status", data.getStatus());
            final RequestQueue queue = Volley.newRequestQueue(getActivity());
            Log.e("strURL", strURL + paramPost);

            StringRequest postReq = new StringRequest(Request.Method.POST, strURL,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            Log.e("first visit response : ", response);
                            // The local record is removed only after a successful response. On any
                            // error it stays in the database.
                            dbHelper.deleteServicePaymentTransactionEntry(data.getOrderid());
                            // Each screen builds its own RequestQueue for one request, then stops
                            // it in both callbacks so its dispatcher threads do not linger.
                            queue.stop();
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.e("firstvisit volleyerror:", error.toString());
                            queue.stop();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    Log.e("first visit parameter", paramPost.toString());
                    return paramPost;
                }
            };
            // Volley's backoff allows up to four attempts here, with timeouts of 3000 ms, 9000 ms,
            // 27000 ms and 81000 ms, since each retry adds the current timeout times 2.
            postReq.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2));
            queue.add(postReq);
        }
    }
}

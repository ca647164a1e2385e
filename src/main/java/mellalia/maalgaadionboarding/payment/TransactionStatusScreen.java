/*
 * Shows a successful top-up and reports it to the server. On creation it loads the transaction
 * record saved by the payment WebView, shows its amount and order id, and POSTs all its fields to
 * the pay-now status endpoint. A successful response marks the on-boarding charge as paid in
 * LoginPrefs and deletes the local record. An HTTP error response only deletes the record.
 */
package mellalia.maalgaadionboarding.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DBHelper;
import mellalia.maalgaadidriverapp.paymentCCAvenue.Model.PaymentTransactionDataModel;
import mellalia.maalgaadidriverapp.services.RetrofitApiCall;
import mellalia.maalgaadidriverapp.utils.AlertUtils;
import mellalia.maalgaadidriverapp.utils.LoaderDialog;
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

public class TransactionStatusScreen extends Fragment {

    private TextView amountTv, transactionIdTv, dateTv, walletBalanceTv;
    private RetrofitApiCall apiClient;
    private LoaderDialog loaderDialog;
    private AlertUtils alertUtils;
    private View view;

    private LinearLayout wallet_balance_ll;

    private DBHelper dbHelper;
    private String amount, encResp, orderid;
    private String status;

    AppBarLayout appbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.transaction_status_layout, container, false);
        alertUtils = new AlertUtils();
        loaderDialog = new LoaderDialog();
        apiClient = MaalGaadi.getRetrofitInstance().create(RetrofitApiCall.class);

        dbHelper = new DBHelper(getActivity());

        setUpUi();

        // appbar is hidden only if the cast and action-bar call succeed. When the host is not a
        // PaymentPayNowActivity, the exception skips that line and the app bar stays visible.
        try {
            ((PaymentPayNowActivity) getActivity()).getSupportActionBar().show();
            appbar.setVisibility(View.GONE);
        } catch (ClassCastException ex) {
            // ignore
        }
        return view;
    }

    private void setUpUi() {

        appbar = (AppBarLayout) view.findViewById(R.id.appbar);
        
        amountTv = (TextView) view.findViewById(R.id.amount_tv);
        transactionIdTv = (TextView) view.findViewById(R.id.transaction_id_tv);
        dateTv = (TextView) view.findViewById(R.id.date_tv);
        walletBalanceTv = (TextView) view.findViewById(R.id.wallet_balance_tv);
        wallet_balance_ll = (LinearLayout) view.findViewById(R.id.wallet_balance_ll);
        ImageView nextImg = (ImageView) view.findViewById(R.id.next_img);

        // No action is attached to the next icon on this screen.
        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The wallet balance row is always hidden here, and walletBalanceTv is never filled.
        wallet_balance_ll.setVisibility(View.GONE);

        final PaymentTransactionDataModel data = dbHelper.getServicePaymentTransactionData();

        if (data != null) {
            amountTv.setText("₹" + data.getAmount());
            transactionIdTv.setText("Order Id - " + data.getOrderid());

            Log.d("paymentdata", new Gson().toJson(data));

            String strURL = AppConstants.SEND_PAYNOW_TRANSACTION_STATUS;

            final Map<String, String> paramPost = new HashMap<String, String>();

            paramPost.put("owner_number", data.getOwnerNumber());
            paramPost.put("amount", data.getAmount());
            paramPost.put("encResp", data.getEncResp());
            paramPost.put("message", data.getMessage());
            paramPost.put("order_id", data.getOrderid());
            paramPost.put("status", data.getStatus());
            // The application context is captured so the callbacks can still reach
            // SharedPreferences after the fragment has left its activity, when getActivity() may
            // no longer return it.
            final Context appContext = getActivity().getApplicationContext();
            final RequestQueue queue = Volley.newRequestQueue(appContext);
            Log.e("strURL", strURL + paramPost);

            StringRequest postReq = new StringRequest(Request.Method.POST, strURL,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            Log.e("first visit response : ", response);

                            SharedPreferences sharedPreferences = appContext.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            // Stores the paid amount and marks the on-boarding charge as paid.
                            // commit() writes synchronously before the record is deleted.
                            editor.putString("on_boarding_amount", data.getAmount());
                            editor.putBoolean("on_boarding_charges_status", true);
                            editor.commit();

                            dbHelper.deleteServicePaymentTransactionEntry(data.getOrderid());
                            queue.stop();
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.e("firstvisit volleyerror:", error.toString());
                            // The record is deleted only when the server actually answered with an
                            // error status. With timeouts or no connection, networkResponse is
                            // null and the record is kept.
                            if (error.networkResponse != null) {
                                dbHelper.deleteServicePaymentTransactionEntry(data.getOrderid());
                            }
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
            // 27000 ms and 81000 ms.
            postReq.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2));
            queue.add(postReq);
        }

    }

}

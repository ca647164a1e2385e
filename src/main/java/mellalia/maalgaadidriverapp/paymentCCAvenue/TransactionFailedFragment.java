/*
 * Shows the outcome of a failed wallet top-up from the payment transaction last saved by the
 * payment WebView screen. It fills in the amount, order id and gateway message, then reports the
 * record to the server through Retrofit. If the server replies with success true, the local record
 * for that order is deleted and the server's creation time is shown. Otherwise the server's
 * message appears in an alert. The host activity's action bar stays hidden while this screen is
 * built, and the toolbar navigation shows it again.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue;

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
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.database.DBHelper;
import mellalia.maalgaadidriverapp.paymentCCAvenue.Model.PaymentTransactionDataModel;
import mellalia.maalgaadidriverapp.services.RetrofitApiCall;
import mellalia.maalgaadidriverapp.utils.AlertUtils;
import mellalia.maalgaadidriverapp.utils.LoaderDialog;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TransactionFailedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class TransactionFailedFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    private String mParam1;
    private String mParam2;

    private TextView amountTv, transactionIdTv, dateTv, walletBalanceTv, transactionFailedMessage;
    private ImageView nextImg;
    private Toolbar mToolbar;
    private DBHelper dbHelper;
    private String amount, orderid, encResp, message;
    private boolean status;
    private RetrofitApiCall apiClient;
    private AlertUtils alertUtils;
    private LoaderDialog loaderDialog;
    private ActionBar actionBar;

    public TransactionFailedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TransactionFailedFragment.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_transaction_failed, container, false);
        alertUtils = new AlertUtils();
        loaderDialog = new LoaderDialog();
        dbHelper = new DBHelper(getActivity());
        apiClient = MaalGaadi.getRetrofitInstance().create(RetrofitApiCall.class);

        setUpUi(rootView);
        setupToolbar();

        return rootView;
    }

    /**
     * Must run after setUpUi, which assigns mToolbar and actionBar. Navigating back shows the
     * action bar that setUpUi hid.
     */
    private void setupToolbar() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                actionBar.show();
            }
        });
    }

    private void setUpUi(View rootView) {
        amountTv = (TextView) rootView.findViewById(R.id.transaction_failed_amount_txt_id);
        transactionIdTv = (TextView) rootView.findViewById(R.id.transaction_failed_transaction_id_txt_id);
        dateTv = (TextView) rootView.findViewById(R.id.transaction_failed_date_txt_id);
        walletBalanceTv = (TextView) rootView.findViewById(R.id.transaction_failed_amount_txt_id1);
        nextImg = (ImageView) rootView.findViewById(R.id.transaction_failed_next_id_txt);
        // Unlike the toolbar navigation, this button pops a single entry and does not show the
        // action bar again.
        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        transactionFailedMessage = (TextView) rootView.findViewById(R.id.transaction_failed_message);

        // The host is first cast to HomeActivity. On ClassCastException it is cast to
        // AccountSummaryActivity instead, so the fragment works under either host. Any other host
        // type makes the second cast throw.
        try {
            actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        } catch (ClassCastException e) {
            actionBar = ((AccountSummaryActivity) getActivity()).getSupportActionBar();
        }
        actionBar.hide();

        // When no saved transaction is returned, the screen keeps its layout defaults and nothing
        // is sent to the server.
        final PaymentTransactionDataModel paymentTransactionDataModel = dbHelper.getPaymentTransactionData();

        if (paymentTransactionDataModel != null) {
            Log.e("setUpUi: ", new Gson().toJson(paymentTransactionDataModel));
            amountTv.setText("\u20B9" + paymentTransactionDataModel.getAmount() + " Add money to wallet failed");
            transactionIdTv.setText("Order Id - " + paymentTransactionDataModel.getOrderid());
            transactionFailedMessage.setText(paymentTransactionDataModel.getMessage());

            // The saved model is passed to sendTransactionStatus. The loader is shown before
            // enqueueing and is dismissed in both the response and the failure callbacks.
            Call<JsonObject> jsonObjectCall = apiClient.sendTransactionStatus(paymentTransactionDataModel);
            loaderDialog.showDialog(getActivity(), false);
            jsonObjectCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        loaderDialog.dismissDialog(getActivity());
                        if (response.isSuccessful()) {
                            // A missing success, data or created_at field throws, and the outer
                            // catch swallows it. In that case the local record is kept and the
                            // date stays empty.
                            if (response.body().getAsJsonObject().get("success").getAsBoolean()) {
                                // The local record is deleted only after the server confirms
                                // success. A failed call, a non-2xx reply or a false success
                                // leaves it in the database.
                                dbHelper.deletePaymentTransactionEntry(paymentTransactionDataModel.getOrderid());
                                String timeStamp = response.body().getAsJsonObject().get("data").getAsJsonObject().get("created_at").getAsString();
                                // Converts the server's 24-hour timestamp into a 12-hour display
                                // with an AM/PM marker, using the device's default locale and time
                                // zone.
                                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a, dd MMM yyyy");
                                Date date = null;
                                try {
                                    date = parseFormat.parse(timeStamp);
                                    String parsedDate = displayFormat.format(date);
                                    dateTv.setText(parsedDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // The server's message is shown only when it replies with success
                                // false. A non-2xx response shows nothing beyond closing the
                                // loader.
                                alertUtils.showAlert("", response.body().getAsJsonObject().get("message").getAsString(), getActivity(), false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    loaderDialog.dismissDialog(getActivity());
                    // Socket errors are not reported to Crashlytics. Any other failure is logged
                    // twice: once as a wrapper whose text contains the failure, and once as the
                    // original throwable.
                    if (!(t instanceof SocketException)) {
                        Crashlytics.logException(new Throwable("successPaymentResponse" + t.toString()));
                        Crashlytics.logException(t);
                    }
                }
            });
        }
    }

}

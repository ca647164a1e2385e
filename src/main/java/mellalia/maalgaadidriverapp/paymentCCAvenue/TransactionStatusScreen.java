/*
 * Shows the result of a payment from the pending transaction kept in the local database. It
 * displays the amount and order id, then posts the record to the server for a status check.
 * onCreateView builds the helpers before setUpUi, which depends on them. On success=true the
 * stored entry is deleted, and the date and wallet balance from the reply fill the remaining
 * views; otherwise an alert shows the server message or a generic error.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import mellalia.maalgaadidriverapp.services.RetrofitApiCall;
import mellalia.maalgaadidriverapp.utils.AlertUtils;
import mellalia.maalgaadidriverapp.utils.LoaderDialog;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionStatusScreen extends Fragment {
    private View view;
    private AlertUtils alertUtils;
    private TextView amountTv, transactionIdTv, dateTv, walletBalanceTv;
    private DBHelper dbHelper;
    private LoaderDialog loaderDialog;
    private RetrofitApiCall apiClient;
    private String encResp, amount, orderid, status;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.transaction_status_layout, container, false);
        alertUtils = new AlertUtils();
        loaderDialog = new LoaderDialog();
        apiClient = MaalGaadi.getRetrofitInstance().create(RetrofitApiCall.class);
        dbHelper = new DBHelper(getActivity());
        // setUpUi reads view, dbHelper, apiClient and loaderDialog, so it must run after all four
        // are assigned.
        setUpUi();
        return view;
    }

    private void setUpUi() {
        amountTv = view.findViewById(R.id.amount_tv);
        transactionIdTv = view.findViewById(R.id.transaction_id_tv);
        dateTv = view.findViewById(R.id.date_tv);
        walletBalanceTv = view.findViewById(R.id.wallet_balance_tv);
        ((ImageView) view.findViewById(R.id.next_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next arrow returns to the previous screen by popping this fragment off the
                // back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Only one pending transaction is read. If none is stored, the labels keep their layout
        // defaults and no request is made.
        final PaymentTransactionDataModel transactionData = dbHelper.getPaymentTransactionData();
        if (transactionData != null) {

            amountTv.setText("₹" + transactionData.getAmount());

            transactionIdTv.setText("Order Id - " + transactionData.getOrderid());

            Log.d("paymentdata", new Gson().toJson(transactionData));

            // The whole stored record, including its encrypted gateway response, is handed to the
            // status request.
            Call<JsonObject> call = apiClient.sendTransactionStatus(transactionData);
            // The loader is dismissed in both onResponse and onFailure, so it cannot stay open
            // after the call ends.
            loaderDialog.showDialog(getActivity(), false);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A null body, a missing key or a non-boolean success value throws here and
                    // lands in the catch below, which only prints it; the loader is already
                    // dismissed, but no alert appears.
                    try {
                        Log.d("paymentdata", new Gson().toJson(response.body()));
                        loaderDialog.dismissDialog(getActivity());
                        if (response.isSuccessful()) {
                            // An HTTP success can still carry success=false, which is handled in
                            // the else branch.
                            if (response.body().getAsJsonObject().get("success").getAsBoolean()) {

                                Log.d("paymentdata delete id", "" + transactionData.getOrderid());
                                // The entry is deleted before the data block is read, so it is
                                // gone even if reading created_at or mg_balance later throws.
                                dbHelper.deletePaymentTransactionEntry(transactionData.getOrderid());

                                JsonObject paymentStatusData = response.body().getAsJsonObject().get("data").getAsJsonObject();

                                String date = paymentStatusData.get("created_at").getAsString();

                                String walletBalance = paymentStatusData.get("mg_balance").getAsString();

                                // Both formats use the device's default locale and time zone, so
                                // the clock time is reformatted with no zone conversion.
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                SimpleDateFormat outpuFormat = new SimpleDateFormat("h:mm a, dd MMM yyyy");

                                String walleBalanceString = "Wallet Balance ₹<b>" + walletBalance + "</b> ";
                                // Html.fromHtml renders the <b> tag, so only the balance figure
                                // appears in bold.
                                walletBalanceTv.setText(Html.fromHtml(walleBalanceString));

                                try {
                                    String dateStr = outpuFormat.format(inputFormat.parse(date));
                                    dateTv.setText(dateStr);

                                } catch (ParseException pe) {
                                    // If the date cannot be parsed, the date view keeps its old
                                    // text, while the wallet balance is already shown.
                                    pe.printStackTrace();
                                }
                            } else {

                                // without a gateway response there is nothing to retry, so drop the stored entry
                                if (transactionData.getEncResp() == null || transactionData.getEncResp().equals("")) {
                                    dbHelper.deletePaymentTransactionEntry(transactionData.getOrderid());
                                }
                                // A reply without a message key throws here and is caught by the
                                // outer catch, so no alert is shown.
                                alertUtils.showAlert("", response.body().getAsJsonObject().get("message").getAsString(), getActivity(), false);
                            }
                        } else {
                            // Non-2xx replies get the generic server error text with no detail
                            // from the body.
                            alertUtils.showAlert("", getString(R.string.server_error), getActivity(), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    loaderDialog.dismissDialog(getActivity());
                    // A SocketException is treated as a connectivity problem. Other failures go to
                    // Crashlytics twice, once tagged and once as the raw throwable. The texts come
                    // from the app, as this screen may be gone by now; no alert shows then.
                    if (t instanceof SocketException) {
                        alertUtils.showAlert("", MaalGaadi.getInstance().getString(R.string.poor_internet_connection), getActivity(), false);
                    } else {
                        alertUtils.showAlert("", MaalGaadi.getInstance().getString(R.string.server_error), getActivity(), false);
                        Crashlytics.logException(new Throwable("successPaymentResponse" + t.toString()));
                        Crashlytics.logException(t);
                    }

                }
            });
        }
    }
}

/*
 * Fetches a gateway RSA key in the background, encrypts the amount and currency with it, and posts
 * a billing form to the gateway's transaction URL inside a WebView. The fragment arguments supply
 * the order and gateway fields, and the locally stored driver details supply the billing fields.
 * When the WebView finishes a page whose URL carries the success or cancel response marker, the
 * page HTML is read through JavaScript and the JSON inside it is parsed. The outcome is saved as a
 * payment transaction in the local database, and this screen is replaced by a status or failure
 * fragment. RenderView must finish before the form is posted, because the form needs encVal, which
 * is set in doInBackground.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DBHelper;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.paymentCCAvenue.Model.PaymentTransactionDataModel;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.AvenuesParams;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.RSAUtility;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.ServiceHandler;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.ServiceUtility;
import mellalia.maalgaadidriverapp.services.RetrofitApiCall;
import mellalia.maalgaadidriverapp.utils.AlertUtils;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.LoaderDialog;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment class for Web View.
 */
public class PaymentWebviewScreen extends Fragment {
    private View view;
    String html;
    /**
     * Holds the RSA-encrypted amount and currency string. It is written on the worker thread in
     * doInBackground and read in onPostExecute, and it stays null when no usable key came back.
     */
    String encVal;
    Intent mainIntent;
    private WebView webview;
    private AlertUtils alertUtils;
    private DBHelper dbHelper;
    private RetrofitApiCall apiClient;
    private ProgressDialog dialog;
    private LoaderDialog loaderDialog;

    // Declare Data variables
    private String zipCode = "";
    private String city = "";
    private String state = "";
    private String custNumber = "";
    private String custName = "";
    private String custEmail = "";
    private String custAddress = "";

    /**
     * Fragment arguments: the code reads order_id, rsa_key_url, amount, currency, access_code,
     * merchant_id, redirect_url and cancel_url from this bundle.
     */
    private Bundle dataIntent;
    DataBaseHelper dataBaseHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_webview, container, false);
        setHasOptionsMenu(true);

        alertUtils = new AlertUtils();
        loaderDialog = new LoaderDialog();
        dbHelper = new DBHelper(getActivity());
        apiClient = MaalGaadi.getRetrofitInstance().create(RetrofitApiCall.class);
        dataIntent = getArguments();
        alertUtils = new AlertUtils();
        dataBaseHelper = new DataBaseHelper(getActivity());

        webview = (WebView) view.findViewById(R.id.webview);

        // The driver is looked up by the driver ID kept in preferences, and the billing fields
        // sent in the payment form are taken from this record.
        DriverDetails driverDetails = dataBaseHelper.getDriverDetailsByDriverID(AppPreference.getDriverID(getActivity()));

        custNumber = driverDetails.getMobileNumber();
        custName = driverDetails.getDriverName();
        custEmail = driverDetails.getMobileNumber() + "@gmail.com";
        custAddress = driverDetails.getDriverAddress();
        zipCode = "123456";
        city = driverDetails.getDriverAddress();
        state = driverDetails.getDriverAddress();

        // Starts the key fetch. The WebView is only configured and posted to in onPostExecute, on
        // the UI thread, after the key request completes.
        new RenderView().execute();

        return view;
    }

    /**
     * onPreExecute shows a non-cancellable loader, doInBackground fetches the key and encrypts off
     * the UI thread, and onPostExecute dismisses the loader and drives the WebView.
     */
    private class RenderView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaderDialog.showDialog(getActivity(), false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fetch the RSA key and encrypt the amount and currency with it
            ServiceHandler sh = new ServiceHandler();

            // Make a request to url and get response
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            String orderId = dataIntent.getString("order_id");
            String url = dataIntent.getString("rsa_key_url");
            params.add(new BasicNameValuePair("order_id", orderId));
            Log.d("wallet request tran", url + "?" + params.toString());

            // Sends a GET to the key URL with order_id as a parameter. The whole response body is
            // then used as the RSA public key.
            String vResponse = sh.makeServiceCall(dataIntent.getString("rsa_key_url"), ServiceHandler.GET, params);
            Log.d("wallet request tran", "" + vResponse);
            // Only a non-empty response without "ERROR" counts as a key. Otherwise encVal stays
            // null and onPostExecute posts no form: it says so and leaves this screen.
            if (!ServiceUtility.chkNull(vResponse).equals("") && ServiceUtility.chkNull(vResponse).toString().indexOf("ERROR") == -1) {
                StringBuffer vEncVal = new StringBuffer("");
                vEncVal.append(ServiceUtility.addToPostParams("amount", dataIntent.getString("amount")));
                vEncVal.append(ServiceUtility.addToPostParams("currency", dataIntent.getString("currency")));
                // The last character of the buffer is dropped, removing the separator left by the
                // final addToPostParams call, before the amount and currency string is encrypted
                // with the fetched key.
                encVal = RSAUtility.encrypt(vEncVal.substring(0, vEncVal.length() - 1), vResponse);
            } else {
                Log.d("wallet request tran", "" + vResponse);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            loaderDialog.dismissDialog(getActivity());

            Log.d("wallet request tran", "start:" + encVal);

            // This class is not registered with addJavascriptInterface and is called directly from
            // the evaluateJavascript callback. The processed flag makes only the first call save a
            // record and navigate, even if a marker page finishes loading more than once.
            class MyJavaScriptInterface {
                private boolean success = false;
                private String message = "";
                private String encResp = "";
                private boolean processed = false;

                public void processHTML(final String html) {

                    Log.d("paymentdata", "" + html);
                    if (processed) {
                        return;
                    }
                    processed = true;
                    // process the html as needed by the app
                    int start = html.indexOf("{");
                    int end = html.lastIndexOf("}");
                    String newstr = (start >= 0 && end > start) ? html.substring(start, end + 1) : "";
                    if (newstr != null) {
                        try {
                            if (!newstr.equalsIgnoreCase("")) {
                                JSONObject json = new JSONObject(newstr);

                                success = json.optBoolean("success");
                                message = json.optString("message");
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    encResp = data.optString("encResp");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // The record must be saved before navigating, because
                    // TransactionFailedFragment reads it back from the database when it builds its
                    // view. Success is stored as the string "true" or "false".
                    PaymentTransactionDataModel paymentTransactionModel = new PaymentTransactionDataModel(dataIntent.getString("amount"), String.valueOf(AppPreference.getDriverID(getActivity())),
                            encResp, message, dataIntent.getString("order_id"), String.valueOf(success));
                    Log.d("paymentdata webview", "" + new Gson().toJson(paymentTransactionModel));
                    try {
                        dbHelper.savePaymentTransaction(paymentTransactionModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (success) {
                        TransactionStatusScreen transactionStatusScreen = new TransactionStatusScreen();
                        // Pops the top back-stack entry, then adds the status screen with its own
                        // back-stack entry.
                        getActivity().getSupportFragmentManager().popBackStack();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.fragment_container, transactionStatusScreen).addToBackStack(null).commit();
                    } else {
                        TransactionFailedFragment transactionFailedFragment = new TransactionFailedFragment();
                        getActivity().getSupportFragmentManager().popBackStack();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.fragment_container, transactionFailedFragment).addToBackStack(null).commit();
                    }
                }
            }

            final MyJavaScriptInterface htmlOut = new MyJavaScriptInterface();

            // JavaScript must be enabled for evaluateJavascript to read the result page and for
            // the gateway page itself to run.
            webview.getSettings().setJavaScriptEnabled(true);

            webview.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(webview, url);

                    // Only the redirect and cancel result pages are read. Pages inside the gateway
                    // flow finish loading without any processing.
                    if (url.contains("successPaymentResponseFromCCAPI") || url.contains("cancelPaymentResponseFromCCAPI")) {
                        // The script returns the document's html innerHTML wrapped in head tags.
                        // WebView delivers the result as a JSON-encoded string literal, which
                        // readScriptString unwraps.
                        webview.evaluateJavascript("'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>'", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                htmlOut.processHTML(readScriptString(value));
                            }
                        });
                    }

                }

                // A load error only shows a toast. The payment flow and screen stay as they are.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                }
            });
            try {
                // Build the post parameters for the payment page from the arguments and driver details
                if (encVal != null) {
                    StringBuffer vPostParams = new StringBuffer();
                    vPostParams.append(ServiceUtility.addToPostParams("access_code", dataIntent.getString("access_code")));
                    vPostParams.append(ServiceUtility.addToPostParams("merchant_id", dataIntent.getString("merchant_id")));
                    vPostParams.append(ServiceUtility.addToPostParams("order_id", dataIntent.getString("order_id")));
                    vPostParams.append(ServiceUtility.addToPostParams("redirect_url", dataIntent.getString("redirect_url")));
                    vPostParams.append(ServiceUtility.addToPostParams("cancel_url", dataIntent.getString("cancel_url")));
                    // The encrypted value is URL-encoded so it survives intact inside the
                    // form-encoded POST body.
                    vPostParams.append(ServiceUtility.addToPostParams("enc_val", URLEncoder.encode(encVal)));
                    vPostParams.append(ServiceUtility.addToPostParams("billing_name", custName));
                    vPostParams.append(ServiceUtility.addToPostParams("billing_zip", zipCode));
                    vPostParams.append(ServiceUtility.addToPostParams("billing_address", custAddress));
                    vPostParams.append(ServiceUtility.addToPostParams("billing_tel", custNumber));
                    vPostParams.append(ServiceUtility.addToPostParams("billing_email", custEmail));
                    vPostParams.append(ServiceUtility.addToPostParams("billing_city", city));
                    vPostParams.append(ServiceUtility.addToPostParams("billing_state", state));
                    vPostParams.append(ServiceUtility.addToPostParams("billing_country", "India"));

                    Log.d("wallet request tran", vPostParams.toString());
                    // Drops the trailing separator left by the last addToPostParams call.
                    String vPostParam = vPostParams.substring(0, vPostParams.length() - 1);

                    // The form is posted as UTF-8 bytes, and the gateway page then loads in the
                    // WebView.
                    webview.postUrl(AvenuesParams.TRANS_URL, EncodingUtils.getBytes(vPostParam, "UTF-8"));
                } else {
                    showToast("Unable to start payment. Please try again.");
                    getFragmentManager().popBackStack();
                }
            } catch (Exception e) {
                showToast("Exception occured while opening webview.");
                getFragmentManager().popBackStack();
            }
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), "Toast: " + msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Unwraps the JSON value returned by evaluateJavascript. For example, the literal
     * "\"<b>x</b>\"" becomes <b>x</b>, and JSON null becomes the text "null". If tokenizing fails,
     * the raw value is returned unchanged.
     */
    private static String readScriptString(String value) {
        try {
            return String.valueOf(new JSONTokener(value).nextValue());
        } catch (JSONException e) {
            return String.valueOf(value);
        }
    }
}

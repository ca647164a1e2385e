/*
 * Shows the card-payment gateway page in a WebView and hands its result to one of two follow-up
 * screens. A background task first fetches an RSA public key for the order and encrypts the amount
 * and currency with it. It then posts the billing form to the gateway's transaction URL. When a
 * page whose URL carries a success or cancel marker finishes loading, injected JavaScript sends
 * that page's HTML back through a Java bridge. The bridge pulls JSON out of the HTML, stores a
 * transaction record in the local database, and swaps in the success or failure fragment.
 */
package mellalia.maalgaadionboarding.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DBHelper;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.paymentCCAvenue.Model.PaymentTransactionDataModel;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.AvenuesParams;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.RSAUtility;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.ServiceHandler;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.ServiceUtility;
import mellalia.maalgaadidriverapp.utils.AlertUtils;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.LoaderDialog;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arguments Bundle must carry order_id, rsa_key_url, amount, currency, access_code,
 * merchant_id, redirect_url, cancel_url and owner_number. Each is read by key in RenderView.
 */
public class PaymentWebviewScreen extends Fragment {

    private WebView webview;
    private Bundle dataIntent;

    private ProgressDialog dialog;
    private LoaderDialog loaderDialog;

    private View view;

    String html;
    /**
     * Written by RenderView.doInBackground and read in onPostExecute, which AsyncTask runs after
     * it on the UI thread. It stays null when the key request fails, and that null is what makes
     * onPostExecute abort the payment.
     */
    String encVal;

    private AlertUtils alertUtils;

    /**
     * Billing fields copied into the gateway form in onPostExecute. The customer ones come from
     * LoginPrefs, and the location ones are fixed in onCreateView.
     */
    private String zipCode = "", city = "", state = "";
    private String custName = "", custNumber = "", custAddress = "", custEmail = "";

    private DBHelper dbHelper;

    DataBaseHelper dataBaseHelper;

    Intent mainIntent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_webview, container, false);
        setHasOptionsMenu(true);
        alertUtils = new AlertUtils();
        loaderDialog = new LoaderDialog();
        dbHelper = new DBHelper(getActivity());
        dataIntent = getArguments();

        alertUtils = new AlertUtils();
        dataBaseHelper = new DataBaseHelper(getActivity());

        webview = (WebView) view.findViewById(R.id.webview);
        // Any missing login preference falls back to the string "0", so the billing form is never
        // built with null customer fields.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        custNumber = sharedPreferences.getString("ownerMobileKey", "0");
        custName = sharedPreferences.getString("ownerNameKey", "0");
        custEmail = sharedPreferences.getString("ownerEmailKey", "0");
        custAddress = sharedPreferences.getString("ownerAddressKey", "0");

        // These location fields get constant values rather than data from the user's profile, and
        // they are sent as billing_zip, billing_city and billing_state.
        zipCode = "123456";
        city = "maalgaadi";
        state = "maalgaadi";

        Log.e("payment_webview1", "payment_webview");

        // The task runs after the view is returned, so the WebView starts empty and is loaded only
        // once onPostExecute runs.
        new RenderView().execute();

        Log.e("payment_webview2", "payment_webview");
        return view;

    }

    private class RenderView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is modal while the key is fetched and is dismissed at the start of
            // onPostExecute, whether or not the fetch succeeded.
            loaderDialog.showDialog(getActivity(), false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            Log.e("payment_webview3", "payment_webview");

            // Making a request to url and getting response
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            String order_id = dataIntent.getString("order_id");

            params2.add(new BasicNameValuePair("order_id", order_id));

            Log.d("wallet request tran", dataIntent.getString("rsa_key_url") + "?" + params2.toString());

            // Sends a GET to rsa_key_url with order_id as the only parameter. The whole response
            // body is then used as the public key text.
            String plain = sh.makeServiceCall(dataIntent.getString("rsa_key_url"), ServiceHandler.GET, params2);

            Log.d("wallet request tran", "" + plain);

            // Encrypts only when the response is non-empty and has no "ERROR" substring. An empty
            // reply or an error reply leaves encVal null.
            if (!ServiceUtility.chkNull(plain).equals("") && ServiceUtility.chkNull(plain).toString().indexOf("ERROR") == -1) {
                StringBuffer vEncVal = new StringBuffer("");
                vEncVal.append(ServiceUtility.addToPostParams("amount", dataIntent.getString("amount")));
                vEncVal.append(ServiceUtility.addToPostParams("currency", dataIntent.getString("currency")));
                // The final character of the built string is cut off before encryption, so the
                // encrypted block holds only the amount and currency pairs.
                encVal = RSAUtility.encrypt(vEncVal.substring(0, vEncVal.length() - 1), plain);
            } else {
                Log.d("wallet request tran1", "" + plain);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loaderDialog.dismissDialog(getActivity());
            Log.d("wallet request tran", "start:" + encVal);

            // JavaScript must be on both for the gateway's own pages and for the javascript: URL
            // injected in onPageFinished.
            webview.getSettings().setJavaScriptEnabled(true);
            class MyJavaScriptInterface {
                /**
                 * Parsed result of the gateway's reply. If nothing parses, the defaults (false and
                 * empty strings) route the user to the failure screen.
                 */
                private boolean success = false;
                private String message = "";
                private String encResp = "";
                private boolean processed = false;

                @JavascriptInterface
                @SuppressWarnings("unused")
                public void processHTML(String html) {
                    Log.d("paymentdata", "" + html);

                    // onPageFinished can fire for more than one matching page or reload. This flag
                    // makes only the first reply get saved and navigated from.
                    if (processed) {
                        return;
                    }
                    processed = true;

                    // Takes the span from the first '{' to the last '}'. For example,
                    // "<head><pre>{"success":true}</pre></head>" yields {"success":true}. With no
                    // braces, or only a '}' before the first '{', the span is "".
                    int jsonStart = html.indexOf("{");
                    int jsonEnd = html.lastIndexOf("}");
                    String jsonString = (jsonStart != -1 && jsonEnd > jsonStart) ? html.substring(jsonStart, jsonEnd + 1) : "";

                    if (jsonString != null) {
                        try {
                            if (!jsonString.equalsIgnoreCase("")) {
                                JSONObject json = new JSONObject(jsonString);
                                // optBoolean returns false when "success" is absent or not a
                                // boolean, so an unexpected reply counts as a failure.
                                success = json.optBoolean("success");
                                message = json.optString("message");
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    encResp = data.optString("encResp");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("error1", "error" + e.getMessage());
                        }
                    }

                    // The status field is stored as the text "true" or "false", taken from
                    // success. The driver id comes from AppPreference, and amount and order id
                    // come from the fragment arguments.
                    PaymentTransactionDataModel data = new PaymentTransactionDataModel(dataIntent.getString("amount"), String.valueOf(AppPreference.getDriverID(getActivity())), encResp, message,
                            dataIntent.getString("order_id"), String.valueOf(success));

                    data.setOwnerNumber(dataIntent.getString("owner_number"));

                    Log.d("paymentdata webview", "" + new Gson().toJson(data));

                    try {
                        // Saving happens before navigation because both result screens load this
                        // record from the database. A save error is only logged, and navigation
                        // still goes ahead.
                        dbHelper.saveServicePaymentTransaction(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("error2", "error" + e.getMessage());
                    }

                    // Replaces this fragment in frame_contener without adding to the back stack,
                    // so Back does not return to the gateway page.
                    if (success) {
                        TransactionStatusScreen transactionStatusScreen = new TransactionStatusScreen();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame_contener, transactionStatusScreen);
                        fragmentTransaction.commit();
                    } else {
                        TransactionFailedFragment transactionStatusScreen = new TransactionFailedFragment();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame_contener, transactionStatusScreen);
                        fragmentTransaction.commit();
                    }
                }
            }

            // The name "HTMLOUT" must match window.HTMLOUT in the script injected below.
            webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webview, url);
                    // Only pages whose URL contains one of these two markers trigger extraction.
                    // Every other page in the gateway flow loads untouched.
                    if (url.contains("successPaymentResponseFromCCAPI") || url.contains("cancelPaymentResponseFromCCAPI")) {
                        // Wraps the document's inner HTML in <head> tags and passes it as one
                        // string to processHTML.
                        webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }


                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    // Load errors only show a toast. The page stays open and no transaction record
                    // is written.
                    Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                    Log.e("webview error", "webview error");
                }
            });

            try {
                // A null encVal means the key fetch or encryption did not produce a value, so the
                // payment is abandoned before anything is posted.
                if (encVal != null) {
                    StringBuffer params = new StringBuffer();
                    params.append(ServiceUtility.addToPostParams("access_code", dataIntent.getString("access_code")));
                    params.append(ServiceUtility.addToPostParams("merchant_id", dataIntent.getString("merchant_id")));
                    params.append(ServiceUtility.addToPostParams("order_id", dataIntent.getString("order_id")));
                    params.append(ServiceUtility.addToPostParams("redirect_url", dataIntent.getString("redirect_url")));
                    params.append(ServiceUtility.addToPostParams("cancel_url", dataIntent.getString("cancel_url")));
                    // The encrypted value is URL-encoded before it goes into the form body
                    // alongside the plain fields.
                    params.append(ServiceUtility.addToPostParams("enc_val", URLEncoder.encode(encVal)));
                    params.append(ServiceUtility.addToPostParams("billing_name", custName));

                    params.append(ServiceUtility.addToPostParams("billing_zip", zipCode));
                    params.append(ServiceUtility.addToPostParams("billing_address", custAddress));


                    params.append(ServiceUtility.addToPostParams("billing_tel", custNumber));
                    params.append(ServiceUtility.addToPostParams("billing_email", custEmail));
                    params.append(ServiceUtility.addToPostParams("billing_city", city));
                    params.append(ServiceUtility.addToPostParams("billing_state", state));
                    params.append(ServiceUtility.addToPostParams("billing_country", "India"));
                    Log.d("wallet request tran", params.toString());
                    // Drops the last character of the assembled form string before it is sent.
                    String vPostParams = params.substring(0, params.length() - 1);

                    // The form is sent as a POST body of UTF-8 bytes, so the gateway page is
                    // loaded by this request rather than by a GET.
                    webview.postUrl(AvenuesParams.TRANS_URL, EncodingUtils.getBytes(vPostParams, "UTF-8"));
                } else {
                    showToast("Unable to start payment. Please try again.");
                    // Popping the back stack returns the user to the screen that opened this
                    // fragment.
                    getFragmentManager().popBackStack();
                }
            } catch (Exception e) {
                showToast("Exception occured while opening webview.");
                getFragmentManager().popBackStack();
                Log.e("error3", "error" + e.getMessage());
            }
        }
    }

    public void showToast(String msg) {

        // Every message is prefixed with "Toast: " and shown for the long duration.
        Toast.makeText(getActivity(), "Toast: " + msg, Toast.LENGTH_LONG).show();

    }

}

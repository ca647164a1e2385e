/*
 * Submits bank details as a GET query string in a background task and acts on the JSON reply.
 * onPreExecute shows a progress dialog on the UI thread before doInBackground runs. doInBackground
 * builds the URL from eight arguments and tries the request; a reply holding success opens the
 * AllDetails screen and finishes the calling activity. Error replies and failures are shown as
 * toasts posted to the UI thread, and the dialog is stopped both in the failure branches and in
 * onPostExecute. The message field carries text from the background thread to those toast
 * runnables.
 */
package mellalia.maalgaadionboarding.network;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.activities.AllDetails;
import mellalia.maalgaadionboarding.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadionboarding.utils.Function;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the bank details and opens the details screen on success.
 */

public class SetHttpBankConnection extends AsyncTask<String, String, String> {

    /**
     * Holds whichever of the success or error objects was read last, and is reassigned on each
     * attempt.
     */
    JSONObject jsonResponse;
    public static int response;
    Activity context;
    /**
     * Written in doInBackground and read later inside a runnable on the UI thread. When a reply
     * holds both keys, the error message overwrites the success one.
     */
    String message;
    /**
     * Created in onPreExecute, which runs before doInBackground, so the failure runnables find it
     * set.
     */
    DialogManager dialogManager;

    public SetHttpBankConnection(Activity activity) {
        this.context = activity;
    }

    @Override
    protected String doInBackground(String... args) {
        // Reads the first two arguments before any try block, so fewer than two throw here
        // uncaught. Two to seven arguments fail later, while the query is built inside the loop's
        // try, where the last catch stops the dialog and returns null.
        Log.d("params", args[0] + args[1]);
        // Up to three attempts. A socket timeout, a non-200 status, or a failure while acting on
        // the parsed body moves on to the next attempt. Every other outcome returns at once. After
        // three attempts it returns null, and a toast appears only if the last attempt timed out
        // or its body could not be acted on.
        for (int i = 0; i < 3; i++) {
            HttpURLConnection conn = null;
            try {
                // The eight encoded pieces are joined with & in argument order. The result is
                // appended directly to the BANK constant, with no separator added here.
                String params = Function.encodePiece(args[0]) + "&" + Function.encodePiece(args[1]) + "&" + Function.encodePiece(args[2]) + "&" + Function.encodePiece(args[3]) + "&" + Function.encodePiece(args[4]) + "&" + Function.encodePiece(args[5]) + "&" + Function.encodePiece(args[6]) + "&" + Function.encodePiece(args[7]);
                Log.d("params", args[7]);
                // The value of each piece is percent-encoded as UTF-8, with spaces as %20.
                params = params.replaceAll(" ", "%20");
                String URL = AppConstants.BANK + params;
                URL url = new URL(URL);
                Log.d("URL", url.toString());
                URLConnection connection = url.openConnection();
                conn = (HttpURLConnection) connection;
                conn.setRequestProperty("http.connection.timeout", "5000");
                conn.setRequestProperty("http.socket.timeout", "5000");
                // Connect and read limits of 5000 ms each make a stalled attempt end with
                // SocketTimeoutException, which the loop treats as retryable.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                conn.setDoOutput(true);

                int response1 = conn.getResponseCode();
                Log.d("response1", String.valueOf(response1));
                // A status other than 200 skips this whole block without throwing. Control then
                // falls through to the next pass with no toast, even on the last pass.
                if (response1 == HttpURLConnection.HTTP_OK) {
                    StringBuilder result = new StringBuilder();
                    result.append("Request URL " + url);
                    result.append(System.getProperty("line.separator") + "Request Parameters " + params);
                    result.append(System.getProperty("line.separator") + "Response Code " + response1);
                    result.append(System.getProperty("line.separator") + "Type" + " POST");
                    // The body is read from the original URLConnection, which is the same object
                    // as conn.
                    InputStream in = connection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(isw);
                    StringBuilder out = new StringBuilder();
                    System.out.println("output===============" + reader);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                    reader.close();
                    Log.d("outer", out.toString());

                    String response = out.toString();
                    Log.e("response : ", response);
                    // If the body is not JSON, responseObject stays null. The next two lookups
                    // fail and are only logged, and the has check below then throws, which sends
                    // control to the retrying catch.
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonResponse = responseObject.getJSONObject("success");
                        Log.e("jsonResponsegetOtp", jsonResponse.toString());
                        message = jsonResponse.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonResponse = responseObject.getJSONObject("error");
                        message = jsonResponse.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // success is checked first, so a reply carrying both keys opens the next
                        // screen and its error message is never shown.
                        if (responseObject.has("success")) {
                            Intent bankDetailsIntent = new Intent(context, AllDetails.class);
                            context.startActivity(bankDetailsIntent);
                            context.finish();
                        }
                        else if (responseObject.has("error")) {
                            context.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else{
                            context.runOnUiThread(new Runnable() {
                                public void run() {

                                    Log.e("Bank response : ", String.valueOf(SetHttpBankConnection.response));
                                    Toast.makeText(context, "Connection not Establish", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Any reply that parsed as JSON reaches this line and ends the task,
                        // whichever branch ran. Only unparseable bodies go on to another attempt
                        // from here.
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (i == 2) {
                            context.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "Connection not Establish", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Bank exception : ", e.toString());
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        dialogManager.stopProcessDialog();
                        Toast.makeText(context, "Please Check Your Input Details", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.e("Bank exception : ", e.toString());
                if (i == 2) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            dialogManager.stopProcessDialog();
                            Toast.makeText(context, "Connection not Establish", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Bank exception : ", e.toString());
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        dialogManager.stopProcessDialog();
                        Toast.makeText(context, "Please Check Your Input Details", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Bank exception : ", e.toString());
                Crashlytics.logException(e);
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        dialogManager.stopProcessDialog();
                    }
                });
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Reached only after three passes that each ended in a non-200 status, a timeout, or a
        // failure while acting on the body.
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogManager = new DialogManager();
        dialogManager.showProcessDialog(context, context.getString(R.string.please_wait));
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread once doInBackground returns, so the dialog is stopped even on
        // paths that already stopped it.
        dialogManager.stopProcessDialog();
    }
}

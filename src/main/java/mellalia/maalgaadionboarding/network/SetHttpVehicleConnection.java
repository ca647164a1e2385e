/*
 * Sends a vehicle-details GET request on a worker thread, tries again on some failures, and moves
 * to the details screen when the reply holds a "success" object. The caller passes eight strings
 * to execute, and doInBackground joins them with "&" after AppConstants.VEHICLE to form the URL.
 * onPreExecute shows the progress dialog before the background work starts. The background loop
 * posts toasts and dialog closes to the UI thread, and onPostExecute closes the dialog once the
 * loop returns. jsonResponse and message are written on the worker thread and read later by the
 * toast runnables.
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

public class SetHttpVehicleConnection extends AsyncTask<String, String, String> {

    public static int response;
    Activity context;
    DialogManager dialogManager;

    JSONObject jsonResponse;
    String message;

    /**
     * The activity supplies the dialog, the toasts and the navigation target's context, and is
     * finished on success.
     */
    public SetHttpVehicleConnection(Activity context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {


        int i = 0;
        Log.d("params", params[0] + params[1]);
        // up to three attempts
        while (i < 3) {
            String result1;
            HttpURLConnection httpcon = null;

            try {

                // Each piece passes through Function.encodePiece before joining, so the "&"
                // separators added here are not themselves encoded.
                String param = Function.encodePiece(params[0]) + "&" + Function.encodePiece(params[1]) + "&" + Function.encodePiece(params[2]) + "&" + Function.encodePiece(params[3]) + "&" + Function.encodePiece(params[4]) + "&" + Function.encodePiece(params[5]) + "&" + Function.encodePiece(params[6]) + "&" + Function.encodePiece(params[7]);

                Log.d("params",params[7]);

                // The value of each piece is percent-encoded as UTF-8, with spaces as %20.
                String RESULT = param.replaceAll(" ", "%20");
                // Nothing is inserted between the base and the first piece, so the full query
                // comes from the joined string alone.
                String URL = AppConstants.VEHICLE + RESULT;


                URL obj = new URL(URL);
                Log.d("URL", obj.toString());
                URLConnection con = obj.openConnection();
                httpcon = (HttpURLConnection) con;
                // These two are sent as ordinary request headers. The limits that take effect are
                // the 5000 ms connect and read timeouts set next, and going past either raises the
                // SocketTimeoutException handled below.
                con.setRequestProperty("http.connection.timeout", "5000");
                con.setRequestProperty("http.socket.timeout", "5000");
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                httpcon.setRequestMethod("GET");
                httpcon.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                httpcon.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                httpcon.setDoOutput(true);
                // getResponseCode sends the request and waits for the status line, so network
                // failures surface here as exceptions.
                int responseCode = httpcon.getResponseCode();

                Log.d("response1", String.valueOf(responseCode));

                // Any other code raises nothing and shows nothing, so the loop just tries again.
                // After the third try the task ends and only onPostExecute closes the dialog.
                if (responseCode == 200) {
                    StringBuilder res = new StringBuilder();
                    res.append("Request URL " + obj);
                    res.append(System.getProperty("line.separator") + "Request Parameters " + RESULT);
                    res.append(System.getProperty("line.separator") + "Response Code " + responseCode);
                    res.append(System.getProperty("line.separator") + "Type " + "POST");

                    InputStream responseStrm = con.getInputStream();
                    InputStreamReader isr = new InputStreamReader(responseStrm);
                    BufferedReader reader2 = new BufferedReader(isr);
                    StringBuilder strBuffer = new StringBuilder();

                    String ss = null;
                    System.out.println("output===============" + reader2);
                    while ((ss = reader2.readLine()) != null) {
                        strBuffer.append(ss);
                    }
                    reader2.close();

                    Log.e("outer", strBuffer.toString());
                    result1 = strBuffer.toString();

                    Log.e("response : ", result1);


                    // Stays null if the body is not a JSON object. The has call below then throws,
                    // and the catch that leads to another attempt handles it.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        jsonResponse = jsonObject.getJSONObject("success");
                        Log.e("jsonResponsegetOtp", jsonResponse.toString());
                        message = jsonResponse.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // As with the success lookup, a missing "error" key leaves message as it was,
                    // while a present one overwrites the success message.
                    try {
                        jsonResponse = jsonObject.getJSONObject("error");
                        message = jsonResponse.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // "success" is tested first here, so a reply holding both keys goes to
                        // AllDetails.
                        if (jsonObject.has("success")) {

                            Intent intent = new Intent(context, AllDetails.class);
                            context.startActivity(intent);
                            context.finish();
                        } else if (jsonObject.has("error")) {
                            // doInBackground runs off the main thread, and toasts must be shown on
                            // the UI thread, hence runOnUiThread. message is read when the
                            // runnable runs, not when it is posted.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("Vehicle response : ", String.valueOf(response));
                                    Toast.makeText(context, "Connection not Establish", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        // Reached after any of the three branches above, so a parsed reply ends
                        // the loop whatever it said.
                        break;
                    } catch (Exception e) {
                        // unreadable response: try again, and tell the user after the last attempt
                        e.printStackTrace();
                        // i is 2 only on the third and last attempt, so earlier failures retry
                        // silently.
                        if (i == 2) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Connection not Establish", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Vehicle exception : ", e.toString());
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogManager.stopProcessDialog();

                        Toast.makeText(context, "Please Check Your Input Details", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.e("Vehicle exception : ", e.toString());
                if (i == 2) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogManager.stopProcessDialog();

                            Toast.makeText(context, "Connection not Establish", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Vehicle exception : ", e.toString());
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialogManager.stopProcessDialog();

                        Toast.makeText(context, "Please Check Your Input Details", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Vehicle exception : ", e.toString());
                // Reports the exception to Crashlytics as non-fatal before closing the dialog
                // without a message.
                Crashlytics.logException(e);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialogManager.stopProcessDialog();

                    }
                });
                break;

            } finally {
                // finally also runs on break, so each attempt's connection is released before the
                // loop moves on or ends.
                if (httpcon != null) {
                    httpcon.disconnect();
                }
            }
            i++;
        }

        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Created here, on the UI thread and before doInBackground starts, so the runnables and
        // onPostExecute always find it set.
        dialogManager = new DialogManager();
        dialogManager.showProcessDialog(context, context.getString(R.string.please_wait));

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs after the loop whatever its outcome, including after the catch blocks have already
        // closed the dialog.
        dialogManager.stopProcessDialog();
    }
}

/*
 * Sends eight values to a server as a GET query on a background thread and reacts to the JSON it
 * returns. The AsyncTask shows a progress dialog in onPreExecute, tries the request up to three
 * times in doInBackground, and closes the dialog in onPostExecute. A "success" object in the reply
 * opens AllDetails and finishes the calling Activity, while an "error" object has its message
 * shown as a toast. Failures are shown as toasts posted with runOnUiThread, and the dialogManager
 * field set in onPreExecute is shared with those failure paths.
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
 * Every return in doInBackground yields null, so the String result carries no data to
 * onPostExecute.
 */
public class SetHttpOwnerConnection extends AsyncTask<String, String, String> {

    /**
     * This Activity owns the dialog and the toasts, launches AllDetails, and is finished on a
     * success reply.
     */
    Activity context;
    DialogManager dialogManager;
    public static int response;
    /**
     * jsonResponse and message are written by doInBackground and read later by the toast Runnable
     * on the UI thread.
     */
    JSONObject jsonResponse;
    String message;

    public SetHttpOwnerConnection(Activity context){

        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {

        // At least eight values are required: indexes 0 and 1 are read here, before any try, and
        // indexes 0 to 7 when the query is assembled.
        Log.d("params", params[0]+params[1]);

        // up to three attempts; non-200 responses, timeouts and failed response handling retry
        for (int i = 0; i < 3; i++) {
            HttpURLConnection httpUrlConnection = null;
            // bf is declared inside the loop so that each attempt starts with null, and the
            // finally closes only a reader opened by that attempt.
            BufferedReader bf = null;
            try {
                // The eight pieces are joined with '&' in argument order and the result is
                // appended to AppConstants.OWNER with nothing in between.
                String request_params = (Function.encodePiece(params[0])+"&"+Function.encodePiece(params[1])+"&"+Function.encodePiece(params[2])+"&"+Function.encodePiece(params[3])+"&"+Function.encodePiece(params[4])+"&"+Function.encodePiece(params[5])+"&"+Function.encodePiece(params[6])+"&"+Function.encodePiece(params[7]));
                Log.d("params", params[7]);
                // The value of each piece is percent-encoded as UTF-8. For example, "Ram Lal" is
                // sent as "Ram%20Lal" and an '&' as "%26".
                request_params = request_params.replaceAll(" ", "%20");
                String url_pub = AppConstants.OWNER+request_params;
                URL url = new URL(url_pub);

                Log.d("URL", url.toString());
                URLConnection urlConnection = url.openConnection();

                httpUrlConnection = (HttpURLConnection) urlConnection;

                // These two are sent only as headers; the actual limits are the connect and read
                // timeouts set below, 5000 ms each. Exceeding them throws SocketTimeoutException,
                // which is retried.
                httpUrlConnection.setRequestProperty("http.connection.timeout", "5000");
                httpUrlConnection.setRequestProperty("http.socket.timeout", "5000");
                httpUrlConnection.setConnectTimeout(5000);
                httpUrlConnection.setReadTimeout(5000);

                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                httpUrlConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                httpUrlConnection.setDoOutput(true);

                // The request is sent here. A code other than 200 skips all body handling, so the
                // attempt ends in the finally and the loop retries; three such codes end the task
                // silently.
                int output = httpUrlConnection.getResponseCode();
                Log.d("response1", String.valueOf(output));
                if (output == 200){

                    StringBuilder responseOutput = new StringBuilder();
                    responseOutput.append("Request URL " + url);
                    responseOutput.append(System.getProperty("line.separator") + "Request Parameters " + request_params);
                    responseOutput.append(System.getProperty("line.separator") + "Response Code " + output);
                    responseOutput.append(System.getProperty("line.separator") + "Type POST");

                    InputStream responseStream = urlConnection.getInputStream();
                    InputStreamReader streamReader = new InputStreamReader(responseStream);
                    bf = new BufferedReader(streamReader);

                    StringBuilder sb = new StringBuilder();
                    String line;

                    System.out.println("output===============" + bf);
                    // Line terminators are dropped by readLine, so a multi-line body is
                    // concatenated into one string before parsing.
                    while((line = bf.readLine()) != null) {
                        sb.append(line);
                    }
                    bf.close();

                    Log.d("outer", sb.toString());

                    String response = sb.toString();
                    Log.e("response : ", response);

                    JSONObject json = null;

                    try {
                        // A body that is not valid JSON leaves json null; the following calls then
                        // throw inside their catches, and the loop tries again.
                        json = new JSONObject(response);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    try {
                        jsonResponse = json.getJSONObject("success");
                        Log.e("jsonResponsegetOtp", jsonResponse.toString());
                        message = jsonResponse.optString("message");
                    }catch (Exception e){

                        e.printStackTrace();
                    }
                    // Because this runs after the "success" lookup, an "error" object's message
                    // overrides a success message. A missing key throws inside getJSONObject,
                    // leaving message unchanged.
                    try {
                        jsonResponse = json.getJSONObject("error");
                        message = jsonResponse.optString("message");
                    }catch (Exception e){

                        e.printStackTrace();
                    }

                    try {

                        // The "success" check comes first, so it wins over "error" when both
                        // appear. Each branch returns null, which stops further attempts and hands
                        // control to onPostExecute.
                        if (json.has("success")){

                            Intent intent = new Intent(context, AllDetails.class);
                            context.startActivity(intent);
                            context.finish();
                            return null;

                        }else if (json.has("error")){

                            // The Runnable runs later on the UI thread and reads the message field
                            // set from the reply above.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                                }
                            });
                            return null;
                        }else {

                            // Valid JSON that holds neither key is treated as final and is not
                            // retried.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.e("Owner response : ", String.valueOf(SetHttpOwnerConnection.response));
                                    Toast.makeText(context,"Connection not Establish",Toast.LENGTH_SHORT).show();
                                }
                            });
                            return null;

                        }

                    }catch (Exception e){

                        e.printStackTrace();
                        // Only the last of the three attempts (i is 2) shows a toast; earlier ones
                        // retry quietly.
                        if (i==2){

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(context,"Connection not Establish",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            } catch (MalformedURLException e) {

                // Retrying cannot change a malformed URL, so the loop stops at once.
                e.printStackTrace();
                Log.e("Owner exception : ", e.toString());

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialogManager.stopProcessDialog();
                        Toast.makeText(context,"Please Check Your Input Details",Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            } catch (SocketTimeoutException socketTimeout) {
                    // This catch must precede the IOException one because SocketTimeoutException
                    // is its subclass. Timeouts retry, and the third one closes the dialog and
                    // shows a toast.
                    socketTimeout.printStackTrace();
                Log.e("Owner exception : ", socketTimeout.toString());

                if (i==2){

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dialogManager.stopProcessDialog();
                            Toast.makeText(context,"Connection not Establish",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (IOException e) {

                // Other I/O errors, such as a failure while the body is being read, stop the loop
                // with no retry.
                e.printStackTrace();
                Log.e("Owner exception : ", e.toString());

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    dialogManager.stopProcessDialog();
                    Toast.makeText(context,"Please Check Your Input Details",Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            }catch (Exception e){

                e.printStackTrace();

                Log.e("Owner exception : ", e.toString());
                // Any remaining exception, for example an index past the end of params, goes to
                // Crashlytics as a non-fatal report; the loop ends and the dialog closes without a
                // toast.
                Crashlytics.logException(e);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialogManager.stopProcessDialog();
                    }
                });
                break;
            } finally {
                // Closing a BufferedReader that is already closed has no effect, so this close
                // does not clash with the one after reading; it covers exits where the read threw
                // first.
                if (bf != null) {
                    try {
                        bf.close();
                    } catch (IOException ignored) {
                    }
                }
                // This finally block also runs on the returns and breaks above, so every attempt
                // releases its connection.
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
        }
        // Reached after three attempts without an answer or after a break; the null result goes to
        // onPostExecute.
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The manager is created on the UI thread before doInBackground starts, and the catch
        // blocks stop the dialog through this instance.
        dialogManager = new DialogManager();
        dialogManager.showProcessDialog(context, context.getString(R.string.please_wait));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Called on the UI thread whenever doInBackground returns, so the dialog is closed after
        // success and after a server error alike.
        dialogManager.stopProcessDialog();
    }
}

/*
 * Sends six values to a server as a GET query from a background AsyncTask and acts on the JSON
 * reply. onPreExecute shows a progress dialog on the UI thread, doInBackground makes up to three
 * request attempts, and onPostExecute closes the dialog once doInBackground returns. A reply
 * holding a "success" object opens AllDetails and finishes the calling Activity, while an "error"
 * object shows its message in a toast. doInBackground runs off the UI thread, so failures reach
 * the user as toasts posted through runOnUiThread, and the failure paths share the dialogManager
 * field that onPreExecute sets.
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
 * The String result is null on every return path, so onPostExecute always receives null.
 */
public class SetHttpOtherConnection extends AsyncTask<String, String, String> {

    /**
     * This Activity hosts the dialog and the toasts, starts AllDetails, and is finished when the
     * reply reports success.
     */
    Activity context;
    DialogManager dialogManager;
    public static int response;
    /**
     * doInBackground fills jsonResponse and message from the reply, and the toast Runnable reads
     * message later on the UI thread.
     */
    JSONObject jsonResponse;
    String message;

    public SetHttpOtherConnection(Activity context){

        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {

        // Callers must pass at least six values: indexes 0 and 1 are read here, outside every try,
        // and indexes 0 to 5 when the query is built.
        Log.d("params", params[0]+params[1]);

        // up to three attempts; non-200 responses, timeouts and failed response handling retry
        for (int i = 0; i < 3; i++) {
            HttpURLConnection httpUrlConnection = null;
            try {
                // The pieces are joined with '&' in argument order and then appended straight onto
                // AppConstants.OTHER with nothing between, so the constant supplies everything
                // before the first piece.
                String request_params = (Function.encodePiece(params[0])+"&"+Function.encodePiece(params[1])+"&"+Function.encodePiece(params[2])+"&"+Function.encodePiece(params[3])+"&"+Function.encodePiece(params[4])+"&"+Function.encodePiece(params[5]));
                Log.d("params", params[5]);
                // The value of each piece is percent-encoded as UTF-8. For example, "Ram Lal"
                // becomes "Ram%20Lal" and an '&' becomes "%26".
                request_params = request_params.replaceAll(" ", "%20");
                String url_pub = AppConstants.OTHER+request_params;
                URL url = new URL(url_pub);

                Log.d("URL", url.toString());
                URLConnection urlConnection = url.openConnection();

                httpUrlConnection = (HttpURLConnection) urlConnection;

                // These two properties go out only as request headers. The limits that apply come
                // from setConnectTimeout and setReadTimeout, 5000 ms each, and going past either
                // raises SocketTimeoutException, which is retried.
                httpUrlConnection.setRequestProperty("http.connection.timeout", "5000");
                httpUrlConnection.setRequestProperty("http.socket.timeout", "5000");
                httpUrlConnection.setConnectTimeout(5000);
                httpUrlConnection.setReadTimeout(5000);

                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                httpUrlConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                httpUrlConnection.setDoOutput(true);

                // getResponseCode sends the request. Any code other than 200 skips the body, the
                // finally disconnects, and the loop tries again; after three such replies
                // doInBackground returns null with no toast.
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
                    BufferedReader bf = new BufferedReader(streamReader);

                    StringBuilder sb = new StringBuilder();
                    String line;

                    System.out.println("output===============" + bf);
                    // readLine drops line terminators, so a body spread over several lines is
                    // joined into one string with no separators before it is parsed.
                    while((line = bf.readLine()) != null) {
                        sb.append(line);
                    }
                    bf.close();

                    Log.d("outer", sb.toString());

                    String response = sb.toString();
                    Log.e("response : ", response);

                    JSONObject json = null;

                    // If the body is not valid JSON, json stays null; the calls below then throw,
                    // the catches absorb it, and the loop makes another attempt.
                    try {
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
                    // This lookup runs after the "success" one, so when both objects exist,
                    // message ends up with the error text. A missing key makes getJSONObject
                    // throw, and message keeps its earlier value.
                    try {
                        jsonResponse = json.getJSONObject("error");
                        message = jsonResponse.optString("message");
                    }catch (Exception e){

                        e.printStackTrace();
                    }

                    try {

                        // "success" is tested before "error", so a reply holding both opens
                        // AllDetails. Each branch returns null, which ends the retries and lets
                        // onPostExecute close the dialog.
                        if (json.has("success")){

                            Intent intent = new Intent(context, AllDetails.class);
                            context.startActivity(intent);
                            context.finish();
                            return null;

                        }else if (json.has("error")){

                            // message is read when this Runnable runs on the UI thread, after the
                            // lookups above have set it.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                                }
                            });
                            return null;
                        }else {

                            // Valid JSON with neither key still counts as an answer and is not
                            // retried.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.e("Other response : ", String.valueOf(SetHttpOtherConnection.response));
                                    Toast.makeText(context,"Connection not Establish",Toast.LENGTH_SHORT).show();
                                }
                            });
                            return null;

                        }

                    }catch (Exception e){

                        e.printStackTrace();
                        // The toast appears only on the third attempt (i is 2); earlier failures
                        // retry silently.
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

                // A malformed URL would be built the same way on every attempt, so the loop stops
                // at once.
                e.printStackTrace();
                Log.e("Other exception : ", e.toString());

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialogManager.stopProcessDialog();
                        Toast.makeText(context,"Please Check Your Input Details",Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            } catch (SocketTimeoutException socketTimeout) {
                    // SocketTimeoutException extends IOException, so this catch has to stay above
                    // the IOException one. Only the third timeout stops the dialog and shows a
                    // toast.
                    socketTimeout.printStackTrace();
                Log.e("Other exception : ", socketTimeout.toString());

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

                // Any other I/O failure, including one while the body is being read, ends the loop
                // without retrying.
                e.printStackTrace();
                Log.e("Other exception : ", e.toString());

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

                Log.e("Other exception : ", e.toString());
                // Anything else, such as a missing params index, is reported to Crashlytics as a
                // non-fatal exception and ends the loop; the dialog closes with no toast.
                Crashlytics.logException(e);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialogManager.stopProcessDialog();
                    }
                });
                break;
            } finally {
                // The finally block runs on every exit from the try, including the returns and
                // breaks, so each attempt releases its connection.
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
        }
        // Reached after three unanswered attempts or a break; the null goes to onPostExecute.
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // onPreExecute creates the manager on the UI thread before doInBackground starts, and the
        // catch blocks above call stopProcessDialog on this same instance.
        dialogManager = new DialogManager();
        dialogManager.showProcessDialog(context, context.getString(R.string.please_wait));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // This runs on the UI thread after doInBackground returns on any path, so the dialog also
        // closes after a success or a server error.
        dialogManager.stopProcessDialog();
    }
}

/*
 * Sends a string body by HTTP POST and returns the server's reply as text. The public entry point
 * calls a private overload that allows one repeat. An exception during the exchange triggers a
 * second call with retry off, and that call's result is returned. A reply whose status is not 200
 * returns null at once, with no repeat.
 */
package mellalia.maalgaadionboarding.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PostImage {
    private static final String TAG = "PostImage";
    Context context;

    /**
     * Sends data as a UTF-8 POST body. It returns the raw response text, with a newline after each
     * line, or null when the request fails (also when tried once more) or the status is not 200.
     */
    public static String post(final Context context, final String url, final String data) {
        return post(context, url, data, true);
    }

    /**
     * retry decides whether a failure may start one more attempt. The nested call passes false, so
     * there are at most two attempts.
     */
    private static String post(final Context context, final String url, final String data, final boolean retry) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            OutputStream outputStreamImage = urlConnection.getOutputStream();
            // The body is written as UTF-8, and both streams are closed before the status is asked
            // for, which finishes sending the request.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStreamImage, "UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();
            outputStreamImage.close();

            // getResponseCode itself throws IOException when no usable reply arrives, and that
            // case is retried. A reply with a bad status is not retried.
            if (urlConnection.getResponseCode() != 200) {
                Log.e(TAG, "ERROR - Invalid response code from server " + urlConnection.getResponseCode());
                return null;
            }
            StringBuilder jsonBuilder = new StringBuilder();
            Log.e("outer", jsonBuilder.toString());
            Log.e("Image URL", jsonBuilder.toString());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonBuilder.append(line).append("\n");
            }
            bufferedReader.close();
            String response = jsonBuilder.toString();
            Log.e("response : ", response);
            JSONObject jsonResponse = null;
            String message = "";
            // The JSON steps below only log. A body that is not JSON leaves jsonResponse null, the
            // later lookups throw and are caught, and the raw text is still returned.
            try {
                jsonResponse = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject successResponse = jsonResponse.getJSONObject("success");
                Log.e("jsonResponsegetOtp", successResponse.toString());
                message = successResponse.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                message = jsonResponse.getJSONObject("error").optString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonBuilder.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG, "ERROR " + ex);
            return retry ? post(context, url, data, false) : null;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "ERROR " + ex);
            return retry ? post(context, url, data, false) : null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}

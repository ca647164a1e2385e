/*
 * Makes blocking HTTP calls over HttpURLConnection. encode turns the pairs into a UTF-8 form
 * string, makeServiceCall appends it to the URL for GET or writes it as the body for POST, and
 * read collects a 2xx answer's body as UTF-8 text. Any other status, or any exception, gives null,
 * and the connection is disconnected in finally.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain blocking HTTP calls for the payment screens, made off the main thread.
 */
public class ServiceHandler {

    public static final int GET = 1;
    public static final int POST = 2;

    private static final String TAG = ServiceHandler.class.getSimpleName();
    private static final int TIMEOUT_MS = 30000;

    public ServiceHandler() {
    }

    /**
     * Calls url with the parameters as a query string (GET) or as a form body (POST) and returns
     * the body of a 2xx answer; null for any other answer or when the call fails.
     */
    public String makeServiceCall(String url, int method, List<? extends NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            if (method == GET && !query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (method == POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is the UTF-8 byte count, not the String's char count, so "é" counts
                // as 2.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            // getResponseCode sends the request. A 302 or 404 returns null here without reading
            // the body.
            if (code < 200 || code >= 300) {
                Log.e(TAG, "HTTP " + code + " from " + url);
                return null;
            }
            return read(connection.getInputStream());
        } catch (Exception e) {
            // For GET, url here already carries the appended query.
            Log.e(TAG, "Call to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(List<? extends NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // '&' goes only between pairs, so two pairs give "a=1&b=2", and a null or empty
                // list gives "". A null value is sent as "name=", and URLEncoder turns spaces into
                // '+'.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The bytes are gathered and decoded only once, so a multi-byte UTF-8 character split
        // across two 4096-byte reads stays intact.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

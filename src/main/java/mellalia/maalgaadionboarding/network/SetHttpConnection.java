/*
 * Runs one GET request off the main thread and turns its JSON reply into a screen change or a
 * toast. The caller passes eleven query pieces to execute. onPreExecute shows a wait dialog on the
 * UI thread. doInBackground joins the pieces onto AppConstants.FIRST_VISIT and makes up to three
 * attempts, then onPostExecute dismisses the dialog. A reply with a "success" key opens AllDetails
 * and finishes the calling activity, one with "error" shows its message, and any other JSON shows
 * a fixed toast.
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class SetHttpConnection extends AsyncTask<String, String, String>{
	
	/**
	 * Static, so one value is shared by every instance; this class only reads it, for a log line.
	 */
	public static int response;
	Activity context;
	/**
	 * Written on the worker thread; message is later read by a toast Runnable on the UI thread.
	 */
	JSONObject jsonResponse;
	/**
	 * Created in onPreExecute, which runs before doInBackground, so the error branches below can
	 * stop the dialog.
	 */
	DialogManager dialogManager;
    String message;

	/**
	 * The activity supplies the context for dialogs and toasts, and it is the one finished when
	 * the reply reports success.
	 */
	public SetHttpConnection(Activity context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		
		// params must hold at least eleven strings, because indexes 0 to 10 are read below.
		Log.d("params", params[0]+params[1]);
		// Up to three attempts; a timeout or a non-200 reply moves on to the next one
		for (int i = 0; i < 3; i++) {
			String str_POST;
			URLConnection connection = null;
			BufferedReader reader = null;
			String output = null;
			try {
				// Pieces are joined in argument order with "&", so "a=1" and "b=2" give
				// "a=1&b=2&...".
				String requestParams = Function.encodePiece(params[0]) + "&" + Function.encodePiece(params[1]) + "&"
						+ Function.encodePiece(params[2]) + "&" + Function.encodePiece(params[3]) + "&" + Function.encodePiece(params[4]) + "&" + Function.encodePiece(params[5]) + "&" + Function.encodePiece(params[6]) + "&" + Function.encodePiece(params[7]) + "&" + Function.encodePiece(params[8]) + "&" + Function.encodePiece(params[9]) + "&" + Function.encodePiece(params[10]);
				Log.e("FV_params1", params[10]);

				// The value of each piece is percent-encoded as UTF-8, e.g. "a=x y&z" becomes
				// "a=x%20y%26z".
				str_POST = requestParams.replaceAll(" ", "%20");

				// No "?" or other separator is added here, so FIRST_VISIT must already end with
				// whatever precedes the query.
				URL u = new URL(AppConstants.FIRST_VISIT + str_POST);
				Log.e("URL", u.toString());
				connection = u.openConnection();
				// Either limit raises SocketTimeoutException after 5000 ms, which leads to another
				// attempt.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				// The cast assumes an http or https URL, and getResponseCode is what sends the
				// request.
				int responseCode = ((HttpURLConnection) connection).getResponseCode();
				Log.d("response1", String.valueOf(responseCode));

				// Any other status falls through to the next iteration; three such replies end the
				// loop with no toast, and only onPostExecute clears the dialog.
				if (responseCode == 200) {

					reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					StringBuilder sbOuter = new StringBuilder();
					System.out.println("output==" + reader);

					// readLine drops line breaks, so a body split over several lines is parsed as
					// one string.
					while ((output = reader.readLine()) != null) {
						sbOuter.append(output);
					}
					reader.close();

					String output_response1 = sbOuter.toString();
					Log.e("outer", output_response1);
					output = output_response1.toString();

					Log.e("response : ", output);
					try {
						JSONObject json = new JSONObject(output);

						try {

							// Each lookup has its own try, so a missing key only prints a stack
							// trace; when both keys exist, the "error" message is the one kept.
							jsonResponse = json.getJSONObject("success");
							Log.e("jsonResponsegetOtp", jsonResponse.toString());

                            message =  jsonResponse.optString("message");

						} catch (Exception e) {
							e.printStackTrace();
						}
                        try {

                            jsonResponse = json.getJSONObject("error");
                            message =  jsonResponse.optString("message");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {


							// has() only checks that the key exists, so a "success" value that is
							// not an object still counts as success.
							if (json.has("success")) {
								Intent intent = new Intent(context,
										AllDetails.class);
								context.startActivity(intent);
								// Returning here still runs the finally block, and onPostExecute
								// then dismisses the dialog.
								context.finish();
								return null;
							}else if (json.has("error")){

                                // The toast is posted to the UI thread, and message is read when
                                // the Runnable runs.
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return null;

                            }

							else {
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Log.e("FirstVisit response : ",
												String.valueOf(response));
										Toast.makeText(context,
												"Connection not Establish",
												Toast.LENGTH_SHORT).show();
									}
								});
								return null;
							}
						} catch (Exception e1) {
							// If opening the screen or posting the toast throws, the failure is
							// printed and the loop tries again.
							e1.printStackTrace();
						}
					} catch (Exception e) {
						// A body that is not JSON is logged and the loop tries again. After
						// the third attempt a toast is shown and the method returns null.
						e.printStackTrace();
						if (i == 2) {
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context,
											"Connection not Establish",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}
			catch (MalformedURLException e) {
				// MalformedURLException and SocketTimeoutException both extend IOException, so
				// they are caught before it to get their own handling; a bad URL is not retried.
				e.printStackTrace();
				Log.e("FV_params2", params[10]);
				Log.e("FirstVisit exception : ", e.toString());

				dialogManager.stopProcessDialog();
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(context,
								"Please Check Your Input Details",
								Toast.LENGTH_SHORT).show();

					}
				});
				return null;
			}

			catch (SocketTimeoutException e) {
				e.printStackTrace();
				Log.e("FirstVisit exception : ", e.toString());
				// Only the third timeout shows a toast and stops the dialog; earlier ones retry
				// silently.
				if (i == 2) {
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialogManager.stopProcessDialog();
							Toast.makeText(context,
									"Connection not Establish",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				continue;
			}

			catch (IOException e) {
				// Any other I/O failure ends the task at once, without a retry.
				e.printStackTrace();
				Log.e("FV_params3", params[10]);
				Log.e("FirstVisit exception : ", e.toString());
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						dialogManager.stopProcessDialog();
						Toast.makeText(context,
								"Please Check Your Input Details",
								Toast.LENGTH_SHORT).show();

					}
				});
				return null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e("FirstVisit exception : ", e.toString());
				// Unexpected failures, such as a non-HTTP connection or too few params, are
				// reported to Crashlytics.
				Crashlytics.logException(e);
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialogManager.stopProcessDialog();
					}
				});
				return null;
			}
			finally {
				// On the normal path the reader is already closed; this close covers a failure in
				// the middle of a read.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					((HttpURLConnection) connection).disconnect();
				}
			}
		}
		// Reached only when all three attempts ended without a return.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialogManager = new DialogManager();
		dialogManager.showProcessDialog(context,
				context.getString(R.string.please_wait));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground, so the dialog is dismissed whatever path was
		// taken.
		dialogManager.stopProcessDialog();
	}
}

/*
 * Sends a driver record as a GET query and acts on the JSON reply, with the same three-stage flow
 * as the first-visit task. onPreExecute shows a wait dialog on the UI thread, and onPostExecute
 * removes it. doInBackground joins seven pieces onto AppConstants.DRIVER and makes up to three
 * attempts. A "success" key opens AllDetails and finishes the caller, and an "error" key shows the
 * server's message. With neither key, the static response field chooses between a duplicate-mobile
 * toast and a generic failure toast.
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

public class SetHttpDriverConnection extends AsyncTask<String, String, String> {
	
	/**
	 * Static and shared by every instance; this class reads it only to pick a toast, and writes it
	 * nowhere.
	 */
	public static int response;
	/**
	 * The activity that hosts the dialogs and toasts and is finished on success.
	 */
	Activity context;
	JSONObject jsonResponse;
	DialogManager dialogManager;
	/**
	 * Holds the "message" of the last parsed object, so the "error" text wins when both keys are
	 * present.
	 */
	String message;

	public SetHttpDriverConnection(Activity context) {
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		// params must hold at least seven strings, because indexes 0 to 6 are read below.
		Log.d("params", params[0]+params[1]);
		// Up to three attempts; a timeout or a non-200 reply moves on to the next one
		for (int i = 0; i < 3; i++) {
			String str_POST;
			URLConnection connection = null;

			try {
				// The pieces are joined with "&" in argument order, so their order must match what
				// the server expects.
				String requestParams = Function.encodePiece(params[0]) + "&" + Function.encodePiece(params[1]) + "&"
						+ Function.encodePiece(params[2]) + "&" + Function.encodePiece(params[3]) + "&" + Function.encodePiece(params[4]) + "&" + Function.encodePiece(params[5]) + "&" + Function.encodePiece(params[6]);
				Log.d("params", params[6]);

				// The value of each piece is percent-encoded as UTF-8, e.g. "a=x y&z" becomes
				// "a=x%20y%26z".
				str_POST = requestParams.replaceAll(" ", "%20");

				// Nothing is inserted between the constant and the query, so any "?" must already
				// be part of DRIVER.
				String URL1 = AppConstants.DRIVER + str_POST;

				URL u = new URL(URL1);

				Log.d("URL", u.toString());
				connection = u.openConnection();
				HttpURLConnection httpConn = (HttpURLConnection) connection;
				// setRequestProperty only adds request headers; the connect and read limits that
				// apply come from the two calls after it.
				httpConn.setRequestProperty("http.connection.timeout", "5000");
				httpConn.setRequestProperty("http.socket.timeout", "5000");
				httpConn.setConnectTimeout(5000);
				httpConn.setReadTimeout(5000);

				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("USER-AGENT", "Mozilla/5.0");
				httpConn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
				httpConn.setDoOutput(true);

				// The cast assumes an http or https URL; getResponseCode sends the GET and blocks
				// for up to the two 5000 ms limits.
				int responseCode = httpConn.getResponseCode();
				Log.d("response1", String.valueOf(responseCode));
				String responseMsg = null;

				// A status other than 200 falls through to the next attempt, and three of them
				// leave the loop with no message shown.
				if (responseCode == 200) {

					StringBuilder sb = new StringBuilder("Request URL ");
					sb.append(u);
					sb.append(System.getProperty("line.separator")
							+ "Request " + "Parameters " + str_POST);
					sb.append(System.getProperty("line.separator")
							+ "Response " + "Code " + responseCode);
					sb.append(System.getProperty("line.separator")
							+ "Type " + "POST");
					// --output data
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					StringBuilder sbOuter = new StringBuilder();
					String output;

					// The inner finally closes the reader even when readLine throws mid-body.
					try {
						System.out.println("output===============" + reader);

						// Lines are appended with no separator, so the JSON is parsed as one
						// unbroken string.
						while ((output = reader.readLine()) != null) {
							sbOuter.append(output);
						}
					} finally {
						reader.close();
					}

					String outer = sbOuter.toString();
					Log.d("outer", outer);
					responseMsg = sbOuter.toString();

					Log.e("response : ", responseMsg);
					try {
						JSONObject json = new JSONObject(responseMsg);

						try {
							// A missing key makes getJSONObject throw; catching it here lets the
							// other key and the branch below still be checked.
							jsonResponse = json.getJSONObject("success");

							Log.e("jsonResponsegetOtp",
									jsonResponse.toString());

                            message = jsonResponse.optString("message");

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
                            // Checked in order: "success" first, so a reply holding both keys
                            // opens the next screen.
                            if (json.has("success")) {
                                Intent intent = new Intent(context,
                                        AllDetails.class);
                                context.startActivity(intent);
                                context.finish();
                                return null;
                            }else if (json.has("error")){

                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                    }
                                });
                                return null;


                            }
							else if (response == 3) {
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(context, "Driver Mobile Number is already exist", Toast.LENGTH_SHORT).show();

									}
								});
								return null;

							}

							else {
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Log.e("Driver response : ",
												String.valueOf(response));
										Toast.makeText(context,
												"Connection not Establish",
												Toast.LENGTH_SHORT).show();
									}
								});
								return null;
							}
						} catch (Exception e1) {
							// Failures while opening the screen or posting a toast are printed,
							// and the loop makes another attempt.
							e1.printStackTrace();
						}

					}

					catch (Exception e) {
						// A body that is not JSON is logged and the loop tries again. After
						// the third attempt a toast is shown and the method returns null.
						e.printStackTrace();
						// A reply that is not JSON is retried, and only the last attempt shows a
						// toast.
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

					// --end data
				}
			} catch (MalformedURLException e) {
				// Caught before IOException, which it extends; a malformed URL ends the task
				// without a retry.
				e.printStackTrace();
				Log.e("Driver exception : ", e.toString());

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
			} catch (SocketTimeoutException e) {

				e.printStackTrace();
				Log.e("Driver exception : ", e.toString());
				// Earlier timeouts retry silently; the third one stops the dialog and shows a
				// toast.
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
			} catch (IOException e) {
				// Any other I/O failure stops the dialog on the UI thread and ends the task.
				e.printStackTrace();
				Log.e("Driver exception : ", e.toString());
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
				Log.e("Driver exception : ", e.toString());
				// Unexpected errors, such as too few params, are reported to Crashlytics before
				// the dialog is stopped.
				Crashlytics.logException(e);
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialogManager.stopProcessDialog();
					}
				});
				return null;
			} finally {
				// The instanceof test is false for null, so a failure before openConnection skips
				// the disconnect.
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			}
		}
		// Reached only after three attempts that each ended by falling through or by continue.
		return null;
	};


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the dialog exists before any branch
		// stops it.
		dialogManager = new DialogManager();
		dialogManager.showProcessDialog(context,
				context.getString(R.string.please_wait));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs once doInBackground returns, on the UI thread, so the dialog is closed whatever
		// path was taken.
		dialogManager.stopProcessDialog();
	}
}

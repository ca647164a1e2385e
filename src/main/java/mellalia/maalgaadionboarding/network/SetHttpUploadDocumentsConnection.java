/*
 * Fetches a saved onboarding record from the server for one lookup value, then sends the user to
 * the next screen based on the answer. doInBackground appends params[0], with spaces encoded, to
 * AppConstants.FETCH_DOCS_IP and reads the whole body of a 200 reply. It parses that body into
 * jsonObject and takes message from its "success" or "error" object. onPostExecute runs on the UI
 * thread and works from those fields, not from the returned string: no parse or an "error" object
 * gives a retry toast, and "No data available" opens FirstVisit_activity_old. Any other record is
 * copied field by field into the LoginPrefs preferences, and its status then picks the next
 * screen. dialogManager is created in onPreExecute and is stopped on the UI thread when a result
 * or failure is handled.
 */
package mellalia.maalgaadionboarding.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import mellalia.maalgaadionboarding.FirstVisit_activity_old;
import mellalia.maalgaadionboarding.Model.VehicleCategory;
import mellalia.maalgaadionboarding.activities.LoginActivity;
import mellalia.maalgaadionboarding.database.DataBaseHelper;
import mellalia.maalgaadionboarding.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.DialogManager;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask instance can be executed only once, so a new task is constructed for each lookup.
 */
public class SetHttpUploadDocumentsConnection extends AsyncTask<String, String, String> {

    /**
     * An Activity is needed, not just a Context, because the task calls runOnUiThread,
     * startActivity and finish on it.
     */
    Activity context;
    /**
     * This field is static, so it holds the raw body of the most recent 200 reply across all
     * instances. It keeps the earlier body when a later request fails before reading.
     */
    public static String responseReg;
    public ProgressDialog pd;
    /**
     * jsonObject stays null unless a 200 body parses as JSON, and onPostExecute treats null as a
     * failed fetch.
     */
    JSONObject jsonObject = null;
    /**
     * jsonResponse ends up holding the "error" object when one exists, otherwise the "success"
     * object, otherwise null.
     */
    JSONObject jsonResponse;
    /**
     * message stays null until a "success" or "error" object is found. optString then makes it ""
     * rather than null when that object lacks "message".
     */
    String message , messageResponse = "";
    DataBaseHelper db;
    DialogManager dialogManager;
    VehicleCategory bean;


    public SetHttpUploadDocumentsConnection(Activity context) {
        this.context = context;
        db = new DataBaseHelper(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // It is created here because AsyncTask runs onPreExecute on the UI thread before
        // doInBackground, whose catch blocks already call stopProcessDialog on it.
        dialogManager = new DialogManager();
    }

    @Override
    protected String doInBackground(String... params) {

        // params[0] is required and is read before the try block, so executing with no argument
        // throws here and is not caught below.
        Log.d("params", params[0]);
        try {

            String params1 = params[0];
            Log.d("params", params[0]);
            // Only spaces are escaped: "AB 12" becomes "AB%2012", while other reserved characters
            // pass into the URL unchanged.
            params1 = params1.replaceAll(" ","%20");
            // The lookup value is appended straight to the base address with no separator added. A
            // malformed result lands in the MalformedURLException clause below.
            URL url = new URL(AppConstants.FETCH_DOCS_IP+params1);
            Log.d("URL", url.toString());
            URLConnection connection = url.openConnection();
            // Three seconds bounds establishing the connection, and the same value bounds each
            // read, so a server that accepts but never answers cannot hold this background thread.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // The cast holds for http and https addresses; any other connection type throws
            // ClassCastException, which falls to the last catch clause.
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            httpConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            httpConnection.setDoOutput(true);

            // getOutputStream opens the connection, so every request property must be set above
            // this line. The same encoded value is then sent again as a request body.
            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.writeBytes(params1);
            dataOutputStream.flush();
            dataOutputStream.close();

            // This call blocks until the status line arrives, and that wait is bounded by the read
            // timeout set above.
            int responseCode = httpConnection.getResponseCode();
            Log.d("response1", String.valueOf(responseCode));

            // Any status other than 200 skips this block, disconnects and falls through to return
            // null. No toast is shown here, and onPostExecute then works on whatever jsonObject
            // holds.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                StringBuilder response = new StringBuilder(
                        "Request URL " + url);
                response.append(System.getProperty("line.separator")
                        + "Request Parameters " + params1);
                response.append(System.getProperty("line.separator")
                        + "Response Code " + responseCode);
                response.append(System.getProperty("line.separator") + "Type "
                        + "POST");

                // With no charset given, InputStreamReader decodes the body with the platform
                // default charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder innerBuilder = new StringBuilder();
                System.out.println("output===============" + in);
                String line;
                try {
                    // readLine drops line terminators, so a multi-line body is joined into one
                    // string. JSON parsing is unaffected, since newlines between tokens are only
                    // whitespace.
                    while ((line = in.readLine()) != null) {
                        innerBuilder.append(line);
                    }
                } finally {
                    // The finally block closes the reader and disconnects even when a read fails.
                    // That IOException then reaches the outer catch.
                    in.close();
                    httpConnection.disconnect();
                }
                // The body is stored before parsing, so responseReg holds it even when it is not
                // valid JSON.
                responseReg = innerBuilder + "";
                Log.d("outer", innerBuilder.toString());

                String response4 = innerBuilder.toString();
                Log.e("response : ", response4);
                try {
                    // A non-JSON body leaves jsonObject null. The two lookups below then throw
                    // NullPointerException, which their own catch blocks swallow.
                    jsonObject = new JSONObject(response4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // getJSONObject throws when the key is missing or not an object, so this step
                    // leaves jsonResponse and message unchanged.
                    jsonResponse = jsonObject.getJSONObject("success");
                    Log.e("jsonResponsegetOtp", jsonResponse.toString());
                    message = jsonResponse.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // This lookup runs second, so a body holding both keys leaves message and
                    // jsonResponse taken from "error". Without an "error" key, they keep the
                    // "success" values set just above.
                    jsonResponse = jsonObject.getJSONObject("error");
                    message = jsonResponse.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onPostExecute receives this string but makes its decisions from jsonObject and
                // message instead.
                return innerBuilder.toString();
            }
            httpConnection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("UploadDocs exception : ", e.toString());
            // Toasts and the dialog belong to the UI thread, so the work is posted there from this
            // worker thread. After null is returned, onPostExecute still runs with jsonObject null
            // and shows its own toast as well.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dialogManager.stopProcessDialog();
                    Toast.makeText(context, "Please Check Your Input Details",
                            Toast.LENGTH_SHORT).show();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("UploadDocs exception : ", e.toString());
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dialogManager.stopProcessDialog();
                    Toast.makeText(context, "Please Check Your Input Details",
                            Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UploadDocs exception : ", e.toString());
            Crashlytics.logException(e);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogManager.stopProcessDialog();
                }
            });
        }
        // Execution reaches here after a non-200 reply or after any exception caught above.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // onPostExecute runs on the UI thread, so the toasts and activity starts below need no
        // posting.
        super.onPostExecute(s);

        try {
            // When jsonObject was never parsed, the dialog is stopped and a toast is shown, with
            // no navigation.
            if(jsonObject == null){
                dialogManager.stopProcessDialog();
                Toast.makeText(context, "Unable to fetch details, please try again", Toast.LENGTH_SHORT).show();
            }
            else if(jsonObject.has("error")){
                Log.e("Data Fetch Log =", message);
                dialogManager.stopProcessDialog();
                Toast.makeText(context, "Unable to fetch details, please try again", Toast.LENGTH_SHORT).show();
            }
            else if(jsonObject.has("success") && message.equals("No data available")) {
                Toast.makeText(context, "No Details Found", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(context, FirstVisit_activity_old.class);
                context.startActivity(i);
                // finish removes the current activity, so pressing back from the new screen does
                // not return to it.
                context.finish();
                dialogManager.stopProcessDialog();
            }else{
                // Store every fetched document field in the login preferences
                SharedPreferences sharedPref = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                // This branch is also reached when the body has neither key. jsonResponse is then
                // null, the first optString call below throws NullPointerException, and the catch
                // shows the retry toast with nothing written.
                SharedPreferences.Editor editor;
                String registrationNoKey,registrationPhotoKey,vehicleNameKey,categoryKey,uploadRefKey,referralCodeKey,firstLoginKey
                        ,insurancePhotoKey,PUCPhotoKey,roadTaxPhotoKey,fitnessPhotoKey
                        ,uploadReasonForNotJoinigKey,vehicleMakeYearKey,uploadRemarkKey,ownerRemarkKey,insuranceValidityKey,PUCValidityKey,roadTaxValidityKey,fitnessValidityKey
                        ,driverNameKey,driverDOBKey,driverMobileKey,driverCurrentAddressKey,driverPermanentAddressKey,driverIdProofPhotoKey,
                driverAddressProofPhotoKey,driverEmergencyContactKey,driverPhotoKey,bankAccNoKey,bankCancelChequePhotoKey,
                ownerDriverKey,ownerNameKey,ownerMobileKey,ownerCurrentAddressKey,ownerAddressKey,ownerDOBKey,ownerIdProofPhotoKey,
                ownerAddressProofPhotoKey,ownerEmailKey,ownerVerificationPhotoKey,ownerEmergencyContactKey,ownerPhotoKey,ownerBankNameKey,ownerBankIfscCodeKey,
                laonBankNameKey,loanRateOfInterestKey,loanTenureKey,loanEmiKey,other1Key,other1PhotoKey,other2Key,other2PhotoKey,other3Key,other3PhotoKey,other4Key,other4PhotoKey,other5Key,other5PhotoKey,
                        statusKey;
                // Each literal is the preference key its value is written under, so changing one
                // stores that field under a different name in LoginPrefs.
                registrationNoKey = "regNoKey";
                statusKey = "statusKey";
                registrationPhotoKey = "registrationPhotoKey";
                referralCodeKey = "referralCodeKey";
                uploadRefKey = "uploadRefKey";
                vehicleNameKey = "vehicleNameKey";
                categoryKey = "categoryKey";
                firstLoginKey = "firstLoginKey";
                insurancePhotoKey = "insurancePhotoKey";
                PUCPhotoKey = "PUCPhotoKey";
                roadTaxPhotoKey = "roadTaxPhotoKey";
                fitnessPhotoKey = "fitnessPhotoKey";
                uploadReasonForNotJoinigKey = "uploadReasonForNotJoinigKey";
                vehicleMakeYearKey = "vehicleMakeYearKey";
                uploadRemarkKey = "uploadRemarkKey";
                ownerRemarkKey = "ownerRemarkKey";
                insuranceValidityKey = "insuranceValidityKey";
                PUCValidityKey = "PUCValidityKey";
                roadTaxValidityKey = "roadTaxValidityKey";
                fitnessValidityKey = "fitnessValidityKey";
                driverNameKey = "driverNameKey";
                driverDOBKey = "driverDOBKey";
                driverMobileKey = "driverMobileKey";
                driverCurrentAddressKey = "driverCurrentAddressKey";
                driverPermanentAddressKey = "driverPermanentAddressKey";
                driverIdProofPhotoKey = "driverIdProofPhotoKey";
                driverAddressProofPhotoKey = "driverAddressProofPhotoKey";
                driverEmergencyContactKey = "driverEmergencyContactKey";
                driverPhotoKey = "driverPhotoKey";
                ownerDriverKey = "ownerDriverKey";
                ownerNameKey = "ownerNameKey";
                ownerDOBKey = "ownerDOBKey";
                ownerMobileKey = "ownerMobileKey";
                ownerCurrentAddressKey = "ownerCurrentAddressKey";
                ownerAddressKey = "ownerAddressKey";
                ownerIdProofPhotoKey = "ownerIdProofPhotoKey";
                ownerAddressProofPhotoKey = "ownerAddressProofPhotoKey";
                ownerEmailKey = "ownerEmailKey";
                ownerVerificationPhotoKey = "ownerVerificationPhotoKey";
                ownerEmergencyContactKey = "ownerEmergencyContactKey";
                ownerPhotoKey = "ownerPhotoKey";
                bankAccNoKey = "bankAccNoKey";
                ownerBankNameKey = "ownerBankNameKey";
                ownerBankIfscCodeKey = "ownerBankIfscCodeKey";
                bankCancelChequePhotoKey = "bankCancelChequePhotoKey";
                laonBankNameKey = "laonBankNameKey";
                loanRateOfInterestKey  = "loanRateOfInterestKey";
                loanTenureKey = "loanTenureKey";
                loanEmiKey  = "loanEmiKey";
                other1Key  = "other1Key";
                other1PhotoKey  = "other1PhotoKey";
                other2Key  = "other2Key";
                other2PhotoKey = "other2PhotoKey";
                other3Key  = "other3Key";
                other3PhotoKey  = "other3PhotoKey";
                other4Key  = "other4Key";
                other4PhotoKey  = "other4PhotoKey";
                other5Key = "other5Key";
                other5PhotoKey  = "other5PhotoKey";
                // optString returns "" for a missing key and the string form of numbers or
                // booleans, so every local here is non-null. A status sent as the number 1 still
                // reads as "1".
                String registration_no = jsonResponse.optString("registration_no");
                String registration_photo = jsonResponse.optString("registration_photo");
                String reference = jsonResponse.optString("reference");
                String vehicle_name = jsonResponse.optString("vehicle_name");
                String vehicle_category = jsonResponse.optString("vehicle_category");
                Log.e("Category Parse ",vehicle_category+ " ");
                String area_of_first_login = jsonResponse.optString("area_of_first_login");
                String status = jsonResponse.optString("status");
                String driver_name = jsonResponse.optString("driver_name");
                String driver_dob = jsonResponse.optString("driver_dob");
                String driver_mbl = jsonResponse.optString("driver_mbl");
                String driver_address = jsonResponse.optString("driver_address");
                String driver_id_proof = jsonResponse.optString("driver_id_proof");
                String driver_address_proof = jsonResponse.optString("driver_address_proof");
                // The emergency contact is read from the "driver_1_emergency_contact" field.
                String driver_emergency_contact = jsonResponse.optString("driver_1_emergency_contact");
                String owner_name = jsonResponse.optString("owner_name");
                String owner_mobile = jsonResponse.optString("owner_mobile");
                String owner_address = jsonResponse.optString("owner_address");
                String bank_cancel_cheque = jsonResponse.optString("bank_cancel_cheque");
                String owner_id_proof = jsonResponse.optString("owner_id_proof");
                String owner_address_proof = jsonResponse.optString("owner_address_proof");
                String owner_email = jsonResponse.optString("owner_email");
                String owner_verification = jsonResponse.optString("owner_verification");
                String owner_emergency_contact = jsonResponse.optString("owner_emergency_contact");
                String owner_photo = jsonResponse.optString("owner_photo");
                String driver_photo = jsonResponse.optString("driver_photo");
                String vehicle_insurance = jsonResponse.optString("vehicle_insurance");
                String vehicle_pollution = jsonResponse.optString("vehicle_pollution");
                String vehicle_road_tax = jsonResponse.optString("vehicle_road_tax");
                String vehicle_fitness = jsonResponse.optString("vehicle_fitness");
                String vehicle_insurance_validity = jsonResponse.optString("vehicle_insurance_validity");
                String vehicle_pollution_validity = jsonResponse.optString("vehicle_pollution_validity");
                String vehicle_road_tax_validity = jsonResponse.optString("vehicle_road_tax_validity");
                String vehicle_fitness_validity = jsonResponse.optString("vehicle_fitness_validity");
                String owner_bank_account_no = jsonResponse.optString("owner_bank_account_no");
                String owner_bank_name = jsonResponse.optString("owner_bank_name");
                String owner_bank_ifsc_code = jsonResponse.optString("owner_bank_ifsc_code");
                String reason_for_not_joining = jsonResponse.optString("reason_for_not_joining");
                String driver_permanent_address = jsonResponse.optString("driver_permanent_address");
                String owner_permanent_address = jsonResponse.optString("owner_permanent_address");
                String owner_dob = jsonResponse.optString("owner_dob");
                String driver_owner_same = jsonResponse.optString("driver_owner_same");
                String loan_bank_name = jsonResponse.optString("loan_bank_name");
                String loan_rate_of_interest = jsonResponse.optString("loan_rate_of_interest");
                String loan_tenure = jsonResponse.optString("loan_tenure");
                String loan_emi = jsonResponse.optString("loan_emi");
                String vehicle_make_year = jsonResponse.optString("vehicle_make_year");
                String remark = jsonResponse.optString("remark");
                String owner_remark = jsonResponse.optString("owner_remark");
                String others_1 = jsonResponse.optString("others_1");
                String others_1_photo = jsonResponse.optString("others_1_photo");
                String others_2 = jsonResponse.optString("others_2");
                String others_2_photo = jsonResponse.optString("others_2_photo");
                String others_3 = jsonResponse.optString("others_3");
                String others_3_photo = jsonResponse.optString("others_3_photo");
                String others_4 = jsonResponse.optString("others_4");
                String others_4_photo = jsonResponse.optString("others_4_photo");
                String others_5 = jsonResponse.optString("others_5");
                String others_5_photo = jsonResponse.optString("others_5_photo");
                // All the puts go into one editor and take effect together when commit is called.
                editor = sharedPref.edit();
                editor.putString(statusKey, status);
                Log.e("status",status);
                editor.putString(registrationNoKey, registration_no);
                // The same reference value is stored under referralCodeKey and again under
                // uploadRefKey below.
                editor.putString(referralCodeKey, reference);
                editor.putString(registrationPhotoKey, registration_photo);
                editor.putString(uploadRefKey, reference);
                editor.putString(vehicleNameKey, vehicle_name);
                editor.putString(categoryKey, vehicle_category);
                editor.putString(firstLoginKey, area_of_first_login);
                editor.putString(insurancePhotoKey, vehicle_insurance);
                editor.putString(PUCPhotoKey, vehicle_pollution);
                editor.putString(roadTaxPhotoKey, vehicle_road_tax);
                editor.putString(fitnessPhotoKey, vehicle_fitness);
                editor.putString(insuranceValidityKey, vehicle_insurance_validity);
                editor.putString(PUCValidityKey, vehicle_pollution_validity);
                editor.putString(roadTaxValidityKey, vehicle_road_tax_validity);
                editor.putString(fitnessValidityKey, vehicle_fitness_validity);
                editor.putString(uploadReasonForNotJoinigKey, reason_for_not_joining);
                editor.putString(vehicleMakeYearKey, vehicle_make_year);
                editor.putString(uploadRemarkKey, remark);
                editor.putString(ownerRemarkKey, owner_remark);
                editor.putString(driverNameKey, driver_name);
                editor.putString(driverDOBKey, driver_dob);
                editor.putString(driverMobileKey ,driver_mbl);
                editor.putString(driverCurrentAddressKey, driver_address);
                editor.putString(driverPermanentAddressKey, driver_permanent_address);
                editor.putString(driverIdProofPhotoKey, driver_id_proof);
                editor.putString(driverAddressProofPhotoKey,driver_address_proof);
                editor.putString(driverEmergencyContactKey ,driver_emergency_contact);
                editor.putString(driverPhotoKey,driver_photo);
                editor.putString(ownerDriverKey, driver_owner_same);
                editor.putString(ownerNameKey, owner_name);
                editor.putString(ownerDOBKey, owner_dob);
                editor.putString(ownerMobileKey,owner_mobile);
                editor.putString(ownerCurrentAddressKey, owner_permanent_address);
                editor.putString(ownerAddressKey, owner_address);
                editor.putString(ownerIdProofPhotoKey,owner_id_proof);
                editor.putString(ownerAddressProofPhotoKey, owner_address_proof);
                editor.putString(ownerEmailKey,owner_email);
                editor.putString(ownerVerificationPhotoKey,owner_verification);
                editor.putString(ownerEmergencyContactKey,owner_emergency_contact);
                editor.putString(ownerPhotoKey, owner_photo);
                editor.putString(bankAccNoKey, owner_bank_account_no);
                editor.putString(ownerBankNameKey, owner_bank_name);
                editor.putString(ownerBankIfscCodeKey, owner_bank_ifsc_code);
                editor.putString(bankCancelChequePhotoKey, bank_cancel_cheque);
                editor.putString(laonBankNameKey, loan_bank_name);
                editor.putString(loanRateOfInterestKey, loan_rate_of_interest);
                editor.putString(loanTenureKey, loan_tenure);
                editor.putString(loanEmiKey, loan_emi);
                editor.putString(other1Key, others_1);
                editor.putString(other1PhotoKey, others_1_photo);
                editor.putString(other2Key, others_2);
                editor.putString(other2PhotoKey, others_2_photo);
                editor.putString(other3Key, others_3);
                editor.putString(other3PhotoKey, others_3_photo);
                editor.putString(other4Key, others_4);
                editor.putString(other4PhotoKey, others_4_photo);
                editor.putString(other5Key, others_5);
                editor.putString(other5PhotoKey, others_5_photo);
                // commit writes synchronously, so the activity started below can read the new
                // values at once.
                editor.commit();
                dialogManager.stopProcessDialog();
                // Any status other than exactly "1", including "0" or "" when the field is absent,
                // opens FirstVisit_activity_old. "1" shows a toast and returns the user to
                // LoginActivity.
                if(!status.equals("1")) {
                    Intent i = new Intent(context, FirstVisit_activity_old.class);
                    context.startActivity(i);
                    context.finish();
                }
                else
                {
                    // The code is already on the UI thread here, so runOnUiThread runs the
                    // Runnable at once, before LoginActivity is started.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogManager.stopProcessDialog();
                            Toast.makeText(context, "You Don't have access to Login, Please Contact Admin", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Intent i = new Intent(context, LoginActivity.class);
                    context.startActivity(i);
                    context.finish();
                }
            }
        } catch (Exception e) {
            // Any failure in routing or storing is logged and reported. The current activity
            // stays open, the dialog is stopped and a toast is shown on this path.
            e.printStackTrace();
            // The exception is recorded as non-fatal in Crashlytics, so failures while reading the
            // record still show up in crash reporting.
            Crashlytics.logException(e);
            dialogManager.stopProcessDialog();
            Toast.makeText(context, "Unable to fetch details, please try again", Toast.LENGTH_SHORT).show();
        }

    }
}

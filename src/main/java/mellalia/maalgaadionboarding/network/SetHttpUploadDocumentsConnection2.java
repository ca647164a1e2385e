/*
 * Posts form parameters with Volley, reads a JSON reply that carries a "success" or an "error"
 * object, and sends the user on to another screen from there. getData shows a progress dialog,
 * queues the request on a queue shared by all instances, and picks its branch from which top-level
 * key the reply holds. When the success object is there and its message is not "No data
 * available", setData copies its fields into the "LoginPrefs" preferences and then opens either
 * the login screen or the first-visit screen, depending on the stored status. The reply handler
 * fills in jsonResponse and messageResponse and setData reads them, so setData is only useful
 * after the handler has parsed a reply.
 */
package mellalia.maalgaadionboarding.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.FirstVisit_activity_old;
import mellalia.maalgaadionboarding.Model.VehicleCategory;
import mellalia.maalgaadionboarding.activities.LoginActivity;
import mellalia.maalgaadidriverapp.utils.DialogManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

public class SetHttpUploadDocumentsConnection2 {

    JSONObject jsonObject = null;
    /**
     * Message text of the reply, taken from whichever of "success" or "error" was read last;
     * optString gives "" when the key is absent, so a reply without a message never equals "No
     * data available".
     */
    String messageResponse = "";
    VehicleCategory bean;
    /**
     * Holds the last object read from the reply: first the "success" object, then the "error"
     * object if that lookup works. setData reads its fields from here. It is reached only when the
     * reply has no "error" key, so the error lookup has thrown before assigning and this still
     * holds the success object.
     */
    JSONObject jsonResponse;
    String message;
    public static String responseReg;
    /**
     * The reply handlers read this field rather than a local copy, so overlapping getData calls on
     * one instance all close whichever dialog was shown last.
     */
    DialogManager dialogManager;
    public ProgressDialog pd;
    /**
     * Static, so it is created once and shared by every instance; it is built from the application
     * context, which ties the queue to the application rather than to the activity that first
     * called getData.
     */
    private static RequestQueue requestQueue;

    /**
     * The progress dialog is shown before the request is queued and is closed at the end of
     * onResponse, whatever the reply held. onErrorResponse logs and closes it as well.
     */
    public void getData(final String url, final Map<String, String> paramPost, final Activity context) {

        dialogManager = new DialogManager();
        dialogManager.showProcessDialog(context, context.getResources().getString(R.string.processing));

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = requestQueue;

        Log.e("strURL", url);

        // The POST body is the form-encoded map returned by getParams below.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("http doc response : ", response);

                        try {
                            // A body that is not a JSON object lands in the outer catch. A toast is
                            // shown, nothing is stored, and the final dialog close runs.
                            JSONObject obj = new JSONObject(response);

                            // The success lookup and the error lookup sit in separate try blocks
                            // so that a missing key only skips its own block. getJSONObject throws
                            // when the key is absent or its value is not an object, and
                            // jsonResponse and messageResponse then keep their earlier values.
                            try {
                                jsonResponse = obj.getJSONObject("success");
                                Log.e("jsonResponsegetOtp", jsonResponse.toString());
                                messageResponse = jsonResponse.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This runs after the success lookup, so an "error" object, when
                            // present, overwrites both jsonResponse and the message.
                            // messageResponse is assigned before the log line below runs.
                            try {
                                jsonResponse = obj.getJSONObject("error");
                                messageResponse = jsonResponse.optString("message");
                                Log.e("Data Fetch Log =", message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // "error" is tested first, so a reply holding both keys shows the
                                // error message and never reaches setData.
                                if (obj.has("error")) {
                                    Toast.makeText(context, messageResponse, Toast.LENGTH_SHORT).show();
                                    dialogManager.stopProcessDialog();
                                } else {

                                    if (obj.has("success")) {

                                        // Exact, case-sensitive match on the server text. Any
                                        // other message, including an empty one, goes on to
                                        // setData.
                                        if (messageResponse.equals("No data available")) {
                                            Toast.makeText(context, "No Details Found", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(context, FirstVisit_activity_old.class);
                                            context.startActivity(intent);
                                            context.finish();
                                            dialogManager.stopProcessDialog();
                                        } else {
                                            setData(context);
                                        }
                                    } else {
                                        // Reached when the reply is a JSON object with neither
                                        // key, for example {"status":1}.
                                        Toast.makeText(context, "Invalid Password", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "Invalid Password", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Connection not Establish", Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every path through the handler, including after setData has
                        // started another activity and finished this one. The branches above that
                        // already closed the dialog close it a second time here.
                        dialogManager.stopProcessDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("http_doc_volleyerror : ", error.toString());
                        // No toast is shown on this path; the user only sees the dialog close.
                        dialogManager.stopProcessDialog();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the map's contents at send
                // time are what get posted.
                Log.e("http_doc_connection2", paramPost.toString());
                return paramPost;
            }
        };
        // 3000 ms first timeout, 3 retries, backoff multiplier 2. Volley grows the timeout by
        // timeout × multiplier on each retry, giving 3000, 9000, 27000 and 81000 ms over at most
        // four attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2));

        queue.add(stringRequest);
    }


    /**
     * optString yields "" and optBoolean yields false for any key the success object lacks.
     * Missing fields therefore overwrite earlier stored values with empty ones instead of leaving
     * them in place.
     */
    private void setData(Activity context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);

        String regNo = jsonResponse.optString("registration_no");
        String registrationPhoto = jsonResponse.optString("registration_photo");
        // The same reference value is stored under two keys below, referralCodeKey and
        // uploadRefKey.
        String referenceCode = jsonResponse.optString("reference");
        String vehicleName = jsonResponse.optString("vehicle_name");
        String category = jsonResponse.optString("vehicle_category");
        Log.e("Category Parse ", category + " ");
        String firstLogin = jsonResponse.optString("area_of_first_login");
        String status = jsonResponse.optString("status");
        String driverName = jsonResponse.optString("driver_name");
        String driverDOB = jsonResponse.optString("driver_dob");
        String driverMobile = jsonResponse.optString("driver_mbl");
        String driverAddress = jsonResponse.optString("driver_address");
        String driverIdProofPhoto = jsonResponse.optString("driver_id_proof");
        String driverAddressProofPhoto = jsonResponse.optString("driver_address_proof");
        String driverEmergencyContact = jsonResponse.optString("driver_1_emergency_contact");
        String ownerName = jsonResponse.optString("owner_name");
        String ownerMobile = jsonResponse.optString("owner_mobile");
        String ownerAddress = jsonResponse.optString("owner_address");
        String bankCancelChequePhoto = jsonResponse.optString("bank_cancel_cheque");
        String ownerIdProofPhoto = jsonResponse.optString("owner_id_proof");
        String ownerAddressProofPhoto = jsonResponse.optString("owner_address_proof");
        String ownerEmail = jsonResponse.optString("owner_email");
        String ownerVerificationPhoto = jsonResponse.optString("owner_verification");
        String ownerEmergencyContact = jsonResponse.optString("owner_emergency_contact");
        String ownerPhoto = jsonResponse.optString("owner_photo");
        String driverPhoto = jsonResponse.optString("driver_photo");
        String insurancePhoto = jsonResponse.optString("vehicle_insurance");
        String PUCPhoto = jsonResponse.optString("vehicle_pollution");
        String roadTaxPhoto = jsonResponse.optString("vehicle_road_tax");
        String fitnessPhoto = jsonResponse.optString("vehicle_fitness");
        String insuranceValidity = jsonResponse.optString("vehicle_insurance_validity");
        String PUCValidity = jsonResponse.optString("vehicle_pollution_validity");
        String roadTaxValidity = jsonResponse.optString("vehicle_road_tax_validity");
        String fitnessValidity = jsonResponse.optString("vehicle_fitness_validity");
        String bankAccNo = jsonResponse.optString("owner_bank_account_no");
        String bankName = jsonResponse.optString("owner_bank_name");
        String ownerBankIfsc = jsonResponse.optString("owner_bank_ifsc_code");
        String reasonNotJoining = jsonResponse.optString("reason_for_not_joining");
        String driverPermanentAddress = jsonResponse.optString("driver_permanent_address");
        String ownerCurrentAddress = jsonResponse.optString("owner_permanent_address");
        String ownerDOB = jsonResponse.optString("owner_dob");
        String ownerDriverStatus = jsonResponse.optString("driver_owner_same");
        String loanBankName = jsonResponse.optString("loan_bank_name");
        String loanRateOfInterest = jsonResponse.optString("loan_rate_of_interest");
        String loanTenure = jsonResponse.optString("loan_tenure");
        String loanEmi = jsonResponse.optString("loan_emi");
        String vehicleMakeYear = jsonResponse.optString("vehicle_make_year");
        String remark = jsonResponse.optString("remark");
        String ownerRemark = jsonResponse.optString("owner_remark");
        String othersName1 = jsonResponse.optString("others_1");
        String othersPhoto1 = jsonResponse.optString("others_1_photo");
        String othersName2 = jsonResponse.optString("others_2");
        String othersPhoto2 = jsonResponse.optString("others_2_photo");
        String othersName3 = jsonResponse.optString("others_3");
        String othersPhoto3 = jsonResponse.optString("others_3_photo");
        String othersName4 = jsonResponse.optString("others_4");
        String othersPhoto4 = jsonResponse.optString("others_4_photo");
        String othersName5 = jsonResponse.optString("others_5");
        String othersPhoto5 = jsonResponse.optString("others_5_photo");
        String amountPaid = jsonResponse.optString("on_boarding_amount");
        // Autoboxed from optBoolean's primitive result, so it is never null when passed to
        // putBoolean.
        Boolean chargesStatus = jsonResponse.optBoolean("on_boarding_charges_status");


        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Preference keys do not match the JSON names. For example, driver_address is stored as
        // driverCurrentAddressKey, so anyone reading these values must use the key strings written
        // here.
        editor.putString("statusKey", status);
        Log.e("status", status);
        editor.putString("regNoKey", regNo);
        editor.putString("referralCodeKey", referenceCode);
        editor.putString("registrationPhotoKey", registrationPhoto);
        editor.putString("uploadRefKey", referenceCode);
        editor.putString("vehicleNameKey", vehicleName);
        editor.putString("categoryKey", category);
        editor.putString("firstLoginKey", firstLogin);
        editor.putString("insurancePhotoKey", insurancePhoto);
        editor.putString("PUCPhotoKey", PUCPhoto);
        editor.putString("roadTaxPhotoKey", roadTaxPhoto);
        editor.putString("fitnessPhotoKey", fitnessPhoto);
        editor.putString("insuranceValidityKey", insuranceValidity);
        editor.putString("PUCValidityKey", PUCValidity);
        editor.putString("roadTaxValidityKey", roadTaxValidity);
        editor.putString("fitnessValidityKey", fitnessValidity);
        editor.putString("uploadReasonForNotJoinigKey", reasonNotJoining);
        editor.putString("vehicleMakeYearKey", vehicleMakeYear);
        editor.putString("uploadRemarkKey", remark);
        editor.putString("ownerRemarkKey", ownerRemark);
        editor.putString("driverNameKey", driverName);
        editor.putString("driverDOBKey", driverDOB);
        editor.putString("driverMobileKey", driverMobile);
        editor.putString("driverCurrentAddressKey", driverAddress);
        editor.putString("driverPermanentAddressKey", driverPermanentAddress);
        editor.putString("driverIdProofPhotoKey", driverIdProofPhoto);
        editor.putString("driverAddressProofPhotoKey", driverAddressProofPhoto);
        editor.putString("driverEmergencyContactKey", driverEmergencyContact);
        editor.putString("driverPhotoKey", driverPhoto);
        editor.putString("ownerDriverKey", ownerDriverStatus);
        editor.putString("ownerNameKey", ownerName);
        editor.putString("ownerDOBKey", ownerDOB);
        editor.putString("ownerMobileKey", ownerMobile);
        editor.putString("ownerCurrentAddressKey", ownerCurrentAddress);
        editor.putString("ownerAddressKey", ownerAddress);
        editor.putString("ownerIdProofPhotoKey", ownerIdProofPhoto);
        editor.putString("ownerAddressProofPhotoKey", ownerAddressProofPhoto);
        editor.putString("ownerEmailKey", ownerEmail);
        editor.putString("ownerVerificationPhotoKey", ownerVerificationPhoto);
        editor.putString("ownerEmergencyContactKey", ownerEmergencyContact);
        editor.putString("ownerPhotoKey", ownerPhoto);
        editor.putString("bankAccNoKey", bankAccNo);
        editor.putString("ownerBankNameKey", bankName);
        editor.putString("ownerBankIfscCodeKey", ownerBankIfsc);
        editor.putString("bankCancelChequePhotoKey", bankCancelChequePhoto);
        editor.putString("laonBankNameKey", loanBankName);
        editor.putString("loanRateOfInterestKey", loanRateOfInterest);
        editor.putString("loanTenureKey", loanTenure);
        editor.putString("loanEmiKey", loanEmi);
        editor.putString("other1Key", othersName1);
        editor.putString("other1PhotoKey", othersPhoto1);
        editor.putString("other2Key", othersName2);
        editor.putString("other2PhotoKey", othersPhoto2);
        editor.putString("other3Key", othersName3);
        editor.putString("other3PhotoKey", othersPhoto3);
        editor.putString("other4Key", othersName4);
        editor.putString("other4PhotoKey", othersPhoto4);
        editor.putString("other5Key", othersName5);
        editor.putString("other5PhotoKey", othersPhoto5);
        // These two keys keep the JSON field names unchanged.
        editor.putString("on_boarding_amount", amountPaid);
        editor.putBoolean("on_boarding_charges_status", chargesStatus);


        // commit writes synchronously, so all the values are saved before the next screen is
        // started below.
        editor.commit();

        // The string comparison means "1" sends the user back to the login screen with the toast,
        // while "0", "" or any other value opens the first-visit screen. In that second branch the
        // dialog is closed by the stop call at the end of the caller's handler.
        if (status.equals("1")) {
            dialogManager.stopProcessDialog();
            Toast.makeText(context, "You Don't have access to Login, Please Contact Admin", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, LoginActivity.class));
            context.finish();
        } else {

            context.startActivity(new Intent(context, FirstVisit_activity_old.class));
            context.finish();
        }
    }
}

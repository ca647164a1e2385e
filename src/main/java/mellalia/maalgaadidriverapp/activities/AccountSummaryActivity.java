/*
 * Shows the driver's wallet: on creation it posts the device ID to the wallet endpoint, turns each
 * returned entry into an AccountSummary row and hands the balance and rows to
 * AccountSummaryFragment. While started it listens for local broadcasts: REGISTRATION_SUCCESS
 * opens BookingDetailsActivity with the pushed data and closes this screen, and "driver_truncated"
 * beeps and shows a cancellation dialog. Back pops complaint, invoice and route fragments,
 * otherwise Back and Up restart HomeActivity as a fresh task. A static field exposes the live
 * instance and is cleared in onDestroy.
 */
package mellalia.maalgaadidriverapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.GCMUtils.GCMRegistrationIntentService;
import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.fragments.AccountSummaryFragment;
import mellalia.maalgaadidriverapp.fragments.BookingInvoiceFragment;
import mellalia.maalgaadidriverapp.fragments.ComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.RegisterComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.ResolvedComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.SubComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.TripRouteFragment;
import mellalia.maalgaadidriverapp.model.AccountSummary;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.WakeLocker;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountSummaryActivity extends AppCompatActivity {

    /**
     * Filled by getAccountSummary and passed whole to the fragment; each call appends to it.
     */
    public ArrayList<AccountSummary> rowItems = null;
    /**
     * Stays "0" unless the response has a success object, then takes its current_balance string.
     */
    public String driverBalance = "0";
    /**
     * Static handle that other screens use to finish this activity; set in onCreate, cleared in
     * onDestroy.
     */
    public static AccountSummaryActivity mAccountSummaryActivity;
    private BroadcastReceiver mBookingBroadcastReceiver;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_summary);

        rowItems = new ArrayList<>();

        mAccountSummaryActivity = this;
        // Built once here but registered only between onStart and onStop, so broadcasts sent while
        // the activity is stopped are not received.
        mBookingBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(GCMRegistrationIntentService.REGISTRATION_SUCCESS)) {
                    // The push payload is forwarded unchanged under the same extra name.
                    String pushData=intent.getStringExtra("push_notification_data");
                    Intent intent1 = new Intent(AccountSummaryActivity.this, BookingDetailsActivity.class);
                    intent1.putExtra("push_notification_data",pushData);
                    startActivity(intent1);
                    finish();

                } else if (intent.getAction().equals("driver_truncated")) {
                    UtilityMethods.playAudio(AccountSummaryActivity.this, R.raw.simple_beep_sound, true);
                    DialogManager.cancelBookingDialog(AccountSummaryActivity.this, true, "0",
                            getResources().getString(R.string.truncated_msg), true);

                }
            }
        };
        // The request is sent from onCreate rather than onStart, so coming back to a stopped
        // screen does not reload the wallet.
        loadAccountSummary();
    }

    private void loadAccountSummary(){
        Map<String, String> params = new HashMap<>();
        params.put("device_id", UtilityMethods.getDeviceId(AccountSummaryActivity.this));
        getAccountSummary(params);
        Log.e("OnCreate", "Ac");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The wake lock taken here is released in onDestroy, not onStop.
        WakeLocker.acquire(this);
        // One receiver is registered once per action; the unregister in onStop removes
        // it for both filters.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingBroadcastReceiver, new IntentFilter(GCMRegistrationIntentService.REGISTRATION_SUCCESS));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingBroadcastReceiver, new IntentFilter("driver_truncated"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingBroadcastReceiver);
        // Cleared so other screens do not try to finish a destroyed instance.
        mAccountSummaryActivity = null;
    }

    @Override
    public void onBackPressed() {
        // Only these six fragment types are popped; an empty container or any other fragment,
        // including AccountSummaryFragment itself, sends the user home instead.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null && (getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(ComplaintFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(SubComplaintFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(BookingInvoiceFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(ResolvedComplaintFragment.class.getName())
                || getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(TripRouteFragment.class.getName()) ||
                getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName().equalsIgnoreCase(RegisterComplaintFragment.class.getName()))) {
            Log.e("Back Press", "True");
            getSupportFragmentManager().popBackStack();
        } else {
            Log.e("Back Press", "False");
            Intent intent = new Intent(AccountSummaryActivity.this, HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK discards the existing stack, so HomeActivity
            // becomes the only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    public void getAccountSummary(final Map<String, String> params) {
        final DialogManager dialogManager=new DialogManager();
        // The dialog opens before the request is queued and is closed in both the success and
        // error callbacks.
        dialogManager.showProcessDialog(AccountSummaryActivity.this, "Processing...");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                AppConstants.BASE_URL + "api/v1/driverMobile/getDriverWalletAPI",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Volley", "Account Summary Response : " + response);
                        dialogManager.stopProcessDialog();
                        try {
                            // A body that is not JSON throws into the outer catch, which only
                            // logs, so no fragment is shown.
                            JSONObject jsonObject = new JSONObject(response);

                            // The presence of a success key picks the branch; its value must then
                            // be an object with current_balance and a data array, else the loop
                            // throws and the fragment is skipped.
                            if (jsonObject.has("success")) {
                                driverBalance = jsonObject.optJSONObject("success").optString("current_balance");
                                JSONArray jsonArray = jsonObject.optJSONObject("success").optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject dataObject = jsonArray.optJSONObject(i);

                                    String bookingId = dataObject.optString("booking_id");

                                    String debit = dataObject.optString("debit");
                                    String credit = dataObject.optString("credit");
                                    String balance = dataObject.optString("balance");
                                    String remark = dataObject.optString("remark_hind");
                                    String createdAtString = dataObject.optString("created_at");
                                    String customerOriginalAmount=dataObject.optString("customer_offered_amount");

                                    // Missing or non-numeric color reads as 0.
                                    int color=dataObject.optInt("color");
                                    // Dates arrive as yyyy-MM-dd HH:mm:ss and are shown as
                                    // dd/MM/yyyy, dropping the time; an unparsable value is kept
                                    // exactly as received.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

                                    Date createdAt;
                                    try {

                                        createdAt = simpleDateFormat.parse(createdAtString);
                                        Log.e("Date",createdAt.toString());
                                        createdAtString = new SimpleDateFormat("dd/MM/yyyy").format (createdAt);

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        createdAtString = dataObject.optString("created_at");
                                    }

                                    // The constructor takes credit before debit, the reverse of
                                    // the order they are read above.
                                    AccountSummary item = new AccountSummary(bookingId, credit, debit, balance, createdAtString, remark,color,customerOriginalAmount);
                                    rowItems.add(item);
                                }
                            } else {
                                // The fragment still opens below with balance "0" and any rows
                                // already in the list.
                                Toast.makeText(AccountSummaryActivity.this, "Currently Account not Available", Toast.LENGTH_LONG).show();
                            }

                            // Runs after both branches, so the fragment appears even when no
                            // account data came back.
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, AccountSummaryFragment.newInstance(driverBalance, rowItems)).addToBackStack("account_summary").commit();

                        } catch (Exception e) {
                            Log.e("Ac Json Error", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "Account Summary Error " + error.toString());
                dialogManager.stopProcessDialog();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {

                // The caller's map is sent as the form body of the POST.
                return params;
            }

            @Override
            public Priority getPriority() {
                // HIGH lets Volley dispatch this request ahead of normal-priority ones waiting in
                // the queue.
                return Priority.HIGH;
            }
        };
        // Timeout 3000 ms, 3 retries, backoff 2.0: each retry adds twice the current timeout,
        // giving 3000, 9000, 27000 and 81000 ms across the four attempts.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(3000,
                3,
                2.0f));

        // Goes through the shared request queue obtained from MaalGaadi.getInstance().
        MaalGaadi.getInstance().addToRequestQueue(jsonObjReq);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up always goes home, even while a complaint, invoice or route fragment is shown,
            // unlike Back.
            case android.R.id.home:
                Intent intent = new Intent(AccountSummaryActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }





}

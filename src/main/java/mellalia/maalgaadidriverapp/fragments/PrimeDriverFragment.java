/*
 * Shows the driver's prime membership details, fetched from the server, and lets the driver switch
 * auto-renewal on or off. onCreateView binds the views and, when online, posts the driver id to
 * getDriverPrimeData. That response stores is_prime, fills the text views, and then either shows
 * the details or replaces this screen with PrimeDetailFragment for non-prime drivers. The switch
 * listener is attached only after that response arrives. Turning renewal on goes through a
 * confirmation dialog; turning it off sends at once. Both paths post auto_renew_status through
 * auto_prime_driver_server, and mAutoRenewal and auto_renew_status are shared by the listener, the
 * dialog and the auto-renew response.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimeDriverFragment extends Fragment implements View.OnClickListener {

    /**
     * Only registered as a click target; its text comes from the layout.
     */
    private TextView member_renew_txt;
    private TextView date_txt, trip_days_txt, trip_number_txt, no_internet_txt,
    auto_renew_txt;
    private SwitchCompat aSwitch_btn;
    /**
     * Panel holding no_internet_txt, shown in place of scrollView whenever a connectivity check
     * fails.
     */
    private RelativeLayout relativeLayout;
    /**
     * Membership details; kept hidden until the prime-data response reports is_prime other than
     * "0".
     */
    private ScrollView scrollView;
    /**
     * auto_renew_status is "1" or "0" and is sent as prime_auto_renew; after a successful
     * auto-renew call it is overwritten with the server's echoed value. amount_str is the
     * membership fee spliced into the renewal message.
     */
    private String auto_renew_status, amount_str;
    /**
     * Renewal state last confirmed by the server; the switch listener compares against it to
     * decide between confirming and disabling.
     */
    private boolean mAutoRenewal = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maalgaadi_prime, container, false);
        initializeUI(view);
        // Details stay hidden while the first request is pending, so nothing shows before real
        // data arrives.
        scrollView.setVisibility(View.GONE);
        if (ConnectionDetector.isConnectingToInternet(getActivity())) {
            relativeLayout.setVisibility(View.GONE);
            get_prime_data_server();
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            no_internet_txt.setText(getResources().getString(R.string.internet_is_disable));
        }
        return view;
    }



    /**
     * Confirmation shown before enabling auto-renewal. It cannot be dismissed by back or outside
     * touch, so the driver must pick yes or no.
     */
    private void prime_auto_new_alert() {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(
            R.string.prime_driver_alert));
        builder.setMessage(
            getResources().getString(R.string.Are_you_sure)).setCancelable(
            false).setPositiveButton(
            getResources().getString(R.string.yes),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int id) {

                    // The switch is already checked when this dialog opens, so this call changes
                    // nothing and fires no listener event; the request is sent with status "1".
                    aSwitch_btn.setChecked(true);
                    auto_renew_status = "1";

                    if (ConnectionDetector
                        .isConnectingToInternet(getActivity())) {
                        relativeLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        auto_prime_driver_server();
                    } else {
                        relativeLayout
                            .setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        no_internet_txt.setText(getResources().getString(
                            R.string.internet_is_disable));
                    }
                    dialog.dismiss();
                }
            });
        builder.setNegativeButton(
            getResources().getString(R.string.No),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int id) {
                    // Unchecking fires the switch listener with isChecked false while mAutoRenewal
                    // is still false, so neither branch there runs and no request is sent.
                    aSwitch_btn.setChecked(false);
                    auto_renew_status = "0";
                    dialog.dismiss();
                }
            });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Looks up every view by id; callers dereference these fields right afterwards, so it must run
     * before any other use of them.
     */
    private void initializeUI(View view) {
        member_renew_txt = (TextView) view
            .findViewById(R.id.prime_driver_frag_member_renew_txt_id);
        date_txt = (TextView) view
            .findViewById(R.id.prime_driver_frag_date_txt_id);
        trip_days_txt = (TextView) view
            .findViewById(R.id.prime_driver_frag_trip_days_txt_id);
        trip_number_txt = (TextView) view
            .findViewById(R.id.prime_driver_frag_trip_num_txt_id);
        aSwitch_btn = (SwitchCompat) view
            .findViewById(R.id.prime_driver_frag_member_switch_id);
        auto_renew_txt = (TextView) view
            .findViewById(R.id.prime_driver_frag_auto_renew_txt_id);
        no_internet_txt = (TextView) view
            .findViewById(R.id.prime_driver_frag_no_internet_txt_id);
        relativeLayout = (RelativeLayout) view
            .findViewById(R.id.prime_driver_frag_no_internet_linear_id_txt);
        scrollView = (ScrollView) view
            .findViewById(R.id.prime_driver_frag_scroll_view);
        member_renew_txt.setOnClickListener(this);
        // Seeds auto_renew_status from the layout's default switch state until the server response
        // sets the real one.
        if (aSwitch_btn.isChecked()) {
            auto_renew_status = "1";
        } else {
            auto_renew_status = "0";
        }
    }

    /**
     * Only the renew text is wired to this handler; any other id falls to default and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prime_driver_frag_member_renew_txt_id:
                if (ConnectionDetector.isConnectingToInternet(getActivity())) {

                } else {
                    Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string
                            .internet_is_disable),
                        Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    private void get_prime_data_server() {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("driver_id",
            Integer.toString(AppPreference.getDriverID(getActivity())));
        // The driver id is not sent in the URL; Volley takes it from getParams below and sends it
        // as a form-encoded POST body.
        get_prime_data_response(AppConstants.BASE_URL + "api/v1/driverMobile/getDriverPrimeData?", postParam);
    }

    /**
     * Shows a progress dialog and queues a POST whose callbacks run on the main thread. Each
     * callback stops the dialog before doing anything else, so it is dismissed on success, on a
     * malformed body and on failure.
     */
    private void get_prime_data_response(String url,
                                         final Map<String, String> paramPost) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(getActivity(), "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
            url,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("PrimeDriverFragment", "Volley prime_seeting Response : "
                        + response);
                    dialogManager.stopProcessDialog();
                    try {
                        JSONObject jsonRootObject = new JSONObject(response);
                        // A body without a success key is treated as a server error; the toast is
                        // shown only while the fragment is still attached.
                        if (jsonRootObject.has("success")) {
                            String message = jsonRootObject.optJSONObject("success")
                                .optString("message");
                            JSONObject data = jsonRootObject.optJSONObject("success")
                                .optJSONObject("data");
                            // The prime flag is saved through the application instance before
                            // branching, so it is stored even if the fragment swap below fails.
                            AppPreference.setIsPrimeStatus(MaalGaadi.getInstance(),
                                data.getString("is_prime"));
                            // For a non-prime driver the code clears any earlier stack entries for
                            // both screens, inclusive of the named entry. It then shows
                            // PrimeDetailFragment, recorded under this fragment's name so a later
                            // pop by that name removes it. Exceptions here, such as a null
                            // activity, are printed and swallowed.
                            if (data.getString("is_prime").equals("0")) {
                                scrollView.setVisibility(View.GONE);
                                try {
                                    // popBackStackImmediate runs synchronously, whereas the
                                    // following popBackStack is only queued and runs with the
                                    // replace transaction.
                                    getActivity().getSupportFragmentManager()
                                        .popBackStackImmediate(PrimeDetailFragment.class
                                            .getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    getActivity().getSupportFragmentManager()
                                        .popBackStack(PrimeDriverFragment.class
                                            .getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    getActivity().getSupportFragmentManager()
                                        .beginTransaction().replace(R.id
                                        .fragment_container, new PrimeDetailFragment())
                                        .addToBackStack(PrimeDriverFragment.class.getName())
                                        .commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                scrollView.setVisibility(View.VISIBLE);
                            }

                            // getString throws JSONException when a key is missing; the outer
                            // catch then stops filling the remaining fields and leaves the switch
                            // without a listener.
                            trip_days_txt.setText(data.getString("number_of_remaining_days"));
                            trip_number_txt.setText(data.getString("number_of_booking_completed"));
                            date_txt.setText(data.getString("created_at"));
                            amount_str = data.getString("amount");
                            // A fixed message built around amount_str; if the amount is missing,
                            // the exception above is thrown before this text is set.
                            auto_renew_txt.setText("\u0911\u091f\u094b \u0930\u093f\u0928\u094d\u092f\u0942\u0905\u0932 \u0915\u0947 \u091a\u092f\u0928 \u0938\u0947 \u0906\u092a\u0915\u0940 \u092a\u094d\u0930\u093e\u0907\u092e " +
                                "\u0921\u094d\u0930\u093e\u0907\u0935\u0930 \u0915\u0940 \u0938\u0926\u0938\u094d\u092f\u094d\u0924\u093e \u0959\u0924\u094d\u092e \u0939\u094b\u0928\u0947 \u092a\u0930 \u0906\u092a \u0926\u094b\u092c\u093e\u0930\u093e \u0938\u094d\u0935\u0924\u0903 \u092a\u094d\u0930\u093e\u0907\u092e \u0921\u094d\u0930\u093e\u0907\u0935\u0930 " +
                    "\u092c\u0928 \u091c\u093e\u090f\u0902\u0917\u0947 \u0924\u0925\u093e \u0906\u092a\u0915\u0947 \u0935\u0949\u0932\u0947\u091f \u092e\u0947\u0902 \u0938\u0947 \u0905\u092a\u0928\u0947 \u0906\u092a "+amount_str+" \u0930\u0941\u092a\u092f\u0947 \u092a\u094d\u0930\u093e\u0907\u092e \u092e\u0947\u0902\u092c\u0930 " +
                    "\u0915\u0940 \u092b\u0940\u0938 \u0915\u091f \u091c\u093e\u090f\u0917\u0940");

                            // The switch state is set before the listener is attached, so this
                            // first setChecked does not trigger a request.
                            if (data.getString("prime_auto_renew").equals("1")) {
                                aSwitch_btn.setChecked(true);
                                mAutoRenewal = true;
                            } else {
                                aSwitch_btn.setChecked(false);
                                mAutoRenewal = false;
                            }

                            // Traced cases: off with mAutoRenewal false and the driver checks it
                            // opens the dialog. With mAutoRenewal true, any change sends status
                            // "0" without confirmation. Unchecking while mAutoRenewal is false
                            // does nothing.
                            aSwitch_btn.setOnCheckedChangeListener(new CompoundButton
                                .OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean
                                    isChecked) {
                                    if (isChecked && !mAutoRenewal) {
                                        prime_auto_new_alert();

                                    } else if (mAutoRenewal) {
                                        // Disabling skips the dialog; mAutoRenewal itself changes
                                        // only after the server accepts the request.
                                        auto_renew_status = "0";
                                        if (ConnectionDetector
                                            .isConnectingToInternet(getActivity())) {
                                            relativeLayout.setVisibility(View.GONE);
                                            scrollView.setVisibility(View.VISIBLE);
                                            auto_prime_driver_server();
                                        } else {
                                            relativeLayout
                                                .setVisibility(View.VISIBLE);
                                            scrollView.setVisibility(View.GONE);
                                            no_internet_txt.setText(getResources().getString(
                                                R.string.internet_is_disable));
                                        }
                                    }
                                }
                            });

                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                getResources().getString(R.string.error_in_server),
                                Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("PrimeDriverFragment", "Volley prime Error" + error.toString());
                if (getActivity() != null)
                    Toast.makeText(getActivity(),
                        getResources().getString(R.string.error_in_server),
                        Toast.LENGTH_SHORT).show();
                dialogManager.stopProcessDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when building the request body, so the same map is sent
                // on every retry.
                Log.i("LoginParam", paramPost.toString());
                return paramPost;
            }
        };
        // Timeout starts at 3000 ms with up to 3 retries and backoff multiplier 2. Volley adds
        // timeout times multiplier on each retry, so the attempts wait 3000, 9000, 27000 and 81000
        // ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2));
        MaalGaadi.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sends the current auto_renew_status; callers set it to "1" from the dialog or "0" from the
     * switch before calling.
     */
    private void auto_prime_driver_server() {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("driver_id",
            Integer.toString(AppPreference.getDriverID(getActivity())));
        postParam.put("prime_auto_renew", auto_renew_status);
        auto_prime_driver_res(AppConstants.BASE_URL + "api/v1/driverMobile/autoPrimeRenew?", postParam, auto_renew_status);
    }

    /**
     * autoRenew is the value sent with the request, captured here because the shared
     * auto_renew_status field is overwritten in the response.
     */
    private void auto_prime_driver_res(String url, final Map<String, String> paramPost, final
    String autoRenew) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(getActivity(), "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
            url,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("PrimeDriverFragment", "Volley auto Response : "
                        + response);
                    dialogManager.stopProcessDialog();
                    try {
                        JSONObject jsonRootObject = new JSONObject(response);
                        if (jsonRootObject.has("success")) {
                            // mAutoRenewal follows the value that was requested, not the echoed
                            // field; for example, sending "0" sets it to false, so the next check
                            // opens the confirmation dialog again.
                            if (autoRenew.equalsIgnoreCase("1")) {
                                mAutoRenewal = true;
                            } else {
                                mAutoRenewal = false;
                            }
                            // optString yields an empty string when success has no
                            // prime_auto_renew key. A success key that is not an object makes
                            // optJSONObject return null.
                            auto_renew_status = jsonRootObject.optJSONObject("success").optString
                                ("prime_auto_renew");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("PrimeDriverFragment", "Volley prime Error" + error.toString());
                dialogManager.stopProcessDialog();
                // On failure the switch keeps its new position while mAutoRenewal keeps the old
                // state, so the next change is still judged against the last confirmed value.
                if (getActivity() != null)
                    Toast.makeText(
                        getActivity(),
                        getResources()
                            .getString(R.string.error_in_server),
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.i("LoginParam", paramPost.toString());
                return paramPost;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2));
        MaalGaadi.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Opens HomeActivity as a new activity on top of the current task.
     */
    private void goto_home() {
        Intent i = new Intent(getActivity(), HomeActivity.class);
        startActivity(i);
    }
}

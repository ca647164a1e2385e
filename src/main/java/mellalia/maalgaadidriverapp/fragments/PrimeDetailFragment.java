/*
 * Shows a driver's prime membership offer and lets the driver join it. On creation, if online, it
 * posts the driver id to the settings endpoint and fills a list of benefit lines, the monthly fee
 * and an auto-renew notice from the reply; otherwise it shows an offline panel. The auto-renew
 * switch and its confirmation dialog keep auto_renew_status at "1" or "0". Tapping the join text
 * asks for confirmation, then posts the driver id, the fee read from settings and that flag. On
 * success it stores the returned prime status and, once the driver acknowledges, swaps itself for
 * PrimeDriverFragment.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PrimeDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * make_member_txt starts the join flow when tapped; no_internet_txt receives the offline
     * message inside the offline panel.
     */
    private TextView make_member_txt, amount_txt, auto_renew_txt, no_internet_txt;
    private RecyclerView prime_detail_recycle;
    private SwitchCompat aSwitch_btn;
    /**
     * Holds "1" or "0" and is sent as prime_auto_renew; it is seeded from the switch's initial
     * state, then kept in step by the switch listener and the confirmation dialog.
     */
    private String auto_renew_status;
    /**
     * Offline panel; it and scrollView are shown alternately, one visible while the other is gone.
     */
    private RelativeLayout relativeLayout;
    private ScrollView scrollView;
    /**
     * Fee taken from the settings reply; it is written into both fee texts and later sent as the
     * amount parameter of the join request, and is assigned only when a settings reply contains
     * success.
     */
    private String amount_str;

    public PrimeDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Content stays hidden until the settings reply arrives, because that reply is what makes the
     * scroll view visible; when offline only the panel is shown and nothing is requested.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_prime, container, false);
        initializeUI(view);
        scrollView.setVisibility(View.GONE);

        if (ConnectionDetector.isConnectingToInternet(getActivity())) {

            relativeLayout.setVisibility(View.GONE);
            driver_setting_server();
        } else {

            relativeLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            no_internet_txt.setText(getResources().getString(R.string.internet_is_disable));
        }


        return view;
    }

    /**
     * Non-cancelable, so the driver must pick a button. Yes keeps the switch on and sets "1". No
     * unchecks the switch, which also fires the change listener's off branch, so the status ends
     * as "0" by both routes.
     */
    private void prime_auto_new_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.prime_driver_alert));
        builder.setMessage(getResources().getString(R.string.Are_you_sure))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        aSwitch_btn.setChecked(true);
                        auto_renew_status = "1";
                        dialog.dismiss();


                    }

                });
        builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
     * Must run before any other method touches the views. The initial status is read before the
     * listener is attached, so the layout's default checked state sets it without opening the
     * dialog.
     */
    private void initializeUI(View view) {
        make_member_txt = (TextView) view.findViewById(R.id.prime_detail_frag_make_member_txt_id);
        prime_detail_recycle = (RecyclerView) view.findViewById(R.id.prime_detail_recyclerview_txt_id);
        amount_txt = (TextView) view.findViewById(R.id.prime_driver_frag_amount_txt_id);
        auto_renew_txt = (TextView) view.findViewById(R.id.prime_detail_frag_auto_renew_txt_id);
        aSwitch_btn = (SwitchCompat) view.findViewById(R.id.prime_detail_frag_member_switch_id);
        no_internet_txt = (TextView) view.findViewById(R.id.prime_detail_frag_no_internet_txt_id);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.prime_detail_frag_no_internet_linear_id_txt);
        scrollView = (ScrollView) view.findViewById(R.id.prime_detail_frag_scroll_view);
        make_member_txt.setOnClickListener(this);

        if (aSwitch_btn.isChecked()) {
            auto_renew_status = "1";
        } else {
            auto_renew_status = "0";
        }

        // Turning the switch on does not set "1" directly; the value changes only after Yes in the
        // dialog, while turning it off sets "0" at once.
        aSwitch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prime_auto_new_alert();
                } else {
                    auto_renew_status = "0";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.prime_detail_frag_make_member_txt_id) {
            prime_detail_submit_alert();
        }

    }


    /**
     * The driver id from preferences is sent as a decimal string, for example id 42 becomes "42".
     * The parameters travel in the POST body through getParams, not in the URL.
     */
    private void driver_setting_server() {
        final Map<String, String> paramPost = new HashMap<>();

        paramPost.put("driver_id", Integer.toString(AppPreference.getDriverID(getActivity())));
        String prime_setting_url = AppConstants.BASE_URL + "api/v1/driverMobile/getPrimeDriverSetting?";
        get_prime_setting_data(prime_setting_url, paramPost);

    }

    /**
     * Shows a progress dialog, then posts the request; the reply callback dismisses the dialog and
     * parses a success object holding data with a prime_membership_profit array and an amount
     * string.
     */
    private void get_prime_setting_data(final String url, final Map<String, String> paramPost) {
        ArrayList<String> arrayList;
        arrayList = new ArrayList<>();
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(getActivity(), "");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("PrimeDriverFragment", "Volley prime_seeting Response : " + response);
                dialogManager.stopProcessDialog();
                // The content is revealed before parsing, so it appears even when the reply is
                // malformed or lacks success.
                scrollView.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("success")) {
                        String msg = jsonObject.optJSONObject("success").optString("message");
                        JSONObject object = jsonObject.optJSONObject("success").optJSONObject("data");
                        JSONArray jsonArray = object.getJSONArray("prime_membership_profit");

                        // The layout manager and adapter are rebuilt for each reply, so every
                        // settings load replaces the whole benefit list.
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        prime_detail_recycle.setLayoutManager(layoutManager);
                        prime_detail_recycle.setItemAnimator(new DefaultItemAnimator());
                        RecyclerView.Adapter recyclerViewAdapter = new PrimeDetailAdapter(jsonArray);
                        prime_detail_recycle.setAdapter(recyclerViewAdapter);
                        amount_str = object.getString("amount");
                        // The fee sits between a fixed prefix and suffix; an amount of "199" is
                        // shown in the middle of that sentence.
                        amount_txt.setText("सदस्यता शुल्क - " + amount_str + " रु प्रतिमाह");
                        // The same fee is embedded inside the fixed auto-renew notice.
                        auto_renew_txt.setText("\u0911\u091f\u094b \u0930\u093f\u0928\u094d\u092f\u0942\u0905\u0932 \u0915\u0947 \u091a\u092f\u0928 \u0938\u0947 \u0906\u092a\u0915\u0940 \u092a\u094d\u0930\u093e\u0907\u092e \u0921\u094d\u0930\u093e\u0907\u0935\u0930 \u0915\u0940 \u0938\u0926\u0938\u094d\u092f\u094d\u0924\u093e \u0959\u0924\u094d\u092e \u0939\u094b\u0928\u0947 \u092a\u0930 \u0906\u092a \u0926\u094b\u092c\u093e\u0930\u093e \u0938\u094d\u0935\u0924\u0903 \u092a\u094d\u0930\u093e\u0907\u092e \u0921\u094d\u0930\u093e\u0907\u0935\u0930 \u092c\u0928 \u091c\u093e\u090f\u0902\u0917\u0947 \u0924\u0925\u093e \u0906\u092a\u0915\u0947 \u0935\u0949\u0932\u0947\u091f \u092e\u0947\u0902 \u0938\u0947 \u0905\u092a\u0928\u0947 \u0906\u092a " + amount_str + " \u0930\u0941\u092a\u092f\u0947 \u092a\u094d\u0930\u093e\u0907\u092e \u092e\u0947\u0902\u092c\u0930 \u0915\u0940 \u092b\u0940\u0938 \u0915\u091f \u091c\u093e\u090f\u0917\u0940");
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_in_server), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; any views already filled keep their values.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only dismisses the dialog; no toast is shown and the content
                // stays hidden.
                Log.e("PrimeDriverFragment", "Volley prime Error" + error.toString());
                dialogManager.stopProcessDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.i("LoginParam", paramPost.toString());
                return paramPost;
            }
        };

        // Initial timeout 3000 ms, up to 3 retries, backoff multiplier 2, so the timeouts run
        // 3000, 9000, 27000 and 81000 ms over at most four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0f));
        // The request goes onto the application-wide Volley queue.
        MaalGaadi.getInstance().addToRequestQueue(request);
    }

    /**
     * Combines the stored driver id, the fee from the settings reply and the current renew flag,
     * which is logged before sending.
     */
    private void add_prime_deriver_server() {
        Log.d("prime_auto_renew", "" + auto_renew_status);
        final Map<String, String> paramPost = new HashMap<>();

        paramPost.put("driver_id", Integer.toString(AppPreference.getDriverID(getActivity())));
        paramPost.put("amount", amount_str);
        paramPost.put("prime_auto_renew", auto_renew_status);
        String url = AppConstants.BASE_URL + "api/v1/driverMobile/addDriverPrime?";
        get_prime_deriver_res(url, paramPost);
    }

    /**
     * Follows the same dialog and retry pattern as the settings request, but acts on the join
     * result instead of filling views.
     */
    private void get_prime_deriver_res(final String url1, final Map<String, String> paramPost) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(getActivity(), "");
        StringRequest request = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("PrimeDriverFragment", "Volley prime Response : " + response);
                dialogManager.stopProcessDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("success")) {

                        String is_prime_prime_status = jsonObject.optJSONObject("success").optString("is_prime");
                        // The prime status is saved through the application context, so storing it
                        // does not depend on the fragment being attached.
                        AppPreference.setIsPrimeStatus(MaalGaadi.getInstance(), is_prime_prime_status);

                        // The success dialog needs an activity, so it is shown only while the
                        // fragment is attached.
                        if (getActivity() != null)
                            primeDriverSuccssAlert();

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_in_server), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("PrimeDriverFragment", "Volley prime Error" + error.toString());
                // Unlike the settings request, a failed join shows an error toast when attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_in_server), Toast.LENGTH_SHORT).show();
                dialogManager.stopProcessDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.i("LoginParam", paramPost.toString());
                return paramPost;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2.0f));
        MaalGaadi.getInstance().addToRequestQueue(request);
    }

    /**
     * Connectivity is checked again when Yes is tapped; offline, the content is hidden and the
     * panel shown without sending anything.
     */
    private void prime_detail_submit_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.prime_driver_alert));
        builder.setMessage(getResources().getString(R.string.Are_you_sure))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        if (ConnectionDetector.isConnectingToInternet(getActivity())) {

                            relativeLayout.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            add_prime_deriver_server();
                        } else {

                            relativeLayout.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            no_internet_txt.setText(getResources().getString(R.string.internet_is_disable));
                        }
                    }

                });
        builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();

    }

    /**
     * First pops every entry up to and including PrimeDriverFragment at once, then queues a pop of
     * PrimeDetailFragment, then replaces the container with a new PrimeDriverFragment recorded
     * under its class name. Any exception, such as a null activity, is caught and printed.
     */
    private void gotoPrimedriver() {
        try {
            getActivity().getSupportFragmentManager().popBackStackImmediate(PrimeDriverFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActivity().getSupportFragmentManager().popBackStack(PrimeDetailFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PrimeDriverFragment()).addToBackStack(PrimeDriverFragment.class.getName()).commit();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable, so the only way out is OK, which dismisses the dialog and then navigates.
     */
    private void primeDriverSuccssAlert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(getResources().getString(R.string.prime_driver_alert));
        builder1.setMessage("आप प्राइम ड्राइवर बन चुके हे")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        gotoPrimedriver();
                    }

                });

        AlertDialog alert = builder1.create();
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Shows one row per element of the prime_membership_profit array taken from the settings
     * reply.
     */
    public class PrimeDetailAdapter extends RecyclerView.Adapter<PrimeDetailAdapter.MyViewHolder> {

        JSONArray jsonElements;

        public PrimeDetailAdapter(JSONArray jsonElements) {
            this.jsonElements = jsonElements;
        }

        @Override
        public PrimeDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prime_detail_row, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PrimeDetailAdapter.MyViewHolder holder, final int position) {

            try {
                // Each element is shown as text; an element that cannot be read is printed and its
                // row is left as inflated.
                holder.guide_txt.setText(jsonElements.getString(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count equals the array length, so an empty array shows no rows.
            return jsonElements.length();
        }

        /**
         * Caches the row's text view so binding does not look it up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView guide_txt;

            public MyViewHolder(View view) {
                super(view);

                guide_txt = (TextView) view.findViewById(R.id.prime_detail_row_txt_id);

            }
        }
    }
}

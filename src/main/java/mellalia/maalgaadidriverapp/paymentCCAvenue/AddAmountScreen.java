/*
 * Fragment where a driver enters an amount to add to the wallet and is sent on to a payment web
 * view. On creation it hides the host action bar, shows the balance passed in its arguments, and
 * generates one order id. A text watcher keeps the add button disabled for empty or "0" input. A
 * tap rejects amounts under 100 with a dialog; otherwise intiateTransaction packs gateway
 * parameters into a Bundle and swaps in PaymentWebviewScreen on the back stack. The toolbar's back
 * arrow pops the fragment and shows the action bar again.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AccountSummaryActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.AvenuesParams;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class AddAmountScreen extends Fragment {

    private EditText amountET;
    private Button addAmountBtn;
    private View rootView;
    /**
     * Overwritten from the input on each tap before intiateTransaction reads it.
     */
    private String amount = "0";
    private TextInputLayout amountTxtInput;
    private TextView walletBalance;
    /**
     * Generated once per view creation, so repeated taps on the same screen send the same order
     * id.
     */
    private String orderId;
    private ActionBar actionBar;
    private Toolbar mToolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_amount_screen, container, false);
        // Must run before setupToolbar, because it assigns mToolbar and actionBar, which the
        // navigation listener uses.
        setUpUi(rootView);
        setupToolbar();
        return rootView;
    }

    private void setupToolbar() {
        // Undoes the hide done in setUpUi while leaving, so the host screen gets its action bar
        // back.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                actionBar.show();
            }
        });
    }

    private void setUpUi(View rootView) {
        amountET = (EditText) rootView.findViewById(R.id.amountET);
        addAmountBtn = (Button) rootView.findViewById(R.id.add_amount_btn);
        amountTxtInput = (TextInputLayout) rootView.findViewById(R.id.amount_txt_input);
        walletBalance = (TextView) rootView.findViewById(R.id.wallet_balance);
        mToolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        // The host must be HomeActivity or AccountSummaryActivity; any other activity makes the
        // fallback cast throw as well.
        try {
            actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
        } catch (ClassCastException ce) {
            actionBar = ((AccountSummaryActivity) getActivity()).getSupportActionBar();
        }
        // Hidden while this screen is shown, because the layout supplies its own toolbar.
        actionBar.hide();
        // Starts grey and disabled until the watcher sees acceptable text.
        addAmountBtn.setBackgroundColor(Color.GRAY);
        addAmountBtn.setEnabled(false);
        // Needs the driverBalance argument set by getInstance; the value is shown in bold after
        // the rupee sign.
        String htmlString = "Wallet Balance \u20B9<b>" + getArguments().getString("driverBalance") + "</b> ";
        walletBalance.setText(Html.fromHtml(htmlString));
        orderId = genrateOrderId();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", UtilityMethods.getDeviceId(getActivity()));
        amountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button unless the text is empty or exactly "0". Text such as "00"
                // still enables it, and the tap check then rejects it as below 100.
                if (!s.toString().equalsIgnoreCase("") && !s.toString().equalsIgnoreCase("0")) {
                    addAmountBtn.setBackgroundResource(R.drawable.bg_yellow_rounded);
                    addAmountBtn.setEnabled(true);

                } else {
                    addAmountBtn.setBackgroundColor(Color.GRAY);
                    addAmountBtn.setEnabled(false);
                }
            }
        });
        addAmountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so surrounding spaces do not reach the BigInteger parse or the Bundle.
                amount = amountET.getText().toString().trim();
                if (amount != null && !amount.equalsIgnoreCase("")) {
                    // Amounts of 99 or less show the dialog and start no transaction, so the
                    // minimum is 100. BigInteger accepts values beyond int range.
                    if (new BigInteger(amount).compareTo(BigInteger.valueOf(99)) > 0) {
                        // For example, "150" compares above 99 and proceeds, "100" proceeds, and
                        // "099" parses to 99 and gets the dialog.
                        intiateTransaction();
                    } else {
                        // Only informs the user; the OK button just dismisses, and the entered
                        // text stays for correction.
                        new AlertDialog.Builder(getActivity()).setMessage("कृपया कम से कम 100 रुपये जोड़ें, आप 100 रुपये से कम नहीं जोड़ सकते").setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    }

                }

            }
        });

    }

    private String genrateOrderId() {
        // Whole seconds since the epoch, because the milliseconds are divided by 1000.
        long timeStamp = (new Date().getTime()) / 1000;
        Log.e("timeStamp: ", timeStamp + "");
        // One random digit from 0 to 9 goes in front of the seconds value; for example, digit 3
        // with a timestamp of 1000 gives "31000".
        orderId = new Random().nextInt(10) + "" + timeStamp;
        Log.e("genrateOrderId: ", orderId);
        return orderId;
    }

    private void intiateTransaction() {
        // Proceeds only when an access code is set and the amount is not literally "0"; otherwise
        // the tap does nothing, with no message.
        if (!AvenuesParams.CURRENT_ACCESS_CODE.equals(""))
            if (!amount.equals("0")) {
                // The gateway settings travel to PaymentWebviewScreen as fragment arguments, and
                // the amount is passed as the trimmed text the user typed.
                Bundle args = new Bundle();
                args.putString("access_code", AvenuesParams.CURRENT_ACCESS_CODE);
                args.putString("merchant_id", "YOUR_MERCHANT_ID");
                args.putString("order_id", "" + orderId);
                args.putString("currency", "INR");
                args.putString("amount", amount);
                args.putString("redirect_url", AvenuesParams.CURRENT_REDIRECT_URL);
                args.putString("cancel_url", AvenuesParams.CURRENT_CANCEL_URL);
                args.putString("rsa_key_url", AvenuesParams.CURRENT_RSA_KEY_URL);
                PaymentWebviewScreen paymentWebviewScreen = new PaymentWebviewScreen();
                paymentWebviewScreen.setArguments(args);
                // Replacing the content and adding to the back stack lets Back return to this
                // amount screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, paymentWebviewScreen)
                        .addToBackStack(null).commit();
            }
    }

    /**
     * Use this factory rather than the constructor, since setUpUi reads driverBalance from the
     * arguments it sets.
     */
    public static Fragment getInstance(String driverBalance) {
        Bundle bundle = new Bundle();
        bundle.putString("driverBalance", driverBalance);
        AddAmountScreen addAmountScreen = new AddAmountScreen();
        addAmountScreen.setArguments(bundle);
        return addAmountScreen;
    }
}

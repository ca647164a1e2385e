/*
 * Shows the onboarding charge stored under onBoardingCharges. On the pay button, it builds the
 * payment arguments and swaps a PaymentWebviewScreen into the host's frame_contener container. The
 * amount is read once in onCreateView into a field, so the value displayed and the value sent to
 * the payment screen are the same string.
 */
package mellalia.maalgaadionboarding.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility.AvenuesParams;
import mellalia.maalgaadionboarding.payment.PaymentPayNowActivity;
import mellalia.maalgaadionboarding.payment.PaymentWebviewScreen;

import java.util.Date;
import java.util.Random;

public class Payment_onBoarding extends Fragment {

    Button paynow_onboarding;

    /**
     * Raw string from preferences, "0" when it was never saved. It is passed on unparsed.
     */
    String amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_payment_on_boarding, container, false);

        paynow_onboarding = (Button) view.findViewById(R.id.paynow_onboarding);
        TextView amount_tv = (TextView) view.findViewById(R.id.amount_tv);
        TextView desc_tv = (TextView) view.findViewById(R.id.desc_tv);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "LoginPrefs", Context.MODE_PRIVATE);
        amount = sharedPreferences.getString("onBoardingCharges","0");

        // Both labels splice the same amount between fixed text, so the two labels match the
        // amount sent later.
        amount_tv.setText("\u092d\u0941\u0917\u0924\u093e\u0928 \u0930\u093e\u0936\u093f "+ amount +" \u0930\u0941\u092a\u092f\u0947");
        desc_tv.setText("\u092e\u093e\u0932\u0917\u093e\u0921\u093c\u0940 \u092e\u0947 \u0906\u092a\u0915\u093e \u0938\u094d\u0935\u093e\u0917\u0924 \u0939\u0948\n\u092c\u094b\u0930\u094d\u0921\u093f\u0902\u0917 \u091a\u093e\u0930\u094d\u091c "+ amount +" \u0930\u0941\u092a\u092f\u0947 \u0939\u0948!");

        paynow_onboarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the action bar applies only when the host is PaymentPayNowActivity. Any
                // other host throws ClassCastException, which is ignored so the payment still
                // starts.
                try {
                    ((PaymentPayNowActivity) getActivity()).getSupportActionBar().hide();
                } catch (ClassCastException cce) {

                }
                intiateTransaction();
            }
        });

        return view;
    }

    /**
     * Builds an order id from one random digit from 0 to 9 followed by the current time in whole
     * seconds. For digit 4 at second 1500 the id is "41500".
     */
    private String genrateOrderId() {

        long timestamp = (new Date().getTime())/1000;

        Log.e("timeStamp: ",timestamp+"");

        Random random = new Random();
        long n = random.nextInt(10);

        String orderId = n+""+timestamp;

        Log.e("genrateOrderId: ",orderId);
        return orderId;

    }

    private void intiateTransaction() {

        Log.e("payment_fragment", "payment_fragment");

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "LoginPrefs", Context.MODE_PRIVATE);

        String userNumber = sharedPreferences.getString("ownerMobileKey", "");

        Bundle extras = new Bundle();
        extras.putString("access_code", AvenuesParams.CURRENT_ACCESS_CODE);
        extras.putString("merchant_id", "YOUR_MERCHANT_ID");
        // A fresh id is made on every tap, so retrying a payment sends a new order id.
        extras.putString("order_id", "" + genrateOrderId());
        extras.putString("currency", "INR");

        extras.putString("amount", amount);
        extras.putString("owner_number", userNumber);
        extras.putString("redirect_url", AvenuesParams.CURRENT_REDIRECT_URL);
        extras.putString("cancel_url", AvenuesParams.CURRENT_CANCEL_URL);
        extras.putString("rsa_key_url", AvenuesParams.CURRENT_RSA_KEY_URL);

        //Calling Payment Fragment Screen
        PaymentWebviewScreen form = new PaymentWebviewScreen();
        form.setArguments(extras);
        // Replaces the container's fragment and adds the change to the back stack, so back returns
        // to this fragment. The stack entry is named after the fragment manager's class.
        getFragmentManager().beginTransaction().replace(R.id.frame_contener, form).addToBackStack(getFragmentManager().getClass().getName()).commit();
    }
}

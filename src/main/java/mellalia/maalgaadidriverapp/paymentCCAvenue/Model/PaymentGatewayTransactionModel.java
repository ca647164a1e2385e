/*
 * Gson binding for a reply whose "payment_transaction_data" key holds a list of transaction
 * records. The list is stored and returned exactly as set, and stays null when the key is absent.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentGatewayTransactionModel  {

    @SerializedName("payment_transaction_data")
    private List<PaymentTransactionDataModel> mPaymentTransactionData;

    public List<PaymentTransactionDataModel> getPaymentTransactionData() {
        return mPaymentTransactionData;
    }

    public void setPaymentTransactionData(List<PaymentTransactionDataModel> mPaymentTransactionData) {
        this.mPaymentTransactionData = mPaymentTransactionData;
    }
}

/*
 * Holds one payment transaction record with every value as text. Gson maps each field to a
 * snake_case JSON key, except encResp, which keeps its mixed casing. TransactionStatusScreen reads
 * one of these from the local database, shows its amount and order id, and passes it to the
 * transaction-status request.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue.Model;

import com.google.gson.annotations.SerializedName;

public class PaymentTransactionDataModel {

    /**
     * The constructor does not take this value, so it stays null until setOwnerNumber is called.
     */
    @SerializedName("owner_number")
    private String ownerNumber;

    /**
     * The amount is kept as text and never parsed here, so a stored "100" appears as ₹100 on the
     * status screen.
     */
    @SerializedName("amount")
    private String mAmount;

    @SerializedName("customer_id")
    private String mCustomerId;

    /**
     * The encrypted gateway response. When it is null or empty, the status screen deletes the
     * stored entry after the server returns success=false.
     */
    @SerializedName("encResp")
    private String mEncResp;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("order_id")
    private String mOrderid;

    @SerializedName("status")
    private String mStatus;

    public PaymentTransactionDataModel(String mAmount, String mCustomerId, String mEncResp, String mMessage, String mOrderid, String mStatus) {
        this.mAmount = mAmount;
        this.mCustomerId = mCustomerId;
        this.mEncResp = mEncResp;
        this.mMessage = mMessage;
        this.mOrderid = mOrderid;
        this.mStatus = mStatus;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    public String getEncResp() {
        return mEncResp;
    }

    public void setEncResp(String mEncResp) {
        this.mEncResp = mEncResp;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getOrderid() {
        return mOrderid;
    }

    public void setOrderid(String mOrderid) {
        this.mOrderid = mOrderid;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setOwnerNumber(String ownerNumber) {
        this.ownerNumber = ownerNumber;
    }

    public String getOwnerNumber() {
        return ownerNumber;
    }
}

/*
 * Holds one payment entry as strings only, filled through the setters after the empty constructor,
 * so the amounts keep whatever text the caller gave.
 */
package mellalia.maalgaadidriverapp.model;

/**
 * Payment received for a booking (a row of DataBaseHelper's received_amount table), kept until the
 * server has it.
 */
public class ReceivedAmount {

    private String bookingID;
    /**
     * Both amounts are text, so any arithmetic on them needs parsing first, and a non-numeric
     * value only fails at that point.
     */
    private String billAmount;
    private String receivedAmount;
    private String paymentStatus;
    private String time;
    /**
     * Null until setResponse is called, like every field here until its setter runs.
     */
    private String response;

    public ReceivedAmount() {
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getReceivedAmount() {
        return receivedAmount;
    }

    public void setReceivedAmount(String receivedAmount) {
        this.receivedAmount = receivedAmount;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}

package mellalia.maalgaadidriverapp.model;

/**
 * A completed booking whose billty (proof of delivery) the driver still has to hand in, as
 * getPendingBillties lists it. The delivery date is the booking's complete_time.
 */
public class PendingBillty {

    private final String bookingId;
    private final String customerOrganization;
    private final String customerNumber;
    private final String customerAddress;
    private final String bookingDate;
    private final String deliveryDate;

    public PendingBillty(String bookingId, String customerOrganization, String customerNumber,
                         String customerAddress, String bookingDate, String deliveryDate) {
        this.bookingId = bookingId;
        this.customerOrganization = customerOrganization;
        this.customerNumber = customerNumber;
        this.customerAddress = customerAddress;
        this.bookingDate = bookingDate;
        this.deliveryDate = deliveryDate;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getCustomerOrganization() {
        return customerOrganization;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }
}

/*
 * Plain holder for one customer entry in a driver's favourites, pairing a customer id and name
 * with two flags, whether the request was accepted and whether the driver is exclusive. Id and
 * name are fixed at construction; only the two flags can change afterwards.
 */
package mellalia.maalgaadidriverapp.model;

public class FavoriteDriver {
    private int customerId;
    private String customerName;
    private boolean isRequestAccepted;
    private boolean isExclusiveDriver;


    /**
     * Every field is set here, and no no-arg constructor exists, so callers must supply both flags
     * up front.
     */
    public FavoriteDriver(int customerId, String customerName, boolean isRequestAccepted, boolean isExclusiveDriver) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.isRequestAccepted = isRequestAccepted;
        this.isExclusiveDriver = isExclusiveDriver;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setRequestAccepted(boolean isRequestAccepted) {
        this.isRequestAccepted = isRequestAccepted;
    }

    public boolean isRequestAccepted() {
        return isRequestAccepted;
    }

    public boolean isExclusiveDriver() {
        return isExclusiveDriver;
    }

    public void setExclusiveDriver(boolean exclusiveDriver) {
        isExclusiveDriver = exclusiveDriver;
    }
}

/*
 * Holds one booking event as plain fields, filled through either the full constructor or the
 * setters. APIRequests.bookingEventParams reads them back to build the form sent to the event's
 * url. Each sent field maps to one form key, some under other names: requestID goes as request_id,
 * declineReason as reason and distanceTrip as trip_distance. The id and the url are not among the
 * sent keys.
 */
package mellalia.maalgaadidriverapp.model;

/**
 * A driver's button press during a booking (a row of DataBaseHelper's booking_event table),
 * sent to the server with APIRequests.updateBookingStatus and kept until the server has it.
 * Loading and unloading times are in minutes.
 */
public class BookingEvent {

    private int id;
    /**
     * Sent as request_id, in decimal.
     */
    private int requestID;
    private String screenName;
    private String buttonName;
    /**
     * Sent by string concatenation, so 22.7196 goes as "22.7196"; lng is sent the same way.
     */
    private double lat;
    private double lng;
    /**
     * Sent as a whole number, because bookingEventParams casts it to int, so 87.9 goes as "87".
     */
    private double batteryStatus;
    private String driverID;
    /**
     * May be null when stored; updateBookingStatus fills it from the BookingDetails it is given
     * before sending, if those are not null.
     */
    private String bookingID;
    private String driverStatus;
    private String bookingStatus;
    /**
     * Sent unchanged under "time", so its format is whatever the caller stored.
     */
    private String time;
    /**
     * The endpoint this event is posted to; updateBookingStatus uses it instead of a fixed URL.
     */
    private String url;
    /**
     * Sent under "reason"; post turns a null into an empty value.
     */
    private String declineReason;
    private long loadingTime;
    private long unloadingTime;
    /**
     * The three distances are floats here, while DistanceTravelled keeps doubles. Each is sent as
     * its decimal string, for example 1523.5 as "1523.5".
     */
    private float distanceFree;
    private float distanceToCustomer;
    private float distanceTrip;

    public BookingEvent() {
    }

    /**
     * Takes every field in declaration order, id first. The empty constructor leaves numbers at
     * zero and strings null for the setters to fill.
     */
    public BookingEvent(int id, int requestID, String screenName, String buttonName, double lat, double lng, double batteryStatus, String driverID, String bookingID, String driverStatus, String bookingStatus, String time, String url, String declineReason, long loadingTime, long unloadingTime, float distanceFree, float distanceToCustomer, float distanceTrip) {
        this.id = id;
        this.requestID = requestID;
        this.screenName = screenName;
        this.buttonName = buttonName;
        this.lat = lat;
        this.lng = lng;
        this.batteryStatus = batteryStatus;
        this.driverID = driverID;
        this.bookingID = bookingID;
        this.driverStatus = driverStatus;
        this.bookingStatus = bookingStatus;
        this.time = time;
        this.url = url;
        this.declineReason = declineReason;
        this.loadingTime = loadingTime;
        this.unloadingTime = unloadingTime;
        this.distanceFree = distanceFree;
        this.distanceToCustomer = distanceToCustomer;
        this.distanceTrip = distanceTrip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRequestID() {
        return requestID;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(double batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getDriverID() {
        return driverID;
    }

    public void setDriverID(String driverID) {
        this.driverID = driverID;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDeclineReason() {
        return declineReason;
    }

    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }

    public long getLoadingTime() {
        return loadingTime;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public long getUnloadingTime() {
        return unloadingTime;
    }

    public void setUnloadingTime(long unloadingTime) {
        this.unloadingTime = unloadingTime;
    }

    public float getDistanceFree() {
        return distanceFree;
    }

    public void setDistanceFree(float distanceFree) {
        this.distanceFree = distanceFree;
    }

    public float getDistanceToCustomer() {
        return distanceToCustomer;
    }

    public void setDistanceToCustomer(float distanceToCustomer) {
        this.distanceToCustomer = distanceToCustomer;
    }

    public float getDistanceTrip() {
        return distanceTrip;
    }

    public void setDistanceTrip(float distanceTrip) {
        this.distanceTrip = distanceTrip;
    }
}

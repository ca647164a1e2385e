package mellalia.maalgaadidriverapp.model;

/**
 * A drop box for billties near the driver (getNearByDropBox's main_address, sub_address, lat,
 * lng), with its road distance once the Distance Matrix has answered.
 */
public class NearbyBilltyBox {

    private final String title;
    private final String address;
    private final double latitude;
    private final double longitude;
    private String distance = "";

    public NearbyBilltyBox(String title, String address, double latitude, double longitude) {
        this.title = title;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}

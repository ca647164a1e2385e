/*
 * Serializable location entry whose fields map to snake_case JSON keys through Gson's
 * SerializedName, so JSON and Java names can differ. It stores a place name, coordinates, a phone
 * number and flags for pickup, favourite, footer and filled. All state is exposed through plain
 * getters and setters, with no validation.
 */
package mellalia.maalgaadidriverapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LandmarkModel implements Serializable {

    /**
     * Each annotation fixes the JSON key Gson reads and writes for the field below it, so renaming
     * a Java field does not change the wire format.
     */
    @SerializedName("is_filled")
    private boolean isFilled = true;
    @SerializedName("landmark")
    private String landmark;
    /**
     * Coordinates are stored as raw doubles, with no range check on either setter.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("mobile_number")
    private String mobileNumber;
    @SerializedName("is_footer")
    private boolean isFooter;
    @SerializedName("is_pickup")
    private boolean isPickup;
    @SerializedName("is_favorite")
    private boolean isFavorite;

    public boolean isFooter() {
        return isFooter;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public boolean isPickup() {
        return isPickup;
    }

    public void setPickup(boolean pickup) {
        isPickup = pickup;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean filled) {
        isFilled = filled;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}

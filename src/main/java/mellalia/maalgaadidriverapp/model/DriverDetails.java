/*
 * Holds a driver's profile: three int ids (record, driver, city) and text fields for name,
 * vehicle, mobile number, image URL, registration number, address and category. It only stores
 * values; nothing here checks formats or fetches the image.
 */
package mellalia.maalgaadidriverapp.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so changing the field list changes the computed
 * one, and older serialized copies no longer read back.
 */
public class DriverDetails implements Serializable {

    /**
     * id and driverID are separate values, and nothing here keeps them related.
     */
    private int id;
    private int driverID;
    private int cityID;
    private String driverName;
    private String vehicleName;
    private String mobileNumber;
    private String driverImageUrl;
    private String vehicleRegNumber;
    private String driverAddress;
    private String driverCategory;

    /**
     * Leaves every int at 0 and every String null until the setters run.
     */
    public DriverDetails() {
    }

    /**
     * Three ints are followed by seven Strings, so swapping two String arguments, for example
     * vehicleName and mobileNumber, still compiles and silently stores them in the wrong fields.
     */
    public DriverDetails(int id, int driverID, int cityID, String driverName, String vehicleName, String mobileNumber, String driverImageUrl, String vehicleRegNumber, String driverAddress, String driverCategory) {
        this.id = id;
        this.driverID = driverID;
        this.cityID = cityID;
        this.driverName = driverName;
        this.vehicleName = vehicleName;
        this.mobileNumber = mobileNumber;
        this.driverImageUrl = driverImageUrl;
        this.vehicleRegNumber = vehicleRegNumber;
        this.driverAddress = driverAddress;
        this.driverCategory = driverCategory;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public int getCityID() {
        return cityID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * Stored as text exactly as given, so leading zeros or a country prefix are kept.
     */
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getDriverImageUrl() {
        return driverImageUrl;
    }

    public void setDriverImageUrl(String driverImageUrl) {
        this.driverImageUrl = driverImageUrl;
    }

    public String getVehicleRegNumber() {
        return vehicleRegNumber;
    }

    public void setVehicleRegNumber(String vehicleRegNumber) {
        this.vehicleRegNumber = vehicleRegNumber;
    }

    public String getDriverAddress() {
        return driverAddress;
    }

    public void setDriverAddress(String driverAddress) {
        this.driverAddress = driverAddress;
    }

    public String getDriverCategory() {
        return driverCategory;
    }

    public void setDriverCategory(String driverCategory) {
        this.driverCategory = driverCategory;
    }
}

/*
 * Carries one set of running distances together with the driver status and booking they go with.
 * It is Serializable, so it can be passed in a Bundle or an Intent.
 */
package mellalia.maalgaadidriverapp.model;

import java.io.Serializable;

/**
 * Distances the driver has travelled (the single row, id 1, of DataBaseHelper's travelled_distance
 * table): in total, while free, on the way to the customer and on the trip.
 */
public class DistanceTravelled implements Serializable {

    private int id;
    private String driverStatus;
    private double distanceTotal;
    /**
     * No unit is fixed here; HomeFragment reads this value as metres and divides it by 1000 to
     * show kilometres.
     */
    private double distanceFree;
    private double distanceToCustomer;
    private double distanceTrip;
    private String bookingID;

    public DistanceTravelled() {
    }

    /**
     * Fills every field in declaration order. The empty constructor leaves the distances at 0 and
     * the strings null.
     */
    public DistanceTravelled(int id, String driverStatus, double distanceTotal, double distanceFree, double distanceToCustomer, double distanceTrip, String bookingID) {
        this.id = id;
        this.driverStatus = driverStatus;
        this.distanceTotal = distanceTotal;
        this.distanceFree = distanceFree;
        this.distanceToCustomer = distanceToCustomer;
        this.distanceTrip = distanceTrip;
        this.bookingID = bookingID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }

    public double getDistanceTotal() {
        return distanceTotal;
    }

    public void setDistanceTotal(double distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    public double getDistanceFree() {
        return distanceFree;
    }

    public void setDistanceFree(double distanceFree) {
        this.distanceFree = distanceFree;
    }

    public double getDistanceToCustomer() {
        return distanceToCustomer;
    }

    public void setDistanceToCustomer(double distanceToCustomer) {
        this.distanceToCustomer = distanceToCustomer;
    }

    public double getDistanceTrip() {
        return distanceTrip;
    }

    public void setDistanceTrip(double distanceTrip) {
        this.distanceTrip = distanceTrip;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }
}

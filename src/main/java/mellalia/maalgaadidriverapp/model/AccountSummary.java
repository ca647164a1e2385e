/*
 * Holds one row of a driver's booking account record: booking id, trip charge, payment, balance,
 * date, a type label with an int colour, an optional rating and an offered amount. Every amount is
 * kept as a String, so nothing here does arithmetic or formatting, and callers must parse a value
 * such as "120.50" before adding it to another. Instances implement Serializable so a row can be
 * passed or stored as one object.
 */
package mellalia.maalgaadidriverapp.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and rows serialized earlier then fail to read back.
 */
public class AccountSummary implements Serializable {
    private String bookingID;
    private String tripCharge;
    private String payment;
    private String balance;
    private String bookingDate;
    private String type;
    private int color; //  Color for the Type
    private String rating;
    private String offered_amount;

    public AccountSummary() {
    }

    public AccountSummary(String bookingID, String tripCharge, String payment, String balance, String bookingDate, String type, int color, String rating, String offered_amount) {
        this.bookingID = bookingID;
        this.tripCharge = tripCharge;
        this.payment = payment;
        this.balance = balance;
        this.bookingDate = bookingDate;
        this.type = type;
        this.color = color;
        this.rating = rating;
        this.offered_amount = offered_amount;
    }

    /**
     * Same as the nine-argument form minus rating, which stays null; getRating then returns null,
     * and the class has no setter to fill it in later.
     */
    public AccountSummary(String bookingID, String tripCharge, String payment, String balance, String bookingDate, String type, int color, String offered_amount) {
        this.bookingID = bookingID;
        this.tripCharge = tripCharge;
        this.payment = payment;
        this.balance = balance;
        this.bookingDate = bookingDate;
        this.type = type;
        this.color = color;
        this.offered_amount = offered_amount;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public String getTripCharge() {
        return tripCharge;
    }

    public void setTripCharge(String tripCharge) {
        this.tripCharge = tripCharge;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setC77olor(int color) {
        this.color = color;
    }

    public String getRating() {
        return rating;
    }

    public String getOffered_amount() {
        return offered_amount;
    }

    public void setOffered_amount(String offered_amount) {
        this.offered_amount = offered_amount;
    }
}

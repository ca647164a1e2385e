/*
 * Serializable record of one complaint: ids, type and subtype, solution, message, complaint text
 * and two dates, plus a resolved flag. A separate expanded flag is list display state and is never
 * set from constructor arguments. Dates are kept as plain strings and never parsed, so the code
 * does no format checking or ordering. Serializable lets instances travel inside Intent or Bundle
 * extras.
 */
package mellalia.maalgaadidriverapp.model;

import java.io.Serializable;

public class ResolvedComplaint implements Serializable {

    private String id;
    private String bookingId;
    private String complaintType;
    private String subComplaintType;
    private String solution;
    private String message;
    private String complaintDate;
    private String resolvedDate;
    private String complaint;
    /**
     * Comes from the constructor or the setter; nothing ties it to whether resolvedDate is
     * present.
     */
    private boolean isResolved;
    /**
     * Toggled by the UI through setExpanded; starts false.
     */
    private boolean isExpanded;

    /**
     * Leaves every string null and both flags false.
     */
    public ResolvedComplaint() {
    }

    /**
     * Parameter order differs from field order: complaint comes after message but before the two
     * dates, so positional calls must follow this signature rather than the field list.
     */
    public ResolvedComplaint(String id, String bookingId, String complaintType, String subComplaintType, String solution, String message, String complaint, String complaintDate, String resolvedDate, boolean isResolved) {
        this.id = id;
        this.bookingId = bookingId;
        this.complaintType = complaintType;
        this.subComplaintType = subComplaintType;
        this.solution = solution;
        this.message = message;
        this.complaintDate = complaintDate;
        this.resolvedDate = resolvedDate;
        this.complaint = complaint;
        this.isResolved = isResolved;
        // A freshly built complaint always starts collapsed, whatever the other arguments are.
        this.isExpanded = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getComplaintDate() {
        return complaintDate;
    }

    public void setComplaintDate(String complaintDate) {
        this.complaintDate = complaintDate;
    }

    public String getResolvedDate() {
        return resolvedDate;
    }

    public void setResolvedDate(String resolvedDate) {
        this.resolvedDate = resolvedDate;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getComplaintType() {
        return complaintType;
    }

    public void setComplaintType(String complaintType) {
        this.complaintType = complaintType;
    }

    public String getSubComplaintType() {
        return subComplaintType;
    }

    public void setSubComplaintType(String subComplaintType) {
        this.subComplaintType = subComplaintType;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getComplaint() {
        return complaint;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public boolean isResolved() {
        return isResolved;
    }

    public void setResolved(boolean resolved) {
        isResolved = resolved;
    }
}

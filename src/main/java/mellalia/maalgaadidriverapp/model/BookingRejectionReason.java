/*
 * Holds one rejection reason with an int id, its Hindi and English text, and a selected flag,
 * which is the only field that can change after construction.
 */
package mellalia.maalgaadidriverapp.model;

public class BookingRejectionReason {

    private int id;
    private boolean selected;
    private String rejectionReasonHindi;
    private String rejectionReasonEn;

    /**
     * Private, so outside code must supply the id and both texts; selected always starts false.
     */
    private BookingRejectionReason() {}


    public BookingRejectionReason(int id, String rejectionReasonHindi, String rejectionReasonEn) {
        this.id = id;
        this.rejectionReasonHindi = rejectionReasonHindi;
        this.rejectionReasonEn = rejectionReasonEn;
    }

    public int getId() {
        return id;
    }

    public String getRejectionReasonHindi() {
        return rejectionReasonHindi;
    }

    public String getRejectionReasonEn() {
        return rejectionReasonEn;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package mellalia.maalgaadidriverapp.model;

/**
 * One {label, value} row of an edited booking, as the edit_booking push lists the changes.
 */
public class EditBookingResponseModel {

    private String lable;
    private String value;

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

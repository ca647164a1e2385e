/*
 * Models a complaint category with an id, text and image flag that owns a list of sub-complaints.
 * Sub-complaints are inner (non-static) objects with private constructors, so outside code can
 * create them only through addSubComplaints, which appends to the parent's list. Each one keeps a
 * hidden link to its parent and reads the parent id from it. The whole tree is Serializable, and
 * serializing a SubComplaint also writes its parent complaint.
 */
package mellalia.maalgaadidriverapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DriverComplaint implements Serializable {
    private int complaintId;
    private String complaint;
    private boolean isImageRequired;


    /**
     * Created empty by the public constructor; both getters hand out this same list, so changes a
     * caller makes to it change the complaint.
     */
    private ArrayList<SubComplaint> subComplaintList;

    private DriverComplaint() {}

    public DriverComplaint(int complaintId, String complaint, boolean isImageRequired) {
        this.complaintId = complaintId;
        this.complaint = complaint;
        this.isImageRequired = isImageRequired;

        subComplaintList = new ArrayList<>();
    }

    public int getComplaintId() {
        return complaintId;
    }

    public void setComplaintId(int complaintId) {
        this.complaintId = complaintId;
    }

    public String getComplaint() {
        return complaint;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public boolean isImageRequired() {
        return isImageRequired;
    }

    public void setImageRequired(boolean imageRequired) {
        isImageRequired = imageRequired;
    }

    public ArrayList<SubComplaint> getSubComplaintList() {
        return subComplaintList;
    }

    /**
     * Replaces the list outright; after a null is passed here, addSubComplaints throws
     * NullPointerException.
     */
    public void setSubComplaintList(ArrayList<SubComplaint> subComplaintList) {
        this.subComplaintList = subComplaintList;
    }



    // Getter Function to return the subComplaints Array.
    public ArrayList<SubComplaint> getSubComplaintsList() {
        return subComplaintList;
    }

    // Function to add subComplaints in the complaint.
    public void addSubComplaints (int subComplaintId, String subComplaint, String description, String helpText, boolean isImageRequired) {
        // Appends in call order with no duplicate check, so adding the same subComplaintId twice
        // yields two entries.
        subComplaintList.add(new SubComplaint(subComplaintId, subComplaint, description, helpText, isImageRequired));
    }



    // -------------------  Class to be used for Sub Complaint  ------------ //
    public class SubComplaint implements Serializable {
        private int subComplaintId;
        private String subComplaint;
        private String description;
        private String helpText;
        private boolean isImageRequired;

        private SubComplaint () {
        }

        private SubComplaint (int subComplaintId, String subComplaint, String description, String helpText, boolean isImageRequired) {
            this.subComplaintId = subComplaintId;
            this.subComplaint = subComplaint;
            this.description = description;
            this.helpText = helpText;
            this.isImageRequired = isImageRequired;
        }

        // Getter functions for SubComplaint ID and ID of the Parent Complaint
        public int getComplaintId() {
            // Read live from the parent, so a later setComplaintId on the parent changes what
            // every existing sub-complaint reports.
            return DriverComplaint.this.complaintId;
        }

        public int getSubComplaintId() {
            return subComplaintId;
        }

        // Getter functions for the values of this subcomplaint
        public String getSubComplaint() {
            return subComplaint;
        }
        public String getDescription() {
            return description;
        }
        public String getHelpText() {
            return helpText;
        }
        /**
         * Independent of the parent's isImageRequired; neither flag is read to set the other.
         */
        public boolean isImageRequired() {
            return isImageRequired;
        }

    }

}

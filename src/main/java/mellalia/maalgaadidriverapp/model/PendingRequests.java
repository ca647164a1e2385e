/*
 * Mutable record of one pending call: a request id, a URL, JSON parameters as a string and a
 * button name. The no-arg constructor leaves the strings null and the id 0 for setters to fill in;
 * the four-argument one sets every field at once.
 */
package mellalia.maalgaadidriverapp.model;

public class PendingRequests {
    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    int requestID;
    String strURL;
    String jsonParm;
    String buttonName;

    public PendingRequests() {
    }

    public PendingRequests(int requestID, String strURL, String jsonParm, String buttonName) {
        this.requestID = requestID;
        this.strURL = strURL;
        this.jsonParm = jsonParm;
        this.buttonName = buttonName;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public int getRequestID() {
        return requestID;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public String getStrURL() {
        return strURL;
    }

    public void setStrURL(String strURL) {
        this.strURL = strURL;
    }

    public String getJsonParm() {
        return jsonParm;
    }

    public void setJsonParm(String jsonParm) {
        this.jsonParm = jsonParm;
    }
}

/*
 * Immutable record of one stored network call: a row id, a numeric request kind, the target URL
 * and its parameters as a single string. The nested constants name the request kinds.
 */
package mellalia.maalgaadidriverapp.model;

public class OfflineRequest {

    private int id;
    private int requestId;
    private String url;
    private String parameters;

    /**
     * Use this constructor when the row id is already known.
     */
    public OfflineRequest(int id, int requestId, String url, String parameters) {
        this.requestId = requestId;
        this.id = id;
        this.url = url;
        this.parameters = parameters;
    }

    /**
     * The id is left at 0 here, so a request built this way has no row id yet.
     */
    public OfflineRequest(int requestId, String url, String parameters) {
        this.requestId = requestId;
        this.url = url;
        this.parameters = parameters;
    }

    public int getId() {
        return id;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public String getParameters() {
        return parameters;
    }

    /**
     * Request kind codes 1 to 7; these are static but not final, so any code can reassign them.
     */
    public static class RequestId{
        public static int ON_TRIP_ROUTE = 1;
        public static int DTC_ON_CANCEL_BOOKING = 2;
        public static int FREE_DISTANCE_ON_CANCEL_BOOKING = 3;
        public static int TOLL_COMPLAINT = 4;
        public static int OVERLOADING_COMPLAINT = 5;
        public static int CHAALAN_COMPLAINT = 6;
        public static int DTC_ROUTE = 7;
    }
}

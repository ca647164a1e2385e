/*
 * Shared key strings for Intent extras, so sender and receiver use identical names.
 */
package mellalia.maalgaadidriverapp.model;

public interface IntentExtras {
    String BOOKING_DETAILS = "booking_details";
    String SERVICE_REQUEST_ID = "service_request_id";
    String DRIVER_DETAILS = "driver_details";
    String SERVICE_PARAMS = "service_params";
    /**
     * Unlike the other keys, this one contains a space and capital letters.
     */
    String EXIT = "Exit me";
}

/*
 * Ordered steps of a trip screen flow, with a lenient string parser that never throws.
 */
package mellalia.maalgaadidriverapp.model;

public enum ScreenName {
    HOME_SCREEN,
    TO_CUSTOMER_SCREEN,
    LOADING_SCREEN,
    PRE_PAYMENT_SCREEN,
    START_TRIP_SCREEN,
    TRIP_SCREEN,
    UNLOADING_SCREEN,
    POST_PAYMENT_SCREEN,
    POD_SCREEN,
    RATING_SCREEN;

    /**
     * Exact-case name lookup. Any exception, including an unknown name or null, yields
     * TO_CUSTOMER_SCREEN; for example "trip_screen" maps there rather than to TRIP_SCREEN.
     */
    public static ScreenName toScreenNames(String screenName) {
        try {
            return ScreenName.valueOf(screenName);
        } catch (Exception e) {
            return TO_CUSTOMER_SCREEN;
        }
    }
}

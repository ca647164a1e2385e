package mellalia.maalgaadidriverapp.utils;

/**
 * App-wide constants and the addresses the app calls. Each address is a setting: a system
 * property read once when this class loads, with the real address as its default.
 */
public class AppConstants {

    /**
     * The server's address (system property maalgaadi.base.url). It always ends with "/", and
     * every server URL in the app is this address plus a path such as "api/v1/driverMobile/...".
     */
    public static final String BASE_URL = withSlash(System.getProperty("maalgaadi.base.url",
            "https://dashboard.freight-app.example/"));

    /**
     * CCAvenue's transaction page the payment form is posted to (system property
     * maalgaadi.payment.gateway.url).
     */
    public static final String PAYMENT_GATEWAY_URL = System.getProperty("maalgaadi.payment.gateway.url",
            "https://secure.ccavenue.com/transaction/initTrans");

    /**
     * The merchant's access code at the gateway (system property maalgaadi.payment.access.code).
     * The code names no real one, so the default is a placeholder like AvenuesParams' merchant id.
     */
    public static final String PAYMENT_GATEWAY_ACCESS_CODE = System.getProperty("maalgaadi.payment.access.code",
            "YOUR_ACCESS_CODE");

    /**
     * Google's Distance Matrix API (system property maalgaadi.distancematrix.url), which measures
     * the distance from the driver to each billty box.
     */
    public static final String DISTANCE_MATRIX_URL = System.getProperty("maalgaadi.distancematrix.url",
            "https://maps.googleapis.com/maps/api/distancematrix/json");

    /**
     * The server's pages the gateway sends the driver back to; the page names are appended.
     */
    public static final String BASE_URL_PAYMENT = BASE_URL + "api/v1/payment/";

    /**
     * The server's gateway helpers; "getRSA" is appended for the key that encrypts the amount.
     */
    public static final String CCAVENUE = BASE_URL + "api/v1/ccavenue/";

    /**
     * Four-digit code sent as "random" with every status update.
     */
    public static String sentRandomCode = "";

    /**
     * True while the driver goes to LoginActivity from an "add new booking" push.
     */
    public static boolean ISLOGINFROMNOTIFICATION = false;

    /**
     * Driver types as the server sends them in driverLogin's "driver_type". A driver whose type
     * was never stored reads as 1.
     */
    public enum DriverType {
        CONTRACT_BASE(2, "Contract Base");

        private final int value;
        private final String name;

        DriverType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}

package mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility;

/**
 * Small helpers for the payment form.
 */
public class ServiceUtility {

    /**
     * The text, or "" for null.
     */
    public static String chkNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * One "name=value&" pair of a form body. The value is taken as it is (callers encode what
     * needs encoding) and null counts as "". Callers cut the last "&".
     */
    public static String addToPostParams(String name, String value) {
        return name + AvenuesParams.PARAMETER_EQUALS + chkNull(value) + AvenuesParams.PARAMETER_SEP;
    }
}

package mellalia.maalgaadionboarding.utils;

/**
 * Addresses of the onboarding API. Every one is built on the server's address setting, the driver
 * app's {@link mellalia.maalgaadidriverapp.utils.AppConstants#BASE_URL} (system property
 * maalgaadi.base.url), so pointing that setting elsewhere moves every onboarding call with it.
 * The onboarding screens send their fields as form parameters, so no constant carries a query
 * string, except VEHICLE_CATEGORY, to which callers append the city id.
 */
public class AppConstants {

    /** Prefix of every onboarding endpoint; it ends with "/". */
    public static final String ONBOARDING_API =
            mellalia.maalgaadidriverapp.utils.AppConstants.BASE_URL + "api/v1/onBoarding/";

    // owner login: OTP, its check (or the password's), and setting a password
    public static final String LOGIN = ONBOARDING_API + "login";
    public static final String VERIFY_OTP = ONBOARDING_API + "verifyOtp";
    public static final String CHANGE_PASSWORD = ONBOARDING_API + "changePassword";
    // the owner's saved record
    public static final String FETCH_DOCS_IP = ONBOARDING_API + "fetchDocs";

    // first visit: the cities, one city's vehicle categories (city id appended) and the form
    public static final String GET_ALL_CITY = ONBOARDING_API + "getAllCity";
    public static final String VEHICLE_CATEGORY = ONBOARDING_API + "getVehicleCategory?city_id=";
    public static final String FIRST_VISIT = ONBOARDING_API + "firstVisit";

    // the sections' documents and details
    public static final String UPLOAD_IMAGE = ONBOARDING_API + "uploadImage";
    public static final String VEHICLE = ONBOARDING_API + "vehicleDetails";
    public static final String OWNER = ONBOARDING_API + "ownerDetails";
    public static final String DRIVER = ONBOARDING_API + "driverDetails";
    public static final String BANK = ONBOARDING_API + "bankDetails";
    public static final String OTHER = ONBOARDING_API + "otherDetails";

    // change of the owner's mobile number
    public static final String UPDATE_MOBILE_GET_OTP = ONBOARDING_API + "updateMobileGetOtp";
    public static final String UPDATE_MOBILE_VERIFY_OTP = ONBOARDING_API + "updateMobileVerifyOtp";

    // result of the onboarding charge's payment
    public static final String SEND_PAYNOW_TRANSACTION_STATUS = ONBOARDING_API + "sendPaynowTransactionStatus";

    /**
     * Store page that SplashActivity reads the latest version from: system property
     * maalgaadi.store.url, the app's store page by default.
     */
    public static final String STORE_PAGE_URL = System.getProperty("maalgaadi.store.url",
            "https://play.google.com/store/apps/details?id=mellalia.maalgaadionboarding");
}

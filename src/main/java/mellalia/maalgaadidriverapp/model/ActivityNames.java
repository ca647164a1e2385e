/*
 * Lists screen names as constants and maps stored text back to one.
 */
package mellalia.maalgaadidriverapp.model;

public enum ActivityNames {
    SplashScreenActivity,
    OTPActivity,
    LoginActivity,
    NoBookingActivity,
    BookingDetailsActivity,
    PickupDetailsActivity,
    LoadingActivity,
    TripActivity,
    UnloadingActivity,
    BillingActivity,
    RatingBarActivity,
    PODActivity,
    PrePaymentActivity,
    StartTripActivity;


    public static ActivityNames toActivityNames (String name) {
        try {
            // valueOf is case-sensitive: "TripActivity" matches, while "tripActivity", unknown
            // text or null falls back to LoginActivity.
            return valueOf(name);
        } catch (Exception e) {
            return LoginActivity;
        }

    }
}

package mellalia.maalgaadionboarding.Model;

/**
 * Onboarding screens, saved by AppPrefrences as the screen to reopen; the splashes switch on
 * them. The saved text is the constant's name, so renaming one sends a saved owner to LoginActivity.
 */
public enum ActivityNames {
    FirstVisit_activity,
    AllDetails,
    LoginActivity,
    PasswordActivity,
    SplashActivity,
    VehicleActivity,
    OwnerActivity,
    DriverActivity,
    BankActivity,
    OtherActivity
}

package mellalia.maalgaadionboarding.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import mellalia.maalgaadionboarding.Model.ActivityNames;

/**
 * Onboarding's own settings: the screen to reopen and the owner's login status. They are kept in
 * a file of their own, apart from the driver app's AppPreference, whose screen names are another
 * enum that shares the name LoginActivity.
 */
public class AppPrefrences {

    private static final String PREFERENCE_NAME = "MaalGaadiOnBoardingPreference";
    private static final String KEY_ACTIVITY_NAME = "onboarding_activity_name";
    private static final String KEY_LOGIN_STATUS = "onboarding_login_status";

    public static void setActivityName(Context context, ActivityNames activityName) {
        Log.d("Set OnBoarding Activity", String.valueOf(activityName));
        SharedPreferences.Editor editor = context
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACTIVITY_NAME, activityName.name());
        editor.commit();
    }

    /**
     * Never null: with nothing saved, or a name no constant has, the owner starts at LoginActivity.
     */
    public static ActivityNames getActivityName(Context context) {
        String name = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_ACTIVITY_NAME, ActivityNames.LoginActivity.name());
        try {
            return ActivityNames.valueOf(name);
        } catch (Exception e) {
            return ActivityNames.LoginActivity;
        }
    }

    /** "login" once the owner is through, "logout" at the login screen. */
    public static void setLoginStatus(Context context, String loginStatus) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_LOGIN_STATUS, loginStatus);
        editor.commit();
    }
}

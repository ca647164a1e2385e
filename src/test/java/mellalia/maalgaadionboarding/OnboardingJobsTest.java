package mellalia.maalgaadionboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.location.places.Places;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mellalia.maalgaadidriverapp.AppTestCase;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.activities.AllDetails;
import mellalia.maalgaadionboarding.activities.LoginActivity;
import mellalia.maalgaadionboarding.activities.PasswordActivity;
import mellalia.maalgaadionboarding.activities.SplashActivity;
import mellalia.maalgaadionboarding.activities.SplashActivity1;
import mellalia.maalgaadionboarding.utils.AppPrefrences;
import standin.OnboardingApi;

public class OnboardingJobsTest extends AppTestCase {

    /** Seeded owners: one with the first visit done, one who may not log in; and a number not yet known. */
    private static final String OWNER_WITHOUT_RECORD = "9826000001", SEEDED_OWNER = "9826000002", BLOCKED_OWNER = "9826000003", NEW_OWNER = "9826000010";

    private OnboardingApi onboarding() {
        return OnboardingApi.of(server.data());
    }

    /** The launcher as the host starts it, its second on the clock played; what it started, if anything. */
    private static Intent splash() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return null;
    }

    @Before
    public void grantCameraAndStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void toastShown(String text) throws Exception {
        idleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code in the server's last SMS to the mobile. */
    private String otpSentTo(String mobile) throws Exception {
        idleUntil("the OTP's SMS", () -> server.data().lastSmsTo(mobile) != null);
        Matcher code = Pattern.compile("[0-9]{6}").matcher(server.data().lastSmsTo(mobile));
        assertTrue(code.find());
        return code.group();
    }

    /** LoginActivity: the OTP asked for the mobile and typed in; the PasswordActivity it opened. */
    private PasswordActivity logInByOtp(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mg_login_enter_mobile_no_, mobile);
        click(login, R.id.mg_login_getOtp_hyperLink);
        type(login, R.id.mg_login_enter_otp, otpSentTo(mobile));
        click(login, R.id.mg_login_submit_button);
        Intent next = nextStarted(PasswordActivity.class);
        assertEquals(mobile, next.getStringExtra("MOBILE_NUMBER"));
        return Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
    }

    /** LoginActivity with mobile and password, submitted. */
    private static LoginActivity logInByPassword(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mg_login_enter_mobile_no_, mobile);
        type(login, R.id.mg_login_enter_password, password);
        click(login, R.id.mg_login_submit_button);
        return login;
    }

    private static SharedPreferences loginPrefs() {
        return app().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void startReadsTheStorePage() throws Exception {
        splash();
        assertNotNull(nextStarted(LoginActivity.class));

        onboarding().setStoreVersion("1.2");
        splash();
        idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("newer version"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        AppPrefrences.setActivityName(app(), ActivityNames.AllDetails);
        splash();
        assertEquals(AllDetails.class.getName(), nextStarted(AllDetails.class).getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity1.class).setup();
        assertEquals(AllDetails.class.getName(), nextStarted(AllDetails.class).getComponent().getClassName());
    }

    @Test
    public void ownerLogsInByOtpSetsPasswordThenLogsInByPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mg_login_enter_mobile_no_, "12345");
        click(login, R.id.mg_login_getOtp_hyperLink);
        assertEquals(login.getString(R.string.onboard_invalid_mobile_number), error(login, R.id.mg_login_enter_mobile_no_));
        assertTrue(server.requests(OnboardingApi.PREFIX + "login").isEmpty());

        PasswordActivity password = logInByOtp(NEW_OWNER);
        type(password, R.id.mg_password_enter_password, "tiger@42");
        type(password, R.id.mg_password_enter_confirmPassword, "tiger@24");
        click(password, R.id.mg_password_login_button);
        assertEquals(password.getString(R.string.password_does_not_match), error(password, R.id.mg_password_enter_confirmPassword));
        assertNull(onboarding().owner(NEW_OWNER).password);

        type(password, R.id.mg_password_enter_confirmPassword, "tiger@42");
        click(password, R.id.mg_password_login_button);
        nextStarted(FirstVisit_activity_old.class);
        toastShown("No Details Found");
        assertEquals("tiger@42", onboarding().owner(NEW_OWNER).password);

        logInByPassword(NEW_OWNER, "tiger@24");
        toastShown("Invalid mobile number or password");
        logInByPassword(SEEDED_OWNER, "owner@123");
        nextStarted(FirstVisit_activity_old.class);
        assertEquals("MP09AB1234", loginPrefs().getString("regNoKey", ""));
        assertEquals(SEEDED_OWNER, loginPrefs().getString("ownerMobileKey", ""));
    }

    @Test
    public void ownerWithoutAccessIsSentBackToLogin() throws Exception {
        PasswordActivity password = logInByOtp(BLOCKED_OWNER);
        type(password, R.id.mg_password_enter_password, "lion@7");
        type(password, R.id.mg_password_enter_confirmPassword, "lion@7");
        click(password, R.id.mg_password_login_button);
        toastShown("You Don't have access to Login, Please Contact Admin");
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void firstVisitTakesCityCategoryAndAreaFromTheServerAndPlaces() throws Exception {
        Address mpNagar = new Address(Locale.ENGLISH);
        mpNagar.setAddressLine(0, "MP Nagar, Bhopal, Madhya Pradesh");
        mpNagar.setLatitude(23.2332);
        mpNagar.setLongitude(77.4343);
        shadowOf(Places.GeoDataApi.geocoder(app())).setFromLocation(Collections.singletonList(mpNagar));

        logInByPassword(OWNER_WITHOUT_RECORD, "owner@123");
        FirstVisit_activity_old visit = Robolectric.buildActivity(FirstVisit_activity_old.class,
                nextStarted(FirstVisit_activity_old.class)).setup().get();
        Spinner city = visit.findViewById(R.id.mg_firstVisit_select_city);
        Spinner category = visit.findViewById(R.id.mg_firstVisit_select_category);
        idleUntil("Indore's categories", () -> category.getCount() == 2 && "Tata Ace".equals(category.getItemAtPosition(0)));
        assertEquals("Indore", city.getItemAtPosition(0));
        city.setSelection(1);
        idleUntil("Bhopal's categories", () -> "Loading Rickshaw".equals(category.getItemAtPosition(0)));
        category.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2500", loginPrefs().getString("onBoardingCharges", ""));

        AutoCompleteTextView area = visit.findViewById(R.id.autoCompleteTextView);
        area.setText("MP Nagar");
        idleUntil("the place suggestions", () -> area.getAdapter().getCount() == 1);
        area.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        area.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        area.performCompletion();
        assertEquals("MP Nagar, Bhopal, Madhya Pradesh", area.getText().toString());

        type(visit, R.id.mg_firstVisit_registration_number, "MP04 X");
        assertEquals(visit.getString(R.string.onboard_invalid_registration_number), error(visit, R.id.mg_firstVisit_registration_number));
        type(visit, R.id.mg_firstVisit_registration_number, "MP04XY4321");
        assertNull(error(visit, R.id.mg_firstVisit_registration_number));
        type(visit, R.id.mg_firstVisit_reference, "ab-12");
        type(visit, R.id.mg_firstVisit_vehicle_name, "Tata 407 2016");
        type(visit, R.id.mg_firstVisit_owner_name, "Suresh Meena");
        type(visit, R.id.mg_firstVisit_owner_address, "5, Shahpura, Bhopal");
        click(visit, R.id.mg_firstVisit_complete_firstVisit_btn);
        assertEquals(visit.getString(R.string.onboard_invalid_referral_code), error(visit, R.id.mg_firstVisit_reference));
        assertTrue(server.requests(OnboardingApi.PREFIX + "firstVisit").isEmpty());

        type(visit, R.id.mg_firstVisit_reference, "RAVI21");
        click(visit, R.id.mg_firstVisit_complete_firstVisit_btn);
        nextStarted(AllDetails.class);
        OnboardingApi.Owner owner = onboarding().owner(OWNER_WITHOUT_RECORD);
        assertEquals("MP04XY4321", owner.record.get("registration_no").getAsString());
        assertEquals("2", owner.record.get("city_id").getAsString());
        assertEquals("22", owner.record.get("vehicle_category").getAsString());
        assertEquals("MP Nagar, Bhopal, Madhya Pradesh", owner.record.get("area_of_first_login").getAsString());
        assertEquals("2500", owner.onboardingCharges);
        assertEquals("22", loginPrefs().getString("categoryKey", ""));
    }
}

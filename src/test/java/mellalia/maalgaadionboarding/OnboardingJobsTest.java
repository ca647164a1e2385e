/*
 * Drives the onboarding screens end to end under Robolectric, checking what each screen shows and
 * what the shared server ends up holding. Helpers type into fields, click and idle the main
 * looper, build the next started activity from its own intent, and play the camera and the date
 * picker. Tests chain these the way an owner moves from the launcher to login, the first visit and
 * the details hub. Work that waits on a network answer is awaited with idleUntil or settle,
 * because a plain idle runs only what is already due. Each test reads the server through
 * onboarding() and reads the app's login preferences.
 */
package mellalia.maalgaadionboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.google.android.gms.location.places.Places;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mellalia.maalgaadidriverapp.AppTestCase;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.activities.AllDetails;
import mellalia.maalgaadionboarding.activities.BankActivity;
import mellalia.maalgaadionboarding.activities.DriverActivity;
import mellalia.maalgaadionboarding.activities.LoginActivity;
import mellalia.maalgaadionboarding.activities.OtherActivity;
import mellalia.maalgaadionboarding.activities.OwnerActivity;
import mellalia.maalgaadionboarding.activities.PasswordActivity;
import mellalia.maalgaadionboarding.activities.SplashActivity;
import mellalia.maalgaadionboarding.activities.SplashActivity1;
import mellalia.maalgaadionboarding.activities.UpdateNumberActivity;
import mellalia.maalgaadionboarding.activities.VehicleActivity;
import mellalia.maalgaadionboarding.utils.AppPrefrences;
import standin.OnboardingApi;

public class OnboardingJobsTest extends AppTestCase {

    /** Seeded owners: one with the first visit done, one who may not log in; and a number not yet known. */
    private static final String OWNER_WITHOUT_RECORD = "9826000001", SEEDED_OWNER = "9826000002", BLOCKED_OWNER = "9826000003", NEW_OWNER = "9826000010";

    /**
     * Wraps the server's current data on every call, so each read sees what the app has sent up to
     * that moment; tests use it to read owners and their images and to seed the store version.
     */
    private OnboardingApi onboarding() {
        return OnboardingApi.of(server.data());
    }

    /** The launcher as the host starts it, its second on the clock played. */
    private static void splash() {
        // setup runs the launcher through onCreate, onStart and onResume.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock, so work the launcher posts with a delay of at most one
        // second runs before the test looks for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The device: camera and storage granted, its public folders (Pictures) on its external storage. */
    @Before
    public void playTheDevice() {
        // Granted up front, so permission checks for the camera and the photo files pass and no
        // runtime request dialog opens.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Points Environment's public-directory lookups at the external storage root, so a folder
        // the app asks for there resolves to a path the test's filesystem can write.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * setText runs any TextWatcher at once, so a check that sets an error while the owner types
     * can be read straight after this call without idling.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The view must exist on this screen, or findViewById returns null and the click fails the
     * test.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs only the work already due on the main thread, such as a dialog shown or an activity
        // started from the click handler. Answers from the network are not waited for here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(Activity screen, int id) {
        // getError is null when the field holds no error, which the tests read as the field being
        // accepted.
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Turned into a String so it compares equal to the text from getString; a styled
        // CharSequence would not.
        return error == null ? null : error.toString();
    }

    private static void toastShown(String text) throws Exception {
        // ShadowToast keeps only the latest toast's text, so a later toast hides this one. The
        // wait therefore ends as soon as this text is the newest.
        idleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code in the server's last SMS to the mobile. */
    private String otpSentTo(String mobile) throws Exception {
        // The SMS arrives only after the app's request is handled, so this waits for it first.
        idleUntil("the OTP's SMS", () -> server.data().lastSmsTo(mobile) != null);
        // Takes the first run of six digits in the message. assertTrue then fails the test if
        // there is none.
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
        // The mobile reaches PasswordActivity only as this extra, so the next screen is built from
        // this same intent to keep it.
        assertEquals(mobile, next.getStringExtra("MOBILE_NUMBER"));
        // Returned after setup, so the caller can type the new password straight away.
        return Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
    }

    /** LoginActivity with mobile and password, submitted. */
    private static LoginActivity logInByPassword(String mobile, String password) {
        // Does not wait for the answer. Callers wait through nextStarted, open or toastShown.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mg_login_enter_mobile_no_, mobile);
        type(login, R.id.mg_login_enter_password, password);
        click(login, R.id.mg_login_submit_button);
        return login;
    }

    /** Plays the main thread until the app has sent nothing for a moment and its answers are handled. */
    private void settle() throws Exception {
        // Starting at -1 forces at least one window. The loop repeats while the request count
        // changed during the last window and stops after a full window with no new request. For
        // example, with 4 requests at the start and a fifth sent mid-window, a second window runs;
        // if it ends still at 5, settle returns.
        for (int seen = -1; seen != server.requests().size(); ) {
            seen = server.requests().size();
            // Each 300 ms window idles the main looper and then sleeps 10 ms, so answers handed
            // back from other threads are handled as they land.
            for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static SharedPreferences loginPrefs() {
        // The same file and mode the app writes its login data to, so tests can read keys such as
        // regNoKey and ownerMobileKey.
        return app().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    /** Builds the screen the app started last as {@code cls}. */
    private static <T extends Activity> T open(Class<T> cls) throws Exception {
        // Builds from the started intent so its extras reach the new screen, then runs setup so
        // the screen is resumed when returned.
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
    }

    /** The seeded owner logged in by password, the first visit (filled in from the record) sent; the hub. */
    private AllDetails hub() throws Exception {
        // This owner is seeded with a full record, so the first-visit form comes up already
        // filled.
        logInByPassword(SEEDED_OWNER, "owner@123");
        FirstVisit_activity_old visit = open(FirstVisit_activity_old.class);
        Spinner category = visit.findViewById(R.id.mg_firstVisit_select_category);
        // A category count of 2 shows that the saved city's categories have loaded.
        idleUntil("the saved category", () -> category.getCount() == 2);
        // Lets the remaining requests and their answers finish, so submitting does not send a
        // half-filled form.
        settle();
        // Nothing is typed: the submit sends what was filled in from the record.
        click(visit, R.id.mg_firstVisit_complete_firstVisit_btn);
        return open(AllDetails.class);
    }

    private static int colour(View view) {
        Drawable background = view.getBackground();
        // Returns 0 when the background is not a plain colour or there is none. The hub test reads
        // 0 as a button that was never marked.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    private static boolean isColour(Activity screen, int id, int colour) {
        // colour here is a resource id, resolved against the screen's theme before the compare.
        return colour(screen.findViewById(id)) == ContextCompat.getColor(screen, colour);
    }

    /** A photo taken with the popup's camera button; waits until the server has it and {@code done} shows green. */
    private void photo(Activity screen, Dialog popup, int camera, String name, View done) throws Exception {
        takePhoto(screen, popup, camera);
        // The owner key comes from the login preferences set at login; it is empty if no login
        // ran.
        String owner = loginPrefs().getString("ownerMobileKey", "");
        // Waits for both the stored image and the green mark, so the test goes on only once the
        // server and the screen agree.
        idleUntil("the upload of " + name, () -> onboarding().owner(owner).images.containsKey(name)
                && colour(done) == ContextCompat.getColor(screen, R.color.colorGreen));
    }

    /** Plays the camera the popup's button opened: a photo written where the app asked, the answer handed back. */
    private static void takePhoto(Activity screen, Dialog popup, int camera) throws Exception {
        popup.findViewById(camera).performClick();
        // The popup's button must have started an activity for a result, or this is null and the
        // next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The app chooses where the picture goes and passes that location in EXTRA_OUTPUT.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Closing the stream before the result is handed back makes the whole PNG readable when
        // the app reacts. The quality value has no effect on PNG.
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer's Intent is empty, as a camera given EXTRA_OUTPUT returns, so the app has to
        // read the picture from the location it chose.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    /** The button's photo popup, its camera played. */
    private void photo(Activity screen, int button, String name) throws Exception {
        click(screen, button);
        // In this popup the screen's own button is the one that turns green once the photo is
        // stored.
        photo(screen, ShadowDialog.getLatestDialog(), R.id.camera_only, name, screen.findViewById(button));
    }

    /** Answers the date picker on top. */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the month is passed as the number the app writes back
        // in its day/month/year text. For example, 3 selects the third month and reads back as 3.
        picker.updateDate(year, month - 1, day);
        // The positive button delivers the date to the app's listener, and the idle then runs what
        // that listener posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startReadsTheStorePage() throws Exception {
        // No store version is set yet, and the start goes straight to login.
        splash();
        assertNotNull(nextStarted(LoginActivity.class));
        onboarding().setStoreVersion("1.0.0"); // the installed 1.0, written with three parts
        splash();
        assertNotNull(nextStarted(LoginActivity.class));

        onboarding().setStoreVersion("1.2");
        splash();
        // The dialog shows only after the store page is read, so the test waits for it.
        idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("newer version"));
        // While the update dialog is up, the launcher starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());

        server.stop(); // the store page unreachable: no check, the start goes on
        splash();
        assertNotNull(nextStarted(LoginActivity.class));

        // A saved screen name makes later starts open that screen in place of login.
        AppPrefrences.setActivityName(app(), ActivityNames.AllDetails);
        splash();
        assertEquals(AllDetails.class.getName(), nextStarted(AllDetails.class).getComponent().getClassName());
        // The second launcher reads the same saved name.
        Robolectric.buildActivity(SplashActivity1.class).setup();
        assertEquals(AllDetails.class.getName(), nextStarted(AllDetails.class).getComponent().getClassName());
    }

    @Test
    public void ownerLogsInByOtpSetsPasswordThenLogsInByPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Five digits are too few, so the check fails before any request.
        type(login, R.id.mg_login_enter_mobile_no_, "12345");
        click(login, R.id.mg_login_getOtp_hyperLink);
        assertEquals(login.getString(R.string.onboard_invalid_mobile_number), error(login, R.id.mg_login_enter_mobile_no_));
        // No login request reached the server, which shows the check runs on the phone.
        assertTrue(server.requests(OnboardingApi.PREFIX + "login").isEmpty());

        PasswordActivity password = logInByOtp(NEW_OWNER);
        type(password, R.id.mg_password_enter_password, "tiger@42");
        type(password, R.id.mg_password_enter_confirmPassword, "tiger@24");
        click(password, R.id.mg_password_login_button);
        assertEquals(password.getString(R.string.password_does_not_match), error(password, R.id.mg_password_enter_confirmPassword));
        // A mismatch stores no password.
        assertNull(onboarding().owner(NEW_OWNER).password);

        type(password, R.id.mg_password_enter_confirmPassword, "tiger@42");
        click(password, R.id.mg_password_login_button);
        nextStarted(FirstVisit_activity_old.class);
        // The new number has no seeded record, and the first visit reports that with this toast.
        toastShown("No Details Found");
        assertEquals("tiger@42", onboarding().owner(NEW_OWNER).password);

        logInByPassword(NEW_OWNER, "tiger@24");
        // The password set above was not the one typed here, so this login is refused.
        toastShown("Invalid mobile number or password");
        logInByPassword(SEEDED_OWNER, "owner@123");
        nextStarted(FirstVisit_activity_old.class);
        // The seeded owner's registration number and mobile are kept in the login preferences for
        // later screens.
        assertEquals("MP09AB1234", loginPrefs().getString("regNoKey", ""));
        assertEquals(SEEDED_OWNER, loginPrefs().getString("ownerMobileKey", ""));

        server.stop();
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(offline, R.id.mg_login_enter_mobile_no_, NEW_OWNER);
        click(offline, R.id.mg_login_getOtp_hyperLink);
        // With the server stopped the OTP request fails with a toast, and the link stays visible,
        // relabelled so the owner can ask again.
        toastShown("Network error, please try again");
        TextView resend = offline.findViewById(R.id.mg_login_getOtp_hyperLink);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(offline.getString(R.string.resend_otp), resend.getText().toString());
    }

    @Test
    public void ownerWithoutAccessIsSentBackToLogin() throws Exception {
        PasswordActivity password = logInByOtp(BLOCKED_OWNER);
        type(password, R.id.mg_password_enter_password, "lion@7");
        type(password, R.id.mg_password_enter_confirmPassword, "lion@7");
        click(password, R.id.mg_password_login_button);
        toastShown("You Don't have access to Login, Please Contact Admin");
        // After refusal the app opens login again.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only that one screen is started; the first visit never opens for this owner.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void firstVisitTakesCityCategoryAndAreaFromTheServerAndPlaces() throws Exception {
        Address mpNagar = new Address(Locale.ENGLISH);
        mpNagar.setAddressLine(0, "MP Nagar, Bhopal, Madhya Pradesh");
        mpNagar.setLatitude(23.2332);
        mpNagar.setLongitude(77.4343);
        // The one address the geocoder will return, so the area field offers exactly one
        // suggestion.
        shadowOf(Places.GeoDataApi.geocoder(app())).setFromLocation(Collections.singletonList(mpNagar));

        // This owner has no record, so the form opens empty and the lists come from the server.
        logInByPassword(OWNER_WITHOUT_RECORD, "owner@123");
        FirstVisit_activity_old visit = Robolectric.buildActivity(FirstVisit_activity_old.class,
                nextStarted(FirstVisit_activity_old.class)).setup().get();
        Spinner city = visit.findViewById(R.id.mg_firstVisit_select_city);
        Spinner category = visit.findViewById(R.id.mg_firstVisit_select_category);
        // The first city's categories fill in first, before any choice is made.
        idleUntil("Indore's categories", () -> category.getCount() == 2 && "Tata Ace".equals(category.getItemAtPosition(0)));
        assertEquals("Indore", city.getItemAtPosition(0));
        // Choosing the second city reloads the category list.
        city.setSelection(1);
        idleUntil("Bhopal's categories", () -> "Loading Rickshaw".equals(category.getItemAtPosition(0)));
        settle(); // the city's choice may be told twice, its categories loaded again
        category.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a category saves its onboarding charge to the preferences at once.
        assertEquals("2500", loginPrefs().getString("onBoardingCharges", ""));

        AutoCompleteTextView area = visit.findViewById(R.id.autoCompleteTextView);
        area.setText("MP Nagar");
        // Suggestions come back asynchronously, so the test waits for the adapter to hold the
        // single address.
        idleUntil("the place suggestions", () -> area.getAdapter().getCount() == 1);
        area.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        area.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Completion copies the chosen suggestion into the field.
        area.performCompletion();
        assertEquals("MP Nagar, Bhopal, Madhya Pradesh", area.getText().toString());

        type(visit, R.id.mg_firstVisit_registration_number, "MP04 X");
        // A partial number is flagged while it is typed, because setText runs the field's watcher.
        assertEquals(visit.getString(R.string.onboard_invalid_registration_number), error(visit, R.id.mg_firstVisit_registration_number));
        type(visit, R.id.mg_firstVisit_registration_number, "MP04XY4321");
        assertNull(error(visit, R.id.mg_firstVisit_registration_number));
        type(visit, R.id.mg_firstVisit_reference, "ab-12");
        type(visit, R.id.mg_firstVisit_vehicle_name, "Tata 407 2016");
        type(visit, R.id.mg_firstVisit_owner_name, "Suresh Meena");
        type(visit, R.id.mg_firstVisit_owner_address, "5, Shahpura, Bhopal");
        click(visit, R.id.mg_firstVisit_complete_firstVisit_btn);
        // An invalid reference code blocks the submit.
        assertEquals(visit.getString(R.string.onboard_invalid_referral_code), error(visit, R.id.mg_firstVisit_reference));
        // No first-visit request is sent while any field fails.
        assertTrue(server.requests(OnboardingApi.PREFIX + "firstVisit").isEmpty());

        type(visit, R.id.mg_firstVisit_reference, "RAVI21");
        // A shortened registration number also blocks the submit, this time flagged by the check
        // on submit.
        type(visit, R.id.mg_firstVisit_registration_number, "MP04X");
        click(visit, R.id.mg_firstVisit_complete_firstVisit_btn);
        assertEquals(visit.getString(R.string.onboard_invalid_registration_number), error(visit, R.id.mg_firstVisit_registration_number));
        assertTrue(server.requests(OnboardingApi.PREFIX + "firstVisit").isEmpty());

        type(visit, R.id.mg_firstVisit_registration_number, "MP04XY4321");
        click(visit, R.id.mg_firstVisit_complete_firstVisit_btn);
        nextStarted(AllDetails.class);
        OnboardingApi.Owner owner = onboarding().owner(OWNER_WITHOUT_RECORD);
        // The record holds the ids of the chosen city and category, not their names, plus the
        // charge saved when the category was picked.
        assertEquals("MP04XY4321", owner.record.get("registration_no").getAsString());
        assertEquals("2", owner.record.get("city_id").getAsString());
        assertEquals("22", owner.record.get("vehicle_category").getAsString());
        assertEquals("MP Nagar, Bhopal, Madhya Pradesh", owner.record.get("area_of_first_login").getAsString());
        assertEquals("2500", owner.onboardingCharges);
        // The chosen category's id is also kept in the preferences.
        assertEquals("22", loginPrefs().getString("categoryKey", ""));
    }

    @Test
    public void vehicleAndOwnerDetailsArePostedAndShownDone() throws Exception {
        AllDetails hub = hub();
        // The hub is titled with the record's registration number.
        assertEquals("MP09AB1234", hub.getTitle().toString());
        // The bank button starts light brown, while the vehicle button has no colour background at
        // all.
        assertTrue(isColour(hub, R.id.mg_details_bankDetails_btn, R.color.colorLightBrown1));
        assertEquals(0, colour(hub.findViewById(R.id.mg_details_vechicleDetails_btn)));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.mg_details_payment_btn).getVisibility()); // fee unpaid

        click(hub, R.id.mg_details_vechicleDetails_btn);
        VehicleActivity vehicle = open(VehicleActivity.class);
        // The category field shows the id held in the record.
        assertEquals("11", ((EditText) vehicle.findViewById(R.id.mg_add_vehicle_select_category)).getText().toString());
        photo(vehicle, R.id.mg_add_vehicle_details_choose_reg_photo, "registration_photo");
        int[] documents = {R.id.mg_add_vehicle_details_choose_vehicle_insurance, R.id.mg_add_vehicle_details_choose_vehicle_pollution,
                R.id.mg_add_vehicle_details_choose_vehicle_roadTax, R.id.mg_add_vehicle_details_choose_vehicle_fitness};
        String[] names = {"insurance_photo", "pollution_photo", "road_tax_photo", "fitness_photo"};
        for (int i = 0; i < documents.length; i++) {
            click(vehicle, documents[i]);
            Dialog popup = ShadowDialog.getLatestDialog();
            // In these popups the popup's own camera button is the one that turns green.
            photo(vehicle, popup, R.id.camera, names[i], popup.findViewById(R.id.camera));
            popup.findViewById(R.id.validityBtn_date).performClick();
            // Each document gets a different day, 20 plus its index, so the record can show which
            // date went with which document.
            pickDate(2027, 6, 20 + i);
            // The document's button turns green only once it has both its photo and its date.
            assertTrue(isColour(vehicle, documents[i], R.color.colorGreen));
            popup.findViewById(R.id.cancel_popup).performClick();
            if (i == 0) {
                // leaving without submitting, and back: the insurance stays done with its date
                shadowOf(vehicle).clickMenuItem(android.R.id.home);
                hub = open(AllDetails.class);
                // The vehicle section is still not done on the hub.
                assertTrue(isColour(hub, R.id.mg_details_vechicleDetails_btn, R.color.colorLightBrown1));
                click(hub, R.id.mg_details_vechicleDetails_btn);
                vehicle = open(VehicleActivity.class);
                assertEquals("20/6/2027", ((TextView) vehicle.findViewById(R.id.mg_add_vehicle_insurance_validity_date)).getText().toString());
                assertTrue(isColour(vehicle, documents[0], R.color.colorGreen));
            }
        }
        // Submitting with the make year empty is refused.
        click(vehicle, R.id.mg_add_vehicle_submit_btn);
        assertEquals(vehicle.getString(R.string.this_field_is_required), error(vehicle, R.id.mg_add_vehicle_make_year));
        type(vehicle, R.id.mg_add_vehicle_make_year, "2018");
        click(vehicle, R.id.mg_add_vehicle_submit_btn);
        hub = open(AllDetails.class);
        assertTrue(isColour(hub, R.id.mg_details_vechicleDetails_btn, R.color.colorGreen));
        JsonObject record = onboarding().owner(SEEDED_OWNER).record;
        assertEquals("2018", record.get("vehicle_make_year").getAsString());
        assertEquals("20/6/2027", record.get("vehicle_insurance_validity").getAsString());
        // Fitness is the fourth document, index 3, so its day is 20 + 3 = 23.
        assertEquals("23/6/2027", record.get("vehicle_fitness_validity").getAsString());

        click(hub, R.id.mg_details_ownerDetails_btn);
        OwnerActivity owner = open(OwnerActivity.class);
        click(owner, R.id.mg_owner_details_ownerDob);
        // A birth date ten years back is refused with a toast, and the date field is cleared.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 3, 5);
        toastShown("You are not eligible for drive, Your age is under 18");
        assertEquals("", ((EditText) owner.findViewById(R.id.mg_owner_details_ownerDob_date)).getText().toString());
        click(owner, R.id.mg_owner_details_ownerDob);
        pickDate(1985, 3, 5);
        assertEquals("5/3/1985", ((EditText) owner.findViewById(R.id.mg_owner_details_ownerDob_date)).getText().toString());
        photo(owner, R.id.mg_owner_details_chooseOwnerIdProof, "owner_id_proof");
        photo(owner, R.id.mg_owner_details_chooseOwnerAddressProof, "owner_address_proof");
        photo(owner, R.id.mg_owner_details_chooseOwnerVerification, "owner_verification");
        photo(owner, R.id.mg_owner_details_chooseOwnerPhoto, "owner_photo");
        type(owner, R.id.mg_owner_details_ownerEmergContact, "9425012345");
        // An address with no domain ending is refused on submit.
        type(owner, R.id.mg_owner_details_ownerEmail, "mahesh.patidar@example");
        // With this ticked, the current address is not typed; the record gets the address already
        // on file.
        click(owner, R.id.checkBox_mg_owner_details_permanentCurrentAddress_same);
        click(owner, R.id.mg_owner_details_submit_btn);
        assertEquals(owner.getString(R.string.onboard_invalid_email), error(owner, R.id.mg_owner_details_ownerEmail));
        type(owner, R.id.mg_owner_details_ownerEmail, "mahesh.patidar@example.com");
        click(owner, R.id.mg_owner_details_submit_btn);
        hub = open(AllDetails.class);
        assertTrue(isColour(hub, R.id.mg_details_ownerDetails_btn, R.color.colorGreen));
        record = onboarding().owner(SEEDED_OWNER).record;
        assertEquals("5/3/1985", record.get("owner_dob").getAsString());
        assertEquals("14, Scheme 78, Indore", record.get("owner_current_address").getAsString());
        // Nine images: the registration photo and four documents on the vehicle screen, plus four
        // photos on the owner screen.
        assertEquals(9, onboarding().owner(SEEDED_OWNER).images.size());
    }

    @Test
    public void driverBankAndOtherDetailsArePostedAndShownDone() throws Exception {
        AllDetails hub = hub();
        click(hub, R.id.mg_details_driverDetails_btn);
        DriverActivity driver = open(DriverActivity.class);
        type(driver, R.id.mg_driver_details_driverName, "Govind Yadav");
        // This mobile is refused when saving, not while typing.
        type(driver, R.id.mg_driver_details_driverMobile, "5425000000");
        type(driver, R.id.mg_driver_details_driverEmergContact, "9425098765");
        type(driver, R.id.mg_driver_details_driverPermanentAddress, "3, Bhawarkuan, Indore");
        click(driver, R.id.checkBox_mg_driver_details_permanentCurrentAddress_same);
        click(driver, R.id.mg_driver_details_driverDob);
        pickDate(1990, 11, 2);
        photo(driver, R.id.mg_driver_details_chooseDriverIdProof, "driver_id_proof");
        photo(driver, R.id.mg_driver_details_chooseDriverAddressProof, "driver_address_proof");
        photo(driver, R.id.mg_driver_details_chooseDriverPhoto, "driver_photo");
        click(driver, R.id.mg_driver_details_save_btn);
        assertEquals(driver.getString(R.string.onboard_invalid_mobile_number), error(driver, R.id.mg_driver_details_driverMobile));
        type(driver, R.id.mg_driver_details_driverMobile, "9425011111");
        click(driver, R.id.mg_driver_details_save_btn);
        hub = open(AllDetails.class);
        assertTrue(isColour(hub, R.id.mg_details_driverDetails_btn, R.color.colorGreen));

        click(hub, R.id.mg_details_bankDetails_btn);
        BankActivity bank = open(BankActivity.class);
        // The account number comes from the record.
        assertEquals("50100012345678", ((EditText) bank.findViewById(R.id.mg_bank_details_ownerBankAcc)).getText().toString());
        type(bank, R.id.mg_bank_details_ownerBankName, "State Bank of India");
        click(bank, R.id.mg_bank_details_submit_btn);
        // The IFSC field is required, and the submit is refused without it.
        assertEquals(bank.getString(R.string.this_field_is_required), error(bank, R.id.mg_bank_details_ownerBankIfsc));
        type(bank, R.id.mg_bank_details_ownerBankIfsc, "SBIN0001234");
        photo(bank, R.id.mg_bank_details_chooseCancelCheque, "bank_cancel_cheque");
        click(bank, R.id.mg_bank_details_submit_btn);
        hub = open(AllDetails.class);
        assertTrue(isColour(hub, R.id.mg_details_bankDetails_btn, R.color.colorLightBrown1)); // no loan given

        click(hub, R.id.mg_details_otherDocs_btn);
        OtherActivity other = open(OtherActivity.class);
        click(other, R.id.mg_other_details_chooseOther1);
        // Choosing a photo before naming the document is refused with an error on the name field.
        assertEquals(other.getString(R.string.please_enter_document_name_first), error(other, R.id.mg_other_details_other1));
        type(other, R.id.mg_other_details_other1, "Permit");
        photo(other, R.id.mg_other_details_chooseOther1, "others_1_photo");
        click(other, R.id.mg_bank_details_submit_btn);
        hub = open(AllDetails.class);
        assertTrue(isColour(hub, R.id.mg_details_otherDocs_btn, R.color.colorLightBrown1));

        JsonObject record = onboarding().owner(SEEDED_OWNER).record;
        assertEquals("9425011111", record.get("driver_mbl").getAsString());
        assertEquals("2/11/1990", record.get("driver_dob").getAsString());
        assertEquals("3, Bhawarkuan, Indore", record.get("driver_address").getAsString());
        assertEquals("SBIN0001234", record.get("owner_bank_ifsc_code").getAsString());
        assertEquals("Permit", record.get("others_1").getAsString());
        // Five images: three for the driver, the cancelled cheque and one other document.
        assertEquals(5, onboarding().owner(SEEDED_OWNER).images.size());
    }

    @Test
    public void ownerChangesMobileNumberByOtp() throws Exception {
        String newNumber = "9826000020";
        logInByPassword(SEEDED_OWNER, "owner@123");
        FirstVisit_activity_old visit = open(FirstVisit_activity_old.class);
        shadowOf(visit).clickMenuItem(R.id.action_update);
        UpdateNumberActivity update = open(UpdateNumberActivity.class);
        assertEquals(SEEDED_OWNER, ((EditText) update.findViewById(R.id.mg_update_existing_mobile_no_)).getText().toString());
        // Typing the current number as the new one is refused before any request.
        type(update, R.id.mg_update_new_mobile_no_, SEEDED_OWNER);
        click(update, R.id.mg_update_getOtp_hyperLink);
        assertEquals(update.getString(R.string.enter_new_mobile_no), error(update, R.id.mg_update_new_mobile_no_));
        assertTrue(server.requests(OnboardingApi.PREFIX + "updateMobileGetOtp").isEmpty());
        type(update, R.id.mg_update_new_mobile_no_, OWNER_WITHOUT_RECORD);
        click(update, R.id.mg_update_getOtp_hyperLink);
        // A number the server already knows is refused by the server, which answers with a toast.
        toastShown("This mobile number is already registered");

        type(update, R.id.mg_update_new_mobile_no_, newNumber);
        click(update, R.id.mg_update_getOtp_hyperLink);
        type(update, R.id.mg_update_enter_otp, otpSentTo(newNumber));
        click(update, R.id.mg_update_submit_button);
        nextStarted(LoginActivity.class);
        // Once the change is done the old number no longer has a record, and the app returns to
        // login.
        assertNull(onboarding().owner(SEEDED_OWNER));

        // The old password still works with the new number, and the same record comes back.
        logInByPassword(newNumber, "owner@123");
        nextStarted(FirstVisit_activity_old.class);
        assertEquals("MP09AB1234", loginPrefs().getString("regNoKey", ""));
        assertEquals(newNumber, loginPrefs().getString("ownerMobileKey", ""));
    }

    @Test
    public void photoWithTheServerDownIsLeftUndone() throws Exception {
        click(hub(), R.id.mg_details_ownerDetails_btn);
        OwnerActivity owner = open(OwnerActivity.class);
        // The server is stopped only after the owner screen has loaded, so only the upload fails.
        server.stop();
        click(owner, R.id.mg_owner_details_chooseOwnerPhoto);
        takePhoto(owner, ShadowDialog.getLatestDialog(), R.id.camera_only);
        // Waits until the popup the app has on top is closed, which marks the end of the failed
        // upload.
        idleUntil("the upload's end", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(isColour(owner, R.id.mg_owner_details_chooseOwnerPhoto, R.color.colorGreen));
        // The failed upload leaves no stored photo key and no green mark.
        assertEquals("", loginPrefs().getString("ownerPhotoKey", ""));
    }
}

package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.OTPActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.fragments.AccountSummaryFragment;
import mellalia.maalgaadidriverapp.fragments.BilltyBoxListFragment;
import mellalia.maalgaadidriverapp.fragments.BookingInvoiceFragment;
import mellalia.maalgaadidriverapp.fragments.ComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.FavoriteDriverFragment;
import mellalia.maalgaadidriverapp.fragments.HomeFragment;
import mellalia.maalgaadidriverapp.fragments.NewTabLayoutFragment;
import mellalia.maalgaadidriverapp.fragments.PendingBilltyListFragment;
import mellalia.maalgaadidriverapp.fragments.PendingBookingsFragment;
import mellalia.maalgaadidriverapp.fragments.PrimeDriverFragment;
import mellalia.maalgaadidriverapp.fragments.RegisterComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.ResolvedComplaintFragment;
import mellalia.maalgaadidriverapp.fragments.SubComplaintFragment;
import mellalia.maalgaadidriverapp.model.OfflineDataType;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadionboarding.activities.LoginActivity;
import mellalia.maalgaadionboarding.activities.SplashActivity1;
import standin.HomeApi;
import standin.Reply;

/** The home screen of a logged-in driver and the screens its drawer opens. */
public class HomeJobsTest extends AppTestCase {

    /**
     * Path prefix of the driver endpoints; server.requests and server.handle take it joined to the
     * endpoint name, as in API + "allotBookingByDriver".
     */
    private static final String API = "api/v1/driverMobile/";
    /**
     * Set by openHome, or directly in the onboarding test; drawer and shown read the activity
     * through it, so one of those must run before them.
     */
    private ActivityController<HomeActivity> home;

    /** Driver 101 (Pune, Tata Ace) logged in, on HomeActivity, the complaint types stored. */
    private HomeActivity openHome() throws Exception {
        // logInDriver answers the HomeActivity intent without building it; setup() runs create,
        // start and resume, so the first fragment and the start of LocationService happen here.
        home = Robolectric.buildActivity(HomeActivity.class, logInDriver("9876500001")).setup();
        // A new DataBaseHelper is made on each poll, and the wait ends once getOfflineData stops
        // answering null; pickComplaintType later counts on these types being there.
        idleUntil("the complaint types", () ->
                new DataBaseHelper(app()).getOfflineData(OfflineDataType.DriverComplaint) != null);
        return home.get();
    }

    /**
     * Runs the menu item as if tapped, so the activity's navigation handling picks the screen
     * (flags 0); idle(0) then runs whatever that handling posted to the main looper.
     */
    private void drawer(int item) {
        NavigationView nav = home.get().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle(0);
    }

    /** Plays the main looper {@code ms} on (taps that act after a delay, the service's ticks). */
    private static void idle(long ms) {
        // idleFor moves the looper's clock on by ms and runs the tasks that fall due; with ms 0 it
        // only runs what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Whatever fragment sits in the activity's container at the moment, or null before one was
        // added.
        return home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, so callers pass only ids of text
        // fields.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static int rows(Fragment f, int id) {
        // Counts the adapter's items, not the rows laid out, so it sees the data as soon as the
        // adapter holds it.
        return list(f, id).getAdapter().getItemCount();
    }

    /** The row at {@code position}, laid out. */
    private static View row(RecyclerView rv, int position) {
        // RecyclerView binds view holders only during layout, and findViewHolderForAdapterPosition
        // answers null for a position with no bound holder; an exact 480x4000 pass gives room for
        // the at most three rows these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        // A position beyond what the 4000-pixel height lays out would give null here and a
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog dialog() {
        // Casts the latest dialog Robolectric saw; a plain Dialog there would throw, which is why
        // tests first wait for `instanceof AlertDialog`.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        // android.R.id.message is the TextView in which AlertDialog shows its message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void ok(AlertDialog d) {
        // The click handler may open another dialog or change the screen, so idle(0) runs it
        // before the caller checks anything.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Takes started-service intents off Robolectric's queue in order and discards the ones for
     * other classes, so they are gone for any later call.
     */
    private static Intent nextService(Class<?> cls) {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            if (cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Reached once the queue is empty with no intent naming cls.
        throw new AssertionError("no start of " + cls.getSimpleName());
    }

    /**
     * The fresh login shows the seeded driver waiting with GPS on and 0.0 km travelled; then the
     * network and location settings are changed and the screen follows.
     */
    @Test
    public void homeShowsTheFreeDriverAndFollowsGpsAndNetwork() throws Exception {
        openHome();
        assertTrue(shown() instanceof HomeFragment);
        View v = shown().getView();
        assertEquals("Ramesh Kumar", text(v, R.id.textView_home_driver_name));
        assertEquals(app().getString(R.string.home_status_waiting), text(v, R.id.textView_home_status));
        assertEquals(app().getString(R.string.home_gps_on), text(v, R.id.textView_home_gps));
        assertEquals("0.0 km", text(v, R.id.textView_home_distance));

        // the network drops; the next status tick of the LocationService HomeActivity started
        // hands it on
        setOnline(false);
        // Robolectric does not run a started service by itself, so the test builds one from the
        // intent HomeActivity started and calls onStartCommand (flags 0, startId 1); idle(1000)
        // then plays one second of its work.
        Robolectric.buildService(LocationService.class, nextService(LocationService.class)).create().startCommand(0, 1);
        idle(1000);
        assertEquals(app().getString(R.string.home_internet_off), text(v, R.id.textView_home_network));
        assertEquals(app().getString(R.string.home_status_offline), text(v, R.id.textView_home_status));

        setOnline(true);
        // Location is switched off only in the shadow; the providers-changed broadcast is what
        // tells the app, and without it the GPS field would keep its old text. setOnline(true)
        // sends its own connectivity broadcast, so both fields change.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(0);
        assertEquals(app().getString(R.string.home_gps_off), text(v, R.id.textView_home_gps));
        assertEquals(app().getString(R.string.home_internet_on), text(v, R.id.textView_home_network));
    }

    /** The ledger from the server's wallet, its three rows shown. */
    private Fragment openLedger() throws Exception {
        // The wallet's answer comes in after the screen is shown, so the check waits for its three
        // rows rather than reading them at once.
        drawer(R.id.nav_account_summary);
        assertTrue(shown() instanceof AccountSummaryFragment);
        final Fragment ledger = shown();
        idleUntil("the ledger", () -> rows(ledger, R.id.recycler_view_ac_summary) == 3);
        return ledger;
    }

    /** The ledger's trip row opens the booking's invoice. */
    private Fragment openInvoice() throws Exception {
        Fragment ledger = openLedger();
        // Row 1 is the trip row; its tap opens the invoice 300 ms on, and idle(400) plays past
        // that delay.
        row(list(ledger, R.id.recycler_view_ac_summary), 1).performClick();
        idle(400);
        assertTrue(shown() instanceof BookingInvoiceFragment);
        return ledger;
    }

    @Test
    public void walletLedgerAndInvoice() throws Exception {
        openHome();
        Fragment ledger = openLedger();
        assertEquals("₹ 1250", text(ledger.getView(), R.id.textView_current_balance));
        assertEquals("₹ 500", text(ledger.getView(), R.id.textView_security_balance));
        // Expected backgrounds by row: row 0 blue, row 1 green, row 2 red; getCreatedFromResId
        // tells which drawable resource built each label's background.
        int[] colours = {R.drawable.background_text_view_ocean_blue, R.drawable.background_text_view_light_green,
                R.drawable.background_text_view_light_red};
        for (int i = 0; i < 3; i++) {
            View row = row(list(ledger, R.id.recycler_view_ac_summary), i);
            assertEquals(colours[i], shadowOf(row.findViewById(R.id.textView_type).getBackground()).getCreatedFromResId());
            // Only the trip row at position 1 shows a rating.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.layout_rating).getVisibility());
        }
        View trip = row(list(ledger, R.id.recycler_view_ac_summary), 1);
        assertEquals("5001", text(trip, R.id.textView_booking_id));
        assertEquals("₹ 450", text(trip, R.id.textView_trip_charge));
        assertEquals("02/03/2024", text(trip, R.id.textView_date));
        assertEquals("₹ 1450", text(trip, R.id.textView_balance));

        row(list(ledger, R.id.recycler_view_ac_summary), 2).performClick(); // a debit opens nothing
        idle(400);
        assertTrue(shown() instanceof AccountSummaryFragment);
        // Taps the trip row, where the debit row's tap above left the ledger in place.
        trip.performClick();
        idle(400);
        assertTrue(shown() instanceof BookingInvoiceFragment);
        View invoice = shown().getView();
        assertEquals("5001", text(invoice, R.id.textView_invoice_booking_id));
        assertEquals("₹ 450", text(invoice, R.id.textView_invoice_trip_charge));
        assertEquals("₹ 450", text(invoice, R.id.textView_invoice_offered_amount));
        // The invoice shows the rating given on booking 5001 as plain text.
        assertEquals("5", text(invoice, R.id.textView_invoice_rating));
    }

    /** From the invoice, the complaint types, then the one at {@code type}. */
    private void pickComplaintType(int type) throws Exception {
        // Opens the complaint types from the invoice; the three rows are the types openHome waited
        // to see stored, and the tap on one acts 300 ms on like the other row taps.
        shown().getView().findViewById(R.id.button_invoice_complaint).performClick();
        idle(400);
        assertTrue(shown() instanceof ComplaintFragment);
        assertEquals(3, rows(shown(), R.id.recycler_view_complaints));
        row(list(shown(), R.id.recycler_view_complaints), type).performClick();
        idle(400);
    }

    @Test
    public void complaintOnABookingWithPhotoThenMyComplaints() throws Exception {
        // Robolectric's package manager resolves ACTION_IMAGE_CAPTURE to nothing unless told; this
        // made-up camera activity lets the app put a camera intent into its chooser's
        // EXTRA_INITIAL_INTENTS, read below as cameras[0].
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // as on a device, the public pictures folder lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Photo flow on a payment complaint: one sub-issue is picked, a reason typed, a photo
        // taken twice, and the complaint sent and then found in the driver's list.
        openHome();
        openInvoice();
        pickComplaintType(0); // payment: two sub-issues
        assertTrue(shown() instanceof SubComplaintFragment);
        assertEquals(2, rows(shown(), R.id.recycler_view_sub_complaints));
        row(list(shown(), R.id.recycler_view_sub_complaints), 0).performClick();
        idle(400);
        assertTrue(shown() instanceof RegisterComplaintFragment);
        View form = shown().getView();
        // The description shown is the one the seed gives the payment type's first sub-issue.
        assertEquals("ग्राहक ने कितना भुगतान किया, लिखें", text(form, R.id.text_description));
        ((EditText) form.findViewById(R.id.editText_complaint_reason)).setText("ग्राहक ने 300 ही दिए");

        // the camera takes the photo into the file the app named, and answers with no intent; a
        // second take's camera answers with an empty one, no action and no data
        for (Intent answer : new Intent[] {null, new Intent()}) {
            // Each pass taps the image, takes the chooser started for a result, writes a 64x48
            // JPEG to the output Uri the app put into its camera intent, then answers the chooser;
            // since the answer carries no photo, the app must read it from that Uri.
            form.findViewById(R.id.image).performClick();
            ShadowActivity.IntentForResult chooser = shadowOf(home.get()).getNextStartedActivityForResult();
            Parcelable[] cameras = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            Uri photo = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = app().getContentResolver().openOutputStream(photo)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(home.get()).receiveResult(chooser.intent, Activity.RESULT_OK, answer);
            idle(0);
            // The clear button showing after each pass is the sign a photo was taken in both
            // cases.
            assertEquals(View.VISIBLE, form.findViewById(R.id.imageView_clear).getVisibility());
        }
        Bitmap preview = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.image)).getDrawable()).getBitmap();
        // A 64x48 photo is 4:3 and is scaled up to fill 640x480 exactly.
        assertEquals("the camera's 4:3 photo, scaled", "640x480", preview.getWidth() + "x" + preview.getHeight());

        form.findViewById(R.id.button_complaint_reason).performClick();
        // Waits for an AlertDialog, the form's answer, as opposed to any plain dialog shown while
        // the request runs.
        idleUntil("the complaint's answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        HomeApi.Complaint kept;
        // The server writes complaints from its own thread, so the list is read under the same
        // lock it uses.
        synchronized (server.data()) {
            List<HomeApi.Complaint> all = HomeApi.of(server.data()).complaints;
            kept = all.get(all.size() - 1);
        }
        assertEquals("5001", kept.bookingId);
        // 1 and 11 are the server's ids for the picked type and its first sub-issue.
        assertEquals(1, kept.complaintTypeId);
        assertEquals(11, kept.subComplaintTypeId);
        assertEquals("ग्राहक ने 300 ही दिए", kept.reason);
        assertTrue(kept.image.length > 0);
        // Confirming the answer leaves the complaint screens and shows the ledger again.
        ok(dialog());
        assertTrue(shown() instanceof AccountSummaryFragment);

        // my complaints: the new one pending on top, the older pending and resolved ones below
        shadowOf(home.get()).clickMenuItem(R.id.action_complaints);
        idle(400);
        assertTrue(shown() instanceof ResolvedComplaintFragment);
        final Fragment mine = shown();
        // Three rows: the new complaint and the two seeded for this driver.
        idleUntil("my complaints", () -> rows(mine, R.id.recycler_view_complaints) == 3);
        View newest = row(list(mine, R.id.recycler_view_complaints), 0);
        // The id the server gave the kept complaint, so the top row is the new one.
        assertEquals("शिकायत क्रमांक : " + kept.complaintId, text(newest, R.id.text_complaint_id));
        assertEquals("पेंडिंग", text(newest, R.id.text_complaint_status));
        View resolved = row(list(mine, R.id.recycler_view_complaints), 2);
        assertEquals("\u0930\u093f\u0938\u0949\u0932\u094d\u0935\u0921", text(resolved, R.id.text_complaint_status));
        assertEquals("ज़्यादा कटा कमीशन वॉलेट में वापस डाल दिया गया", text(resolved, R.id.text_solution));
    }

    /** Puts a {@code width}x{@code height} JPEG in the media store, picks it in the gallery; the preview's size. */
    private String pickFromGallery(View form, String name, int width, int height) throws Exception {
        // Inserting into Robolectric's media store gives a content Uri the app can open; the JPEG
        // bytes are written to it before the pick.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri media = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = app().getContentResolver().openOutputStream(media)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.findViewById(R.id.image).performClick();
        Intent chooser = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        // The gallery's answer carries the picked photo as the intent's data, unlike the camera's
        // answer above.
        shadowOf(home.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(media));
        idle(0);
        Bitmap preview = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Gives the preview's size as "WxH" so the caller compares one string.
        return preview.getWidth() + "x" + preview.getHeight();
    }

    @Test
    public void complaintTypeNeedingAPhotoIsNotSentWithoutOneThenGoesWithOneFromTheGallery() throws Exception {
        // Without a photo the form refuses to send; then two gallery picks, the second replacing
        // the first, and the send.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        openHome();
        openInvoice();
        pickComplaintType(1); // toll or challan: no sub-issues, photo required
        assertTrue(shown() instanceof RegisterComplaintFragment);
        shown().getView().findViewById(R.id.button_complaint_reason).performClick();
        // idle(500) lets the check and its toast run; the empty request list shows nothing reached
        // the server.
        idle(500);
        assertEquals("Image is required", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests(API + "addDriverComplaint").isEmpty());

        // the gallery hands a photo of the media store on
        View form = shown().getView();
        assertEquals("the picked 4:3 photo, scaled", "640x480", pickFromGallery(form, "toll.jpg", 64, 48));
        // a wide one, picked instead, keeps its shape within 640x480
        assertEquals("the picked wide photo, scaled", "640x240", pickFromGallery(form, "challan.jpg", 128, 48));
        form.findViewById(R.id.button_complaint_reason).performClick();
        idleUntil("the complaint's answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        synchronized (server.data()) {
            List<HomeApi.Complaint> all = HomeApi.of(server.data()).complaints;
            // The server's last complaint carries image bytes, so the photo went with it.
            assertTrue(all.get(all.size() - 1).image.length > 0);
        }
    }

    /**
     * A tap opens its screen 300 ms on, and an answer comes when it comes: the driver may have left
     * the screen or the app by then.
     */
    @Test
    public void whatComesAfterTheDriverLeftAScreenIsDropped() throws Exception {
        openHome();
        Fragment ledger = openLedger();
        // The tap schedules the invoice 300 ms on; pausing and stopping before idle(400) means the
        // delay runs out while the activity is stopped.
        row(list(ledger, R.id.recycler_view_ac_summary), 1).performClick();
        home.pause().stop(); // out of the app: the screens' state is saved
        idle(400);
        home.restart().resume();
        // Back in the app the ledger is still shown: the invoice scheduled while away was not
        // opened.
        assertTrue(shown() instanceof AccountSummaryFragment);
        row(list(ledger, R.id.recycler_view_ac_summary), 1).performClick();
        // A back press before the 300 ms pass; the invoice must not appear over the home screen it
        // returns to.
        home.get().onBackPressed();
        idle(400);
        assertTrue(shown() instanceof HomeFragment);

        openInvoice();
        shown().getView().findViewById(R.id.button_invoice_complaint).performClick();
        idle(400);
        // The same drop for a complaint type tapped just before back: the invoice stays shown.
        row(list(shown(), R.id.recycler_view_complaints), 0).performClick();
        home.get().onBackPressed();
        idle(400);
        assertTrue(shown() instanceof BookingInvoiceFragment);

        // Prime status "1" makes the drawer open PrimeDriverFragment; the server is set to answer
        // its data request with a 500 error.
        AppPreference.setIsPrimeStatus(app(), "1");
        server.handle(API + "getDriverPrimeData", request -> Reply.error("Server error").withStatus(500));
        // The back press is made inside the block, before the prime data's answer arrives.
        synchronized (server.data()) { // the prime data is on its way, not yet answered
            drawer(R.id.nav_prime_driver);
            assertTrue(shown() instanceof PrimeDriverFragment);
            home.get().onBackPressed();
            idle(0);
        }
        final Dialog wait = ShadowDialog.getLatestDialog();
        // The dialog taken above closes when the answer arrives; after that the invoice is still
        // shown, so the late error changed nothing.
        idleUntil("the answer", () -> !wait.isShowing());
        assertTrue(shown() instanceof BookingInvoiceFragment);
    }

    @Test
    public void pendingBookingsNearTheDriverAndAllotOne() throws Exception {
        openHome();
        drawer(R.id.nav_pending_booking);
        assertTrue(shown() instanceof PendingBookingsFragment);
        final Fragment pending = shown();
        idleUntil("the pending bookings", () -> rows(pending, R.id.recycler_view) == 2);
        // Compares text: the lat the app sent must equal String.valueOf of the stored latitude,
        // which came from the position logInDriver fed.
        assertEquals(String.valueOf(AppPreference.getLatitude(app())),
                server.requests(API + "getPendingBookingList").get(0).param("lat"));
        View booking = row(list(pending, R.id.recycler_view), 0);
        assertEquals("Normal (Electronics)", text(booking, R.id.text_booking_type));
        assertEquals("550", text(booking, R.id.text_trip_charge));
        assertEquals("8.2", text(booking, R.id.text_max_distance));
        assertEquals("1.5", text(booking, R.id.text_dtc));
        assertEquals("हाँ", text(booking, R.id.text_loading));

        booking.findViewById(R.id.button_allot).performClick();
        // One allotment request reached the server; idle(0) then runs the app's handling of the
        // answer.
        idleUntil("the allotment", () -> server.requests(API + "allotBookingByDriver").size() == 1);
        idle(0);
        synchronized (server.data()) {
            JsonObject b = server.data().booking("5002");
            // 101 is the driver logged in by openHome, so the booking is now this driver's.
            assertEquals(101, b.get("driver_id").getAsInt());
            assertEquals("allotted", b.get("status").getAsString());
        }
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void bookingTakenMeanwhileShowsTheServersError() throws Exception {
        openHome();
        drawer(R.id.nav_pending_booking);
        final Fragment pending = shown();
        idleUntil("the pending bookings", () -> rows(pending, R.id.recycler_view) == 2);
        synchronized (server.data()) {
            // Another driver, 102, takes booking 5002 after the list was shown but before the tap.
            server.data().booking("5002").addProperty("driver_id", 102);
            server.data().booking("5002").addProperty("status", "allotted");
        }
        row(list(pending, R.id.recycler_view), 0).findViewById(R.id.button_allot).performClick();
        idleUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The server's refusal message is shown as is, and the booking stays with driver 102.
        assertEquals("यह बुकिंग किसी और ड्राइवर को मिल चुकी है", message(dialog()));
        synchronized (server.data()) {
            assertEquals(102, server.data().booking("5002").get("driver_id").getAsInt());
        }
    }

    @Test
    public void favouriteDriverRequestsAcceptAndDecline() throws Exception {
        openHome();
        drawer(R.id.nav_favorite_driver);
        assertTrue(shown() instanceof FavoriteDriverFragment);
        final Fragment favs = shown();
        idleUntil("the requests", () -> rows(favs, R.id.recycler_view) == 3);
        RecyclerView rv = list(favs, R.id.recycler_view);
        assertEquals("Sharma Traders", text(row(rv, 0), R.id.text_customer_name));
        // Row 0 has no accept button while row 1, still pending, shows it and the exclusive
        // marker.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.fab_accept).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.fab_accept).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.excluDriver).getVisibility());

        row(rv, 2).findViewById(R.id.fab_decline).performClick(); // Joshi Pharma
        // Declining the third request removes it, leaving two rows.
        idleUntil("the decline", () -> rows(favs, R.id.recycler_view) == 2);
        // With the third row gone, row 1 is still Gupta Electronics.
        row(rv, 1).findViewById(R.id.fab_accept).performClick(); // Gupta Electronics
        idleUntil("the acceptance", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("अब आप Gupta Electronics के फेवरेट ड्राइवर हैं", message(dialog()));
        ok(dialog());
        // The reload arrives asynchronously, so the wait combines the server's request count with
        // the rows' state: two rows, and the accepted one without its accept button.
        idleUntil("the reloaded list", () -> server.requests(API + "getPendingFavouriteDriverList").size() == 3
                && rows(favs, R.id.recycler_view) == 2 && row(rv, 1).findViewById(R.id.fab_accept).getVisibility() == View.GONE);
        assertEquals("Gupta Electronics", text(row(rv, 1), R.id.text_customer_name));
        synchronized (server.data()) {
            List<HomeApi.FavouriteRequest> kept = HomeApi.of(server.data()).favouriteRequests;
            // The server keeps each request's status at its seeded index, 1 and 2.
            assertEquals("accepted", kept.get(1).status);
            assertEquals("declined", kept.get(2).status);
        }

        // opened again from the drawer, the list is not stacked twice
        drawer(R.id.nav_favorite_driver);
        // Counts every FavoriteDriverFragment the manager holds, including any kept beneath the
        // shown one.
        int copies = 0;
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            copies += f instanceof FavoriteDriverFragment ? 1 : 0;
        }
        assertEquals(1, copies);
    }

    private static Fragment page(Fragment tabs, Class<?> cls) {
        // The tab screen holds its pages in its own child fragment manager, not the activity's; a
        // page is found by class.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void billtyBoxesWithDistancesAndPodOtp() throws Exception {
        openHome();
        drawer(R.id.nav_billty);
        assertTrue(shown() instanceof NewTabLayoutFragment);
        final Fragment boxes = page(shown(), BilltyBoxListFragment.class);
        // The distances come after the boxes themselves, so the wait also needs the last row's
        // distance text.
        idleUntil("the boxes' distances", () -> rows(boxes, R.id.recycler_view) == 3
                && text(row(list(boxes, R.id.recycler_view), 2), R.id.textView_distance).equals("516.2 km दूर"));
        assertEquals("Swargate Billty Box", text(row(list(boxes, R.id.recycler_view), 0), R.id.textView_title));
        assertEquals("2.2 km दूर", text(row(list(boxes, R.id.recycler_view), 0), R.id.textView_distance));
        assertEquals("7.4 km दूर", text(row(list(boxes, R.id.recycler_view), 1), R.id.textView_distance));

        ((ViewPager) shown().getView().findViewById(R.id.view_pager_billty)).setCurrentItem(1);
        final Fragment billties = page(shown(), PendingBilltyListFragment.class);
        idleUntil("the pending billties", () -> rows(billties, R.id.recycler_view) == 1);
        View billty = row(list(billties, R.id.recycler_view), 0);
        assertEquals("Sharma Traders", text(billty, R.id.textView_org));
        billty.findViewById(R.id.textView_pod_otp).performClick();
        idleUntil("the OTP dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Tapping the POD OTP makes the server send an SMS to the customer's mobile; (?s) lets .
        // cross line breaks, and the four digits after "OTP " are kept.
        String sms = server.data().lastSmsTo("9876511111");
        String otp = sms.replaceAll("(?s).*OTP (\\d{4}).*", "$1");

        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.etOtp)).setText(String.format("%04d", (Integer.parseInt(otp) + 1) % 10000));
        ok(ask);
        // Waits for a new AlertDialog in view, not the OTP dialog just answered.
        idleUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && dialog() != ask && dialog().isShowing());
        assertEquals("गलत OTP", message(dialog()));
        // Confirming the refusal shows the OTP dialog again, now taken as the latest.
        ok(dialog()); // try again
        AlertDialog again = dialog();
        ((EditText) again.findViewById(R.id.etOtp)).setText(otp);
        ok(again);
        // With the right code the billty leaves the list, the empty message shows and the server
        // marks it delivered.
        idleUntil("the emptied list", () -> rows(billties, R.id.recycler_view) == 0);
        assertEquals("कोई पेंडिंग बिल्टी नहीं है", text(billties.getView(), R.id.textView_warning_msg));
        synchronized (server.data()) {
            assertTrue(HomeApi.of(server.data()).billties.get(0).delivered);
        }
    }

    @Test
    public void onboardingOpensUntilApprovedThenShowsTheMessage() throws Exception {
        openHome();
        // Drains activity starts from the login, so only what the drawer starts is checked after.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before
        }
        drawer(R.id.nav_onboarding);
        // While the onboarding is not approved, its item starts the onboarding app's first screen.
        assertNotNull(nextStarted(SplashActivity1.class));
        synchronized (server.data()) {
            HomeApi.Onboarding o = HomeApi.of(server.data()).onboarding.get(0);
            o.approved = true;
            o.message = "आपकी ऑनबोर्डिंग स्वीकृत हो चुकी है";
        }
        drawer(R.id.nav_onboarding);
        idleUntil("the approval", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("आपकी ऑनबोर्डिंग स्वीकृत हो चुकी है", message(dialog()));
        // Once approved, the same item shows the server's message and starts no screen.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void homeOpenedFromOnboardingBeforeRegisteringLogsOut() throws Exception {
        // an unknown number is offered onboarding, whose login screen's home icon opens the home
        // screen on a phone with no driver yet
        ActivityController<OTPActivity> otp = Robolectric.buildActivity(OTPActivity.class, launch()).setup();
        answerHintPicker(otp.get(), "+919999900000");
        otp.get().findViewById(R.id.button_submit_mobile_otpActivity).performClick();
        idleUntil("the offer of onboarding", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes_popup) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_popup).performClick();
        // This LoginActivity is the onboarding one, imported from its own package, not the app's.
        LoginActivity onboarding = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        shadowOf(onboarding).clickMenuItem(android.R.id.home);
        home = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup();
        assertTrue(shown() instanceof HomeFragment);

        // Counted before logout, so index sent is the logout's own request.
        int sent = server.requests(API + "getDriverFreeDistance").size();
        drawer(R.id.nav_logout);
        idleUntil("the logout", () -> server.requests(API + "getDriverFreeDistance").size() == sent + 1);
        // No driver was registered on this phone, so the driver_id sent is "0".
        assertEquals("the stored driver id: none", "0",
                server.requests(API + "getDriverFreeDistance").get(sent).param("driver_id"));
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void trainingVideoStartsYoutube() throws Exception {
        openHome();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before
        }
        drawer(R.id.nav_training_video);
        // Read from the home activity's shadow, as it started the screen.
        Intent video = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube", video.getData().getScheme());
    }
}

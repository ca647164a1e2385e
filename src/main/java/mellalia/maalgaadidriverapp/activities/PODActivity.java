/*
 * Proof-of-delivery screen: it settles which booking it serves, lets the driver photograph the
 * receipt through the camera app, and on a confirmed submit stores the photo, sends the POD
 * booking event and moves on to RatingBarActivity. The photo goes through captureImage, which asks
 * for the camera permission and retries once it is granted, then onActivityResult, which reads the
 * photo from the file handed to the camera or else from the small picture in the result, then
 * resize. Only then is podImage set, which the Submit button requires. The static instance guards
 * the GPS and network callbacks, and a local broadcast receiver, live between onResume and
 * onPause, reacts to a cancelled booking or a truncated driver.
 */
package mellalia.maalgaadidriverapp.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.FirebaseNotification.MyFirebaseMessagingService;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.BookingEvent;
import mellalia.maalgaadidriverapp.model.ButtonNames;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.ScreenName;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.receivers.GpsDetector;
import mellalia.maalgaadidriverapp.receivers.NetworkDetector;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.services.UploadPODService;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.CleanupUtils;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.WakeLocker;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Proof of delivery, between billing and rating for bookings that need it: the driver photographs
 * the signed receipt, the photo is stored as a pending POD and UploadPODService sends it, and the
 * POD event moves the booking on to the rating screen.
 */
public class PODActivity extends AppCompatActivity implements GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener {

    /**
     * Request code that tells this screen's camera result apart in onActivityResult.
     */
    private static final int CAMERA = 51;
    /**
     * Request code that tells the camera permission answer apart in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION = 52;

    /**
     * This screen while it exists (the name is the one the other classes use for it).
     */
    public static PODActivity ratingBarActivityInstance;

    /**
     * Last known network, GPS and server states, all taken as up until a listener reports
     * otherwise; each change passes all three to playBeepSound.
     */
    boolean isNetwork = true;
    boolean isGps = true;
    boolean isConnectedToServer = true;
    /**
     * Set by the first matching cancellation broadcast, so a repeated broadcast cannot show a
     * second dialog.
     */
    private boolean isCancelled = false;

    private DataBaseHelper dataBaseHelper;
    private BookingDetails mBookingDetails;
    private ImageView imageViewPod;
    private TextView textViewBookingId;
    private Button buttonCapture, buttonSubmit;
    /**
     * Where the camera was told to write the full photo; null when no file could be made.
     */
    private Uri fileUri;
    /**
     * The scaled photo, at most 640 by 480; it stays null until a photo is read, and while it is
     * null Submit only shows a toast.
     */
    private Bitmap podImage;
    private BroadcastReceiver mBookingCancellationReceiver;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so the saved-state branch in onCreate can restore the booking when the intent
        // carries none.
        outState.putSerializable("booking_details", mBookingDetails);
        // The camera may outlive this instance, so the photo's address is kept.
        if (fileUri != null) {
            outState.putString("file_uri", fileUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod);

        imageViewPod = (ImageView) findViewById(R.id.imageView_pod);
        textViewBookingId = (TextView) findViewById(R.id.textView_pod_booking_id);
        buttonCapture = (Button) findViewById(R.id.button_pod_capture);
        buttonSubmit = (Button) findViewById(R.id.button_pod_submit);

        // Both are stored in preferences before anything else, so the saved state names this step
        // even if onCreate leaves early below.
        AppPreference.setActivityName(this, ActivityNames.PODActivity);
        AppPreference.setDriverStatus(this, "uploading-pod");
        ratingBarActivityInstance = this;

        // Registers this screen as the listener that GPS and network changes report to.
        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);

        dataBaseHelper = new DataBaseHelper(this);

        if (getIntent().hasExtra("push_notification_data")) {
            // Clears the booking notification half a second after opening from a push.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(PODActivity.this, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);
        }

        // The booking comes from the edit, the caller's booking, a push, the saved state or the
        // database, in that order.
        if (getIntent().hasExtra("edit_booking")) {
            // An edited booking also stops any sound playing, shows the edit dialog with the
            // push's title and message, then plays the ringtone.
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(this, R.raw.loud_rington, false);
        } else if (getIntent().getSerializableExtra("booking_details") != null) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
        } else if (getIntent().getSerializableExtra("push_notification_data") instanceof BookingDetails) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("push_notification_data");
        } else if (savedInstanceState != null && savedInstanceState.getSerializable("booking_details") != null) {
            mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        } else {
            mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
        }
        // The saved photo address is restored on its own, so a photo taken while this instance was
        // destroyed can still be read in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString("file_uri") != null) {
            fileUri = Uri.parse(savedInstanceState.getString("file_uri"));
        }

        // Without a booking there is nothing to deliver: the stored state is cleared and the
        // driver goes home, as the other booking screens do.
        if (mBookingDetails == null) {
            CleanupUtils.cleanupOnError(this);
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        textViewBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());

        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("booking_canceled".equals(intent.getAction())) {
                    String bookingId = intent.getStringExtra("booking_id");
                    // The broadcast counts only when its booking id matches this booking; a null
                    // id never matches.
                    if (!isCancelled && bookingId != null && bookingId.equals(mBookingDetails.getBookingID())) {
                        isCancelled = true;
                        DialogManager.cancelBookingDialog(PODActivity.this, true, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                        UtilityMethods.playAudio(PODActivity.this, R.raw.simple_beep_sound, true);
                    }
                } else if ("driver_truncated".equals(intent.getAction())) {
                    UtilityMethods.playAudio(PODActivity.this, R.raw.simple_beep_sound, true);
                    DialogManager.cancelBookingDialog(PODActivity.this, true, mBookingDetails.getBookingID(), getResources().getString(R.string.truncated_msg), true);
                }
            }
        };

        buttonCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureImage();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (podImage == null) {
                    Toast.makeText(PODActivity.this, getResources().getString(R.string.pod_image_required), Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PODActivity.this);
                builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                builder.setMessage(getResources().getString(R.string.Are_you_sure))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                submitPOD();
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
        });
    }

    /**
     * Stores the photo as a pending POD, has UploadPODService send the pending PODs, records and
     * sends the POD event, then opens the rating screen.
     */
    private void submitPOD() {
        // Disabled first, so a second tap cannot store a second POD and send a second event.
        buttonSubmit.setEnabled(false);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 80, Base64 encoded with Android's DEFAULT flags, which add line breaks,
        // so the database holds text.
        podImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        dataBaseHelper.insertPOD(mBookingDetails.getBookingID(), Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));

        // Without service_params the service uploads every stored POD, this one included; a POD it
        // cannot send stays stored for CleanupUtils.
        Intent podIntent = new Intent(this, UploadPODService.class);
        podIntent.putExtra("service_request_id", 101);
        startService(podIntent);

        DistanceTravelled mDistanceTravelled = dataBaseHelper.getDistance();
        // With no distance row, every distance in the event is 0.
        if (mDistanceTravelled == null) {
            mDistanceTravelled = new DistanceTravelled(0, "rating", 0, 0, 0, 0, null);
        }
        // The status moves to "rating" before the event is built, so the stored state already
        // names the next step.
        AppPreference.setDriverStatus(this, "rating");
        BookingEvent bookingEvent = new BookingEvent(0, ButtonNames.getRequestId(ButtonNames.PODButton), ScreenName.RATING_SCREEN.name(),
                ButtonNames.PODButton.name(), AppPreference.getLatitude(this), AppPreference.getLongitude(this),
                UtilityMethods.batteryLevel, "" + AppPreference.getDriverID(this), AppPreference.getBookingID(this),
                "rating", "rating", "" + System.currentTimeMillis(),
                AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus", null, 0L, 0L, (float) mDistanceTravelled.getDistanceFree(),
                (float) mDistanceTravelled.getDistanceToCustomer(), (float) mDistanceTravelled.getDistanceTrip());
        // The event is written to the database and then sent with the booking through APIRequests.
        dataBaseHelper.setBookingEvent(bookingEvent);
        APIRequests.updateBookingStatus(this, mBookingDetails, bookingEvent);

        // The rating screen opens a second after the event is sent; this screen finishes when it
        // does.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PODActivity.this, RatingBarActivity.class);
                intent.putExtra("booking_details", mBookingDetails);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    private void captureImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first, so a failed file cannot leave an earlier photo's address to be read back.
        fileUri = null;
        // The camera writes the full photo into a file of this app's, handed over through the
        // FileProvider. Without that file it hands back a small picture instead.
        try {
            File file = getOutputMediaFile();
            if (file != null) {
                // From API 23 the file is shared as a content URI whose authority has to match the
                // FileProvider the manifest declares; older releases pass the plain file URI.
                if (Build.VERSION.SDK_INT >= 23) {
                    fileUri = FileProvider.getUriForFile(PODActivity.this, "mellalia.maalgaadidriverapp.provider", file);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // The camera app needs these grants to write through the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } catch (Exception e) {
            Log.e("PODActivity", e.toString());
            Crashlytics.logException(e);
            fileUri = null;
        }
        try {
            // If no app handles image capture, only a toast is shown and nothing is captured.
            startActivityForResult(intent, CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.pod_camera_not_available), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty answer does nothing; the driver can press Capture again.
        if (requestCode == CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            captureImage();
        }
    }

    /**
     * The photo only has to last until it is stored as a POD, so it goes in the app's own pictures
     * folder, which needs no storage permission.
     */
    private File getOutputMediaFile() {
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable; captureImage then
        // starts the camera without an output file.
        if (picturesDir == null) {
            return null;
        }
        File mediaStorageDir = new File(picturesDir, "MaalGaadiPODImages");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Crashlytics.log("Oops! Failed create MaalGaadiPODImages directory");
            return null;
        }
        // Names resolve only to the second, so two photos in the same second share a file and the
        // second overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "POD_" + timeStamp + ".jpg");
    }

    /**
     * Scales down to fit inside maxWidth by maxHeight, keeping the aspect ratio; a photo that
     * already fits is returned as is.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return image;
        }
        // The tighter of the two ratios wins: 4000x3000 gives min(0.16, 0.16) and becomes 640x480;
        // 3000x4000 gives min(0.213, 0.12) and becomes 360x480.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Each side is at least 1 pixel, since createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(image, Math.max(1, (int) (width * ratio)), Math.max(1, (int) (height * ratio)), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code leaves the earlier photo and podImage
        // untouched.
        if (requestCode != CAMERA || resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        // The full photo is in the file the camera was given; a camera that ignores it hands
        // back a small picture in the "data" extra.
        if (fileUri != null) {
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(fileUri);
                // decodeStream returns null for an unreadable file, so the fallback below still
                // runs.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                Log.e("PODActivity", e.toString());
            } finally {
                // The stream is closed in finally, whether decoding worked or threw.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Log.e("PODActivity", e.toString());
                    }
                }
            }
        }
        if (bitmap == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        if (bitmap == null) {
            // Neither the file nor the extra gave a picture, so the driver is told a photo is
            // still needed.
            Toast.makeText(this, getResources().getString(R.string.pod_image_required), Toast.LENGTH_LONG).show();
            return;
        }
        podImage = resize(bitmap, 640, 480);
        imageViewPod.setImageBitmap(podImage);
        buttonSubmit.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location service is started again once more than 135000 ms, that is 135 s, have
        // passed since the service-on time stored in preferences.
        if ((System.currentTimeMillis() - AppPreference.getServiceOnTime(this)) > 135000) {
            startService(new Intent(this, LocationService.class));
        }
        WakeLocker.acquire(this);
        // Set again here, since onDestroy of an older instance may have cleared it.
        ratingBarActivityInstance = this;
        UtilityMethods.connectFusedLocation(this);
        // The receiver is missing only when onCreate found no booking and is already leaving.
        if (mBookingCancellationReceiver != null) {
            // One receiver is registered under two filters; the single unregisterReceiver in
            // onPause removes it for both.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("booking_canceled"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver, new IntentFilter("driver_truncated"));
        }
    }

    @Override
    protected void onPause() {
        if (mBookingCancellationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WakeLocker.release();
        // Only this instance clears the field, so a newer instance that has already set it keeps
        // it.
        if (ratingBarActivityInstance == this) {
            ratingBarActivityInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Empty, so Back does nothing and the driver cannot leave this step without submitting.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onGpsChanged(boolean isGpsEnabled) {
        if (ratingBarActivityInstance != null) {
            isGps = isGpsEnabled;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (ratingBarActivityInstance != null) {
            isNetwork = isConnected;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
            if (isNetwork) {
                // When the network returns, a CleanupUtils is built and not kept, so only the work
                // of its constructor matters.
                new CleanupUtils(this);
            }
        }
    }
}

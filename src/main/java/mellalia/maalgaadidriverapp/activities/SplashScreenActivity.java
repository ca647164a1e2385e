package mellalia.maalgaadidriverapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import java.util.ArrayList;

/**
 * The launcher. It sends the driver on from the saved state: a phone with no registered driver
 * to OTPActivity, a logged-out driver to LoginActivity, a booking under way back to its screen,
 * anyone else to HomeActivity. The push services start it too, with the extras of the screen the
 * push belongs to: a pending-booking offer ("type" add_new_booking) goes on to
 * AddNewPendingBookingActivity, a favourite-driver request ("offerStatus") to HomeActivity's
 * favourites list.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final String TAG = "SplashScreenActivity";
    private static final int PERMISSION_REQUEST = 11;

    /**
     * Read at run time by the screens after this one (device id, position), which never ask for
     * them themselves.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            startNextActivity();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The driver goes on whatever the answer; the screens that need a permission check it.
        if (requestCode == PERMISSION_REQUEST) {
            startNextActivity();
        }
    }

    private void startNextActivity() {
        Intent intent = getNextIntent();
        Log.d(TAG, "Next : " + intent.getComponent());
        startActivity(intent);
        finish();
    }

    private Intent getNextIntent() {
        int driverId = AppPreference.getDriverID(this);
        DriverDetails driver = driverId == 0 ? null : new DataBaseHelper(this).getDriverDetailsByDriverID(driverId);

        // No driver saved on this phone: register it first.
        if (driver == null) {
            return new Intent(this, OTPActivity.class);
        }

        // A pending-booking offer is shown to any registered driver; its Allot leads to login.
        if ("add_new_booking".equals(getIntent().getStringExtra("type"))) {
            Intent intent = new Intent(this, AddNewPendingBookingActivity.class);
            intent.putExtras(getIntent());
            return intent;
        }

        String status = AppPreference.getDriverStatus(this);
        if (status.equalsIgnoreCase("logout") || status.equalsIgnoreCase("")
                || AppPreference.getSessionToken(this).equalsIgnoreCase("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("driver_details", driver);
            return intent;
        }

        // The booking screens reload the booking from the database themselves.
        Intent bookingIntent = UtilityMethods.getCurrentActivityIntent(this);
        if (bookingIntent != null) {
            return bookingIntent;
        }

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("driver_details", driver);
        if (getIntent().getBooleanExtra("offerStatus", false)) {
            intent.putExtra("favourite_driver", "favourite_driver");
            intent.putExtra("title", getIntent().getStringExtra("title"));
            intent.putExtra("msg", getIntent().getStringExtra("msg"));
        }
        return intent;
    }
}

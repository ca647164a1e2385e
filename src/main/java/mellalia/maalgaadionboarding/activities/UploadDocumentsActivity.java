/*
 * Shows the onboard_details_button_screen layout after starting Crashlytics if needed. onCreate
 * does nothing else, so every declared field keeps its default value.
 */
package mellalia.maalgaadionboarding.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.database.DataBaseHelper;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class UploadDocumentsActivity extends AppCompatActivity {

    EditText enterRegistrationNo;
    Button submit;
    DataBaseHelper db;
    boolean submitBtn = true;
    String mobileString,regNo;
    SharedPreferences sharedPreferences, sharedPreferences2;
    OwnerActivity ownerActivity;
    OtherActivity otherActivity;
    VehicleActivity vehicleActivity;
    DriverActivity driverActivity;
    BankActivity bankActivity;


    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Fabric.isInitialized() check skips a second Crashlytics initialization when the
        // splash or another screen has already run Fabric.with in this process.
        if (!(Fabric.isInitialized())) {
            Fabric.with(this, new Crashlytics());
        }

        setContentView(R.layout.onboard_details_button_screen);

    }

}

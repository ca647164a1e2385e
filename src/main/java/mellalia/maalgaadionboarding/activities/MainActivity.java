/*
 * Shows the onboarding main layout after setting up Crashlytics, unless Fabric is already running
 * in the process.
 */
package mellalia.maalgaadionboarding.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.Model.VehicleCategory;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences, sharedPreferences2;
    VehicleCategory bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when another activity, such as LoginActivity, has already set Fabric up.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_activity_main);


    }
}

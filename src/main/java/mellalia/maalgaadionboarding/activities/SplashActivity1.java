/*
 * Acts as the launch screen of the onboarding flow. It starts Crashlytics, switches the app's
 * resources to Hindi, shows the splash layout and then at once forwards to the screen named by the
 * stored ActivityNames value, closing itself. There is no timed delay, because the redirect runs
 * inside onCreate, so the splash layout shows only while the next activity starts. Several stored
 * names, and any constant not listed in the switch, lead to LoginActivity.
 */
package mellalia.maalgaadionboarding.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.FirstVisit_activity_old;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.utils.AppPrefrences;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SplashActivity1 extends AppCompatActivity {

    int activityValue = 1;
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is registered first. The other onboarding screens call Fabric.with only when
        // Fabric.isInitialized() is false, so once this line has run in the process they skip it.
        Fabric.with(this, new Crashlytics());

        // setting the Locale to Hindi
        Locale locale = new Locale("hi");
        // Both the JVM default locale and the base context's resource configuration are changed.
        // This must happen before setContentView so that the layout inflates with the Hindi
        // strings.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.onboard_activity_splash);

        startActivityMethod();

    }

    public void startActivityMethod()
    {
        // Reads the last recorded onboarding step from preferences. The switch below needs a
        // non-null value, since switching on a null enum throws NullPointerException.
        ActivityNames activityName =  AppPrefrences.getActivityName(SplashActivity1.this);


        Intent intent;
        // Each stored step maps to the activity that resumes it, e.g. a stored BankActivity
        // reopens BankActivity, while PasswordActivity, LoginActivity and SplashActivity all open
        // LoginActivity.
        switch (activityName)
        {
            case AllDetails:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.AllDetails);
                intent=new Intent(SplashActivity1.this,AllDetails.class);
                break;
            }
            case BankActivity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.BankActivity);
                intent=new Intent(SplashActivity1.this,BankActivity.class);
                break;
            }
            case DriverActivity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.DriverActivity);
                intent=new Intent(SplashActivity1.this,DriverActivity.class);
                break;
            }
            case FirstVisit_activity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.FirstVisit_activity);
                // The FirstVisit_activity step opens FirstVisit_activity_old, which is the same
                // screen the home button of UpdateNumberActivity returns to.
                intent=new Intent(SplashActivity1.this, FirstVisit_activity_old.class);
                break;
            }
            case OtherActivity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.OtherActivity);
                intent=new Intent(SplashActivity1.this,OtherActivity.class);
                break;
            }
            case OwnerActivity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.OwnerActivity);
                intent=new Intent(SplashActivity1.this,OwnerActivity.class);
                break;
            }
            case PasswordActivity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.PasswordActivity);
                System.out.println("Splash Activity"+activityName.toString()+"\t"+ActivityNames.PasswordActivity);
                intent=new Intent(SplashActivity1.this,LoginActivity.class);
                break;
            }
            case VehicleActivity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.VehicleActivity);
                intent=new Intent(SplashActivity1.this,VehicleActivity.class);
                break;
            }
            case LoginActivity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.LoginActivity);
                System.out.println("Splash Activity"+activityName.toString()+"\t"+ActivityNames.LoginActivity);
                intent=new Intent(SplashActivity1.this,LoginActivity.class);
                break;
            }
            case SplashActivity:{
                Log.d("Splash Activity",activityName.toString()+"\t"+ActivityNames.PasswordActivity);
                System.out.println("Splash Activity"+activityName.toString()+"\t"+ActivityNames.PasswordActivity);
                intent=new Intent(SplashActivity1.this,LoginActivity.class);
                break;
            }
            // Any other ActivityNames constant falls back to the login screen, so a step name
            // without its own case routes there.
            default:{
                intent=new Intent(SplashActivity1.this,LoginActivity.class);
            }
        }
        // Calling finish() after startActivity removes the splash from the back stack, so pressing
        // back from the next screen does not show it again.
        startActivity(intent);
        finish();
    }
}

/*
 * Launch screen that switches the app's resources to the Hindi locale, waits one second, warns if
 * Google Play services are unusable, and then decides where to go. When the stored resume point is
 * SplashActivity or LoginActivity, it needs the network: a background task reads the published
 * version from the store page, and isUpToDate either lets the app continue to LoginActivity or
 * shows a forced update dialog. Any other resume point skips the check, and startActivityMethod
 * opens the matching screen. activityValue links the dialogs to the lifecycle callbacks: the
 * update button sets it to 0, so onRestart routes onward when the user comes back.
 */
package mellalia.maalgaadionboarding.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.FirstVisit_activity_old;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.utils.AppConstants;
import mellalia.maalgaadionboarding.utils.AppPrefrences;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadionboarding.utils.CurrentCalender;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before the checks and routing in onCreate run.
     */
    private static int SPLASH_TIME_OUT = 1000;
    String currentVersion, latestVersion;
    Dialog dialog;
    /**
     * Flow state: 1 at start, 0 once the update button was pressed, and 2 while the no-internet
     * alert is shown. Only 0 lets the delayed runnable, appExecute or onRestart route onward.
     */
    int activityValue = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        // Sets both the JVM default locale and this context's resource configuration to "hi"
        // before setContentView, so the layout is inflated with Hindi resources.
        Locale locale = new Locale("hi");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.onboard_activity_splash);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1: January gives 1.
        CurrentCalender currentcalender = new CurrentCalender(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        try {
            // The handler posts to the main thread's looper, so the checks run after the splash
            // layout has been shown for at least SPLASH_TIME_OUT.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    checkGooglePlayServiceVersion();
                    // getCurrentVersion returns before its network task or dialogs finish, so the
                    // check below sees whatever activityValue holds at this moment.
                    getCurrentVersion();
                    if (activityValue == 0) {

                        // Compares the stored enum's name with the literal LoginActivity. A match
                        // opens LoginActivity directly without finishing this activity; every
                        // other value goes through startActivityMethod.
                        boolean activityName = AppPrefrences.getActivityName(SplashActivity.this).toString().equals("LoginActivity");

                        if(activityName == true) {

                            Intent loginActivity = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(loginActivity);

                        } else {

                            startActivityMethod();

                        }
                    }

                }
            }, SPLASH_TIME_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only reports, and in both cases the flow continues. A recoverable Play services problem gets
     * a toast and a system notification that lets the user resolve it; an unrecoverable one gets
     * only a toast.
     */
    private void checkGooglePlayServiceVersion() {
        final int playServiceAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        Log.e("Version Code", String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        if (playServiceAvailability != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(playServiceAvailability)) {
                Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                GooglePlayServicesUtil.showErrorNotification(playServiceAvailability, getApplicationContext());
            } else {
                Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same routing as the delayed runnable, used by onRestart after the user returns from the
     * store.
     */
    private void appExecute() {
        if (activityValue == 0) {
            String s = AppPrefrences.getActivityName(SplashActivity.this).toString().equals("LoginActivity") ? "1" : "0";
            if (s.equals("1")) {
                Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(i);
            } else {
                startActivityMethod();

            }
        }

    }

    private void getCurrentVersion() {
        ActivityNames activityName = AppPrefrences.getActivityName(SplashActivity.this);
        // Only launches whose resume point is the splash or login screen check the store version;
        // any other stored screen is opened at once.
        if (activityName.equals(ActivityNames.SplashActivity) || activityName.equals(ActivityNames.LoginActivity)) {
            PackageManager pm = this.getPackageManager();
            PackageInfo pInfo = null;

            try {
                pInfo = pm.getPackageInfo(this.getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            // versionName of the installed package, compared later against the store value.
            currentVersion = pInfo.versionName;
            // Without a connection, the version check is replaced by the no-internet alert. It
            // resumes through onActivityResult with request code 2.
            if (ConnectionDetector.isConnectingToInternet(this)) {
                new GetLatestVersion().execute();
            } else {
                Toast.makeText(SplashActivity.this, "Sorry! Not connected to internet", Toast.LENGTH_SHORT).show();
                showDataConnectionAlert();
            }
        } else {
            startActivityMethod();
        }
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        // The dialog is non-cancelable and has only an Update button, so the user cannot dismiss
        // it and go on with this version.
        builder.setMessage("There is newer version of this application available, click UPDATE to upgrade now?");
        try {
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store listing through the market scheme. activityValue 0 makes
                    // onRestart continue routing when the user comes back.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mellalia.maalgaadionboarding")));
                    activityValue = 0;
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            dialog = builder.show();
            Log.e("Dialog", dialog.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Splash Bilder Exception", e.toString());
        }
    }

    private void showDataConnectionAlert() {
        // Any value other than 0 stops onRestart from routing while the user is in settings.
        activityValue = 2;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SplashActivity.this);
        builder.setMessage("Internet is Disable")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Open the data connection settings
                        Intent myIntent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                        // Request code 2 is matched in onActivityResult, which reruns the version
                        // check when settings returns.
                        startActivityForResult(myIntent, 2);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Cancel closes the splash screen without opening any other screen.
                finish();
            }
        });
        android.support.v7.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the store after Update: go on and leave, as an up-to-date start does.
        if (activityValue == 0) {
            appExecute();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings launch from the no-internet alert uses request code 2.
        if (requestCode == 2) {
            getCurrentVersion();
        }
    }

    /**
     * Compares dot-separated numeric versions part by part, treats a missing part as 0, and lets
     * the first differing part decide. Equal versions, and a current version above the store's,
     * count as up to date. Examples: 1.2.10 against 1.2.9 is up to date since 10 > 9; 1.2 against
     * 1.2.0 is equal; 1.3 against 1.10 is not, since 3 < 10. Any non-numeric part, such as
     * 2.0-beta, makes parseInt throw, the result is true, and the app continues.
     */
    private static boolean isUpToDate(String current, String latest) {
        try {
            String[] c = current.split("\\.");
            String[] l = latest.split("\\.");
            for (int i = 0; i < Math.max(c.length, l.length); i++) {
                int cv = i < c.length ? Integer.parseInt(c[i].trim()) : 0;
                int lv = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
                if (cv != lv) {
                    return cv > lv;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Maps the stored resume point to the screen to open, then finishes so back does not return to
     * the splash. PasswordActivity and SplashActivity share one case and both open LoginActivity,
     * so a relaunch never resumes at the password screen.
     */
    public void startActivityMethod() {
        ActivityNames activityName = AppPrefrences.getActivityName(SplashActivity.this);
        Intent afterSplashActivity = null;
        switch (activityName) {
            case FirstVisit_activity:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.FirstVisit_activity);
                afterSplashActivity = new Intent(SplashActivity.this, FirstVisit_activity_old.class);
                break;
            case AllDetails:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.AllDetails);
                afterSplashActivity = new Intent(SplashActivity.this, AllDetails.class);
                break;
            case LoginActivity:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.LoginActivity);
                System.out.println("Splash Activity" + activityName.toString() + "\t" + ActivityNames.LoginActivity);
                afterSplashActivity = new Intent(SplashActivity.this, LoginActivity.class);
                break;
            case PasswordActivity:
            case SplashActivity:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.PasswordActivity);
                System.out.println("Splash Activity" + activityName.toString() + "\t" + ActivityNames.PasswordActivity);
                afterSplashActivity = new Intent(SplashActivity.this, LoginActivity.class);
                break;
            case VehicleActivity:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.VehicleActivity);
                afterSplashActivity = new Intent(SplashActivity.this, VehicleActivity.class);
                break;
            case OwnerActivity:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.OwnerActivity);
                afterSplashActivity = new Intent(SplashActivity.this, OwnerActivity.class);
                break;
            case DriverActivity:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.DriverActivity);
                afterSplashActivity = new Intent(SplashActivity.this, DriverActivity.class);
                break;
            case BankActivity:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.BankActivity);
                afterSplashActivity = new Intent(SplashActivity.this, BankActivity.class);
                break;
            case OtherActivity:
                Log.d("Splash Activity", activityName.toString() + "\t" + ActivityNames.OtherActivity);
                afterSplashActivity = new Intent(SplashActivity.this, OtherActivity.class);
                break;

        }
        startActivity(afterSplashActivity);
        finish();
    }

    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                // Loads the store page over the network on the background thread and reads the
                // text of the first element with itemprop softwareVersion.
                Document document = Jsoup.connect(AppConstants.STORE_PAGE_URL)
                        .get();
                latestVersion = document.getElementsByAttributeValue("itemprop", "softwareVersion")
                        .first()
                        .text();
            } catch (Exception e) {
                // If no such element exists, first() returns null and text() throws, which lands
                // here. Using the installed version as the latest makes isUpToDate return true, so
                // a failed lookup does not block the user.
                e.printStackTrace();
                latestVersion = currentVersion;
            } catch (NoClassDefFoundError noClassDefFoundError) {
                // Catches the Error thrown when the jsoup classes cannot be loaded, which the
                // Exception clause above does not catch, and applies the same fallback.
                latestVersion = currentVersion;
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            if (latestVersion != null) {

                // Runs on the main thread. An up-to-date install opens LoginActivity and finishes;
                // an outdated one shows the update dialog and leaves this activity open.
                if (isUpToDate(currentVersion, latestVersion)) {

                    try {
                        Intent login_intent = new Intent(SplashActivity.this,
                                LoginActivity.class);
                        startActivity(login_intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    Log.e("currentVersion", currentVersion + " latestVersion " + latestVersion);
                } else {
                    Log.e("currentVersion", currentVersion + " latestVersion " + latestVersion);
                    showUpdateDialog();
                }

            } else {
                // Reached only when latestVersion is null. Nothing is opened, so the splash stays
                // on screen.
                Log.d("latestVersion", "latestVersion null");
            }
            super.onPostExecute(jsonObject);
        }
    }
}

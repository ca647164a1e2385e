/*
 * Shows the onboarding hub for one vehicle. On creation it reads the saved vehicle, owner, driver,
 * bank and other-document entries from the "LoginPrefs" preferences. It colors one button per
 * section green when every checked field of that section is filled, light brown when only some
 * are, and leaves it unchanged when none are. The same pass sets per-section filled flags that
 * onClick later reads to decide whether to launch the section screen with
 * FLAG_ACTIVITY_REORDER_TO_FRONT. The payment button appears only when an owner name is saved and
 * the onboarding charges status is false, and the options menu routes to login, the driver app, or
 * a number-update screen depending on the stored driver status.
 */
package mellalia.maalgaadionboarding.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.OTPActivity;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadionboarding.Model.ActivityNames;
import mellalia.maalgaadionboarding.database.DataBaseHelper;
import mellalia.maalgaadionboarding.payment.PaymentPayNowActivity;
import mellalia.maalgaadionboarding.utils.AppPrefrences;
import mellalia.maalgaadidriverapp.utils.DialogManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for all six section buttons, so onClick switches on the view id; the
 * preference-backed fields are filled once in onCreate and nothing in this class reloads them
 * afterwards.
 */
public class AllDetails extends AppCompatActivity implements View.OnClickListener{

    SharedPreferences sharedPreferences;
    SharedPreferences sharedPreferences2;
    String temp,isTemp;
    String registration_no;
    DataBaseHelper db;
    String vehicleMakeYear;
    String insValidity,pucValidity,taxValidity,fitnessValidity;
    String regPhoto,insPhoto,pucPhoto,taxPhoto,fitnessPhoto;
    /**
     * ownerDriverSame is only ever compared with "1" and is read with a default of "0", so a
     * missing value never takes the same-person path.
     */
    String ownerEmgContact,email,ownerCAddress,ownerDob,ownerIdProofPhoto,ownerAddProofPhoto,verificationPhoto,ownerPic,ownerDriverSame;
    String driverName,driverMobile,driverEmgContact,driverCAddress,driverPAddress,driverDob,driverIdProofPhoto,driverAddProofPhoto,driverPic;
    String ownerAccNo,ownerBankName,ownerBankIfscCode,loanBankName,rateOfInterest,tenure,emi,cancelCheque;
    String otherTxt1,otherTxt2,otherTxt3,otherTxt4,otherTxt5;
    String otherPhoto1,otherPhoto2,otherPhoto3,otherPhoto4,otherPhoto5;
    /**
     * Section flags hold the string "0" until onCreate finds at least one non-empty stored value
     * for that section, then "1"; onClick compares them with equals("1").
     */
    String vehi_filled="0";
    String owner_filled="0",driver_filled="0",bank_filled="0",other_filled="0";

    Button vehicleDetailsBtn;
    Button ownerDetailsBtn;
    Button driverDetailsBtn;
    Button bankDetailsBtn;
    Button otherDocsBtn;
    Button paymentBtn;
    Button detailsCOmpletedBtn;
    LinearLayout linearLayout;
    /**
     * Boxed, but assigned from getBoolean, which returns a primitive with a false default, so it
     * is non-null once onCreate has run.
     */
    Boolean onBoardingChargesStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps Fabric from being initialized a second time when this activity is
        // recreated or an earlier screen already set it up.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.onboard_details_button_screen);
        AppPrefrences.setActivityName(AllDetails.this, ActivityNames.AllDetails);

        linearLayout = (LinearLayout)findViewById(R.id.parentLinearLayout);
        linearLayout.setVisibility(View.VISIBLE);

        db = new DataBaseHelper(AllDetails.this);

        // The up indicator is swapped for a home icon, but onOptionsItemSelected consumes
        // android.R.id.home without navigating, so tapping it does nothing.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Collects only permissions still denied. One is added only when
        // shouldShowRequestPermissionRationale is false, which Android reports both before the
        // first request and after the user chose not to be asked again, so a permission denied
        // once without that choice is not requested here.
        List<String> permissionsToRequest = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                permissionsToRequest.add(Manifest.permission.CAMERA);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // Skips the call when nothing is pending; otherwise every pending permission goes into one
        // request under code 10.
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), 10);
        }

        // Every read below uses an empty-string default, so an unsaved field comes back as ""
        // rather than null, which the equals("") checks further down depend on.
        sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        registration_no = sharedPreferences.getString("regNoKey","");
        Log.e("registration_no",registration_no);

        vehicleMakeYear = sharedPreferences.getString("vehicleMakeYearKey","");
        Log.e("vehicleMakeYear",vehicleMakeYear);

        insValidity = sharedPreferences.getString("insuranceValidityKey","");
        Log.e("insValidity",insValidity);

        pucValidity = sharedPreferences.getString("PUCValidityKey","");
        Log.e("pucValidity",pucValidity);

        taxValidity = sharedPreferences.getString("roadTaxValidityKey","");
        Log.e("taxValidity",taxValidity);

        fitnessValidity = sharedPreferences.getString("fitnessValidityKey","");
        Log.e("fitnessValidity",fitnessValidity);

        regPhoto = sharedPreferences.getString("registrationPhotoKey","");
        Log.e("regPhoto",regPhoto);

        insPhoto = sharedPreferences.getString("insurancePhotoKey","");
        Log.e("insPhoto",insPhoto);

        pucPhoto = sharedPreferences.getString("PUCPhotoKey","");
        Log.e("pucPhoto",pucPhoto);

        taxPhoto = sharedPreferences.getString("roadTaxPhotoKey","");
        Log.e("taxPhoto",taxPhoto);

        fitnessPhoto = sharedPreferences.getString("fitnessPhotoKey","");
        Log.e("fitnessPhoto",fitnessPhoto);

        // Defaults to "0" rather than "", so an absent value counts as owner and driver being
        // different.
        ownerDriverSame = sharedPreferences.getString("ownerDriverKey","0");

        ownerEmgContact = sharedPreferences.getString("ownerEmergencyContactKey","");
        Log.e("ownerEmgContact",ownerEmgContact);

        email = sharedPreferences.getString("ownerEmailKey","");
        Log.e("email",email);

        ownerCAddress = sharedPreferences.getString("ownerCurrentAddressKey","");
        Log.e("ownerCAddress",ownerCAddress);

        ownerDob = sharedPreferences.getString("ownerDOBKey","");
        Log.e("ownerDob",ownerDob);

        ownerIdProofPhoto = sharedPreferences.getString("ownerIdProofPhotoKey","");
        Log.e("ownerIdProofPhoto",ownerIdProofPhoto);

        ownerAddProofPhoto = sharedPreferences.getString("ownerAddressProofPhotoKey","");
        Log.e("ownerAddProofPhoto",ownerAddProofPhoto);

        verificationPhoto = sharedPreferences.getString("ownerVerificationPhotoKey","");
        Log.e("verificationPhoto",verificationPhoto);

        ownerPic = sharedPreferences.getString("ownerPhotoKey","");
        Log.e("ownerPic",ownerPic);

        driverName = sharedPreferences.getString("driverNameKey","");
        Log.e("driverName",driverName);

        driverMobile = sharedPreferences.getString("driverMobileKey","");
        Log.e("driverMobile",driverMobile);

        driverEmgContact = sharedPreferences.getString("driverEmergencyContactKey","");
        Log.e("driverEmgContact",driverEmgContact);

        driverCAddress = sharedPreferences.getString("driverCurrentAddressKey","");
        Log.e("driverCAddress",driverCAddress);

        driverPAddress = sharedPreferences.getString("driverPermanentAddressKey","");
        Log.e("driverPAddress",driverPAddress);

        driverDob = sharedPreferences.getString("driverDOBKey","");
        Log.e("driverDob",driverDob);

        driverIdProofPhoto = sharedPreferences.getString("driverIdProofPhotoKey","");
        Log.e("driverIdProofPhoto",driverIdProofPhoto);

        driverAddProofPhoto = sharedPreferences.getString("driverAddressProofPhotoKey","");
        Log.e("driverAddProofPhoto",driverAddProofPhoto);

        driverPic = sharedPreferences.getString("driverPhotoKey","");
        Log.e("driverPic",driverPic);

        ownerAccNo = sharedPreferences.getString("bankAccNoKey","");
        Log.e("ownerAccNo",ownerAccNo);

        ownerBankName = sharedPreferences.getString("ownerBankNameKey","");
        Log.e("ownerBankName",ownerBankName);

        ownerBankIfscCode = sharedPreferences.getString("ownerBankIfscCodeKey","");
        Log.e("ownerBankIfscCode",ownerBankIfscCode);

        // The key is read exactly as spelled; changing it here would stop this screen from seeing
        // values already stored under it.
        loanBankName = sharedPreferences.getString("laonBankNameKey","");
        Log.e("loanBankName",loanBankName);

        rateOfInterest = sharedPreferences.getString("loanRateOfInterestKey","");
        Log.e("rateOfInterest",rateOfInterest);

        tenure = sharedPreferences.getString("loanTenureKey","");
        Log.e("tenure",tenure);

        emi = sharedPreferences.getString("loanEmiKey","");
        Log.e("emi",emi);

        cancelCheque = sharedPreferences.getString("bankCancelChequePhotoKey","");

        otherTxt1 = sharedPreferences.getString("other1Key","");
        otherTxt2 = sharedPreferences.getString("other2Key","");
        otherTxt3 = sharedPreferences.getString("other3Key","");
        otherTxt4 = sharedPreferences.getString("other4Key","");
        otherTxt5 = sharedPreferences.getString("other5Key","");

        otherPhoto1 = sharedPreferences.getString("other1PhotoKey","");
        otherPhoto2 = sharedPreferences.getString("other2PhotoKey","");
        otherPhoto3 = sharedPreferences.getString("other3PhotoKey","");
        otherPhoto4 = sharedPreferences.getString("other4PhotoKey","");
        otherPhoto5 = sharedPreferences.getString("other5PhotoKey","");

        // With no stored value this is false, so the payment button shows as soon as an owner name
        // exists.
        onBoardingChargesStatus = sharedPreferences.getBoolean("on_boarding_charges_status",false);
        String ownerNameStr = sharedPreferences.getString("ownerNameKey","");

        // The title is the saved registration number, or an empty title when none has been stored.
        setTitle(registration_no);

        vehicleDetailsBtn = (Button)findViewById(R.id.mg_details_vechicleDetails_btn);
        ownerDetailsBtn = (Button)findViewById(R.id.mg_details_ownerDetails_btn);
        driverDetailsBtn = (Button)findViewById(R.id.mg_details_driverDetails_btn);
        bankDetailsBtn = (Button)findViewById(R.id.mg_details_bankDetails_btn);
        otherDocsBtn = (Button)findViewById(R.id.mg_details_otherDocs_btn);
        paymentBtn = (Button)findViewById(R.id.mg_details_payment_btn);

        vehicleDetailsBtn.setOnClickListener(this);
        ownerDetailsBtn.setOnClickListener(this);
        driverDetailsBtn.setOnClickListener(this);
        bankDetailsBtn.setOnClickListener(this);
        otherDocsBtn.setOnClickListener(this);
        paymentBtn.setOnClickListener(this);

        //**********CHecking the payments screen **********
        if(TextUtils.isEmpty(ownerNameStr)){
            // Without an owner name the button stays hidden whatever the charge status. With a
            // name saved, on_boarding_charges_status true hides it and false reaches the VISIBLE
            // branch.
            paymentBtn.setVisibility(View.GONE);
        }else {
            if (onBoardingChargesStatus) {
                paymentBtn.setVisibility(View.GONE);
            } else {
                paymentBtn.setVisibility(View.VISIBLE);
            }
        }

        //**********CHecking the vehicle input**********
        if (!regPhoto.equals("")&!vehicleMakeYear.equals("")&!insPhoto.equals("")&!insValidity.equals("")&!pucPhoto.equals("")&!pucValidity.equals("")&!taxPhoto.equals("")&!taxValidity.equals("")&!fitnessPhoto.equals("")&!fitnessValidity.equals("")){
            // Reached only when all ten vehicle values are non-empty. The & operator evaluates
            // every operand, which changes nothing here because each value is a non-null string.
            vehicleDetailsBtn.setBackgroundResource(R.color.colorGreen);
            vehi_filled ="1";
        } else if (!regPhoto.equals("")||!vehicleMakeYear.equals("")||!insPhoto.equals("")||!insValidity.equals("")||!pucPhoto.equals("")||!pucValidity.equals("")||!taxPhoto.equals("")||!taxValidity.equals("")||!fitnessPhoto.equals("")||!fitnessValidity.equals("")){
            // Any single non-empty value lands here; for example, only regPhoto saved gives light
            // brown and vehi_filled "1". With all ten empty neither branch runs, the layout's
            // background stays, and the flag stays "0".
            vehicleDetailsBtn.setBackgroundResource(R.color.colorLightBrown1);
            vehi_filled ="1";
        }

        //**********CHecking the owner input**********
        if (!ownerEmgContact.equals("")&!email.equals("")&!ownerCAddress.equals("")&!ownerDob.equals("")&!ownerIdProofPhoto.equals("")&!ownerAddProofPhoto.equals("")&!verificationPhoto.equals("")&!ownerPic.equals("")){
            // Checks eight owner values; the owner name read earlier is not part of this test, so
            // a saved name alone leaves the button uncolored.
            ownerDetailsBtn.setBackgroundResource(R.color.colorGreen);
            owner_filled="1";
        } else if (!ownerEmgContact.equals("")||!email.equals("")||!ownerCAddress.equals("")||!ownerDob.equals("")||!ownerIdProofPhoto.equals("")||!ownerAddProofPhoto.equals("")||!verificationPhoto.equals("")||!ownerPic.equals("")){
            ownerDetailsBtn.setBackgroundResource(R.color.colorLightBrown1);
            owner_filled="1";
        }

        //**********CHecking the driver input**********
        if (ownerDriverSame.equals("1")){
            // Green is applied first for the same-person case, but the driver check below can
            // replace it with light brown when partial driver data exists, which is why it is
            // applied again after the other sections.
            driverDetailsBtn.setBackgroundResource(R.color.colorGreen);
        }
        if (!driverName.equals("")&!driverMobile.equals("")&!driverEmgContact.equals("")&!driverCAddress.equals("")&!driverPAddress.equals("")&!driverDob.equals("")&!driverIdProofPhoto.equals("")&!driverAddProofPhoto.equals("")&!driverPic.equals("")){
            driverDetailsBtn.setBackgroundResource(R.color.colorGreen);
            // driver_filled depends only on stored driver fields, not on ownerDriverSame, so in
            // the same-person case it can still be "0".
            driver_filled="1";
        } else if (!driverName.equals("")||!driverMobile.equals("")||!driverEmgContact.equals("")||!driverCAddress.equals("")||!driverPAddress.equals("")||!driverDob.equals("")||!driverIdProofPhoto.equals("")||!driverAddProofPhoto.equals("")||!driverPic.equals("")){
            driverDetailsBtn.setBackgroundResource(R.color.colorLightBrown1);
            driver_filled="1";
        }


        //**********CHecking the bank input**********
        if (!ownerAccNo.equals("")&!ownerBankName.equals("")&!ownerBankIfscCode.equals("")&!loanBankName.equals("")&!rateOfInterest.equals("")&!tenure.equals("")&!emi.equals("")&!cancelCheque.equals("")){
            // Green needs all eight values, including the loan fields and the cancelled cheque
            // entry; account details without loan data therefore show light brown.
            bankDetailsBtn.setBackgroundResource(R.color.colorGreen);
            bank_filled="1";
        } else if (!ownerAccNo.equals("")||!ownerBankName.equals("")||!ownerBankIfscCode.equals("")||!loanBankName.equals("")||!rateOfInterest.equals("")||!tenure.equals("")||!emi.equals("")||!cancelCheque.equals("")){
            bankDetailsBtn.setBackgroundResource(R.color.colorLightBrown1);
            bank_filled="1";
        }

        //**********CHecking the other input**********
        if (!otherTxt1.equals("")&!otherTxt2.equals("")&!otherTxt3.equals("")&!otherTxt4.equals("")&!otherTxt5.equals("")&!otherPhoto1.equals("")&!otherPhoto2.equals("")&!otherPhoto3.equals("")&!otherPhoto4.equals("")&!otherPhoto5.equals("")){
            // Green needs all five text entries and all five photo entries. For example, three
            // complete documents with two empty slots give light brown and other_filled "1".
            otherDocsBtn.setBackgroundResource(R.color.colorGreen);
            other_filled="1";
        } else if (!otherTxt1.equals("")||!otherTxt2.equals("")||!otherTxt3.equals("")||!otherTxt4.equals("")||!otherTxt5.equals("")||!otherPhoto1.equals("")||!otherPhoto2.equals("")||!otherPhoto3.equals("")||!otherPhoto4.equals("")||!otherPhoto5.equals("")){
            otherDocsBtn.setBackgroundResource(R.color.colorLightBrown1);
            other_filled="1";
        }

        if (ownerDriverSame.equals("1")){
            // Final override so the same-person case ends green even when partial driver data
            // turned the button light brown above.
            driverDetailsBtn.setBackgroundResource(R.color.colorGreen);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        Log.d("ID",String.valueOf(v.getId()));
        switch (v.getId()){
            case R.id.mg_details_vechicleDetails_btn:
                // Both branches start VehicleActivity. With data present, REORDER_TO_FRONT brings
                // an existing instance in the task forward instead of stacking a new one. Unlike
                // the other sections, this screen is not finished here, so it stays beneath the
                // vehicle screen.
                if(vehi_filled.equals("1")){
                    i = new Intent(this,VehicleActivity.class);
                    i.setFlags(i.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }else {
                    i = new Intent(this, VehicleActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.mg_details_ownerDetails_btn:
                if(owner_filled.equals("1")){
                    i = new Intent(this,OwnerActivity.class);
                    i.setFlags(i.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    // finish() removes this hub after launching, so the button colors are
                    // recomputed from preferences the next time the activity is created.
                    finish();
                }else {
                    i = new Intent(this, OwnerActivity.class);
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.mg_details_driverDetails_btn:
                // When owner and driver are the same, the click only re-colors the button and
                // opens no screen.
                if (ownerDriverSame.equals("1")){
                    driverDetailsBtn.setBackgroundResource(R.color.colorGreen);
                }else {
                    // The REORDER_TO_FRONT flag is set only when driver data was found, mirroring
                    // the other sections.
                    if (driver_filled.equals("1")) {
                        i = new Intent(this, DriverActivity.class);
                        i.setFlags(i.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        finish();
                    } else {
                        i = new Intent(this, DriverActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
                break;
            case R.id.mg_details_bankDetails_btn:
                // The bank screen follows the same rule: reorder an existing instance when any
                // bank value was stored, otherwise a plain start, and this hub is finished in both
                // cases.
                if(bank_filled.equals("1")){
                    i = new Intent(this,BankActivity.class);
                    i.setFlags(i.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    finish();
                }else {
                    i = new Intent(this, BankActivity.class);
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.mg_details_otherDocs_btn:
                // The flag is "1" as soon as any of the ten other-document values is stored, even
                // one photo alone.
                if(other_filled.equals("1")){
                    i = new Intent(this,OtherActivity.class);
                    i.setFlags(i.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    finish();
                }else {
                    i = new Intent(this, OtherActivity.class);
                    startActivity(i);
                    finish();
                }

                break;

                case R.id.mg_details_payment_btn:
                    // Payment always uses REORDER_TO_FRONT regardless of any section flag, and the
                    // hub is finished afterwards.
                    i = new Intent(this,PaymentPayNowActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    finish();
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // A status of "logout" or an empty string, compared case-insensitively, gives the login
        // label; any other value gives the driver-app label. The status is read twice, once per
        // comparison.
        if (AppPreference.getDriverStatus(this).equalsIgnoreCase("logout") || AppPreference.getDriverStatus(this).equalsIgnoreCase(""))
            menu.findItem(R.id.action_logout).setTitle(getString(R.string.login));
        else
            menu.findItem(R.id.action_logout).setTitle(getString(R.string.go_to_driverapp));
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent i;
        switch (item.getItemId()) {



            case R.id.action_logout:

                DialogManager dialogManager = new DialogManager();
                // The process dialog is opened and closed in the same step, before any navigation
                // happens.
                dialogManager.showProcessDialog(this, getResources().getString(R.string.processing));
                dialogManager.stopProcessDialog();

                // Uses the same status test as onCreateOptionsMenu: OTPActivity for "logout" or
                // empty, HomeActivity otherwise. This screen is finished in either case, so back
                // from the new screen does not return here.
                if (AppPreference.getDriverStatus(this).equalsIgnoreCase("logout") || AppPreference.getDriverStatus(this).equalsIgnoreCase(""))
                    i = new Intent(this, OTPActivity.class);
                else
                    i = new Intent(this, HomeActivity.class);
                startActivity(i);
                finish();
                return true;
            case R.id.action_update:
                // Opens UpdateNumberActivity and finishes this hub, so returning requires starting
                // it again.
                Intent intent = new Intent(AllDetails.this, UpdateNumberActivity.class);
                startActivity(intent);
                finish();
                return true;
            case android.R.id.home:
                // The up/home item is consumed with no action, which keeps the base class from
                // handling it.
                return true;

            default:
                // Items not matched above go to the default handling, which returns false for
                // anything it does not recognize.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back is consumed without calling super, so the hardware back key leaves this screen open; it
     * closes only through a section, payment or menu action that calls finish().
     */
    @Override
    public void onBackPressed() {

    }
}

package mellalia.maalgaadionboarding.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadionboarding.activities.AllDetails;
import mellalia.maalgaadionboarding.activities.Payment_onBoarding;

/**
 * Host of the onboarding charge's payment: its fragments (Payment_onBoarding first, then the
 * gateway's page and the result) take turns in R.id.frame_contener and hide or show this
 * activity's action bar. Home and Back return to AllDetails, which re-reads the paid flag.
 */
public class PaymentPayNowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_pay_now);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_contener, new Payment_onBoarding())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToAllDetails();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backToAllDetails();
    }

    private void backToAllDetails() {
        startActivity(new Intent(this, AllDetails.class));
        finish();
    }
}

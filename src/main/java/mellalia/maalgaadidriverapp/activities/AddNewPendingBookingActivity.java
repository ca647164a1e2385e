package mellalia.maalgaadidriverapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.fragments.AddNewPendingBookingFragment;

/**
 * Opened by the "add_new_booking" push: the bookings waiting for a driver, offered to a driver
 * who is not on duty. The push's display message heads the list, and its logout-driver message
 * is what the list's Allot button shows before sending the driver to log in.
 */
public class AddNewPendingBookingActivity extends AppCompatActivity {

    /**
     * Read by AddNewPendingBookingsAdapter when Allot is pressed.
     */
    public static String logoutDriverMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_pending_booking);

        logoutDriverMessage = getIntent().getStringExtra("logout_driver");

        TextView textViewMessage = (TextView) findViewById(R.id.textView_add_new_booking_message);
        String displayMessage = getIntent().getStringExtra("displayMesage");
        if (displayMessage != null && !displayMessage.isEmpty()) {
            textViewMessage.setText(displayMessage);
            textViewMessage.setVisibility(View.VISIBLE);
        } else {
            textViewMessage.setVisibility(View.GONE);
        }

        // After recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, AddNewPendingBookingFragment.newInstance())
                    .commit();
        }
    }
}

/*
 * Full-screen alert for one of five cases chosen by boolean extras: location, battery, offer,
 * booking cancellation or truncate. getInstance packs the flags and message into an intent and
 * starts the activity; onCreate tests the flags in a fixed order (location, battery, offer,
 * cancellation, truncate), so only the first true one is handled. Each case shows its message and
 * plays a tone with a short vibration, a sound resource, or both, and offers also render HTML, an
 * optional heading and an image or GIF. OK and Back stop audio, may finish the screen that raised
 * the alert, and close this one.
 */
package mellalia.maalgaadidriverapp.activities;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class AlertActivity extends AppCompatActivity  {

    /**
     * Static handle to the live alert; set in onCreate and cleared in onDestroy.
     */
    public static AlertActivity locationAlertActivityInstance;
    private TextView textViewMessage;
    private TextView textViewSubject;
    private ImageView buttonOK;
    Bundle bundle;
    /**
     * Extra keys for the case flags; only OFFER_STATUS is visible to other classes.
     */
    private static final String LOCATION_STATUS = "locationStatus";
    private static final String BATTERY_STATUS = "batteryStatus";
    private static final String BOOKING_CANCELLATION_STATUS = "bookingCancellationStatus";
    private static final String TRUNCATE_STATUS = "truncatedStatus";
    public static final String OFFER_STATUS = "offerStatus";
    private LinearLayout webViewContainer;
    private ImageView imageView;

    /**
     * Starts the alert rather than returning an instance; NEW_TASK lets a non-activity context
     * start it. heading and image_url are not set here and are read only when the starting intent
     * carries them.
     */
    public static void getInstance(Context context, String message, boolean locationStatus, boolean batteryStatus, boolean bookingCancellationStatus, boolean truncateStatus, boolean offerStatus) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LOCATION_STATUS, locationStatus);
        intent.putExtra(BATTERY_STATUS, batteryStatus);
        intent.putExtra(BOOKING_CANCELLATION_STATUS, bookingCancellationStatus);
        intent.putExtra(TRUNCATE_STATUS, truncateStatus);
        intent.putExtra(OFFER_STATUS, offerStatus);
        intent.putExtra("msg",message);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location_alert);

        locationAlertActivityInstance = AlertActivity.this;
        bundle=getIntent().getExtras();
        textViewMessage = (TextView) findViewById(R.id.activity_location_alert_alert_text_value);
        textViewSubject = (TextView) findViewById(R.id.activity_location_alert_alert_text);
        imageView=(ImageView)findViewById(R.id.imageView);
        webViewContainer=(LinearLayout)findViewById(R.id.gif_container);
        buttonOK = (ImageView) findViewById(R.id.button_Notification_cancel);

        // With no extras there is nothing to show, so the activity finishes straight away.
        if(bundle!=null) {
            if (bundle.getBoolean(LOCATION_STATUS, false)) {
                textViewMessage.setText(bundle.getString("msg"));
                playSoundOneTime();
                // Location alerts play both the one-shot notification tone and the location alarm
                // sound.
                UtilityMethods.playAudio(AlertActivity.this, R.raw.location_alarm, true);
            } else if (bundle.getBoolean(BATTERY_STATUS, false)) {
                textViewMessage.setText(bundle.getString("msg"));
                playSoundOneTime();
            } else if (bundle.getBoolean(OFFER_STATUS, false)) {
                playSoundOneTime();
                try {
                    // The offer message is rendered as HTML with clickable links when present. A
                    // missing message keeps the layout's default text.
                    if (bundle.getString("msg") != null) {
                        textViewMessage.setText(Html.fromHtml(bundle.getString("msg")));
                        textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                } catch (Exception e) {
                }
                // A heading replaces the layout's subject text only when it is non-null and
                // non-empty.
                if(bundle.getString("heading") !=null && !bundle.getString("heading").equals("")){
                    textViewSubject.setText(bundle.getString("heading"));
                }
                // The image branch needs a non-empty image_url; heading and msg are hidden only
                // when present but empty, so an image-only offer shows no blank text.
                if(bundle.containsKey("image_url") && !bundle.getString("image_url").equals("")){
                    if(bundle.containsKey("heading") && bundle.getString("heading").equals("")){
                        textViewSubject.setVisibility(View.GONE);
                    }
                    if(bundle.containsKey("msg") && bundle.getString("msg").equals("")) {
                        textViewMessage.setVisibility(View.GONE);
                    }
                    String Data= bundle.getString("image_url");
                    String type = "";
                    // The type is the text after the last dot, e.g. a URL ending in promo.gif
                    // gives gif; a URL with no dot leaves it empty and goes to the image loader.
                    if (Data != null && Data.contains(".")) {
                        int index = Data.lastIndexOf(".");
                        type = Data.substring(index + 1);
                    }
                    // GIFs are shown in a WebView, other images through the image loader
                    if (type.equalsIgnoreCase("gif")){
                        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated without attaching, then added explicitly so the container
                        // receives it once.
                        View v = mInflater.inflate(R.layout.web_view, webViewContainer, false);
                        WebView videoView=(WebView)v.findViewById(R.id.web_view);
                        webViewContainer.addView(v);
                        webViewContainer.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        videoView.loadUrl(bundle.getString("image_url"));

                    }else {
                        webViewContainer.setVisibility(View.GONE);
                        // The loader scales the bitmap to fit within 320 by 480 pixels.
                        MaalGaadi.getInstance().getImageLoader().get(bundle.getString("image_url"), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                Log.e("Volley", "Success : " + response.toString());
                                webViewContainer.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageBitmap(response.getBitmap());

                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Log.e("Volley", "Error : " + error.toString());
                            }
                        }, 320, 480);
                    }

                }


            } else if (bundle.getBoolean(BOOKING_CANCELLATION_STATUS, false)) {
                // Cancellation and truncate alerts play only the beep, without the notification
                // tone or vibration.
                textViewMessage.setText(bundle.getString("msg"));
                UtilityMethods.playAudio(AlertActivity.this, R.raw.simple_beep_sound, true);
            } else if (bundle.getBoolean(TRUNCATE_STATUS, false)) {
                textViewMessage.setText(bundle.getString("msg"));
                UtilityMethods.playAudio(AlertActivity.this, R.raw.simple_beep_sound, true);
            }
        }
        else
        {
            finish();
        }
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityMethods.stopAudio();
                // For cancellation and truncate alerts the screen returned by getActivityContext
                // is finished as well, when one is set.
                if(bundle.getBoolean(BOOKING_CANCELLATION_STATUS, false)||
                        bundle.getBoolean(TRUNCATE_STATUS, false))
                {
                    if(UtilityMethods.getActivityContext()!=null)
                     UtilityMethods.getActivityContext().finish();
                }
                if(bundle.getBoolean(LOCATION_STATUS, false))
                {
                    // Location alerts open the system location settings, and this screen then
                    // closes regardless.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 898);
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationAlertActivityInstance = null;
    }

    /**
     * Plays the default notification tone once and vibrates for 300 ms; a failure while playing
     * the tone is printed and the vibration still runs.
     */
    private void playSoundOneTime() {
        try {

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);

    }

    @Override
    public void onBackPressed() {
        UtilityMethods.stopAudio();
        // Back does what OK does, except that it never opens location settings.
        if(bundle.getBoolean(BOOKING_CANCELLATION_STATUS, false)||
                bundle.getBoolean(TRUNCATE_STATUS, false))
        {
            if (UtilityMethods.getActivityContext() != null)
                UtilityMethods.getActivityContext().finish();
        }
        finish();
    }

    /**
     * Finishes at most one screen: the first non-null static instance in this fixed order, so with
     * both BookingDetailsActivity and HomeActivity live only BookingDetailsActivity is closed.
     */
    private void closeActivity() {
        if(BookingDetailsActivity.mBookingDetailsActivityInstance!=null){
            BookingDetailsActivity.mBookingDetailsActivityInstance.finish();
        }else if(PostPaymentActivity.mPostPaymentActivityInstance!=null){
            PostPaymentActivity.mPostPaymentActivityInstance.finish();
        }else if(LoadingActivity.loadingActivityInstance!=null){
            LoadingActivity.loadingActivityInstance.finish();
        }else if(PickupDetailsActivity.pickupDetailsActivityInstance!=null){
        PickupDetailsActivity.pickupDetailsActivityInstance.finish();
        }else if(PODActivity.ratingBarActivityInstance!=null){
            PODActivity.ratingBarActivityInstance.finish();
        }else if(PrePaymentActivity.prePaymentActivityInstance!=null){
            PrePaymentActivity.prePaymentActivityInstance.finish();
        }else if(RatingBarActivity.ratingBarActivityInstance!=null){
            RatingBarActivity.ratingBarActivityInstance.finish();
        }else if(StartTripActivity.startTripActivityInstance!=null){
            StartTripActivity.startTripActivityInstance.finish();
        }else if(TripActivity.tripActivityInstance!=null){
            TripActivity.tripActivityInstance.finish();
        }else if(UnloadingActivity.unloadingActivityInstance!=null){
            UnloadingActivity.unloadingActivityInstance.finish();
        }else if(LoginActivity.mLoginActivity!=null) {
            LoginActivity.mLoginActivity.finish();
        }else if(HomeActivity.noBookingActivityInstance!=null){
            HomeActivity.noBookingActivityInstance.finish();
        }else if(AccountSummaryActivity.mAccountSummaryActivity!=null){
            AccountSummaryActivity.mAccountSummaryActivity.finish();
        }
    }
}

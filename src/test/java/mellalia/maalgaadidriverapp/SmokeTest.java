package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mellalia.maalgaadidriverapp.activities.OTPActivity;
import mellalia.maalgaadidriverapp.activities.SplashScreenActivity;

public class SmokeTest extends AppTestCase {
    @Test
    public void freshInstallOpensOtp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idleUntil("a screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(OTPActivity.class, next).setup();
    }
}

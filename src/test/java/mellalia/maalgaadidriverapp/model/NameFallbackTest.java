/*
 * Checks that turning a saved name back into a screen or activity constant gives the matching
 * constant for an exact name, and a fixed default for a name in other case, an unknown name or
 * null.
 */
package mellalia.maalgaadidriverapp.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The saved screen names fall back as their comments say, so a start never opens nothing. */
public class NameFallbackTest {

    @Test
    public void screenNameFallsBackToCustomerScreen() {
        assertEquals(ScreenName.LOADING_SCREEN, ScreenName.toScreenNames("LOADING_SCREEN"));
        // The lookup is case-sensitive: the same letters in lower case do not match and give the
        // default.
        assertEquals(ScreenName.TO_CUSTOMER_SCREEN, ScreenName.toScreenNames("loading_screen"));
        assertEquals(ScreenName.TO_CUSTOMER_SCREEN, ScreenName.toScreenNames(null));
    }

    @Test
    public void activityNameFallsBackToLogin() {
        assertEquals(ActivityNames.OTPActivity, ActivityNames.toActivityNames("OTPActivity"));
        assertEquals(ActivityNames.LoginActivity, ActivityNames.toActivityNames("Nowhere"));
        assertEquals(ActivityNames.LoginActivity, ActivityNames.toActivityNames(null));
    }
}

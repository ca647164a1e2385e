package mellalia.maalgaadidriverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app the way its host does, as an example (not one of the tests; surefire's default
 * patterns leave it out): the stand-in server (AppTestCase), then the manifest's launcher activity
 * built under Robolectric, the permissions it asks for granted, and the screen it sends the driver
 * to; prints the texts each screen shows.
 * Run: {@code mvn -B -q test -Dtest=AppStart -Dmaven.test.redirectTestOutputToFile=false}.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + server.baseUrl());
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        grantPermissions();
        show(launcher);
        idleUntil("the launcher's next screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        show(shadowOf(app()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("== " + cls.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package mellalia.maalgaadidriverapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * A job under Robolectric against the stand-in server: each test gets a freshly seeded server on
 * 127.0.0.1, always at the same port, since the app reads its address settings once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static int port;
    protected StandInServer server;

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start(port);
        if (port == 0) {
            port = server.port();
            System.setProperty("maalgaadi.base.url", server.baseUrl());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the main thread until {@code done} holds: the app's answers arrive on the main looper. */
    protected static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(done.call())) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}

/*
 * Robolectric tests that run the SDK against a local StubServer, whose messages queue records each
 * text frame it receives. Before each test, the stub starts on a free port, and the
 * jefferson.server property points the SDK at it. The tests check three things: the declared key
 * is read, the key is sent when the socket opens, and the socket is released after unMount. They
 * also check that actions and then a crash arrive as JSON reports.
 */
package pro.jefferson.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.Permission;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.jefferson.sdk.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JeffersonTest {

    StubServer server;
    /**
     * Static so the anonymous SecurityManager can record the status passed to System.exit on the
     * crashing thread.
     */
    static int exitStatus;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which getListeningPort then reports.
        server = new StubServer(0);
        System.setProperty("jefferson.server", "ws://127.0.0.1:" + server.getListeningPort());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void readsTheKeyThatTheAppDeclares() {
        assertEquals("test-key", new Jefferson(RuntimeEnvironment.getApplication()).checkedKey);
    }

    @Test
    public void sendsTheKeyOnOpeningAndUnmounts() throws Exception {
        Jefferson jefferson = new Jefferson(RuntimeEnvironment.getApplication());
        assertNull(jefferson.getServer());
        jefferson.setServer();
        assertEquals("test-key", server.messages.poll(5, SECONDS));
        assertNotNull(jefferson.getServer());
        jefferson.unMount();
        // Unmounting finishes asynchronously, so this waits up to 50 × 100 ms = 5 s for the server
        // reference to clear.
        for (int i = 0; i < 50 && jefferson.getServer() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(jefferson.getServer());
    }

    // Each reconnection sends the key again before the report.
    private JSONObject report() throws Exception {
        String message;
        do {
            message = server.messages.poll(5, SECONDS);
        } while ("test-key".equals(message));
        return new JSONObject(message);
    }

    @Test
    public void sendsEachActionAndThenTheCrash() throws Exception {
        long before = System.currentTimeMillis();
        Jefferson jefferson = new Jefferson(RuntimeEnvironment.getApplication()).setServer().watchThread();
        jefferson.putAction("first");
        jefferson.putAction("second");
        jefferson.unMount();
        for (String data : new String[] {"first", "second"}) {
            JSONObject report = report();
            // The reported id must match the one Utils derives from the Build fields.
            assertEquals(new Utils().getDeviceID(), report.getString("DeviceID"));
            assertEquals("test-key", report.getString("ApiKey"));
            assertEquals("robolectric", report.getJSONObject("DeviceDetails").getString("Model"));
            assertEquals(data, report.getString("Payload"));
            // ReportDate is in milliseconds and must not predate the test's start.
            assertTrue(report.getLong("ReportDate") >= before);
        }
        RuntimeException crash = new RuntimeException("crash");
        System.setSecurityManager(new SecurityManager() {
            // The empty body permits every other permission check, so only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // Throwing here stops System.exit from ending the test JVM after the status is
                // recorded.
                throw new SecurityException();
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();
        } finally {
            System.setSecurityManager(null);
            // Clears any default handler installed by watchThread so it does not carry over into
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(Arrays.toString(crash.getStackTrace()), report().getString("Payload"));
        // The crash path is expected to exit with status 9.
        assertEquals(9, exitStatus);
    }
}

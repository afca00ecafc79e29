/*
 * Robolectric tests that run the SDK against a local StubServer, checking the plain-text "key ~~
 * action" frames and the crash report. open() returns only once the key has arrived, so later
 * assertions run against an open socket. The crash test also checks that the report reached the
 * stub before the process tried to exit.
 */
package pro.jefferson.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    static int exitStatus;
    static boolean sentBeforeExit;

    @Before
    public void start() throws Exception {
        server = new StubServer(0);
        System.setProperty("jefferson.server", "ws://127.0.0.1:" + server.getListeningPort());
    }

    @After
    public void stop() {
        server.stop();
    }

    // The key is sent on opening, so once it arrives the socket is open.
    private Jefferson open() throws Exception {
        Jefferson jefferson = new Jefferson(RuntimeEnvironment.getApplication()).setServer();
        // This action is queued before the socket opens, and the key is still expected to be the
        // first message.
        jefferson.putAction("before open");
        assertEquals("test-key", server.messages.poll(5, SECONDS));
        assertNotNull(jefferson.getServer());
        return jefferson;
    }

    @Test
    public void sendsActionsOnlyWhileOpen() throws Exception {
        Jefferson jefferson = open();
        jefferson.putAction("first");
        jefferson.putAction("second");
        // After the key, the next frames are exactly first and second, so the pre-open action
        // never arrives.
        assertEquals("test-key ~~ first", server.messages.poll(5, SECONDS));
        assertEquals("test-key ~~ second", server.messages.poll(5, SECONDS));
    }

    @Test
    public void reportsACrashThenExits() throws Exception {
        open().watchThread();
        RuntimeException crash = new RuntimeException("crash");
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // peek leaves the report in the queue, so the poll below still reads it.
                sentBeforeExit = server.messages.peek() != null;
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
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // This reads the very next message, so it relies on no key being resent between opening
        // and the crash.
        JSONObject report = new JSONObject(server.messages.poll(5, SECONDS));
        assertEquals(Arrays.toString(crash.getStackTrace()), report.getString("Payload"));
        assertTrue(sentBeforeExit);
        assertEquals(9, exitStatus);
    }
}

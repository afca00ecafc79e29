package pro.jefferson.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

    @Before
    public void start() throws Exception {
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
        Jefferson jefferson = new Jefferson(RuntimeEnvironment.getApplication()).setServer();
        assertEquals("test-key", server.messages.poll(5, SECONDS));
        assertNotNull(jefferson.getServer());
        jefferson.unMount();
        for (int i = 0; i < 50 && jefferson.getServer() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(jefferson.getServer());
    }
}

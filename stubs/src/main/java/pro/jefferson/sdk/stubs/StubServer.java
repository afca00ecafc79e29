/*
 * Stand-in for the SDK's server, which can't be had here: a WebSocket server on 127.0.0.1 (port 4442, or the first
 * argument) that prints every text message it receives, one a line, as it arrives, and keeps them for tests.
 */
package pro.jefferson.sdk.stubs;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class StubServer extends WebSocketServer {

    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    public final CountDownLatch started = new CountDownLatch(1);

    public StubServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    public static void main(String[] args) {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 4442).start();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println(message);
        messages.add(message);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("error: " + ex);
    }
}

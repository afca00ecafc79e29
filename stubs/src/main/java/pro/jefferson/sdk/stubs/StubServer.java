/*
 * Stand-in for the SDK's server, which can't be had here: a WebSocket server on 127.0.0.1 (port 4442, or the first
 * argument) that prints every text message it receives, one a line, as it arrives, and keeps them for tests.
 * Each connection is read in order on its own thread, so a message sent just before closing still arrives.
 */
package pro.jefferson.sdk.stubs;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StubServer extends NanoWSD {

    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    public StubServer(int port) throws IOException {
        super("127.0.0.1", port);
        start(0, false);
    }

    public static void main(String[] args) throws IOException {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 4442);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new WebSocket(handshake) {
            @Override
            protected void onMessage(WebSocketFrame message) {
                System.out.println(message.getTextPayload());
                messages.add(message.getTextPayload());
            }

            @Override
            protected void onOpen() {
            }

            @Override
            protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            }

            @Override
            protected void onPong(WebSocketFrame pong) {
            }

            @Override
            protected void onException(IOException exception) {
            }
        };
    }
}

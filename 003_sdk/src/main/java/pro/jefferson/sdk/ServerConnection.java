/*
 * Opens a WebSocket on an AsyncTask background thread and sends the API key as the first message
 * once the handshake completes. The key lives in a static field, so every instance uses the one
 * given to the most recent constructor.
 */
package pro.jefferson.sdk;

import android.os.AsyncTask;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class ServerConnection extends AsyncTask<String, Integer, WebSocketClient> {

    /**
     * Set on the socket's callback thread after the handshake; nothing here clears it.
     */
    boolean isopen = false;
    static String apikey;

    public ServerConnection(String apikey){
        ServerConnection.apikey = apikey;
    }

    @Override
    protected WebSocketClient doInBackground(String... strings) {
        // The execute arguments are ignored; the key comes from the static field.
        return start(apikey);
    }

    @Override
    protected void onPostExecute(WebSocketClient webSocketClient) {
        super.onPostExecute(webSocketClient);
    }

    public WebSocketClient start(String apikey){
        // The jefferson.server system property, when set, overrides the built-in URI.
        WebSocketClient wsc = new WebSocketClient(URI.create(System.getProperty("jefferson.server", "ws://203.0.113.10:4442"))) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                send(apikey);
                System.out.println("dummy handshake: " + handshakedata.getHttpStatusMessage());
                isopen=true;
            }

            @Override
            public void onMessage(String message) {
                System.out.println("dummy message: "+message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
                System.out.println("dummy error: " + ex.getMessage());
            }

            @Override
            public void closeBlocking() throws InterruptedException {
                // Closing while a send is still queued can drop it: wait until it is taken to be written.
                while (hasBufferedData()) Thread.sleep(1);
                super.closeBlocking();
            }
        };
        // connect returns before the handshake, so the returned client may not be open yet.
        wsc.connect();
        return wsc;
    }
}

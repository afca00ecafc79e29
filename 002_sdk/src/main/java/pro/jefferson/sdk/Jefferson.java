/*
 * Sends tagged action strings over a websocket. The constructor obtains a key from CheckApiKey,
 * and setServer then fills the shared server field by running ServerConnection and waiting up to
 * ten seconds for its result. Call setServer before putAction or watchThread. Until then,
 * putAction drops messages and watchThread receives null.
 */
package pro.jefferson.sdk;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;

public class Jefferson {
    WebSocketClient server;
    String checkedKey;
    Context context;
    public Jefferson(Context c) {
        context = c;
        checkapikey(c);
    }
    public Jefferson watchThread() {
        ThreadWatcher.Watch(server);
        return this;
    }
    public Jefferson setServer() {
        try {
           // On timeout or any other failure, server keeps its previous value.
           server = new ServerConnection(checkedKey).execute("test").get(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            System.out.println("dummy Unable to start Jefferson Listener");
        }
        return this;
    }
    public void putAction(String data) {
        WebSocketClient openServer = getServer();
        if (openServer != null) {
            // For example, key "k1" and data "tap" send "k1 ~~ tap".
            openServer.send(checkedKey+" ~~ " + data);
        }
    }
    // Returns the socket only while it is connected and open, otherwise null.
    public WebSocketClient getServer() {
        if(server != null && server.isOpen())
            return server;
        else
            return null;
    }
    private String checkapikey(Context c) {
        checkedKey = new CheckApiKey(c).docheck();
        if(checkedKey != null) {
            return checkedKey;
        } else {
            return null;
        }
    }
}

/*
 * Client wrapper that checks an API key when it is built, opens a server socket on request, and
 * sends JSON reports carrying the device ID, device details, payload and time. The socket stored
 * by setServer is the one watchThread and putAction use, so setServer must come first.
 */
package pro.jefferson.sdk;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class Jefferson {

    Context context;
    String checkedKey;

    WebSocketClient wsc;

    public Jefferson(Context context) {
        this.context = context;
        checkapikey(context);
    }

    public Jefferson watchThread() {
        ThreadWatcher.Watch(this.wsc);
        return this;
    }

    /**
     * Waits up to 3000 ms for the connection. On a timeout or any other failure it prints a
     * message and wsc keeps its previous value, so chained calls still go on.
     */
    public Jefferson setServer() {
        try {
            wsc = new ServerConnection(checkedKey).execute("test").get(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            System.out.println("dummy Unable to start Jefferson Listener");
        }
        return this;
    }

    public void putAction(String data) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("DeviceID",new Utils().getDeviceID());
        jo.put("ApiKey", ServerConnection.apikey);
        jo.put("DeviceDetails", new Utils().devicedetails());
        jo.put("Payload",data);
        jo.put("ReportDate",System.currentTimeMillis());
        // The socket may have been closed by an earlier putAction, because each call closes it
        // after sending, so it is reopened here first.
        if(!this.wsc.isOpen()){
            this.wsc.reconnectBlocking();
        }
        this.wsc.send(jo.toString());
        this.wsc.closeBlocking();
    }

    /**
     * Returns null both when no socket was ever created and when one exists but is closed.
     */
    public WebSocketClient getServer() {
        if (wsc != null && wsc.isOpen()) {
            return wsc;
        } else {

            return null;
        }
    }

    private String checkapikey(Context context) {
        CheckApiKey api = new CheckApiKey(context);
        this.checkedKey = api.docheck();
        if (checkedKey != null) {
            return this.checkedKey;
        } else {
            return null;
        }
    }

    /**
     * Only an open socket is closed; a null or already closed one is left as it is.
     */
    public void unMount(){
        WebSocketClient openServer = this.getServer();
        if (openServer != null) openServer.close();
    }

}

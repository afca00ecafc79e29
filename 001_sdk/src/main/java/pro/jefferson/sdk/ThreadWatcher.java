/*
 * Installs a process-wide crash handler that sends a JSON crash report over the socket passed in
 * and then ends the process. A later Watch call replaces any earlier handler.
 */
package pro.jefferson.sdk;

import java.util.Arrays;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class ThreadWatcher{

    /**
     * Installs a default uncaught exception handler that reports the crash over the given socket and then exits.
     * @param wsc (WebSocket) used to send the crash report
     */
    public static void Watch(final WebSocketClient wsc) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // run() is called directly, so the report is built and sent on the crashing thread
                // itself, and the exit waits for the send.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("DeviceID",new Utils().getDeviceID());
                            jo.put("ApiKey", ServerConnection.apikey);
                            jo.put("DeviceDetails", new Utils().devicedetails());
                            // Only the stack frames are sent; the exception's type and message are
                            // not included.
                            jo.put("Payload",Arrays.toString(throwable.getStackTrace()));
                            jo.put("ReportDate",System.currentTimeMillis());
                            if(!wsc.isOpen()){
                                wsc.reconnectBlocking();
                            }
                            wsc.send(jo.toString());
                            wsc.closeBlocking();
                        }catch (Exception e){
                            /**
                             * silent failure
                             */
                        }
                        // Reached whether or not the report was sent, and ends the process with
                        // status 9.
                        System.exit(9);
                    }
                }.run();

            }
        });

    }

}

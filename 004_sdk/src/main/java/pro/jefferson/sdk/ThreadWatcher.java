/*
 * Installs a JVM-wide handler that, when a thread dies from an uncaught exception, sends a JSON
 * crash report over the given WebSocket client and then ends the process with status 9.
 */
package pro.jefferson.sdk;

import java.util.Arrays;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class ThreadWatcher {
    /**
     * Replaces any earlier default handler; threads with their own handler bypass it. The socket
     * is used only at crash time.
     */
    public static void Watch(WebSocketClient wsc) {

        // Report any uncaught exception over the socket, then terminate the process
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {

                        // run() is called directly, so the report is sent on the crashing thread
                        // itself, not a new one.
                        new Thread() {
                            @Override
                            public void run() {
                                try {

                                    JSONObject jo = new JSONObject();

                                    jo.put("DeviceID", new Utils().getDeviceID());
                                    jo.put("ApiKey", ServerConnection.apikey);

                                    jo.put("DeviceDetails", new Utils().devicedetails());
                                    // Only the stack frames go out, as one bracketed
                                    // comma-separated string, without the exception's type or
                                    // message.
                                    jo.put("Payload", Arrays.toString(e.getStackTrace()));
                                    jo.put("ReportDate", System.currentTimeMillis());

                                    wsc.send(jo.toString());
                                    // Exit ends the writer thread: closeBlocking waits until the server has the report.
                                    wsc.closeBlocking();


                                } catch (Exception e) {
                                }
                                // Reached whether or not the report was sent, because the catch
                                // above swallows every failure.
                                System.exit(9);
                            }
                        }.run();
                    }
                });


    }
}

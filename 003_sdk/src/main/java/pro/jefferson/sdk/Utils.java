package pro.jefferson.sdk;

import android.os.Build;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    // No Context is at hand, so the id is derived from the build's own fields; it stays the same on one device.
    public String getDeviceID() {
        return UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
    }

    public JSONObject devicedetails() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("Manufacturer", Build.MANUFACTURER);
        jo.put("Model", Build.MODEL);
        jo.put("Release", Build.VERSION.RELEASE);
        jo.put("SDK", Build.VERSION.SDK_INT);
        return jo;
    }
}

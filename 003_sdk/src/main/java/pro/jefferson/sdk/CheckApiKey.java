/*
 * Reads the API key that the host app declares as application meta-data in its manifest. Any
 * lookup failure comes back as null.
 */
package pro.jefferson.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CheckApiKey {

    Context context;

    public CheckApiKey(Context context) {
        this.context = context;
    }

    // The key that the host app declares: <meta-data android:name="pro.jefferson.sdk.ApiKey" android:value="..."/>
    public String docheck() {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The bundle is null when the app declares no meta-data at all.
            return meta == null ? null : meta.getString("pro.jefferson.sdk.ApiKey");
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is used, so this is reached only if the lookup itself
            // fails.
            return null;
        }
    }
}

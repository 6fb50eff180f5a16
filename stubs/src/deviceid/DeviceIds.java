// Stand-in for the OAID library's device identifiers (not served here): the platform's own ids.
package deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceIds {
    private DeviceIds() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Apps may not read the IMEI since Android 10: always empty. */
    public static String getIMEI(Context context) {
        return "";
    }

    /** A random id made once per install and kept. */
    public static String getGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_ids", Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString("guid", guid).apply();
        }
        return guid;
    }

    /** The OAID comes from a vendor's identifier service; this device has none. */
    public static String getOAID(Context context) {
        return "";
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}

// Stand-in for the OAID library's support check (not served here): no vendor identifier service.
package oaid;

import android.content.Context;

public final class OaidHelper {
    private static final OaidHelper INSTANCE = new OaidHelper();

    public static OaidHelper getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupported() {
        return false;
    }
}

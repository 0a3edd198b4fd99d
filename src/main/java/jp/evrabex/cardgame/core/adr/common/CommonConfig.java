/*
 * Process-wide static holders for the Android application, its context and the two cipher
 * constants read by Application.internalEncryptChar. On load only the default keys 1 and 2 are
 * set, so the setters must run before Device, Network, Screen or the version and cipher helpers
 * are used.
 */
package jp.evrabex.cardgame.core.adr.common;

import android.content.Context;
import android.util.Log;

public class CommonConfig {

    static {
        // Runs once on class load and logs an error-level warning when the library version string
        // contains the debug marker.
        if (Constants.COMMON_LIB_VERSION.contains(Constants.COMMON_LIB_DEBUG_INFO)) {
            Log.e(Constants.COMMON_LIB_DEBUG_TAG, "This version only uses for debug");
        }
    }

    private static Context applicationContext = null;
    private static android.app.Application application = null;

    /**
     * Multiplier and increment of the cipher's state update; changing them changes every encrypted
     * output for the same seed.
     */
    private static int encryptKeyC1 = 1;
    private static int encryptKeyC2 = 2;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static android.app.Application getApplication() {
        return application;
    }

    public static void setApplication(android.app.Application application) {
        CommonConfig.application = application;
    }

    public static void setEncryptKeyC1C2(int c1, int c2) {
        encryptKeyC1 = c1;
        encryptKeyC2 = c2;
    }

    public static int getEncryptKeyC1() {
        return encryptKeyC1;
    }

    public static int getEncryptKeyC2() {
        return encryptKeyC2;
    }
}

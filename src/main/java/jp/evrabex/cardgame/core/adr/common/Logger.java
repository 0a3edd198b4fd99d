/*
 * Static logging hooks called throughout the library; d sends its text to the Android debug log
 * under the tag "Logger".
 */
package jp.evrabex.cardgame.core.adr.common;

import android.util.Log;

public class Logger {

    public static void i(String strLog) {
    }

    public static void d(String strLog) {
        Log.d("Logger", strLog);
    }

    public static void e(Exception exception) {
    }

    public static void e(String strException) {
    }
}

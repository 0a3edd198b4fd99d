/*
 * Reads device and display details through CommonConfig's application or context: the WebView user
 * agent, telephony and Wi-Fi identifiers, the Android ID and screen density. Each getter wraps the
 * system call in a try, passes any exception to Logger.e and returns its fallback, which is the
 * empty string for most of them. getUUID chooses between the IMEI and the Android ID.
 */
package jp.evrabex.cardgame.core.adr.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

public class Device {
	/**
	 * Builds a throwaway WebView only to read its default user-agent string; any failure in
	 * creating it gives the empty string.
	 */
	public static String getUserAgent() {
		String strUserAgent = "";
		try {
			WebView wv = new WebView(CommonConfig.getApplicationContext());
	        strUserAgent = wv.getSettings().getUserAgentString();
		} catch (Exception e) {
            Logger.e(e);
		}
		return strUserAgent;
	}
	 
	/**
	 * getDeviceId may return null, which is passed through unchanged; a missing phone-state
	 * permission throws SecurityException, which is caught, so the result stays empty.
	 */
	public static String getIMEI() {
        String device_id = "";
        try {
            TelephonyManager tm = (TelephonyManager) CommonConfig.getApplication().getSystemService(
                    Context.TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();
        } catch (Exception e) {
            Logger.e(e);
        }
        return device_id;
    }
	 
	public static String getAndroidId() {
        String android_id = "";
        try {
            android_id = Secure.getString(CommonConfig.getApplication().getContentResolver(),
                    Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.e(e);
        }
        return android_id;
    }
	 
	/**
	 * Falls back to the Android ID when the IMEI is null, empty, or the literal text "unknown" or
	 * "null"; otherwise the IMEI is returned as is.
	 */
	public static String getUUID() {
	     String strResult = getIMEI();
	     if (strResult == null || strResult.length() <= 0 || "unknown".equals(strResult) || "null".equals(strResult)) {
	    	 strResult = getAndroidId();
	     }
	     return strResult;
	}

    /**
     * As with getIMEI, a null from the telephony call is returned unchanged.
     */
    public static String getSimSerialNumber() {
        String simSerial = "";
        try {
            TelephonyManager tMgr = (TelephonyManager) CommonConfig.getApplication().getSystemService(
                    Context.TELEPHONY_SERVICE);
            simSerial = tMgr.getSimSerialNumber(); // sim１のシリアル番号（固有ID）を取得
        } catch (Exception e) {
            Logger.e(e);
        }
        return simSerial;
    }

    public static String getSubscriberId() {
        String subscriberId = "";
        try {
            TelephonyManager tMgr = (TelephonyManager) CommonConfig.getApplication().getSystemService(
                    Context.TELEPHONY_SERVICE);
            subscriberId = tMgr.getSubscriberId(); // IMSI番号を取得
        } catch (Exception e) {
            Logger.e(e);
        }
        return subscriberId;
    }

    /**
     * Returns whatever WifiInfo reports; a null manager or connection info throws and gives the
     * empty string.
     */
    public static String getMacAddressWifi() {
        String macAddress = "";
        try {
            WifiManager wManager = (WifiManager) CommonConfig.getApplication().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wInfo = wManager.getConnectionInfo();
            macAddress = wInfo.getMacAddress();
        } catch (Exception e) {
            Logger.e(e);
        }
        return macAddress;
    }

    /**
     * Returns the display scale factor as text, e.g. "2.0" on a 320 dpi screen; "1.0" when the
     * context is missing.
     */
    public static String getDensityDpi() {
    	String dpi = "1.0";
        try {
	    	float density = CommonConfig.getApplicationContext().getResources()
			.getDisplayMetrics().density;
	    	dpi = Float.toString(density);
        } catch (Exception e) {
            Logger.e(e);
        }
    	return dpi;
    }

	/**
	 * Maps only the five exact buckets; any other value, such as 213 or 640, or an exception falls
	 * through to "xhdpi".
	 */
	public static String getDensity() {

	    int densityDpi = 0;
	    try {
	    	// Reads from getApplication, while getDensityDpi reads from getApplicationContext, so
	    	// each one depends on a different CommonConfig holder.
	    	densityDpi = CommonConfig.getApplication().getResources()
				.getDisplayMetrics().densityDpi;
	    	if (densityDpi == DisplayMetrics.DENSITY_LOW) {
	    		return "ldpi"; // 120  
	    	} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
	    		return "mdpi"; // 160
	    	} else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
	    		return "hdpi"; // 240
	    	} else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
	    		return "xhdpi"; // 320
	    	} else if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) { // 480
	    		return "xxhdpi";
	    	}
	    } catch (Exception e) {
	    	Logger.e(e);
        }

	    return "xhdpi";
	}
}

package jp.evrabex.ayakashi.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the app's wrapper of the AppsFlyer attribution SDK, which is not rebuilt here.
 * Nothing is sent anywhere: each call logs what the app hands it (tag "Appflyer").
 */
public class Appflyer {

    private static final String TAG = "Appflyer";
    private static Appflyer instance;

    public static synchronized Appflyer getInstance() {
        if (instance == null) {
            instance = new Appflyer();
        }
        return instance;
    }

    /**
     * Values are logged sorted by key, e.g. "trackEvent id=m1 name=buy values={memId=m1, n=2}".
     */
    public void trackEvent(String id, String name, Map<String, Object> values, Context context) {
        Log.i(TAG, "trackEvent id=" + id + " name=" + name + " values=" + new TreeMap<>(values));
    }

    public void trackPurchase(long price, String productId, Context context) {
        Log.i(TAG, "trackPurchase price=" + price + " productId=" + productId);
    }

    public void trackFinishTutorial(Context context) {
        Log.i(TAG, "trackFinishTutorial");
    }
}

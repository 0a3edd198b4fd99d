package jp.evrabex.ayakashi.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stands in for the app's wrapper of the Tapjoy offer-wall SDK, which is not rebuilt here. No
 * offer wall opens: each call logs what the app hands it (tag "TapjoyManager").
 */
public class TapjoyManager {

    private static final String TAG = "TapjoyManager";

    public TapjoyManager(Context context) {
        Log.i(TAG, "created for " + context);
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity);
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity);
    }

    public void showOfferWall(String memId) {
        Log.i(TAG, "showOfferWall memId=" + memId);
    }
}

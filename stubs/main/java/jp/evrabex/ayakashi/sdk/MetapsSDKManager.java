package jp.evrabex.ayakashi.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stands in for the app's wrapper of the Metaps offer-wall SDK, which is not rebuilt here. No
 * offer wall opens: each call logs what the app hands it (tag "MetapsSDKManager").
 */
public class MetapsSDKManager {

    private static final String TAG = "MetapsSDKManager";
    private static MetapsSDKManager instance;

    public static synchronized MetapsSDKManager getInstance() {
        if (instance == null) {
            instance = new MetapsSDKManager();
        }
        return instance;
    }

    public void initMetaps(Activity activity) {
        Log.i(TAG, "initMetaps " + activity);
    }

    /**
     * message is what follows "app://metaps?" in the link, as the page wrote it.
     */
    public void launchOfferWall(Activity activity, String message) {
        Log.i(TAG, "launchOfferWall " + activity + " message=" + message);
    }
}

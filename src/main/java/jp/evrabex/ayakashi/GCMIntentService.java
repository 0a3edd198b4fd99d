package jp.evrabex.ayakashi;

import android.content.Context;
import android.content.Intent;

import jp.evrabex.ayakashi.localpush.LocalPushBroadcastReceiver;
import jp.evrabex.ayakashi.service.MyFirebaseMessagingService;
import jp.evrabex.cardgame.core.adr.push.gcm.BaseIntentService;

/**
 * Started by push.gcm.Receiver for each c2dm message. The push carries the extras msg, badge, type
 * and actionType ("message" passes the badge on without opening a page). A push with a text is
 * shown as a notification and passed on, under the same extra names, in the broadcast that
 * CardGameActivity's gcmReceiver listens for. The static calls keep the push token registered
 * with the game server.
 */
public class GCMIntentService extends BaseIntentService {

    private static final String TAG = "GCMIntentService";
    private static final String[] PUSH_EXTRAS = {"msg", "badge", "type", "actionType"};

    public GCMIntentService() {
        super(TAG);
    }

    /**
     * Sends the latest push token again while the game server has not taken it, e.g. one got
     * before the player's account existed. Does nothing once it has, or before any token.
     */
    public static void initGCMService() {
        String token = MyFirebaseMessagingService.getToken();
        if (token != null) {
            MyFirebaseMessagingService.handleRegistration(token);
        }
    }

    /**
     * Stops a token send still under way; the token then counts as not taken.
     */
    public static void disposeGCMService() {
        MyFirebaseMessagingService.cancelRegistration();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        Utils.LogD(TAG, "onMessage: msg = " + msg + ", type = " + intent.getStringExtra("type"));
        if (msg == null || msg.length() == 0) {
            return;
        }

        new LocalPushBroadcastReceiver().showNotification(context, context.getString(R.string.app_name), msg);

        Intent broadcast = new Intent(context.getString(R.string.intent_msg_action));
        broadcast.addCategory(context.getString(R.string.intent_msg_category));
        broadcast.setPackage(context.getPackageName());
        for (String key : PUSH_EXTRAS) {
            broadcast.putExtra(key, intent.getStringExtra(key));
        }
        context.sendBroadcast(broadcast);
    }
}

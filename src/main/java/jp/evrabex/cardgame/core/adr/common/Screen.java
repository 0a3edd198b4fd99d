/*
 * Tracks screen-on, screen-off and unlock events through a broadcast receiver registered on
 * CommonConfig's application context. Registration follows the same guarded, synchronized start
 * and stop pattern as Network. Each recognised broadcast updates currentStatus and is passed to
 * the listener given to the constructor.
 */
package jp.evrabex.cardgame.core.adr.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Screen {
    private OnStatusChangedListener statusChangedListener = null;
    private SCREEN_STATUS currentStatus = SCREEN_STATUS.UNKNOWN;
    private ScreenBroadcastReceiver receiver = null;

    public Screen(OnStatusChangedListener statusChangedListener) {
        this.statusChangedListener = statusChangedListener;
    }

    public interface OnStatusChangedListener {
        public void onStatusChanged(SCREEN_STATUS status);
    }

    public synchronized void startListening() {
        if (receiver == null && this.statusChangedListener != null) {
            receiver = new ScreenBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Screen on and off broadcasts reach only receivers registered at runtime like this
            // one, not ones declared in the manifest.
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            CommonConfig.getApplicationContext().registerReceiver(this.receiver,
                    intentFilter);
        }
    }

    public synchronized void stopListening() {
        // Does nothing when not listening; clearing the field allows a later startListening.
        if (receiver != null && this.statusChangedListener != null) {
            CommonConfig.getApplicationContext().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_ON.equals(action)){
                currentStatus = SCREEN_STATUS.SCREEN_ON;
            }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
                currentStatus = SCREEN_STATUS.SCREEN_OFF;
            }else if(Intent.ACTION_USER_PRESENT.equals(action)){
                currentStatus = SCREEN_STATUS.USER_PRESENT;
            }
            else{
                // Any other action is ignored, so neither the status nor the listener is touched.
                return;
            }
            Logger.d("Screen status changed: " + currentStatus);
            if (statusChangedListener != null) {
                statusChangedListener.onStatusChanged(currentStatus);
            }
        }
    }

    public enum SCREEN_STATUS {
        /**
         * UNKNOWN is the value before the first broadcast.
         */
        UNKNOWN, SCREEN_ON, SCREEN_OFF, USER_PRESENT
    }
}

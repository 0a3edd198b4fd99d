/*
 * Reports network connectivity, either once through the static isConnected or continuously through
 * a broadcast receiver that a Network instance registers on the application context.
 * startListening and stopListening are synchronized and guarded by the receiver field, so repeated
 * calls do nothing. The receiver sets currentStatus from each connectivity broadcast and hands it
 * to the listener given to the constructor. CommonConfig's application and context must be set
 * first.
 */
package jp.evrabex.cardgame.core.adr.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    /**
     * Written only by the receiver; it stays UNKNOWN until the first connectivity broadcast
     * arrives.
     */
    private NETWORK_STATUS currentStatus = NETWORK_STATUS.UNKNOWN;
    private OnStatusChangedListener statusChangedListener = null;
    private ConnectivityBroadcastReceiver receiver = null;

    /**
     * With no active network, getActiveNetworkInfo returns null and the call on it throws inside
     * the try, so the result is false.
     */
    public static boolean isConnected() {

        boolean isConnect = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) CommonConfig.getApplication().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni.isConnected()) {
                isConnect = true;
            } 
        } catch (Exception e) {
            Logger.e(e);
        }

        return isConnect;
    }

    public Network(OnStatusChangedListener statusChangedListener) {
        this.statusChangedListener = statusChangedListener;
    }

    public interface OnStatusChangedListener {
        public void onStatusChanged(NETWORK_STATUS status);
    }

    public synchronized void startListening() {
        // Without a listener nothing is registered, because updates would have nowhere to go.
        if (receiver == null && this.statusChangedListener != null) {
            receiver = new ConnectivityBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            CommonConfig.getApplicationContext().registerReceiver(this.receiver,
                    intentFilter);
        }
    }

    public synchronized void stopListening() {
        if (receiver != null && this.statusChangedListener != null) {
            CommonConfig.getApplicationContext().unregisterReceiver(this.receiver);
            // Clearing the field lets a later startListening register a fresh receiver.
            this.receiver = null;
        }
    }

    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                return;
            }
            // The no-connectivity extra is used only when present; otherwise the state is queried
            // directly, which needs CommonConfig's application.
            if (intent.getExtras() != null &&
                    intent.getExtras().containsKey(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    currentStatus = NETWORK_STATUS.NOT_CONNECTED;
                } else {
                    currentStatus = NETWORK_STATUS.CONNECTED;
                }
            } else {
                // No extra in the broadcast: query the current state
                if (Network.isConnected()) {
                    currentStatus = NETWORK_STATUS.CONNECTED;
                } else {
                    currentStatus = NETWORK_STATUS.NOT_CONNECTED;
                }
            }

            Logger.d("Network status changed: " + currentStatus);
            // The listener is called on every matching broadcast, even when the status has not
            // changed.
            if (statusChangedListener != null) {
                statusChangedListener.onStatusChanged(currentStatus);
            }
        }
    }

    /**
     * UNKNOWN is only the initial value; the receiver never sets it.
     */
    public enum NETWORK_STATUS {
        UNKNOWN, CONNECTED, NOT_CONNECTED;
    }
}

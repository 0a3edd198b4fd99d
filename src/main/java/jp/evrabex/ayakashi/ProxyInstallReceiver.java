package jp.evrabex.ayakashi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Set;

/**
 * Forwards install referrer broadcasts to every receiver class named as a meta-data value on this
 * receiver's own entry.
 */
public class ProxyInstallReceiver extends BroadcastReceiver {
	private static final String INSTALL_REFERRER_INTENT = "com.android.vending.INSTALL_REFERRER";

	@Override
	public void onReceive(Context context, Intent intent) {
		// If a referrer wasn't specified in the intent, we're done.

		String referrer = intent.getStringExtra("referrer");
		// Other actions, or a broadcast without a referrer extra, are ignored.
		if (!INSTALL_REFERRER_INTENT.equals(intent.getAction()) || referrer == null) {
			return;
		}

		// Get the metadata of the receiver class
		try {
			// Each meta-data value must be a BroadcastReceiver class name with a public
			// no-argument constructor.
			ComponentName component = new ComponentName(context, getClass());
			ActivityInfo receiverInfo = context.getPackageManager().getReceiverInfo(
					component, PackageManager.GET_META_DATA);
			Bundle metaData = receiverInfo.metaData;

			// If we have metadata
			if (metaData != null) {
				// Get set of keys from the Bundle
				Set<String> keys = metaData.keySet();

				// Run through keys
				for (String key : keys) {
					// Get the classname of the target receiver
					String receiverClassName = metaData.getString(key);

					// Load this class via reflection
					Class<?> receiverClass = Class.forName(receiverClassName);

					// Create instance of the receiver.
					BroadcastReceiver receiver = (BroadcastReceiver) receiverClass.newInstance();

					// Send the received intent to the new receiver
					receiver.onReceive(context, intent);
				}
			}
		} catch (Exception e) {
			// The catch sits outside the loop, so one failing receiver stops forwarding to the
			// ones after it.
			e.printStackTrace();
		}
	}
}

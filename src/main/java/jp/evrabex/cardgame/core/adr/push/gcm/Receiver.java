/*
 * Receives broadcast intents and forwards each one to an intent service. The service class name
 * comes from the receiver's manifest metadata, or else from the app package. On the first
 * broadcast in the process, a subclass also registers its own class name with Registrar.
 */
package jp.evrabex.cardgame.core.adr.push.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import jp.evrabex.cardgame.core.adr.common.Logger;

public class Receiver extends BroadcastReceiver {

  private static boolean mReceiverSet = false;

  public final void onReceive(Context context, Intent intent) {
    Log.d("APP_DEBUG", "GCMIntentService#onMessage: " + intent);
	Logger.d("OnReceive: " + intent.getAction());
    // The static flag makes this registration run once per process. The base class itself is never
    // registered; only subclasses are.
    if (!mReceiverSet) {
      mReceiverSet = true;
      String receiverClassName = getClass().getName();
      if (!receiverClassName.equals(Receiver.class.getName())) {
        Registrar.setRetryReceiverClassName(receiverClassName);
      }
    }
    String className = getGCMIntentServiceClassName(context);
    BaseIntentService.runIntentInService(context, intent, className);
  }

  protected String getGCMIntentServiceClassName(Context context) {
    try {
      ActivityInfo receiverInfo =
          context.getPackageManager().getReceiverInfo(new ComponentName(context, getClass()), PackageManager.GET_META_DATA);
      // With metadata packageName set to a.b, the result is a.b.GCMIntentService. A missing key,
      // missing metadata or missing receiver entry falls back to the app package.
      if (receiverInfo.metaData != null && receiverInfo.metaData.containsKey("packageName")) {
        Object packageName = receiverInfo.metaData.get("packageName");
        return packageName + ".GCMIntentService";
      }

    }
    catch (PackageManager.NameNotFoundException e) {
      Logger.e(e);
    }
    return getDefaultIntentServiceClassName(context);
  }

  static final String getDefaultIntentServiceClassName(Context context) {
    return context.getPackageName() + ".GCMIntentService";
  }
}

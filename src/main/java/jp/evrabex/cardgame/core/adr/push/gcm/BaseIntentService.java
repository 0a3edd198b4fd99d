package jp.evrabex.cardgame.core.adr.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import jp.evrabex.cardgame.core.adr.common.Logger;

/**
 * Base of the app's push service. Receiver hands each c2dm broadcast to it by class name; the
 * service runs it on its worker thread and passes a received message to the subclass.
 */
public abstract class BaseIntentService extends IntentService {

  public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

  protected BaseIntentService(String name) {
    super(name);
  }

  /**
   * Starts the named service with a copy of the broadcast (action, categories and extras).
   */
  static void runIntentInService(Context context, Intent intent, String className) {
    Intent serviceIntent = new Intent(intent);
    serviceIntent.setClassName(context, className);
    try {
      context.startService(serviceIntent);
    } catch (RuntimeException e) {
      // A missing service or a start refused while in the background drops this one message.
      Logger.d("BaseIntentService: cannot start " + className + ": " + e);
    }
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    if (intent != null && INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
      onMessage(getApplicationContext(), intent);
    } else {
      Logger.d("BaseIntentService: ignored " + intent);
    }
  }

  /**
   * Called on the service's worker thread with the received message; the push data are its extras.
   */
  protected abstract void onMessage(Context context, Intent intent);
}

/*
 * Receives the alarm broadcast that LocalPush schedules and turns it into a message the user sees.
 * When the app is in the background, it posts a system notification and relays the URL to
 * LocalPush through LocalBroadcastManager. In the foreground, it relays a "noaction" marker with
 * the title and message, so LocalPush shows a dialog instead. The relayed intent reaches only
 * receivers registered in this process, so it is acted on only while a LocalPush has called
 * register.
 */
package jp.evrabex.ayakashi.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.Utils;
import jp.evrabex.cardgame.core.adr.common.Application;

public class LocalPushBroadcastReceiver extends BroadcastReceiver {
    private final String CHANNEL_ID = "Ayakashi1";

    /**
     * The system builds this receiver itself when the explicit alarm intent fires, which needs a
     * public no-argument constructor.
     */
    public LocalPushBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("#TUAN", "LocalPushBroadcastReceiver#onReceive");
        if (intent == null) {
            return;
        }

        try {
            // Only ACTION_LOCAL_PUSH is handled; any other action is ignored. An exception
            // anywhere below is printed and dropped, and then no relay broadcast is sent.
            if (LocalPush.ACTION_LOCAL_PUSH.equals(intent.getAction())) {
                String title = intent.getStringExtra(LocalPush.TITLE_LC);
                String message = intent.getStringExtra(LocalPush.MSG_LC);
                String url = intent.getStringExtra(LocalPush.URL_LC);

                Utils.LogD("LocalPush-title-service", title);
                Utils.LogD("LocalPush-msg-service", message);
                Utils.LogD("LocalPush-url-service", url);

                Intent intentLocalPush = new Intent();
                intentLocalPush.setAction(LocalPush.ACTION_LOCAL_PUSH_SHOW);

                CardGameApplication app = CardGameApplication.getInstance();
                // Background case: the notification is posted first, then the URL is attached so
                // LocalPush loads it when the relay arrives.
                if (app.isApplicationSentToBackground(context)) {
                    Log.d("#TUAN", "LocalPushBroadcastReceiver#onStartCommand#isApplicationSentToBackground = true");

                    showNotification(context, title, message);
                    intentLocalPush.putExtra(LocalPush.URL_REDIRECT, url);

                } else {
                    Log.d("#TUAN", "LocalPushBroadcastReceiver#onStartCommand#isApplicationSentToBackground = false");
                    // Must equal the value LocalPushReceiver tests for; it selects the dialog path
                    // there.
                    String noActionValue = "noaction";
                    intentLocalPush.putExtra(LocalPush.URL_REDIRECT, noActionValue);
                    intentLocalPush.putExtra(LocalPush.MSG_ALERT, message);
                    intentLocalPush.putExtra(LocalPush.TITLE_ALERT, title);
                }

                Log.d("#TUAN", "LocalPushBroadcastReceiver: Sending broadcast intent...");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentLocalPush);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a notification that opens CardGameActivity when tapped if the application reports one
     * exists, and SplashActivity otherwise; both are named from the package name. The content
     * title and ticker are the app name, and the text is msg. Sound, vibration and lights use the
     * defaults, and the notification is dismissed on tap.
     */
    public void showNotification(Context context, String title, String msg) {
        NotificationCompat.Builder builder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();

        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = null;
        if (CardGameApplication.getInstance().getIsExistCardGameActivity()) {
            componentName = new ComponentName(Application.packageName(), Application.packageName() + ".CardGameActivity");
        } else {
            componentName = new ComponentName(Application.packageName(), Application.packageName() + ".SplashActivity");
        }
        notifyIntent.setComponent(componentName);
        // With request code 0 and no flags, an equal intent returns the same PendingIntent, so
        // every notification aimed at the same activity shares one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        String contentTitle = context.getResources().getString(R.string.app_name);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pushnotification);
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setWhen(when)
                .setContentText(msg)
                .setContentTitle(contentTitle)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setAutoCancel(true)
                .setTicker(contentTitle)
                .setLargeIcon(largeIcon)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        if (null != notificationManager) {
            // From Android 8 a notification is shown only on a channel that exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists only updates its name, so calling this
                // for each notification keeps the user's settings for the channel.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The posting time in milliseconds, cast to int (keeping its low 32 bits), is the id.
            // Notifications posted at different milliseconds therefore get different ids and do
            // not replace each other.
            notificationManager.notify((int) when, notification);
        }
    }
}

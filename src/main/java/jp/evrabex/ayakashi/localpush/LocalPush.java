/*
 * Schedules local push alarms for a CardGameActivity and handles them inside the app when they
 * come back. Callers set the message with setType, setTitle, setMsg, setUrl and setRemainTime,
 * then call setSchedulePush. That arms an AlarmManager broadcast to LocalPushBroadcastReceiver,
 * and cancelSchedulePush drops the alarm for the current type. register must run before the inner
 * LocalPushReceiver gets the ACTION_LOCAL_PUSH_SHOW local broadcast that
 * LocalPushBroadcastReceiver sends, and onDestroy unregisters it. The receiver either shows an
 * alert dialog or loads a URL in the activity's browser.
 */
package jp.evrabex.ayakashi.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.Utils;
import jp.evrabex.ayakashi.dialog.GameAlertDialog;

public class LocalPush {

    public static final String ACTION_LOCAL_PUSH = "jp.evrabex.ayakashi.LOCAL_PUSH";
    public static final String ACTION_LOCAL_PUSH_SHOW = "jp.evrabex.ayakashi.LOCAL_PUSH_SHOW";
    public static final String URL_REDIRECT = "url_redirect";
    public static final String TITLE_LC = "title_lc";
    public static final String MSG_LC = "msg_lc";
    public static final String URL_LC = "url_lc";
    public static final String MSG_ALERT = "msg_alert";
    public static final String TITLE_ALERT = "title_alert";

    /**
     * Held weakly so a LocalPush does not keep the activity alive; get() returns null once the
     * activity is collected, which register and onDestroy check for.
     */
    private WeakReference<CardGameActivity> mWeakContext;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private BroadcastReceiver mLocalPushReceiver;
    private Intent mIntent;
    /**
     * Types in the order first seen. A type's index is its PendingIntent request code, so each
     * distinct type keeps its own alarm.
     */
    private List<String> mListType;
    private String url;
    private String msg;
    private String remainTime;
    private String type;
    private String title;

    public LocalPush(Context context) {
        mLocalPushReceiver = new LocalPushReceiver();
        // The cast requires a CardGameActivity; any other context throws ClassCastException here.
        mWeakContext = new WeakReference<>((CardGameActivity) context);
        mAlarmManager = (AlarmManager) CardGameApplication.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mListType = new ArrayList<>();
    }

    public void setSchedulePush() {
        try {
            // remainTime is in minutes and may be fractional: "1.5" gives 1000 * 60 * 1.5 = 90000
            // ms. A null or non-numeric value throws, the catch below prints it, and no alarm is
            // set.
            float delayMillis = (1000 * 60 * Float.valueOf(remainTime));
            mIntent = new Intent();
            mIntent.setClass(mWeakContext.get(), LocalPushBroadcastReceiver.class);
            mIntent.setAction(ACTION_LOCAL_PUSH);

            mIntent.putExtra(TITLE_LC, title);
            mIntent.putExtra(MSG_LC, msg);
            mIntent.putExtra(URL_LC, url);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so rescheduling a type overwrites its earlier title, message and URL.
            // If setType was never called, indexOf(null) is -1, and that becomes the request code.
            mPendingIntent = PendingIntent.getBroadcast(mWeakContext.get(), mListType.indexOf(type), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Log.d("#TUAN", "LocalPush#setSchedulePush in " + Float.valueOf(remainTime) + " minutes");
            // From KitKat, set may be delayed by alarm batching, so setExact is used there;
            // RTC_WAKEUP wakes the device at the wall-clock time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + (long) delayMillis), mPendingIntent);
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + (long) delayMillis), mPendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register() {
        Log.d("#TUAN", "Registering local push receiver...");

        Context context = mWeakContext.get();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(mLocalPushReceiver, new IntentFilter(ACTION_LOCAL_PUSH_SHOW));
        }
    }

    public void onDestroy() {
        Log.d("#TUAN", "Un-registering local push receiver...");

        Context context = mWeakContext.get();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mLocalPushReceiver);
        }
    }

    public void cancelSchedulePush() {
        // Matches the scheduled intent in action and target class. PendingIntent matching ignores
        // extras, so with the same request code this finds the alarm set for the current type.
        Intent intent = new Intent(ACTION_LOCAL_PUSH).setClass(mWeakContext.get(), LocalPushBroadcastReceiver.class);
        mPendingIntent = PendingIntent.getBroadcast(mWeakContext.get(), mListType.indexOf(type), intent, 0);
        mAlarmManager.cancel(mPendingIntent);
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    public void setType(String type) {
        // Duplicates are not added, so a type keeps the same index and request code across calls.
        if (!mListType.contains(type)) {
            mListType.add(type);
        }

        this.type = type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Runs when LocalPushBroadcastReceiver relays a fired alarm. A URL_REDIRECT of "noaction"
     * means the app was in the foreground, so the title and message extras are shown in a dialog.
     * Any other non-null value is loaded as a full URL in the activity's browser, and null does
     * nothing.
     */
    class LocalPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the url field last given to setUrl, not the URL carried by the intent.
            Log.d("#TUAN", "LocalPushReceiver#onReceive url = "+url);
            String urlIntent = intent.getStringExtra(URL_REDIRECT);
            String noActionValue = "noaction";
            if (noActionValue.equals(urlIntent)) {
                String title = intent.getStringExtra(TITLE_ALERT);
                String message = intent.getStringExtra(MSG_ALERT);
                Utils.LogD("LocalPush-msg-Broadcast", message);
                Utils.LogD("LocalPush-title-Broadcast", title);
                GameAlertDialog.alertLocalPush(mWeakContext.get(), title, message).show();

            } else {
                Utils.LogD("LocalPush-url-Broadcast", urlIntent);
                if (urlIntent != null) {
                    mWeakContext.get().browser.loadFullURL(urlIntent);
                }
            }
        }
    }

}

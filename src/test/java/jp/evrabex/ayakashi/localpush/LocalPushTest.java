/*
 * Schedules local pushes through the page bridge and follows each alarm until it fires. `js()`
 * grants permissions, builds and sets up a fresh CardGameActivity, stores its controller in
 * `game`, and returns the object registered on its WebView as "GNTJS". Alarms are read from
 * ShadowAlarmManager, and each one fires by calling `send()` on its PendingIntent directly. The
 * tests cover four rules: an add schedules an RTC_WAKEUP alarm minutes ahead, firing behaves
 * differently in the foreground and the background, each push type keeps a single alarm, and an
 * activity built later can cancel an earlier one's alarm.
 */
package jp.evrabex.ayakashi.localpush;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import jp.evrabex.ayakashi.AppTestCase;
import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.ayakashi.webview.JSInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: local push scheduled from the page's JS bridge, fired by the alarm. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest extends AppTestCase {

    /**
     * Replaced on every `js()` call, so it always holds the newest activity's controller.
     */
    private ActivityController<CardGameActivity> game;

    private JSInterface js() {
        grantPermissions();
        game = Robolectric.buildActivity(CardGameActivity.class).setup();
        return (JSInterface) shadowOf(game.get().browser).getJavascriptInterface("GNTJS");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String extra(ShadowAlarmManager.ScheduledAlarm alarm, String key) {
        // Returns a string extra from the intent saved in the alarm's PendingIntent, which is the
        // intent the alarm will deliver when it fires.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra(key);
    }

    @Test
    public void job16_addSetsAlarm_firedShowsDialogInForegroundNotificationAndUrlInBackground_otherOpCancels() throws Exception {
        JSInterface js = js();
        String url = Configs.GAME_URL + "/event/7";
        long now = System.currentTimeMillis();
        // The remain time is in minutes, so "2" must put the trigger about 120000 ms after `now`.
        // The 5000 ms tolerance absorbs the time spent between reading the clock and scheduling.
        js.localPush("stamina", "2", "Stamina", "Your stamina is full", "add", url);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 120000) < 5000);

        // `send()` fires the PendingIntent at once, without waiting for the trigger time. The
        // looper idle is needed because the dialog only appears after posted work runs.
        alarm.operation.send(); // in the foreground: a dialog with title and message
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Stamina", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("Your stamina is full", String.valueOf(shadowOf(dialog).getMessage()));
        dialog.dismiss();

        game.pause().stop(); // in the background: a notification, and the game loads the URL
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification is posted, because the foreground firing above showed a dialog
        // instead of posting one.
        assertEquals(1, posted.size());
        assertEquals("Your stamina is full", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(url, shadowOf(game.get().browser).getLastLoadedUrl());

        // Any operation other than "add" cancels; here "remove" cancels the stamina alarm.
        js.localPush("stamina", "2", "Stamina", "Your stamina is full", "remove", url);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void job16_eachTypeKeepsOneAlarmAndCancelTakesOnlyItsOwn() throws Exception {
        JSInterface js = js();
        js.localPush("stamina", "30", "Stamina", "full", "add", "");
        js.localPush("event", "60", "Event", "starts", "add", "");
        // A second "stamina" add replaces the first instead of adding to it, so two alarms remain:
        // one stamina and one event.
        js.localPush("stamina", "45", "Stamina", "full soon", "add", ""); // replaces the first
        assertEquals(2, alarms().getScheduledAlarms().size());
        // The remain time and texts do not matter for a cancel. Only the type selects which alarm
        // is removed.
        js.localPush("stamina", "0", "", "", "cancel", "");
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        // The remaining alarm's title extra shows it is the event alarm, so the cancel took only
        // the stamina one.
        assertEquals("Event", extra(left.get(0), LocalPush.TITLE_LC));
    }

    @Test
    public void job16_cancelOnANewGameScreenTakesTheAlarmAnEarlierOneSet() throws Exception {
        js().localPush("stamina", "30", "Stamina", "full", "add", "");
        game.pause().stop().destroy();
        // The cancel runs on a new activity after the first was destroyed. It must still match the
        // PendingIntent that the earlier activity scheduled.
        js().localPush("stamina", "0", "", "", "cancel", "");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}

/*
 * Checks the page bridge (GNTJS) and GameWebViewClient on a game started by `start()`. `start()`
 * caches the activity, its WebView and that view's shadow, the bridge, the client and the shared
 * MusicPlayer, and registers the "win" effect. Tests call the client's callbacks directly rather
 * than through real page loads, then read the results from three places: the WebView shadow's last
 * load and headers, CookieManager, and the views. Effect plays are counted by path through a
 * reflected SoundPool, and log-only actions are checked through the last ShadowLog message of
 * their tag.
 */
package jp.evrabex.ayakashi.webview;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.evrabex.ayakashi.AppTestCase;
import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.localpush.LocalPush;
import jp.evrabex.ayakashi.localpush.LocalPushBroadcastReceiver;
import jp.evrabex.ayakashi.music.MusicPlayer;
import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.cardgame.core.adr.common.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 (the page's JS bridge GNTJS) and 11 (links and page events of GameWebViewClient). */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends AppTestCase {
    /**
     * Playbacks are counted by this path, so plays of any other sound never affect
     * `effectPlays()`.
     */
    private static final String EFFECT = "/sounds/win.ogg";

    private CardGameActivity game;
    private GameWebView browser;
    private ShadowWebView web;
    private JSInterface js;
    private GameWebViewClient client;
    private MusicPlayer player;

    private void start() {
        game = startGame();
        browser = game.browser;
        web = shadowOf(browser);
        js = (JSInterface) web.getJavascriptInterface("GNTJS");
        client = (GameWebViewClient) web.getWebViewClient();
        player = CardGameApplication.getInstance().musicPlayer;
        player.effectSound.add(app, "win", EFFECT);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int effectPlays() {
        SoundPool pool = ReflectionHelpers.getField(player.effectSound, "soundPool");
        // Reaches the private SoundPool through reflection, then counts only the playbacks of
        // sounds loaded from `EFFECT`.
        return shadowOf(pool).getPathPlaybacks(EFFECT).size();
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns null when nothing has been logged under the tag, and otherwise the newest
        // message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private int visibility(int id) {
        return game.findViewById(id).getVisibility();
    }

    // job 10: the page's calls that change views (posted to the UI thread) and the ones with no view.
    @Test
    public void bridgeUpdatesBadgesBarsAndButtons() {
        start();
        // These three calls change no view, so the test only requires that they return without
        // throwing.
        js.logging("page log");
        js.unlockArchievement("first_win", "1");
        js.hideShowGoogleButton("invisible");

        // A page start resets the once-per-page gate. On `/gacha`, the count 3 shows the badge,
        // and a later 0 on the same page is ignored.
        client.onPageStarted(browser, Configs.GAME_URL + "/gacha", null);
        js.updateFreeGacha(3);
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.gacha_notification));
        js.updateFreeGacha(0);
        idle();
        assertEquals("one update per page", View.VISIBLE, visibility(R.id.gacha_notification));
        // After a new page starts, the next update is accepted again, and 0 hides the badge as
        // INVISIBLE.
        client.onPageStarted(browser, Configs.GAME_URL + "/mypage", null);
        js.updateFreeGacha(0);
        idle();
        assertEquals(View.INVISIBLE, visibility(R.id.gacha_notification));

        js.updateFriendGreeting(2);
        idle();
        assertEquals(View.VISIBLE, game.friendNotification().getVisibility());
        js.updateFriendGreeting(0);
        idle();
        assertEquals(View.INVISIBLE, game.friendNotification().getVisibility());

        js.appui("hidefooter");
        idle();
        // `hidefooter` hides only the footer; the header stays visible until `hideall`.
        assertEquals(View.INVISIBLE, visibility(R.id.layout_footer_bar));
        assertEquals(View.VISIBLE, visibility(R.id.layout_header_bar));
        js.appui("hideall");
        idle();
        assertEquals(View.INVISIBLE, visibility(R.id.layout_header_bar));
        js.appui("showall");
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.layout_header_bar));
        assertEquals(View.VISIBLE, visibility(R.id.layout_footer_bar));
        assertEquals(View.VISIBLE, visibility(R.id.top_buton));

        js.hideShowTopButton("invisible");
        idle();
        assertEquals(View.INVISIBLE, visibility(R.id.top_buton));
        js.hideShowTopButton("visible");
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.top_buton));
    }

    // job 10: localPush "add" sets an alarm for LocalPushBroadcastReceiver in remainTime minutes; any
    // other operation cancels it; a remainTime that is no number sets none.
    @Test
    public void bridgeLocalPushSetsAndCancelsAlarm() {
        start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        js.localPush("stamina", "2", "Full", "Your stamina is full", "add", "/mypage");
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is 2 minutes ahead: `now` + 120000 ms, within 5 s.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 120000)) < 5000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalPush.ACTION_LOCAL_PUSH, fired.getAction());
        // The intent is addressed explicitly to LocalPushBroadcastReceiver and carries the title,
        // message and URL as extras.
        assertEquals(LocalPushBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Full", fired.getStringExtra(LocalPush.TITLE_LC));
        assertEquals("Your stamina is full", fired.getStringExtra(LocalPush.MSG_LC));
        assertEquals("/mypage", fired.getStringExtra(LocalPush.URL_LC));

        // "delete" is not "add", so it cancels the alarm set above.
        js.localPush("stamina", "2", "Full", "Your stamina is full", "delete", "/mypage");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // "soon" is not a number, so no alarm is set. The list stays empty because the earlier
        // alarm is already gone.
        js.localPush("stamina", "soon", "Full", "x", "add", "/mypage");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // job 10: timeout online goes to the top page, offline shows timeout.html; theme plays the page's
    // background music, sound an effect; clearCache clears and tells so; completed leaves no thread behind.
    @Test
    public void bridgeTimeoutThemeSoundAndClearCache() throws Exception {
        start();
        // Loading `/battle` first ensures the page is not already the top page when the online
        // timeout runs.
        browser.loadUrl("/battle");
        js.timeout();
        idle();
        assertEquals(Configs.GAME_URL + "/", web.getLastLoadedUrl());
        // An online timeout both loads `GAME_URL` + "/" and records "/" as the game's current URL.
        assertEquals("/", game.getUrl());
        // A null active network makes the app treat the device as offline, so the next timeout
        // loads the local `timeout.html` asset.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        js.timeout();
        idle();
        assertEquals("file:///android_asset/timeout.html", web.getLastLoadedUrl());

        js.theme("bgm_battle", 2, 1.5f);
        assertEquals("bgm_battle", player.getCurrentSound());
        // The second argument of `theme` becomes the player's loop count.
        assertEquals(2, player.getLoop());

        js.sound("win");
        assertEquals(1, effectPlays());
        player.setEffectOn(false);
        js.sound("win");
        // With effects off, the second "win" plays nothing, so the count stays at 1.
        assertEquals(1, effectPlays());

        js.clearCache();
        idle();
        assertTrue(web.wasClearCacheCalled());
        assertEquals(app.getString(R.string.clear_cache), ShadowToast.getTextOfLatestToast());

        // The threads alive before `completed` are recorded first. Any thread that appears
        // afterwards and is still running `Looper.loop` 300 ms later fails the assertion.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        js.completed("/mypage");
        Thread.sleep(300);
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            assertFalse("completed leaves no thread looping", !before.contains(t.getKey())
                    && Arrays.toString(t.getValue()).contains("Looper.loop"));
        }
    }

    // job 10 / issue 6: appflyertrack keeps a new memId and tracks all of data's values; without a memId
    // it tracks under the stored one; malformed data tracks nothing.
    @Test
    public void bridgeAppflyerTrack() {
        start();
        js.appflyertrack("purchase", "{\"memId\":\"m42\",\"coins\":120}");
        // A `memId` inside the data replaces the member id stored on the game.
        assertEquals("m42", game.getMemId());
        // The expected strings list the values in alphabetical key order, so the logged map must
        // print its keys in that order.
        assertEquals("trackEvent id=m42 name=purchase values={coins=120, memId=m42}", lastLog("Appflyer"));

        js.appflyertrack("levelup", "{\"level\":5,\"tags\":[\"a\",\"b\"],\"gift\":{\"id\":7}}");
        // This data has no `memId`, so the event is tracked under the stored m42. Nested objects
        // print as maps and arrays as lists.
        assertEquals("trackEvent id=m42 name=levelup values={gift={id=7}, level=5, tags=[a, b]}", lastLog("Appflyer"));

        int tracked = ShadowLog.getLogsForTag("Appflyer").size();
        // Unparseable JSON adds no log entry and leaves the stored member id unchanged.
        js.appflyertrack("broken", "{level:");
        assertEquals(tracked, ShadowLog.getLogsForTag("Appflyer").size());
        assertEquals("m42", game.getMemId());
    }

    // job 11: /login? loads with the app's headers; /loginSuccess keeps utmacdma, from then on each link
    // carries x-utmacdmu (header and cookie); notsupportsp shows notsupport.html; other links load themselves.
    @Test
    public void loginLinksCarrySessionKey() {
        start();
        String login = Configs.GAME_URL + "/login?id=1";
        // A true return means the client loaded the URL itself, adding the app's headers such as
        // `uuid`, instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(browser, login));
        assertEquals(login, web.getLastLoadedUrl());
        assertEquals(CardGameApplication.getInstance().getUuid(), web.getLastAdditionalHttpHeaders().get("uuid"));
        assertNull(web.getLastAdditionalHttpHeaders().get("x-utmacdmu"));

        String success = Configs.GAME_URL + "/loginSuccess?utmacdma=K1";
        assertTrue(client.shouldOverrideUrlLoading(browser, success));
        assertEquals(success, web.getLastLoadedUrl());
        // The key is `computeMD5` of the full URL, query included, followed by the kept `utmacdma`
        // value. For `/mypage` below it is `computeMD5(GAME_URL + "/mypage" + "K1")`.
        String key = Application.computeMD5(success + "K1");
        assertEquals(key, web.getLastAdditionalHttpHeaders().get("x-utmacdmu"));
        assertTrue(CookieManager.getInstance().getCookie(Configs.GAME_URL).contains("x-utmacdmu=" + key));

        String page = Configs.GAME_URL + "/mypage";
        // False lets the WebView load the page itself. The browser's HTTPS extra headers still
        // carry a key computed for that page's own URL.
        assertFalse(client.shouldOverrideUrlLoading(browser, page));
        assertEquals(Application.computeMD5(page + "K1"), browser.getExtraHeadersHTTPS().get("x-utmacdmu"));

        assertTrue(client.shouldOverrideUrlLoading(browser, Configs.GAME_URL + "/application/notsupportsp"));
        assertEquals("file:///android_asset/notsupport.html", web.getLastLoadedUrl());
    }

    // job 11: after /loginSuccess a page that starts without the app's own load (a form post) gets its cookie too.
    @Test
    public void pageStartAfterLoginSuccessWritesItsCookie() {
        start();
        client.shouldOverrideUrlLoading(browser, Configs.GAME_URL + "/loginSuccess?utmacdma=K2");
        String posted = Configs.GAME_URL + "/gacha/draw";
        // This page was never passed through `shouldOverrideUrlLoading`, yet starting it still
        // writes a cookie keyed to its own URL with the kept K2.
        client.onPageStarted(browser, posted, null);
        assertTrue(CookieManager.getInstance().getCookie(Configs.GAME_URL)
                .contains("x-utmacdmu=" + Application.computeMD5(posted + "K2")));
    }

    // job 11: app:// and mailto: links open what they name, reach the offer walls, or do nothing.
    @Test
    public void appLinksOpenTheirTargets() {
        start();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installs a package with a MAIN/LAUNCHER activity so that an openapp link naming it can
        // resolve to a launch. The "absent" package is never installed.
        shadowOf(app.getPackageManager()).installPackage(other);
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        // Each pair holds a link and the data string of the ACTION_VIEW intent it must start. A
        // null second entry means the link must start the installed package's launcher component
        // instead.
        String[][] opens = {
                {"mailto:help@example.com?subject=hi", "mailto:help@example.com?subject=hi"},
                {"app://defaultweb?https://example.com/news?id=3", "https://example.com/news?id=3"},
                {"app://openapp?urltype=com.example.absent&link=https://example.com/app", "https://example.com/app"},
                {"app://openapp?urltype=com.example.other&link=https://example.com/app", null}};
        for (String[] link : opens) {
            assertTrue(link[0], client.shouldOverrideUrlLoading(browser, link[0]));
            // `getNextStartedActivity` consumes the intent, so each iteration sees only the
            // activity its own link started.
            Intent started = shadowOf(game).getNextStartedActivity();
            if (link[1] != null) {
                assertEquals(link[0], Intent.ACTION_VIEW, started.getAction());
                assertEquals(link[0], link[1], started.getDataString());
            } else {
                assertEquals(link[0], launcher, started.getComponent());
            }
        }
        // An openapp link for a package that is not installed and has no link parameter is still
        // consumed, but nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(browser, "app://openapp?urltype=com.example.absent"));
        assertNull(shadowOf(game).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(browser, "app://tapjoy?memId=m7"));
        // The two offer-wall links hand their query values, the member id and the point, to the
        // managers whose log tags are checked here.
        assertEquals("showOfferWall memId=m7", lastLog("TapjoyManager"));
        assertTrue(client.shouldOverrideUrlLoading(browser, "app://metaps?point=3"));
        assertTrue(lastLog("MetapsSDKManager").endsWith("message=point=3"));

        String shown = web.getLastLoadedUrl();
        // The two share links are consumed without loading a page or starting an activity.
        assertTrue(client.shouldOverrideUrlLoading(browser, "app://sendtwitter?text=hi"));
        assertTrue(client.shouldOverrideUrlLoading(browser, "app://sendfacebook?text=hi"));
        assertEquals(shown, web.getLastLoadedUrl());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // job 11: a page's opensocial_owner_id is kept as the member id and its sound parameter plays; SSL
    // and load errors show timeout.html; app=landscape turns the orientation listener on, other pages off.
    @Test
    public void pageEventsKeepMemberSoundErrorsAndLandscape() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The accelerometer is added before `start()`, so registering the orientation listener
        // finds a sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start();
        // The page's `opensocial_owner_id` becomes the member id, and `sound=win` plays the
        // registered effect once.
        client.onPageStarted(browser, Configs.GAME_URL + "/mypage?opensocial_owner_id=u9&sound=win", null);
        assertEquals("u9", game.getMemId());
        assertEquals(1, effectPlays());
        client.onPageStarted(browser, "about:blank", null); // an opaque address: no query to read
        assertEquals("u9", game.getMemId());

        browser.loadUrl("/battle");
        // A one-element array lets the anonymous handler record that `cancel` was called.
        final boolean[] cancelled = {false};
        // The SslError argument is null, so the client must handle the error without reading it.
        client.onReceivedSslError(browser, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertEquals("file:///android_asset/timeout.html", web.getLastLoadedUrl());
        assertTrue("the bad certificate is refused", cancelled[0]);
        browser.loadUrl("/battle");
        // After any load error the page falls back to the same local `timeout.html` shown for the
        // SSL error.
        client.onReceivedError(browser, -2, "host lookup", Configs.GAME_URL + "/battle");
        assertEquals("file:///android_asset/timeout.html", web.getLastLoadedUrl());

        int listening = shadowOf(sensors).getListeners().size();
        client.onPageFinished(browser, Configs.GAME_URL + "/raid?app=landscape");
        // `app=landscape` registers exactly one more sensor listener. The next page without it
        // unregisters that listener, returning the count to where it started.
        assertEquals(listening + 1, shadowOf(sensors).getListeners().size());
        client.onPageFinished(browser, Configs.GAME_URL + "/mypage");
        assertEquals(listening, shadowOf(sensors).getListeners().size());
    }
}

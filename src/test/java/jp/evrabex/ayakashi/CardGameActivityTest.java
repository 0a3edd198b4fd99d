/*
 * Checks the game screen: CardGameActivity with its GameWebView. It covers the first load's
 * headers and JavaScript bridge, the footer switched by the tutorial check and AppSettings, header
 * and footer navigation with the session hash and button sound, the back and volume keys,
 * connectivity broadcasts, debug domain switching by long press or shake, server switching, and
 * install referrer forwarding. The helpers at the end feed input (back, network, shake, touch),
 * find views, count GameServer requests and reach private fields by reflection. waitForApiThreads
 * finds running API Helper threads by their stack frames, so their answers are in before an
 * assertion.
 */
package jp.evrabex.ayakashi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.ayakashi.webview.GameWebView;
import jp.evrabex.ayakashi.webview.JSInterface;
import jp.evrabex.cardgame.core.adr.api.APIConfig;
import jp.evrabex.stubs.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game screen (CardGameActivity, its GameWebView and client): jobs 4, 5, 6, 9, 13, 17, 18. */
@RunWith(RobolectricTestRunner.class)
public class CardGameActivityTest extends AppTestCase {
    private static final String TUTORIAL = "/api/checkCompleteTutorial";
    /**
     * The six footer buttons whose enabled state assertFooter checks together.
     */
    private static final int[] FOOTER = {R.id.footer_top_button, R.id.footer_mypage_button, R.id.footer_quick_button,
            R.id.footer_strengthening_button, R.id.footer_menu_button, R.id.footer_friend_button};

    @After
    public void debugOff() {
        // DEBUG is a static that the job17 tests turn on; resetting it keeps the debug gestures
        // out of later tests.
        Configs.DEBUG = false;
    }

    @Test
    public void job4_gameViewLoadsTopWithAppHeadersAndBridge() {
        CardGameActivity activity = startGame();
        ShadowWebView web = shadowOf(activity.browser);
        CardGameApplication a = CardGameApplication.getInstance();

        assertEquals(Configs.GAME_URL + "/", web.getLastLoadedUrl());
        // Shows GAME_URL resolves to this test's server, since AppTestCase set the domain to it.
        assertEquals("http://" + server.host() + "/", web.getLastLoadedUrl());
        Map<String, String> h = web.getLastAdditionalHttpHeaders();
        assertEquals(a.getUuid(), h.get("uuid"));
        assertEquals(a.getUserToken(), h.get("usertoken"));
        assertEquals(a.getUserInfo(), h.get("userinfo"));
        assertEquals("jp.evrabex.ayakashi", h.get("bundleId"));
        assertEquals(a.getHardGameId(), h.get("appId"));
        assertEquals(a.getDeviceWidth(activity), h.get("x-webviewwidth"));
        // The height is turned into a String because the header holds text.
        assertEquals(String.valueOf(a.getHeightDevice()), h.get("x-webviewheight"));
        assertEquals("1.0.0", h.get("version"));
        assertEquals(a.getDensityDpi(), h.get("X-PixelRatio"));
        assertEquals("Android", h.get("X-DeviceAccess"));
        // The page reaches the app through the JavaScript object named GNTJS.
        assertTrue(web.getJavascriptInterface("GNTJS") instanceof JSInterface);
        assertEquals(a.getUserAgent(), activity.browser.getSettings().getUserAgentString());
        assertEquals("no plain-http content in the https game", WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                activity.browser.getSettings().getMixedContentMode());
    }

    @Test
    public void job5_footerOnWhenServerSaysTutorialDone_rememberedForNextStart() throws Exception {
        grantPermissions();
        ActivityController<CardGameActivity> c = Robolectric.buildActivity(CardGameActivity.class).setup();
        CardGameActivity activity = c.get();
        // onCreate and onResume each ask; check=false keeps the footer off.
        waitFor(() -> count(TUTORIAL) >= 2);
        // Lets both answers reach the main thread before the footer is checked, so a late answer
        // cannot switch it afterwards.
        waitForApiThreads();
        assertFooter(activity, false);
        assertFalse(new AppSettings(app).isFinishedTutorial());

        // A disabled footer is asked about again on resume; now the server says done.
        server.tutorialCompleted = true;
        // Pausing and resuming asks again, because the footer is still off.
        c.pause().resume();
        waitFor(() -> activity.findViewById(R.id.footer_top_button).isEnabled());
        assertFooter(activity, true);
        assertTrue(new AppSettings(app).isFinishedTutorial());
        c.pause().stop().destroy();

        // The next start is on at once and does not ask the (now failing) server.
        server.failPaths.put(TUTORIAL, 500);
        // Taken after the server starts failing, so an unchanged count below shows the stored flag
        // skipped the check.
        int asked = count(TUTORIAL);
        CardGameActivity next = startGame();
        assertFooter(next, true);
        waitForApiThreads();
        assertEquals(asked, count(TUTORIAL));
    }

    @Test
    public void job5_failedTutorialCheckRetriedThreeTimes() throws Exception {
        grantPermissions();
        ActivityController<CardGameActivity> c = Robolectric.buildActivity(CardGameActivity.class).setup();
        waitFor(() -> count(TUTORIAL) >= 2);
        waitForApiThreads();
        // The retry counter is a static of the process: start this chain from zero, put it back after.
        Field retries = CardGameActivity.class.getDeclaredField("checkCompleteTutorialCount");
        retries.setAccessible(true);
        int used = retries.getInt(null);
        // Starts the retry chain from zero so exactly three retries are allowed.
        retries.setInt(null, 0);
        try {
            server.failPaths.put(TUTORIAL, 500);
            int before = count(TUTORIAL);
            c.pause().resume();
            // waitFor reaches four calls, then waitForApiThreads lets any extra retry happen, so
            // the exact count below would catch a fifth call.
            waitFor(() -> count(TUTORIAL) >= before + 4);
            waitForApiThreads();
            assertEquals("one call and three retries", before + 4, count(TUTORIAL));
            assertFooter(c.get(), false);
        } finally {
            retries.setInt(null, used);
        }
    }

    @Test
    public void job5_webReachingHomeTurnsFooterOn() throws Exception {
        CardGameActivity activity = startGame();
        waitFor(() -> count(TUTORIAL) >= 2);
        waitForApiThreads();  // their check=false answers are in
        assertFooter(activity, false);

        // Runs the client's page-load callbacks so the WebView client is in the state a real load
        // leaves.
        shadowOf(activity.browser).performSuccessfulPageLoadClientCallbacks();
        activity.browser.loadUrl("/home");
        shadowOf(Looper.getMainLooper()).idle();
        assertFooter(activity, true);
        assertTrue(new AppSettings(app).isFinishedTutorial());
        // The relative path was resolved against GAME_URL.
        assertEquals(Configs.GAME_URL + "/home", activity.getUrl());
    }

    @Test
    public void job6_headerAndFooterButtonsLoadTheirPathWithSessionKeyAndSound() throws Exception {
        // Stored as finished so the footer is enabled from the start and its buttons respond.
        new AppSettings(app).saveFinishedTutorial();
        // Set up before the game starts so the refused sound list cannot replace the button sound.
        ShadowSoundPool pool = buttonSound();
        CardGameActivity activity = startGame();
        ShadowWebView web = shadowOf(activity.browser);
        // The login page hands the session key over.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.browser,
                Configs.GAME_URL + "/loginSuccess?utmacdma=k3y"));

        View decor = activity.getWindow().getDecorView();
        // Each button, paired with the path it must load under GAME_URL.
        Object[][] table = {
                {decor.findViewById(R.id.footer_top_button), "/"},
                {decor.findViewById(R.id.footer_mypage_button), "/mypage"},
                {decor.findViewById(R.id.footer_quick_button), "/area/groupList"},
                {decor.findViewById(R.id.footer_strengthening_button), "/strengthen"},
                {decor.findViewById(R.id.footer_friend_button), "/guest/listgreeting"},
                {decor.findViewById(R.id.top_buton), "/"},
                {header(activity, R.string.header_gacha), "/gacha"},
                {header(activity, R.string.header_battle), "/battle"},
                {header(activity, R.string.header_notice), "/n"}};
        for (Object[] row : table) {
            View button = (View) row[0];
            String url = Configs.GAME_URL + row[1];
            // Clears the played list so the sound check covers this click only.
            pool.clearPlayed();
            activity.browser.loadJavaScript("about:blank");
            assertTrue(button.isEnabled());
            assertTrue(button.performClick());
            assertEquals(url, web.getLastLoadedUrl());
            // x-utmacdmu must be the MD5 of the full URL followed by the key; for /mypage that is
            // MD5(GAME_URL + "/mypage" + "k3y"). The URL is also the failure message.
            assertEquals(url, GameServer.md5((url + "k3y").getBytes(StandardCharsets.UTF_8)),
                    web.getLastAdditionalHttpHeaders().get("x-utmacdmu"));
            assertTrue(url, pool.wasPathPlayed(SOUND));
        }

        pool.clearPlayed();
        int reloads = web.getReloadInvocations();
        // The loading icon reloads the page and plays the button sound.
        decor.findViewById(R.id.header_loading_image_view).performClick();
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertTrue(pool.wasPathPlayed(SOUND));

        web.setCanGoBack(true);
        // The back header button goes back when the WebView can go back.
        header(activity, R.string.header_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void job9_backAsksPageThenExitDialogOrBack_volumeKeysSetMusicStream() throws Exception {
        ShadowSoundPool pool = buttonSound();
        CardGameActivity activity = startGame();
        ShadowWebView web = shadowOf(activity.browser);
        web.setCanGoBack(true);

        // Top page: the page allows it ("null": no isNeedBack) -> exit dialog.
        back(activity, "null");
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());
        assertEquals(app.getString(R.string.exit_app_message), shadowOf(exit).getMessage());
        exit.dismiss();
        // The page has a popup open ("false"): nothing happens.
        back(activity, "false");
        // The same dialog as before means the "false" answer opened nothing.
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, web.getGoBackInvocations());
        // My page: exit dialog too.
        activity.browser.loadUrl("/mypage");
        back(activity, "true");
        assertNotSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The current dialog is kept so a new dialog after the next back press would be noticed.
        exit = ShadowAlertDialog.getLatestAlertDialog();
        // Any other page: the WebView goes back.
        activity.browser.loadUrl("/battle");
        back(activity, "true");
        assertEquals(1, web.getGoBackInvocations());
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());

        // Volume keys move the music stream, and the effects follow it.
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting from 5 gives room for one step down and back up.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume - 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The effect volume follows the stream as a fraction of its maximum: with a maximum of 15,
        // stream 4 plays at 4/15, about 0.267.
        assertEquals((volume - 1) / (float) max, lastButtonVolume(pool, activity), 0.001f);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume / (float) max, lastButtonVolume(pool, activity), 0.001f);
    }

    @Test
    public void job13_offlineShowsTimeoutAndFooterOff_onlineReloadsSoundsAndChecksTutorial() throws Exception {
        AppSettings settings = new AppSettings(app);
        settings.saveFinishedTutorial();
        CardGameActivity activity = startGame();
        // The first sound list fetch at startup is awaited so later counts start from a settled
        // value.
        waitFor(() -> count("/api/fetchsound") >= 1);
        assertFooter(activity, true);

        network(false);
        // Going offline loads the bundled timeout page and disables the footer.
        assertEquals("file:///android_asset/timeout.html", shadowOf(activity.browser).getLastLoadedUrl());
        assertFooter(activity, false);

        int sounds = count("/api/fetchsound");
        int asked = count(TUTORIAL);
        network(true);
        assertFooter(activity, true);
        waitFor(() -> count("/api/fetchsound") == sounds + 1);
        // The tutorial was already finished, so reconnecting does not ask the server.
        assertEquals("finished tutorial: not asked", asked, count(TUTORIAL));

        // Tutorial not finished: coming back online asks the server, whose answer turns it on.
        settings.getEditor().clear().commit();
        // Setting the flag while offline makes the next reconnect fetch the new answer.
        network(false);
        server.tutorialCompleted = true;
        network(true);
        waitFor(() -> activity.findViewById(R.id.footer_top_button).isEnabled());
        // Exactly one call, from the reconnect.
        assertEquals(asked + 1, count(TUTORIAL));
        assertTrue(settings.isFinishedTutorial());
    }

    @Test
    public void job17_longPressOpensDomainDialog_okSwitchesAndNextStartRestores() throws Exception {
        // The domain gestures below depend on DEBUG.
        Configs.DEBUG = true;
        // A second server, as the target of the switch.
        GameServer other = GameServer.start();
        try {
            CardGameActivity activity = startGame();
            GameWebView browser = activity.browser;
            // The domain dialog is a private field of the browser, reached by reflection.
            Dialog dialog = (Dialog) field(browser, "dialog").get(browser);

            touch(browser, MotionEvent.ACTION_DOWN);
            touch(browser, MotionEvent.ACTION_UP);
            assertFalse("a short press", dialog.isShowing());
            touch(browser, MotionEvent.ACTION_DOWN);
            Field start = field(dialog, "start");
            // Moving the dialog's recorded start back stands for holding the finger down, without
            // waiting in real time.
            start.setLong(dialog, start.getLong(dialog) - 10500);  // held for 10.5 s
            touch(browser, MotionEvent.ACTION_UP);
            assertTrue(dialog.isShowing());

            ((EditText) dialog.findViewById(R.id.domain_edit)).setText(other.host());
            dialog.findViewById(R.id.ok_domain).performClick();
            String url = "http://" + other.host();
            assertFalse(dialog.isShowing());
            // OK sets the game URL and the API prefix to the new host, reloads the top page and
            // stores the host in the "Domain" preferences.
            assertEquals(url, Configs.GAME_URL);
            assertEquals(url, APIConfig.getAPIUrlPrefix());
            assertEquals(url + "/", shadowOf(browser).getLastLoadedUrl());
            assertEquals(other.host(), app.getSharedPreferences("Domain", Context.MODE_PRIVATE).getString("domain_name", null));

            // Next start: the saved domain is back in force before the game page loads.
            Configs.setDomain(server.host());
            // The domain was set back to the first server, so finding the saved host in force
            // again shows startup restores it.
            CardGameActivity next = startGame();
            assertEquals(url, Configs.GAME_URL);
            assertEquals(url + "/", shadowOf(next.browser).getLastLoadedUrl());
            // Waits up to 5000 ms for the new start's sound list request to reach the chosen
            // server.
            assertNotNull("API calls go to the chosen server", other.await("/api/fetchsound", 5000));
        } finally {
            other.stop();
        }
    }

    @Test
    public void job17_shakeTogglesDomainDialog_okSavesDomain() throws Exception {
        Configs.DEBUG = true;
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the game starts so the activity can register its
        // listener.
        shadowOf(sensors).addSensor(accelerometer);
        CardGameActivity activity = startGame();

        // Remembered so the check below sees that the shake opened a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        shake(sensors, accelerometer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        shake(sensors, accelerometer);  // within 0.5 s of the last shake: ignored
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.domain_edit)).setText("127.0.0.1:1");
        dialog.findViewById(R.id.ok_domain).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://127.0.0.1:1", Configs.GAME_URL);
        assertEquals("http://127.0.0.1:1/", shadowOf(activity.browser).getLastLoadedUrl());
        assertEquals("127.0.0.1:1", app.getSharedPreferences("Domain", Context.MODE_PRIVATE).getString("domain_name", null));
    }

    @Test
    public void job18_switchServerReloadsAndStartsSplash_installReferrerForwarded() {
        CardGameActivity activity = startGame();
        // The web_main menu item reloads GAME_URL and starts SplashActivity.
        assertTrue(activity.onContextItemSelected(new RoboMenuItem(R.id.web_main)));
        assertEquals(Configs.GAME_URL, shadowOf(activity.browser).getLastLoadedUrl());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());

        // The receivers named in ProxyInstallReceiver's meta-data get the referrer broadcast.
        PackageManager pm = app.getPackageManager();
        // Registers ProxyInstallReceiver with "forward" meta-data naming Forwarded, which is where
        // the proxy finds its targets.
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = ProxyInstallReceiver.class.getName();
        info.metaData = new Bundle();
        info.metaData.putString("forward", Forwarded.class.getName());
        shadowOf(pm).addOrUpdateReceiver(info);
        // The list is static, so entries left by earlier tests are cleared.
        Forwarded.received.clear();

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        // One broadcast without a referrer and one with it, so the assertions can tell them apart.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("only the one with a referrer", 1, Forwarded.received.size());
        assertEquals("utm_source=test", Forwarded.received.get(0).getStringExtra("referrer"));
    }

    /** A receiver named in the install referrer proxy's meta-data. */
    public static class Forwarded extends BroadcastReceiver {
        /**
         * Static, because the framework creates a new receiver instance for each broadcast.
         */
        static final List<Intent> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    private static final String SOUND = "/button.wav";

    /**
     * The button effect loaded from a known path (the sound list is refused, so no download races
     * it); returns the effect pool's shadow.
     */
    private ShadowSoundPool buttonSound() throws Exception {
        // A refused sound list means no download adds or replaces effects while plays are counted.
        server.failPaths.put("/api/fetchsound", 500);
        CardGameApplication.getInstance().musicPlayer.effectSound.add(app, "button", SOUND);
        Object audio = CardGameApplication.getInstance().musicPlayer.effectSound;
        // Returns the shadow of the effect player's private SoundPool, where plays are recorded.
        return shadowOf((SoundPool) field(audio, "soundPool").get(audio));
    }

    /**
     * Clicks the top footer button once and returns the left volume of that single button-sound
     * play.
     */
    private float lastButtonVolume(ShadowSoundPool pool, CardGameActivity activity) {
        pool.clearPlayed();
        activity.findViewById(R.id.footer_top_button).performClick();
        List<ShadowSoundPool.Playback> played = pool.getPathPlaybacks(SOUND);
        assertEquals(1, played.size());
        return played.get(0).leftVolume;
    }

    private void back(CardGameActivity activity, String pageAnswer) {
        ShadowWebView web = shadowOf(activity.browser);
        // The back key must be consumed and must ask the page through isNeedBack; pageAnswer is
        // then given to the callback as the page's result, for example "null" when the page has no
        // such function.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:isNeedBack();", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(pageAnswer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void network(boolean connected) {
        // EXTRA_NO_CONNECTIVITY is the negation of connected, and idling lets the activity's
        // receiver run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shake(SensorManager sensors, Sensor accelerometer) {
        // A 30 on x with gravity on z makes a strong shake, and the current timestamp makes the
        // 0.5 s repeat rule use real timing.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(GameWebView browser, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (10, 10) sent straight to onTouchEvent and recycled
        // afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10f, 10f, 0);
        browser.onTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View header(CardGameActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds a header button by its text inside the header bar; exactly one match is required.
        activity.findViewById(R.id.layout_header_bar).findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static void assertFooter(CardGameActivity activity, boolean on) {
        for (int id : FOOTER) {
            assertEquals(on, activity.findViewById(id).isEnabled());
        }
        // The footer top image is INVISIBLE while the footer is on and VISIBLE while it is off.
        assertEquals(on ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.footer_top_image).getVisibility());
    }

    /** Waits until no API helper thread is running, then runs what they posted. */
    private void waitForApiThreads() throws Exception {
        waitFor(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    // A Helper.run frame on any thread means an API call is still running, so the
                    // wait goes on.
                    if (e.getClassName().endsWith(".api.helpers.Helper") && e.getMethodName().equals("run")) return false;
                }
            }
            return true;
        });
        // Runs what the finished helpers posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String path) {
        int n = 0;
        // Counts the requests GameServer recorded for exactly this path.
        for (GameServer.Received r : server.received) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // Walks up the class chain so a field declared in a superclass is found too; it throws if
        // no class declares the field.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}

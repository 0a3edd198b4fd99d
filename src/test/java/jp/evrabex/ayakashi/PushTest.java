/*
 * Tests that the app's push token reaches the stub game server and that a c2dm push turns into a
 * notification and, for notice pushes, a page load on the game's next resume. Helpers read the
 * token, count recorded token sends, drive one push through the receiver and GCMIntentService, and
 * list posted notifications. The server stub and app come from AppTestCase. GCMIntentService keeps
 * static state, so it is reset before each test. A push is handled in a fixed order: broadcast,
 * idle the main looper, find the started service, run it until it stops itself, then idle again.
 */
package jp.evrabex.ayakashi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.stubs.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 (push token to the server) and 15 (a c2dm push through Receiver and GCMIntentService). */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestCase {

    @Before
    public void endTokenSendOfEarlierTest() {
        // MyFirebaseMessagingService's state is static: end a send an earlier test's game left under
        // way, as the game's onDestroy does.
        GCMIntentService.disposeGCMService();
    }

    private String token() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    /**
     * Counts every recorded /api/addfcmtoken request carrying this token, refused or taken; one
     * refused send plus one taken resend gives 2.
     */
    private int sends(String token) {
        int n = 0;
        for (GameServer.Received r : server.received) {
            if (r.path.equals("/api/addfcmtoken") && token.equals(r.params.get("token"))) n++;
        }
        return n;
    }

    @Test
    public void job14_tokenReachesServerWhenGameStarts() throws Exception {
        startGame();
        String token = token();
        waitFor(() -> server.tokens.contains(token));
        assertEquals(CardGameApplication.getInstance().getHardGameId(),
                server.last("/api/addfcmtoken").params.get("appId"));
    }

    @Test
    public void job14_refusedTokenGoesAgainAtTutorialPageUntilTaken() throws Exception {
        // While the path is mapped to 200, the stub refuses token sends, so the send at game start
        // is recorded but not kept.
        server.failPaths.put("/api/addfcmtoken", 200);
        CardGameActivity game = startGame();
        String token = token();
        // Exactly one attempt is made at start before the refusal is lifted.
        waitFor(() -> sends(token) == 1);
        server.failPaths.clear();
        String home = Configs.GAME_URL + "/home";
        // waitFor re-evaluates this lambda, so each poll fires another page start at the home URL
        // until the stub holds the token.
        waitFor(() -> {
            shadowOf(game.browser).getWebViewClient().onPageStarted(game.browser, home, null);
            return server.tokens.contains(token);
        });
        for (int i = 0; i < 10; i++) { // taken: later pages send nothing
            shadowOf(game.browser).getWebViewClient().onPageStarted(game.browser, home, null);
            // Idling and sleeping give any background send time to reach the stub before the final
            // count.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // Two sends: the refused one at start and the single resend that was taken.
        assertEquals(2, sends(token));
    }

    /** Google's push arrives as a c2dm broadcast; the started GCMIntentService is run until it stops itself. */
    private void push(String msg, String badge, String type, String actionType) throws Exception {
        // The broadcast is addressed by category to this package, and all four extras, badge
        // included, are strings.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("msg", msg).putExtra("badge", badge).putExtra("type", type).putExtra("actionType", actionType));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started; // Robolectric lists bindService intents (Play billing) among the started ones
        // Skips intents without a component or for another class; assertNotNull fails once the
        // started queue runs out.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("Receiver started no GCMIntentService", started);
        } while (started.getComponent() == null
                || !GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
        // Built from the exact started intent so the service sees the push extras; startCommand
        // passes flags 0 and start id 1.
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started)
                .create().startCommand(0, 1);
        // Polls until the service calls stopSelf, which ends its handling of this intent.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle(); // the in-app broadcast
    }

    /**
     * All notifications posted so far, so tests can count them across several pushes.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void job15_pushNotifiesAndNextResumeOpensItsNoticePage() throws Exception {
        grantPermissions();
        ActivityController<CardGameActivity> c = Robolectric.buildActivity(CardGameActivity.class).setup();
        // Type gift with actionType notice should make the next resume load GAME_URL + "/n/gift".
        push("A gift has arrived", "3", "gift", "notice");
        Notification n = notifications().get(0);
        assertEquals("A gift has arrived", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(CardGameActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(CardGameApplication.getInstance().getIsPushGCM());
        // Pausing and resuming is what consumes the push flag and triggers the page load.
        c.pause().resume();
        assertEquals(Configs.GAME_URL + "/n/gift", shadowOf(c.get().browser).getLastLoadedUrl());
    }

    @Test
    public void job15_noGameOpensSplash_emptyPushDropped_messageActionOpensNoPage() throws Exception {
        // No game activity exists yet, so the notification's content intent must target
        // SplashActivity.
        push("Come back", "1", "event", "notice");
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        grantPermissions();
        ActivityController<CardGameActivity> c = Robolectric.buildActivity(CardGameActivity.class).setup();
        // Baseline count, so only broadcasts from the next push are measured.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        push("", "2", "event", "notice");
        // An empty msg posts nothing, so the count stays at the first push's one.
        assertEquals(1, notifications().size());
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size()); // only the c2dm one

        String before = shadowOf(c.get().browser).getLastLoadedUrl();
        // actionType message still notifies, making two, but leaves the push flag false, so the
        // resume below must keep the last loaded URL.
        push("New message", "2", "event", "message");
        assertEquals(2, notifications().size());
        assertFalse(CardGameApplication.getInstance().getIsPushGCM());
        c.pause().resume();
        assertEquals(before, shadowOf(c.get().browser).getLastLoadedUrl());
    }
}

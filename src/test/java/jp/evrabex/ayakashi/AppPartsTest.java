/*
 * Checks app parts reached outside the game screen's own flows, each under Robolectric with
 * AppTestCase's GameServer, Configs domain and Play store already in place. The MusicDownloader
 * test builds a sound list from JSON through ResponseCheckUpdateSounds and then inspects the cache
 * directory. The LogRemote test starts a JDK HttpServer and reads each multipart body through
 * field. The dialog tests build dialogs with GameAlertDialog and drive them through shown and
 * click, which idle the main looper after each step. The BaseGameUtils tests cover the
 * sample-package check and both kinds of connection failure.
 */
package jp.evrabex.ayakashi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.evrabex.ayakashi.debuglog.LogRemote;
import jp.evrabex.ayakashi.dialog.GameAlertDialog;
import jp.evrabex.ayakashi.googleplus.BaseGameUtils;
import jp.evrabex.ayakashi.music.MusicDownloader;
import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdateSounds;
import jp.evrabex.stubs.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the app's callable parts outside the game screen's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest extends AppTestCase {

    /**
     * Builds one sound entry with the id, Android file URL and MD5 keys the list parser reads.
     * Values are concatenated without escaping, so they must not contain quotes or backslashes.
     */
    private static String item(String id, String url, String md5) {
        return "{\"id\":\"" + id + "\",\"fileAdr\":\"" + url + "\",\"md5Adr\":\"" + md5 + "\"}";
    }

    @Test
    public void job20_musicDownloaderKeepsOnlyCheckedFilesInItsCache() throws Exception {
        String base = "http://" + server.host() + "/sound/";
        // The right MD5 for gacha.wav, given below to the entry whose id climbs out of the cache
        // directory, so only the path can stop that entry.
        String gachaMd5 = GameServer.md5(server.sounds.get("gacha.wav"));
        ResponseCheckUpdateSounds list = new ResponseCheckUpdateSounds();
        // Three entries, one per outcome: "../escape" has a good checksum but a path outside the
        // cache, "gacha" has the real file but the MD5 of zero bytes, and "button" matches.
        list.parseResponse("{\"status\":\"success\",\"listEff\":[" + item("../escape", base + "gacha.wav", gachaMd5) + ","
                + item("gacha", base + "gacha.wav", GameServer.md5(new byte[0])) + ","
                + item("button", base + "button.wav", GameServer.md5(server.sounds.get("button.wav"))) + "]}");
        // Thread-safe list, because the downloader's callback may add to it on a worker thread
        // while waitFor reads it on this one.
        List<String> done = new CopyOnWriteArrayList<>();
        new MusicDownloader(list.getSoundInfo(), item -> done.add(item.getId())).start(app);
        waitFor(() -> done.contains("button")); // the tasks run one after another, so all have ended

        File dir = MusicDownloader.getCacheDirectory(app);
        // Exact equality shows that neither of the bad entries was reported as done.
        assertEquals(Arrays.asList("button"), done);
        assertArrayEquals(server.sounds.get("button.wav"), Files.readAllBytes(new File(dir, "button.wav").toPath()));
        assertFalse(new File(dir, "gacha.wav").exists()); // wrong MD5: removed
        // Resolving "../escape" against the cache directory would land in its parent, so a file
        // there would mean the id was used as a raw path.
        assertFalse(new File(dir.getParentFile(), "escape.wav").exists()); // outside the cache: refused
    }

    @Test
    public void job20_logRemotePostsMultipartEntriesInOrder() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer logs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> got = new CopyOnWriteArrayList<>();
        // Records one line per request: method, path, the tag and msg form fields, and whether the
        // Content-Type is multipart with a boundary. /fail answers 500 and every other path
        // answers 200.
        logs.createContext("/", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            got.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + field(form, "tag") + "=" + field(form, "msg")
                    + " " + ex.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, -1);
            ex.close();
        });
        logs.start();
        try {
            String url = "http://127.0.0.1:" + logs.getAddress().getPort();
            LogRemote.getInstance().Log("splash", "start", url + "/fail");
            // The second message holds non-ASCII text and an ampersand; the body is decoded as
            // UTF-8, so an exact match shows it arrived unchanged.
            LogRemote.getInstance().Log("game", "ログ & more", url + "/log");
            waitFor(() -> got.size() == 2);
            // a failed upload still hands on to the next entry
            assertEquals(Arrays.asList("POST /fail splash=start true", "POST /log game=ログ & more true"), got);
        } finally {
            // Stops with no delay so the port is released even when an assertion failed.
            logs.stop(0);
        }
    }

    private static String field(String form, String name) {
        // Finds the part whose header names the field, skips any further header lines and the
        // blank line, then takes the shortest text up to CRLF followed by "--". For example,
        // 'name="tag"\r\n\r\nsplash\r\n--b' gives "splash". DOTALL lets a value span lines, and
        // the result is null when no part matches.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(form);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Idling after show runs the work the dialog posted, so its buttons and text can be read. The
     * cast assumes the factory built an AlertDialog.
     */
    private static AlertDialog shown(android.app.Dialog dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog;
    }

    /**
     * Idling after the click lets the button's handler and any dismiss finish before the caller
     * asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job20_gameAlertDialogs() {
        // The loop below drains the activities that startup launched, so the check after the
        // account dialog sees only the intent that dialog started.
        CardGameActivity game = startGame();
        while (shadowOf(game).getNextStartedActivity() != null) ;

        AlertDialog exit = shown(GameAlertDialog.exitDialog(game));
        assertEquals(game.getString(R.string.exit_app_message), shadowOf(exit).getMessage());
        assertEquals(game.getString(R.string.exit_app_yes), exit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertFalse(shadowOf(exit).isCancelable());
        click(exit, DialogInterface.BUTTON_NEGATIVE); // "no" only closes it
        assertFalse(exit.isShowing());

        // With the forced flag set, the update dialog hides its negative button and leaves only
        // the store button.
        AlertDialog must = shown(GameAlertDialog.updateDialog(game, "Update", "1.2", true));
        assertEquals(View.GONE, must.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // store button only
        // Set by hand so the next step shows that the negative button of an optional update clears
        // it.
        CardGameApplication.getInstance().forceUpdate = true;
        AlertDialog optional = shown(GameAlertDialog.updateDialog(game, "Update", "1.2", false));
        click(optional, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(CardGameApplication.getInstance().forceUpdate);

        // mended slip: the system screen for adding an account
        click(shown(GameAlertDialog.accountDialog(game)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(game).getNextStartedActivity().getAction());

        AlertDialog failure = shown(GameAlertDialog.buyCoinFailure(game, "E42"));
        assertEquals(game.getString(R.string.title_purchase_fail), shadowOf(failure).getTitle());
        // The error code is appended to the body text inside 【】 brackets.
        assertEquals(game.getString(R.string.body_purchase_fail) + "【E42】", shadowOf(failure).getMessage());
        click(shown(GameAlertDialog.buyCoinSuccess(game)), DialogInterface.BUTTON_POSITIVE);
        // Positive on the success dialog loads the coin page of the current game URL in the game
        // browser.
        assertTrue(shadowOf(game.browser).getLastLoadedUrl().startsWith(Configs.GAME_URL + "/coin"));

        AlertDialog push = shown(GameAlertDialog.alertLocalPush(game, "Gift", "A present arrived"));
        assertEquals("Gift", shadowOf(push).getTitle());
        assertEquals("A present arrived", shadowOf(push).getMessage());
        assertEquals(View.GONE, push.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /** A sample package name BaseGameUtils must reject. */
    public static class SampleActivity extends Activity {
        @Override
        public String getPackageName() {
            // A com.google.example package name is what verifySampleSetup must reject, as the
            // message checked below shows.
            return "com.google.example.games.sample";
        }
    }

    @Test
    public void job20_baseGameUtilsSetupCheckAndResolution() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the app's real package name the check passes and shows no dialog.
        assertTrue(BaseGameUtils.verifySampleSetup(activity, R.string.ok));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Activity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        assertFalse(BaseGameUtils.verifySampleSetup(sample, R.string.ok));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Package name cannot be com.google.*"));

        // FLAG_IMMUTABLE is set because newer Android versions refuse a PendingIntent that states
        // neither mutability flag.
        PendingIntent signIn = PendingIntent.getActivity(app, 0, new Intent("sign.in"), PendingIntent.FLAG_IMMUTABLE);
        // SIGN_IN_REQUIRED with a resolution makes the method return true and start that
        // resolution for result; Robolectric records it as a started activity with the "sign.in"
        // action.
        assertTrue(BaseGameUtils.resolveConnectionFailure(activity, null,
                new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn), 9001, "failed"));
        assertEquals("sign.in", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void job20_unresolvableConnectionFailureShowsPlayServicesErrorDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // NETWORK_ERROR carries no resolution, so the method returns false and shows Play
        // services' own error dialog instead.
        assertFalse(BaseGameUtils.resolveConnectionFailure(activity, null,
                new ConnectionResult(ConnectionResult.NETWORK_ERROR), 9001, "failed"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The expected text is Play services' unknown-issue string with the app name filled in.
        String unknownIssue = app.getString(com.google.android.gms.common.R.string.common_google_play_services_unknown_issue,
                app.getString(R.string.app_name));
        assertEquals(unknownIssue, shadowOf(dialog).getMessage().toString());
    }
}

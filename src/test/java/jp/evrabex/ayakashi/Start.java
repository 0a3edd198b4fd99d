/*
 * Drives the app end to end under Robolectric's native graphics, relying on the `server`, `app`,
 * `waitFor` and `grantPermissions` members that `AppTestCase` supplies. Control moves in two
 * stages. The splash runs until its update check reaches the server, is snapshotted, and is tapped
 * through. The activity it starts is then built from the same intent, and the run waits until the
 * server holds a push token and a tutorial check and every listed sound has a mark. Only after
 * both waits does it print the collected state and snapshot the game, because `waitFor` is the
 * sole synchronisation with the app's background work.
 */
package jp.evrabex.ayakashi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import jp.evrabex.ayakashi.music.DownloadJob;
import jp.evrabex.stubs.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B test -Dtest=Start): the app run as a user runs it, from SplashActivity to
 * the game screen, against the game server stand-in on this machine. Prints what came back and writes
 * target/splash.png and target/game.png. Not a test of the default run (its name lacks "Test").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("game server stand-in at " + server.host() + "; the app points at it (Configs.setDomain)");
        grantPermissions();
        // Any data source now reports an 8000 ms duration with no preparation delay, so the
        // splash's media player has something to prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0)); // the intro plays
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The snapshot below is taken only after the force-update request has reached the server,
        // so it shows the splash after that check.
        waitFor(() -> server.last("/api/forceUpdate") != null);
        png(splash, "splash.png");
        splash.findViewById(R.id.splash_ativity).performClick(); // the user taps past the video
        // `peekNextStartedActivity` does not consume the intent, so the `getNextStartedActivity`
        // call on the next line still receives it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started " + next.getComponent().getShortClassName() + " " + next.getExtras());

        // Building the game from `next` hands CardGameActivity the same extras the splash put in
        // its intent.
        final CardGameActivity game = Robolectric.buildActivity(CardGameActivity.class, next).setup().get();
        final File cache = DownloadJob.getCacheDirectory(app);
        final SharedPreferences marks = app.getSharedPreferences("sound_settings", 0); // a mark per checked download
        // Keys without an underscore, such as the sound dialog's `musicOn` or `effectRatio`, are
        // left out of the count. With three sounds on the server, the wait ends once three
        // underscore keys exist, a token has arrived and the tutorial check has been received.
        waitFor(() -> !server.tokens.isEmpty() && server.last("/api/checkCompleteTutorial") != null
                && marks.getAll().keySet().stream().filter(k -> k.contains("_")).count() == server.sounds.size());

        System.out.println("\nrequests the server received:");
        for (GameServer.Received r : server.received) {
            System.out.println("  " + r);
        }
        CardGameApplication a = CardGameApplication.getInstance();
        // Shows the server's newest version next to the app's own version, and the two application
        // flags the update check set.
        System.out.println("\nforce update: newest " + server.newestVersion + ", app " + a.appVersion()
                + " -> update dialog up: " + a.forceUpdate + ", full SSL: " + a.ssl);
        System.out.println("flurry: CardGameApplication.flurryOn = " + CardGameApplication.flurryOn);
        System.out.println("sound list: downloaded to " + cache + ":");
        for (File f : cache.listFiles()) {
            System.out.println("  " + f.getName() + " " + f.length() + " bytes");
        }
        // Reports the length of the sound list string stored in AppSettings, which the next start
        // can reuse.
        System.out.println("  list kept for the next start: " + new AppSettings(app).getMusicList().length() + " chars");
        System.out.println("tutorial completed (server): " + server.tutorialCompleted + " -> footer enabled: "
                + game.findViewById(R.id.footer_top_button).isEnabled());
        System.out.println("push token received by the server: " + server.tokens);

        // Reads back the last URL and extra headers handed to `loadUrl` on the game's WebView, as
        // recorded by its shadow.
        System.out.println("\ngame view loaded " + shadowOf(game.browser).getLastLoadedUrl() + " with headers:");
        for (Map.Entry<String, String> h : shadowOf(game.browser).getLastAdditionalHttpHeaders().entrySet()) {
            System.out.println("  " + h.getKey() + ": " + h.getValue());
        }
        png(game, "game.png");
    }

    /** Draws the activity's window into target/name. */
    private static void png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Exact measure specs force the decor view to the display's full size, so the bitmap below
        // is covered edge to edge whatever the layout params ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        // ARGB_8888 keeps the alpha channel, so transparent parts of the window stay transparent
        // in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative `target` resolves against the working directory, which is the project root
        // when Maven runs the test.
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}

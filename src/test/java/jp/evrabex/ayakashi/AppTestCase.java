package jp.evrabex.ayakashi;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.stubs.GameServer;
import jp.evrabex.stubs.GooglePlayStore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test shares: the game server stand-in on this machine with Configs pointed at it, the
 * unpaid Google Play stand-in installed, and waits for the app's background threads.
 */
public abstract class AppTestCase {
    protected GameServer server;
    protected GooglePlayStore store;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GameServer.start();
        Configs.setDomain(server.host());
        store = GooglePlayStore.install();
        // A device has free space; Robolectric's StatFs reports none unless told (sound downloads check it).
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 50000, 50000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
    }

    /** Starts the game screen as the splash does, with the permissions granted. */
    protected CardGameActivity startGame() {
        grantPermissions();
        return Robolectric.buildActivity(CardGameActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (the API helpers answer on their own threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached in 10 s");
    }
}

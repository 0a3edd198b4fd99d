package jp.evrabex.ayakashi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import jp.evrabex.ayakashi.music.DownloadJob;
import jp.evrabex.ayakashi.music.MusicDownloadManager;
import jp.evrabex.stubs.GameServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: the splash's permissions, the force update check (also on the game's resume), flurry and sounds. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestCase {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;

    /** A splash left waiting would hold AsyncTask's serial executor for the tests after this one. */
    @After
    public void releaseSplash() {
        if (splash != null) {
            splash._waitingForceUpdate = false;
            splash._waitingInternetChecking = false;
            splash._waitingVideoComplete = true;
        }
    }

    private SplashActivity startSplash() {
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
        idle();
        return splash;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private void awaitGame() throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CardGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("EnableFooterButton"));
        assertTrue(splash.isFinishing());
    }

    /** Gives the splash's wait loop (100 ms polls) time to open the game if it wrongly would. */
    private void assertNoGame() throws Exception {
        Thread.sleep(400);
        idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    // job 1 (and job 2's "no newer version"): description dialog, its OK asks for the missing
    // permissions, all granted -> the checks run and the game opens with no update dialog.
    @Test
    public void job1_permissionsDescribedRequestedThenGrantedRunChecksAndOpenGame() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        startSplash();
        AlertDialog description = dialog();
        assertTrue(description.isShowing());
        assertTrue(message(description).contains("許可が必要です"));
        assertTrue(server.received.isEmpty());

        click(description, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS},
                request.requestedPermissions);

        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        grantPermissions();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{G, G});
        assertNotNull(server.await("/api/forceUpdate", 5000));
        assertEquals("1.0.0", server.last("/api/forceUpdate").params.get("version"));
        awaitGame();
        assertFalse(CardGameApplication.getInstance().forceUpdate);
        assertTrue(dialog() == description && !description.isShowing());
    }

    // job 1: some refused (rationale still shown) -> retry dialog whose yes describes them again;
    // all refused for good -> settings dialog whose yes opens this app's details page. No checks run.
    @Test
    public void job1_refusedPermissionsOfferRetryThenSettings() throws Exception {
        startSplash();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        int code = shadowOf(splash).getLastRequestedPermission().requestCode;
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);
        splash.onRequestPermissionsResult(code, PERMISSIONS, new int[]{G, D, D});
        idle();
        AlertDialog retry = dialog();
        assertTrue(message(retry).contains("もう一度選択画面に戻りますか"));
        click(retry, DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(dialog()).contains("許可が必要です"));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, false);
        splash.onRequestPermissionsResult(code, PERMISSIONS, new int[]{D, D, D});
        idle();
        AlertDialog settings = dialog();
        assertTrue(message(settings).contains("アプリ管理画面に移動しますか"));
        click(settings, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
        assertNull(server.await("/api/forceUpdate", 300));
    }

    // job 1: while the intro video plays the game waits; a tap on the splash skips the video.
    @Test
    public void job1_tapOnSplashSkipsVideo() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        grantPermissions();
        startSplash();
        waitFor(() -> server.last("/api/forceUpdate") != null && !splash._waitingForceUpdate);
        assertNoGame();
        splash.findViewById(R.id.splash_ativity).performClick();
        awaitGame();
    }

    // job 1: the intro sound across pauses: released 2 s after a pause, when the volume keys still work; a
    // resume within those 2 s (the system permission prompt) releases the earlier player and keeps the new
    // sound and video playing.
    @Test
    public void job1_introSoundAcrossPauseAndResume() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        grantPermissions();
        startSplash();
        MediaPlayer first = splash.mPlayer;
        assertTrue(first.isPlaying());
        shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        controller.resume();
        idle();
        MediaPlayer second = splash.mPlayer;
        controller.pause().resume();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.mPlayer.isPlaying());
        assertEquals(ShadowVideoView.START, shadowOf(splash.mVideoView).getCurrentVideoState());
    }

    // job 1: no network -> straight to the game, no API call.
    @Test
    public void job1_noNetworkOpensGameWithoutChecks() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        grantPermissions();
        startSplash();
        awaitGame();
        assertNull(server.await("/api/forceUpdate", 300));
        assertTrue(server.received.isEmpty());
    }

    // job 2: a must-update answer shows the update dialog with the store button only; the game stays shut.
    @Test
    public void job2_mustUpdateShowsStoreButtonOnly() throws Exception {
        server.newestVersion = "1.1";
        server.mustUpdate = true;
        grantPermissions();
        startSplash();
        waitFor(() -> dialog() != null && dialog().isShowing());
        AlertDialog update = dialog();
        assertEquals("Update available", String.valueOf(shadowOf(update).getTitle()));
        assertTrue(update.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        assertFalse(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertTrue(CardGameApplication.getInstance().forceUpdate);
        assertNoGame();
    }

    // job 2: an optional update's cancel goes on to the game.
    @Test
    public void job2_optionalUpdateCancelOpensGame() throws Exception {
        server.newestVersion = "2.0";
        grantPermissions();
        startSplash();
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertNoGame();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(CardGameApplication.getInstance().forceUpdate);
        awaitGame();
    }

    // job 2: an unsuccessful answer (status error) counts as no newer version: the game opens.
    @Test
    public void job2_unsuccessfulUpdateAnswerOpensGame() throws Exception {
        server.failPaths.put("/api/forceUpdate", 200);
        grantPermissions();
        startSplash();
        awaitGame();
    }

    // job 2: a failed update call -> the network error dialog; its OK closes the splash, no game.
    @Test
    public void job2_failedUpdateCallShowsNetworkErrorAndOkClosesSplash() throws Exception {
        server.failPaths.put("/api/forceUpdate", 500);
        grantPermissions();
        startSplash();
        waitFor(() -> dialog() != null && dialog().isShowing());
        AlertDialog error = dialog();
        assertEquals(app.getString(R.string.note_no_internet_connection), message(error));
        assertNoGame();
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(CardGameApplication.getInstance().isDialogShowing());
        controller.destroy();
        AsyncTask<?, ?, ?> wait = ReflectionHelpers.getField(splash, "mGoToCardGameActivityTask");
        waitFor(() -> wait.getStatus() == AsyncTask.Status.FINISHED);
    }

    // job 2: on the game's resume the check runs again only 5 s or more after the last resume.
    @Test
    public void job2_gameResumeChecksAgainAfterFiveSeconds() throws Exception {
        grantPermissions();
        ActivityController<CardGameActivity> game = Robolectric.buildActivity(CardGameActivity.class).setup();
        CardGameApplication application = CardGameApplication.getInstance();
        server.newestVersion = "2.0";
        game.pause().resume();
        assertNull(server.await("/api/forceUpdate", 500));

        application.lastResumeTime -= 5000;
        game.pause().resume();
        assertEquals("1.0.0", server.await("/api/forceUpdate", 5000).params.get("version"));
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("Update available", String.valueOf(shadowOf(dialog()).getTitle()));
        assertTrue(application.forceUpdate);
    }

    /** Waits until the splash's sound list is answered and its downloads (two GETs a file) are done. */
    private ThreadPoolExecutor awaitSoundDownloads() throws Exception {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(MusicDownloadManager.getInstance(), "downloadThreadPool");
        int files = server.sounds.size();
        waitFor(() -> server.received.stream().filter(r -> r.path.startsWith("/sound/")).count() >= 2 * files
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        return pool;
    }

    /** Plays the button effect and tells whether the effect player had loaded the cached file. */
    private boolean buttonSoundPlays(File cache) {
        CardGameApplication.getInstance().musicPlayer.playButtonSound();
        SoundPool pool = ReflectionHelpers.getField(CardGameApplication.getInstance().musicPlayer.effectSound, "soundPool");
        return shadowOf(pool).wasPathPlayed(new File(cache, "button.wav").getPath());
    }

    // job 3: a successful /api/isOnFlurry turns the flurry flag on; listed sounds land in the cache with their MD5
    // checked, effects are loaded, and the list is kept for the next start.
    @Test
    public void job3_flurryAndSoundListDownloadedCheckedLoadedAndKept() throws Exception {
        CardGameApplication.flurryOn = false;
        grantPermissions();
        startSplash();
        assertNotNull(server.await("/api/isOnFlurry", 5000));
        awaitSoundDownloads();
        waitFor(() -> CardGameApplication.flurryOn);

        File cache = DownloadJob.getCacheDirectory(app);
        for (String name : server.sounds.keySet()) {
            assertArrayEquals(name, server.sounds.get(name), Files.readAllBytes(new File(cache, name).toPath()));
        }
        assertTrue(app.getSharedPreferences("sound_settings", 0).getBoolean("bgm01_" + server.soundsUpdatedAt, false));
        assertTrue(buttonSoundPlays(cache));
        String kept = new AppSettings(app).getMusicList();
        for (String name : server.sounds.keySet()) {
            assertTrue(kept.contains(GameServer.md5(server.sounds.get(name))));
        }
    }

    // job 3: a file whose MD5 does not match is deleted, not marked and not loaded.
    @Test
    public void job3_wrongMd5SoundIsNotKept() throws Exception {
        server.wrongSoundMd5 = true;
        grantPermissions();
        startSplash();
        awaitSoundDownloads();
        File cache = DownloadJob.getCacheDirectory(app);
        assertEquals("[]", Arrays.toString(cache.list()));
        assertFalse(app.getSharedPreferences("sound_settings", 0).contains("button_" + server.soundsUpdatedAt));
        assertFalse(buttonSoundPlays(cache));
    }
}

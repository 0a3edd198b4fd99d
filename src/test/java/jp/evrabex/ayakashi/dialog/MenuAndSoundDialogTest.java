/*
 * Exercises the footer menu dialog and the sound dialog of CardGameActivity. `start()` prepares
 * each test the same way: it marks the tutorial finished, fixes the music stream volume, starts
 * the game and registers a "button" effect on the shared MusicPlayer. Small helpers dispatch raw
 * touches, drain the main looper, drive a SeekBar as a drag would, and read the effect SoundPool's
 * recorded playbacks through reflection. The menu test walks the `MENU` table row by row against
 * the adapter's views. The sound tests check that OK saves the choices to `sound_settings` while
 * every other way out restores the values held when the dialog opened.
 */
package jp.evrabex.ayakashi.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import jp.evrabex.ayakashi.AppSettings;
import jp.evrabex.ayakashi.AppTestCase;
import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.music.MusicPlayer;
import jp.evrabex.ayakashi.settings.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 (menu dialog) and 8 (sound dialog), through CardGameActivity's handlers and the dialogs' own views. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSoundDialogTest extends AppTestCase {
    /** The menu's rows and their buttons' destinations (null: the button is hidden in that row). */
    private static final String[][] MENU = {
            {"/mission", "/battle", "/gacha", "/treasure/mycatalog"},
            {"/strengthen", "/evolution", "/overLimit", "/deck/attackdecklist"},
            {"/card/listcard", "/card/favoritelistcard", "/card/listcardstock", "/collection/cardcollection"},
            {"/page/914", "/page/500", "/page/833", null},
            {"/item/itemlist", "/shop", "/coin", null},
            {"/user/warrecord", "/friend/listfriends", "/team/teamtop", "/wish/wishlist"},
            {"/user/warrecord#mydeck", null, null, null},
            {"/page/1001", "/gift/giftlistfromadmin", "/page/706", "/"},
            {"sound_dialog", "/page/862", "/application/notification", "/help/top"}};
    /**
     * Column order matters: `MENU[r][b]` is the destination of the button with id `BUTTONS[b]` in
     * row `r`.
     */
    private static final int[] BUTTONS = {R.id.img_id, R.id.img_id_1, R.id.img_id_2, R.id.img_id_3};

    /**
     * Set by `start()`, so every test must call `start()` before using `game` or `player`.
     */
    private CardGameActivity game;
    private MusicPlayer player;

    private void start() {
        // Saved before `startGame` so the game reads a finished tutorial when it starts.
        new AppSettings(app).saveFinishedTutorial();
        ((AudioManager) app.getSystemService(AudioManager.class)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        game = startGame();
        player = CardGameApplication.getInstance().musicPlayer;
        player.effectSound.add(app, "button", "/sounds/button.ogg");
    }

    private static void touch(View v, int action, float y) {
        // The touch uses a fixed x of 10 and zero down and event times; callers choose only the
        // action and the y coordinate.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private static void idle() {
        // Runs every task already posted to the main looper, so handlers that post their UI work
        // have finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        return shadowOf(game.browser).getLastLoadedUrl();
    }

    /** The effects played so far (the server's sound list may have loaded "button" from its own file). */
    private List<ShadowSoundPool.Playback> effectPlays() {
        // Both reads go through reflection by field name, so renaming `soundPool` in the effect
        // sound class, or `playedSounds` in the shadow, makes `ReflectionHelpers` throw.
        SoundPool pool = ReflectionHelpers.getField(player.effectSound, "soundPool");
        return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
    }

    private float effectVolumeFor(float ratio) {
        AudioManager am = app.getSystemService(AudioManager.class);
        // The ratio is multiplied by the current volume before dividing by the maximum. For
        // example, a ratio of 0.3 at volume 10 with a maximum of 20 would give 0.15.
        return ratio * am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void click(int id) {
        game.soundDialog.findViewById(id).performClick();
        idle();
    }

    private void slide(int id, int progress) {
        SeekBar bar = game.soundDialog.findViewById(id);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
    }

    // job 7: the footer menu button opens and closes the menu; every row's buttons load their paths,
    // the sound button opens (and, pressed again, closes) the sound dialog.
    @Test
    public void menuRowsLoadTheirPaths() {
        start();
        View menuButton = game.findViewById(R.id.footer_menu_button);
        // The footer button toggles the menu: the first click opens it, the second closes it and
        // the third reopens it for the outside touch below.
        menuButton.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuGameDialog && menu.isShowing());
        menuButton.performClick();
        assertFalse(menu.isShowing());
        menuButton.performClick();
        // ACTION_OUTSIDE at y = 1, a point near the top of the screen, stands for a touch above
        // the footer.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 10, 1, 0));
        assertFalse("a touch above the footer closes the menu", menu.isShowing());

        // `menu` still refers to the instance fetched earlier, so these checks rely on the footer
        // button reshowing the same dialog rather than creating a new one.
        menuButton.performClick();
        ListView list = menu.findViewById(R.id.listView_id);
        // Nine rows, matching the nine entries of `MENU`.
        assertEquals(9, list.getAdapter().getCount());
        View row = null;
        for (int r = 0; r < MENU.length; r++) {
            row = list.getAdapter().getView(r, row, list); // one row view recycled, as the list does
            for (int b = 0; b < BUTTONS.length; b++) {
                View button = row.findViewById(BUTTONS[b]);
                String path = MENU[r][b];
                String where = "row " + r + " button " + b;
                // A null entry in the table means the row hides that button entirely (GONE), not
                // just makes it invisible.
                if (path == null) {
                    assertEquals(where, View.GONE, button.getVisibility());
                    continue;
                }
                assertEquals(where, View.VISIBLE, button.getVisibility());
                // Finger-down only marks the button as pressed in the static
                // `GameAdapter.clickView` list. The action happens on finger-up.
                touch(button, MotionEvent.ACTION_DOWN, 5);
                assertTrue(GameAdapter.clickView.size() > 0);
                touch(button, MotionEvent.ACTION_UP, 5);
                idle();
                // Touches go straight to the adapter's row view, so the remaining buttons of a row
                // are still tested after the first one has closed the menu.
                assertFalse(where, menu.isShowing());
                // Only row 8, button 0 opens the sound dialog instead of loading a page. Tapping
                // it again while the dialog is up closes the dialog.
                if (path.equals("sound_dialog")) {
                    assertTrue(game.soundDialog.isShowing());
                    touch(button, MotionEvent.ACTION_DOWN, 5);
                    touch(button, MotionEvent.ACTION_UP, 5);
                    idle();
                    assertFalse(game.soundDialog.isShowing());
                } else {
                    // For example, row 0, button 1 must load `Configs.GAME_URL + "/battle"`.
                    assertEquals(where, Configs.GAME_URL + path, lastUrl());
                }
            }
        }
        touch(list, MotionEvent.ACTION_UP, 5);
        assertTrue("the list's finger-up resets the pressed rows", GameAdapter.clickView.isEmpty());
    }

    // job 8: BGM and SE toggles, both sliders, OK saves to "sound_settings"; the effect slider sets the
    // effects' volume (MusicPlayer.calEffectVolume scales by effectRatio, not musicRatio).
    @Test
    public void soundDialogOkSavesSettingsAndEffectSliderSetsEffectVolume() {
        start();
        // A null view is passed because the handler is only called directly here, never through a
        // real click.
        game.onSoundClick(null);
        assertTrue(game.soundDialog.isShowing());
        Button bgm = game.soundDialog.findViewById(R.id.bgsound_on_off);
        // While music is on, the toggle's label offers to turn it off. After the click, the label
        // flips to the turn-on text.
        assertEquals(app.getString(R.string.turnoff), bgm.getText().toString());
        click(R.id.bgsound_on_off);
        assertFalse(player.isMusicOn());
        assertEquals(app.getString(R.string.turnon), bgm.getText().toString());
        click(R.id.effect_on_off);
        assertFalse(player.isEffectOn());
        // The effect toggle is pressed twice, so effects end on. The saved `effectOn` below must
        // therefore be true.
        click(R.id.effect_on_off);
        assertTrue(player.isEffectOn());
        slide(R.id.sound_seekbar, 80);
        slide(R.id.effect_seekbar, 30);
        // The sliders change the player's ratios right away, before OK is pressed.
        assertEquals(0.8f, player.getMusicRatio(), 1e-4);
        assertEquals(0.3f, player.getEffectRatio(), 1e-4);
        click(R.id.sound_ok);
        assertFalse(game.soundDialog.isShowing());

        SharedPreferences saved = app.getSharedPreferences("sound_settings", 0);
        // Each default is chosen as the opposite of the expected value, so a missing key fails the
        // assertion instead of passing by accident.
        assertFalse(saved.getBoolean("musicOn", true));
        assertTrue(saved.getBoolean("effectOn", false));
        assertEquals(0.8f, saved.getFloat("musicRatio", -1), 1e-4);
        assertEquals(0.3f, saved.getFloat("effectRatio", -1), 1e-4);

        player.playButtonSound();
        List<ShadowSoundPool.Playback> plays = effectPlays();
        // The last playback's volume must equal 0.3 scaled by the stream volume. A volume built
        // from the 0.8 music ratio would fail here.
        assertEquals(effectVolumeFor(0.3f), plays.get(plays.size() - 1).leftVolume, 1e-4);
    }

    // job 8: cancel, a touch outside and the header's sound button each restore what was there when the
    // dialog opened; nothing is saved.
    @Test
    public void soundDialogCancelOrOutsideTouchRestores() {
        start();
        game.onSoundClick(null);
        click(R.id.bgsound_on_off);
        slide(R.id.sound_seekbar, 20);
        click(R.id.effect_on_off);
        // Records the playback count before anything is played, so the checks below can compare
        // against it.
        int plays = effectPlays().size();
        player.playButtonSound();
        assertEquals("effects off: no sound", plays, effectPlays().size());
        click(R.id.sound_cancel);
        assertFalse(game.soundDialog.isShowing());
        assertTrue(player.isMusicOn());
        assertTrue(player.isEffectOn());
        // A ratio of 1 and progress 100 are the values held when the dialog opened, so cancel must
        // restore both the player and the slider.
        assertEquals(1f, player.getMusicRatio(), 1e-4);
        assertEquals(100, ((SeekBar) game.soundDialog.findViewById(R.id.sound_seekbar)).getProgress());
        assertEquals(app.getString(R.string.turnoff),
                ((Button) game.soundDialog.findViewById(R.id.bgsound_on_off)).getText().toString());
        player.playButtonSound();
        // Effects are back on after cancel, so exactly one more playback is recorded.
        assertEquals(plays + 1, effectPlays().size());

        game.onSoundClick(null);
        slide(R.id.effect_seekbar, 50);
        click(R.id.bgsound_on_off);
        // y = 5000 puts the ACTION_OUTSIDE touch well outside the dialog.
        game.soundDialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 10, 5000, 0));
        idle();
        assertFalse(game.soundDialog.isShowing());
        assertEquals(1f, player.getEffectRatio(), 1e-4);
        assertTrue(player.isMusicOn());

        game.onSoundClick(null);
        click(R.id.effect_on_off);
        game.onSoundClick(null); // the header's sound button again closes it
        idle();
        assertFalse(game.soundDialog.isShowing());
        assertTrue(player.isEffectOn());
        // None of the three closings above saved anything, so `sound_settings` still has no
        // `musicOn` key.
        assertFalse(app.getSharedPreferences("sound_settings", 0).contains("musicOn"));
    }

    // job 8: clear cache restores, closes, clears the WebView's cache and tells so; set password
    // restores, closes and loads /setpassword.
    @Test
    public void soundDialogClearCacheAndSetPassword() {
        start();
        game.onSoundClick(null);
        click(R.id.bgsound_on_off);
        click(R.id.clear_cache);
        assertFalse(game.soundDialog.isShowing());
        assertTrue(player.isMusicOn());
        assertTrue(shadowOf(game.browser).wasClearCacheCalled());
        // The WebView's cache must be cleared including disk files, not only the in-memory cache.
        assertTrue(shadowOf(game.browser).didClearCacheIncludeDiskFiles());
        assertEquals(app.getString(R.string.clear_cache), ShadowToast.getTextOfLatestToast());

        game.onSoundClick(null);
        slide(R.id.sound_seekbar, 10);
        click(R.id.set_pass);
        assertFalse(game.soundDialog.isShowing());
        // The slider had moved to 10, but set password restores the music ratio to 1 before
        // loading the page.
        assertEquals(1f, player.getMusicRatio(), 1e-4);
        assertEquals(Configs.GAME_URL + "/setpassword", lastUrl());
    }
}

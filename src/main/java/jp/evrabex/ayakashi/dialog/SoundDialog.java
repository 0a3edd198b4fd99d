/*
 * Top-anchored settings dialog for background music and sound effects, with buttons to clear the
 * browser cache and open a password page. It drives the application's music player. show backs up
 * the settings, the toggles and sliders change the player immediately, and OK saves. Cancel, clear
 * cache, set password, and an outside touch below the top tenth of the screen all restore the
 * backup. dismiss reapplies the player's on/off states and volumes and resyncs both sliders. A
 * registered StatusOnOffChangedListener hears the music and effect states after each toggle and
 * restore.
 */
package jp.evrabex.ayakashi.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.R;

/**
 * Serves as the click listener for every button and the change listener for both seek bars.
 */
@SuppressLint("NewApi")
public class SoundDialog extends Dialog implements OnClickListener, OnSeekBarChangeListener
{
	private Button saveButton, cancelButton, musicButton, effectButton;

	private Point windowSize = new Point();

	private CharSequence turnOnTxt, turnOffTxt;
	private StatusOnOffChangedListener statusOnOffListener;

	private SeekBar musicBar, effectBar;
	/**
	 * The application's single music player holder; every handler reads and writes its
	 * musicPlayer.
	 */
	private CardGameApplication app = CardGameApplication.getInstance();

	public SoundDialog(Context context, int theme)
	{
		super(context, theme);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View soundLayout = inflater.inflate(R.layout.sound_setting, (ViewGroup) findViewById(R.id.sound_root));
		setContentView(soundLayout);

		int height;

		Window window = getWindow();
		// Full screen width, with height fitted to the content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.TOP);

		// The dialog is non-modal, and touches outside it arrive in onTouchEvent as
		// ACTION_OUTSIDE.
		window.setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		// On older platforms windowSize stays (0, 0), so onTouchEvent's outside threshold becomes
		// 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			((Activity) context).getWindowManager().getDefaultDisplay().getSize(windowSize);
			height = windowSize.y;
		}
		else
		{
			height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		}

		// Places the dialog one tenth of the display height below the top. Example: 1920 px gives
		// 192 px.
		window.getAttributes().y = height / 10;

		musicButton = (Button) findViewById(R.id.bgsound_on_off);
		musicButton.setOnClickListener(this);

		effectButton = (Button) findViewById(R.id.effect_on_off);
		effectButton.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.sound_ok);
		saveButton.setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.set_pass).setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.sound_cancel);
		cancelButton.setOnClickListener(this);

		turnOnTxt = context.getResources().getText(R.string.turnon);
		turnOffTxt = context.getResources().getText(R.string.turnoff);
		// Runs after the buttons and on/off texts are loaded, since both setters use them.
		setMusicStatusOnOff();
		setEffectStatusOnOff();

		musicBar = (SeekBar) soundLayout.findViewById(R.id.sound_seekbar);
		musicBar.setMax(100);
		// The stored ratio runs from 0 to 1 and is scaled to the bar's 0–100 range. Example: 0.75
		// gives 75.
		musicBar.setProgress((int) (app.musicPlayer.getMusicRatio() * 100));
		musicBar.setOnSeekBarChangeListener(this);

		effectBar = (SeekBar) soundLayout.findViewById(R.id.effect_seekbar);
		effectBar.setMax(100);
		effectBar.setProgress((int) (app.musicPlayer.getEffectRatio() * 100));
		effectBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void show()
	{
		// The backup is taken before any change, so a later restoreSettings returns to the state
		// at opening.
		app.musicPlayer.backupSettings();
		app.musicPlayer.playCurrentSound();
		super.show();
	}

	@Override
	public void dismiss()
	{
		// Reapplies on/off states and volumes from the player's current settings. Whether these
		// are saved or restored ones depends on the path that led here.
		app.musicPlayer.changeBackgroundSoundState();
		app.musicPlayer.changeEffectSoundState();
		app.musicPlayer.setBackgroundVolume(app.musicPlayer.calBackgroundVolume());
		app.musicPlayer.setEffectVolume(app.musicPlayer.calEffectVolume());

		// Resets the sliders to the player's ratios, so a reopened dialog matches them.
		musicBar.setProgress((int) (app.musicPlayer.getMusicRatio() * 100));
		effectBar.setProgress((int) (app.musicPlayer.getEffectRatio() * 100));
		app.musicPlayer.playCurrentSound();
		super.dismiss();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (isShowing() == true)
		{
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
			{
				// Example: on a 1920 px display, an outside touch must have y above 192 to count.
				if (event.getY() > windowSize.y / 10)
				{
					// Restores the backup and refreshes listener and labels before dismiss
					// reapplies volumes.
					app.musicPlayer.restoreSettings();
					doOnStatusOnOffChanged();
					setEffectStatusOnOff();
					setMusicStatusOnOff();
					dismiss();
				}
			}
		}

		return false;
	}

	public void setStatusOnOffListener(StatusOnOffChangedListener statusOnOffListener)
	{
		this.statusOnOffListener = statusOnOffListener;
	}

	/**
	 * The label names the action a press would take, so it reads "turn off" while music is on.
	 */
	public void setMusicStatusOnOff()
	{
		Log.d("#DEV4", "isMusicOn: " + app.musicPlayer.isMusicOn());

		if (app.musicPlayer.isMusicOn())
		{
			musicButton.setText(turnOffTxt);
		}
		else
		{
			musicButton.setText(turnOnTxt);
		}
	}

	public void setEffectStatusOnOff()
	{
		Log.d("#DEV4", "isEffectOn: " + app.musicPlayer.isEffectOn());

		if (app.musicPlayer.isEffectOn())
		{
			effectButton.setText(turnOffTxt);
		}
		else
		{
			effectButton.setText(turnOnTxt);
		}
	}

	public void doOnStatusOnOffChanged()
	{
		if (statusOnOffListener != null)
		{
			statusOnOffListener.onStatusOnOffChanged(app.musicPlayer.isMusicOn(), app.musicPlayer.isEffectOn());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bgsound_on_off:
				// Flips the flag, then relabels, notifies the listener, and applies the new state
				// to playback.
				app.musicPlayer.setMusicOn(!app.musicPlayer.isMusicOn());
				setMusicStatusOnOff();
				doOnStatusOnOffChanged();
				app.musicPlayer.changeBackgroundSoundState();
				break;

			case R.id.effect_on_off:
				app.musicPlayer.setEffectOn(!app.musicPlayer.isEffectOn());
				setEffectStatusOnOff();
				doOnStatusOnOffChanged();
				app.musicPlayer.changeEffectSoundState();
				break;

			case R.id.sound_ok:
				// Saves before dismissing; no restore happens, so the changes are kept.
				app.musicPlayer.saveSettings();
				dismiss();
				break;

			case R.id.clear_cache:
				// Throws away unsaved sound changes and closes the dialog before clearing the
				// browser cache. The view's context must be a CardGameActivity for the cast below.
				restoreSettings();
				final CardGameActivity cardgame = (CardGameActivity) v.getContext();

				cardgame.runOnUiThread(new Runnable()
				{
					public void run()
					{
						cardgame.browser.clearCache(true);
						Toast.makeText(cardgame, R.string.clear_cache, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case R.id.set_pass:
				// Throws away unsaved changes and closes the dialog, then opens the password page
				// in the game browser.
				restoreSettings();
				final CardGameActivity cardGameActivity = (CardGameActivity) v.getContext();

				cardGameActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						cardGameActivity.browser.loadUrl("/setpassword");
					}
				});
				break;
			case R.id.sound_cancel:
				restoreSettings();
				break;
		}
	}

	public interface StatusOnOffChangedListener
	{
		void onStatusOnOffChanged(boolean isMusicOn, boolean isEffectOn);
	}

	/**
	 * Only the music bar is applied live; the effect bar is applied when the touch ends. Example:
	 * progress 40 sets the music ratio to 0.4. Either bar replays the current sound on every
	 * change.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		switch (seekBar.getId())
		{
			case R.id.sound_seekbar:
				app.musicPlayer.setMusicRatio((float) progress / 100);
				app.musicPlayer.setBackgroundVolume(app.musicPlayer.calBackgroundVolume());
				break;
		}

		app.musicPlayer.playCurrentSound();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		switch (seekBar.getId())
		{
			case R.id.effect_seekbar:
				// Reads the bar's final position once the finger lifts.
				app.musicPlayer.setEffectRatio((float) effectBar.getProgress() / 100);
				app.musicPlayer.setEffectVolume(app.musicPlayer.calEffectVolume());
				break;
		}
	}

	/**
	 * Order matters: restore and notify, then dismiss, which reapplies volumes and resets the
	 * sliders, then relabel both buttons from the restored state.
	 */
	public void restoreSettings()
	{
		app.musicPlayer.restoreSettings();
		doOnStatusOnOffChanged();
		dismiss();
		setMusicStatusOnOff();
		setEffectStatusOnOff();
	}
}

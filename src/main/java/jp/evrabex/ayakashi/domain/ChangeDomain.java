/*
 * Lets the user switch the game domain at runtime through a dialog that toggles when the device is
 * shaken, and reapplies a saved domain on construction. The constructor builds the dialog and
 * wires a ShakeDetector to it. It then opens the "Domain" preferences and calls restoreDomain. The
 * OK button passes the typed text to Configs.setDomain, reloads the browser at "/" and saves the
 * text. The host must call onResume and onPause so the accelerometer listener is registered only
 * while it runs.
 */
package jp.evrabex.ayakashi.domain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.cardgame.core.adr.api.APIConfig;

public class ChangeDomain {
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	protected LayoutInflater inflater;
	private View layout;
	protected Dialog dialog;
	private SharedPreferences pref;

	/**
	 * The context is cast to CardGameActivity on every shake and on OK, so it must be one.
	 * buildDialog runs first so that dialog already exists when the shake listener reads it.
	 */
	public ChangeDomain(final Activity context) {
		buildDialog(context);
		// Shaking the device toggles the domain dialog
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeDetector = new ShakeDetector();
		mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

			public void onShake(int count) {
				// Shakes are ignored while the browser's current URL contains "gps/start".
				if (((CardGameActivity) context).browser.getUrl().contains(
						"gps/start") == false) {
					Log.d("", "hello shake");

					if (dialog.isShowing() == true) {
						dialog.dismiss();
					} else {
						dialog.show();
					}
				}
			}
		});

		// Must come before restoreDomain, which reads it. The OK button also writes through it.
		pref = context.getSharedPreferences("Domain", Context.MODE_PRIVATE);
		restoreDomain();
	}

	@SuppressLint("NewApi")
	public void buildDialog(final Activity context) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = inflater.inflate(R.layout.dialog_domain,
				(ViewGroup) context.findViewById(R.id.dialog_change_domain));
		dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		int height;
		Point size = new Point();
		WindowManager w = context.getWindowManager();
		// Screen height comes from getSize on newer platforms and from the older getHeight
		// otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			height = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			height = d.getHeight();
		}
		// Uses integer division: a 1920-pixel-tall screen puts the dialog 192 pixels below the
		// top.
		window.getAttributes().y = height / 10;

		dialog.setContentView(layout);

		Button cancel = (Button) this.layout.findViewById(R.id.cancel_domain), ok = (Button) this.layout
				.findViewById(R.id.ok_domain);
		final EditText domain = (EditText) this.layout
				.findViewById(R.id.domain_edit);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String domain_txt = domain.getText().toString();

				Configs.setDomain(domain_txt);
				Log.d("ChangeDomain", Configs.GAME_URL);
				((CardGameActivity) context).browser.loadUrl("/");
				// An empty field is saved too. Restore skips only a missing key, so "" is
				// reapplied on the next start. setDomain points the API prefix at the new host
				// too.
				pref.edit().putString("domain_name", domain_txt).commit();
				dialog.dismiss();

			}
		});

	}

	/**
	 * Pairs with onPause; without this call, shakes are never detected.
	 */
	public void onResume() {
		mSensorManager.registerListener(mShakeDetector, mAccelerometer,
				SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Stops the accelerometer callbacks while the activity is not in the foreground.
	 */
	public void onPause() {
		mSensorManager.unregisterListener(mShakeDetector);
	}

	/**
	 * When no domain has been saved, Configs and the API prefix keep whatever values they already
	 * held.
	 */
	private void restoreDomain() {
		String domain_name = pref.getString("domain_name", null);
		if (domain_name != null) {
			Configs.setDomain(domain_name);
			APIConfig.setAPIUrlPrefix(Configs.API_URL);
		}
	}

}

/*
 * Offers the same domain-change dialog as a Dialog subclass, with a field that suggests domains
 * from a fixed list. The constructor inflates and positions the layout, wires the buttons and the
 * suggestion adapter, then opens the "Domain" preferences and reapplies any saved domain. OK
 * applies the typed domain, reloads the browser at "/" and saves it. longPress opens the dialog
 * after a hold of more than ten seconds, for a caller that forwards touch events to it. The
 * context must be an Activity for the casts in the constructor, and a CardGameActivity when OK is
 * pressed.
 */
package jp.evrabex.ayakashi.domain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.cardgame.core.adr.api.APIConfig;

public class DialogChangeDomain extends Dialog implements TextWatcher {

	protected LayoutInflater inflater;
	private SharedPreferences pref;

	/**
	 * Suggestions for the dropdown only; the field still accepts any text.
	 */
	String[] item = new String[] { "https://dev.game.example",
			"https://test.game.example", "https://www.game.example",
			"http://192.168.69.69:8090", "http://10.server.example",
			"http://11.server.example", "http://12.server.example",
			"http://13.server.example", "http://14.server.example",
			"http://15.server.example", "http://16.server.example",
			"http://17.server.example", "http://18.server.example",
			"http://19.server.example", "http://20.server.example", };

	/**
	 * The layout's domain_edit must be an AutoCompleteTextView. That class extends EditText, so
	 * ChangeDomain's EditText cast of the same id also works.
	 */
	private AutoCompleteTextView domainUI;

	@SuppressLint("NewApi")
	public DialogChangeDomain(final Context context) {
		super(context);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = this.inflater.inflate(R.layout.dialog_domain, (ViewGroup) ((Activity) context)
				.findViewById(R.id.dialog_change_domain));

		setCanceledOnTouchOutside(true);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		int height;
		Point size = new Point();
		WindowManager w = ((Activity) context).getWindowManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			height = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			height = d.getHeight();
		}
		// Uses integer division: for example, a screen 1280 pixels tall gives an offset of 128.
		window.getAttributes().y = height / 10;

		setContentView(view);

		Button cancel = (Button) view.findViewById(R.id.cancel_domain), ok = (Button) view
				.findViewById(R.id.ok_domain);
		this.domainUI = (AutoCompleteTextView) view
				.findViewById(R.id.domain_edit);
		// The three watcher callbacks below are empty, so registering this has no effect beyond
		// the adapter's own filtering.
		this.domainUI.addTextChangedListener(this);
		this.domainUI.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line, item));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String domain_txt = domainUI.getText().toString();

				Configs.setDomain(domain_txt);
				Log.d("ChangeDomain", Configs.GAME_URL);
				((CardGameActivity) context).browser.loadUrl("/");
				// An empty field is saved as "" and reapplied by restoreDomain, which skips only a
				// missing key.
				pref.edit().putString("domain_name", domain_txt).commit();
				dismiss();

			}
		});
		// Assigned last, which works because the OK listener reads it only on click. It must stay
		// before restoreDomain, which needs it.
		pref = context.getSharedPreferences("Domain", Context.MODE_PRIVATE);
		restoreDomain();
	}

	private void restoreDomain() {
		String domain_name = pref.getString("domain_name", null);
		if (domain_name != null) {
			Configs.setDomain(domain_name);
			APIConfig.setAPIUrlPrefix(Configs.API_URL);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Both values persist across calls, so an UP is measured against the most recent DOWN. An UP
	 * with no earlier DOWN uses start 0, giving a duration equal to the current epoch time, which
	 * exceeds the threshold.
	 */
	long pressDuration = 0;
	long start = 0;

	/**
	 * Measures the time from ACTION_DOWN to ACTION_UP and ignores every other action.
	 */
	public void longPress(MotionEvent event) {

		// 長押しの時間を測る作戦
		switch (event.getAction()) {
		// ボタンを押した時
		case MotionEvent.ACTION_DOWN:
			start = System.currentTimeMillis(); // 経過時間(開始)
			break;
		// ボタンを離した時
		case MotionEvent.ACTION_UP:
			pressDuration = System.currentTimeMillis() - start; // 経過時間(終了)
			Log.d("count:", String.valueOf(pressDuration));
			// The comparison is strict: a hold of 10500 ms shows the dialog, while exactly 10000
			// ms does not. Resetting start after showing means a later UP without a new DOWN
			// measures from this moment.
			if (pressDuration > 10000) {
				start = System.currentTimeMillis();
				show();
			}
			break;
		default:
			break;
		}
	}

}

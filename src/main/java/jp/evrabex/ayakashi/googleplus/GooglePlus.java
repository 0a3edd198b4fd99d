/*
 * Holds Google sign-in and achievements state for the top screen. The constructor looks up the
 * top_google_plus image in the hosting Activity, registers this object as its click listener and
 * loads AppSettings. The context passed in must be an Activity whose current layout already
 * contains that view; otherwise the cast or the listener call fails. Of the lifecycle hooks,
 * onStart only writes a debug log.
 */
package jp.evrabex.ayakashi.googleplus;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;

import jp.evrabex.ayakashi.AppSettings;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.Utils;
import jp.evrabex.ayakashi.dialog.GoogleDialog;

/**
 *Googleplus
 */
public class GooglePlus implements View.OnClickListener {

	private int tryAgain;
	/**
	 * Request codes 9001 and 9002 keep sign-in and achievements results apart.
	 */
	private final static int RC_SIGN_IN = 9001;
	private final static int REQUEST_ACHIEVEMENTS = 9002;

	private AppSettings settings;
	private ImageView googleButton;
	private Context context;
	private GoogleDialog googleDialog;
	private String TAG = "GooglePlus";
	private String playerID;

	private GoogleApiClient mGoogleApiClient;

	private boolean mSignInClicked = false;

	private boolean isResultActive;

	private boolean reLogout;
	
	private boolean reshowAchievement;
	
	/**
	 * Construct
	 * 
	 * @param context
	 */
	public GooglePlus(Context context) {
		this.context = context;
		googleButton = (ImageView) ((Activity) context).findViewById(R.id.top_google_plus);
		googleButton.setOnClickListener(this);
		// Retry count and pending flags start cleared for each new instance.
		this.tryAgain = 0;
		this.isResultActive = false;
		this.reLogout = false;
		settings = new AppSettings(context);
	}

	public void onStart() {
		Utils.LogD(TAG, "onStart(): connecting");
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int responseCode) {

	}

	/**
	 * onClick(Button)
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * unlockAchievement
	 * 
	 * @param identifier
	 * @param achievement
	 */
	public void unlockAchievement(String identifier, String achievement) {

	}

}

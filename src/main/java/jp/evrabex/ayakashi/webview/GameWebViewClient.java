package jp.evrabex.ayakashi.webview;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.AccountPicker;

import java.io.InputStream;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.GCMIntentService;
import jp.evrabex.ayakashi.InAppBillingV3;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.Utils;
import jp.evrabex.ayakashi.sdk.Appflyer;
import jp.evrabex.ayakashi.sdk.MetapsSDKManager;
import jp.evrabex.ayakashi.sdk.TapjoyManager;

public class GameWebViewClient extends WebViewClient {
	/**
	 * The markers are matched with contains, so they hit anywhere in the URL, the query included.
	 */
	private static final String FINISHED_TUTORIAL_MARK = "/home";
	private static final String FINISHED_TUTORIAL_MARK_2 = "/gift";
	private static final String FINISHED_TUTORIAL_MARK_3 = "/animation";
	private static final String NEW_REGISTER_MARK = "/standalone/confirmpolicy";

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		try {
			view.stopLoading();
		} catch (Exception ignored) {
		}

		// Steps back one page, if possible, before showing timeout.html. super then applies the
		// WebViewClient default, which cancels the request.
		if (view.canGoBack()) {
			view.goBack();
		}
		((GameWebView) view).loadFullURL("file:///android_asset/timeout.html");
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		final CardGameActivity cardgame = (CardGameActivity) view.getContext();

		Uri uri = Uri.parse(url);
		String sound = "";
		// getQueryParameter throws on an opaque URI such as mailto:, and sound then stays empty; a
		// hierarchical URL with no sound parameter gives null instead.
		try {
			sound = uri.getQueryParameter("sound");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An opaque address (about:blank, data:) has no query to read.
		String opensocial_owner_id = uri.isHierarchical() ? uri.getQueryParameter("opensocial_owner_id") : null;
		String memId = cardgame.getAppSettings().getMemId();
		// The id is saved only when it is present and differs from the stored one, ignoring case.
		if (!TextUtils.isEmpty(opensocial_owner_id) && !opensocial_owner_id.equalsIgnoreCase(memId)) {
			cardgame.getAppSettings().saveMemId(opensocial_owner_id);
			cardgame.setMemId(opensocial_owner_id);
		}

		CardGameApplication.getInstance().musicPlayer.playEffect(sound);
		CardGameActivity.gachaEnter = true;

		// While the stored tutorial flag is unset, a matching page tracks the event and shows the
		// footer. saveFinishedTutorial then makes later matches skip that block, but
		// initGCMService still runs on every match.
		if (url.contains(FINISHED_TUTORIAL_MARK) || url.contains(FINISHED_TUTORIAL_MARK_2) || url.contains(FINISHED_TUTORIAL_MARK_3)) {
			if (!cardgame.getAppSettings().isFinishedTutorial()) {
				Appflyer.getInstance().trackFinishTutorial(cardgame);
				// The footer changes are posted to the UI thread.
				cardgame.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cardgame.enableFooterButtons(true);
						cardgame.setFinishedTutorial(true);
						cardgame.animateHeaderAndFooter("showfooter");
					}
				});
				cardgame.getAppSettings().saveFinishedTutorial();
			}
			GCMIntentService.initGCMService();
		} else if (url.contains("/application/notsupportsp")) {
			((GameWebView) view).loadFullURL("file:///android_asset/notsupport.html");
		}

		// Bundled asset pages get no cookie.
		if (!url.startsWith("file://")) {
			cardgame.writeCookie(url);
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		CardGameActivity context = (CardGameActivity) view.getContext();
		// Keeps the activity's record of the current URL in step with each finished page.
		context.setUrl(view.getUrl());
        // Needs Config to have run, since the listener is created there. Orientation tracking is
        // on only for pages whose URL contains app=landscape.
        if(url.contains("app=landscape"))
            ((GameWebView)view).getOrientationEventListener().enable();
        else
            ((GameWebView)view).getOrientationEventListener().disable();
		super.onPageFinished(view, url);
	}

	/**
	 * Returning true means the WebView does not load the URL itself; each branch that returns true
	 * has already acted on the URL.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		Utils.LogD("shouldOverrideUrlLoading", url);
		final CardGameActivity cardgame = (CardGameActivity) view.getContext();
        CardGameActivity.gachaEnter = true;

		// Clears the remembered SSL choices, then reloads the login URL with the extra headers
		// through the plain WebView overload.
		if (url.contains("/login?")) {
			view.clearSslPreferences();
			view.loadUrl(url, ((GameWebView) view).getExtraHeadersHTTPS());
			return true;
		} else if (url.contains("/loginSuccess")) {
			// The value is stored before loadFullURL runs, so the setSessionKey call inside it
			// already signs this URL.
			try {
				Uri uri = Uri.parse(url);
				((GameWebView) view).setUtmacdma(uri.getQueryParameter("utmacdma"));
				cardgame.setUtmacdma(uri.getQueryParameter("utmacdma"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			((GameWebView) view).loadFullURL(url);
			return true;
		} else if (url.contains("/application/notsupportsp")) {
			((GameWebView) view).loadFullURL("file:///android_asset/notsupport.html");
			return true;
		} else if (url.startsWith("app://buycoin?packageId=")) {
			// Without the accounts permission, the purchase waits for the grant callback; the URL
			// counts as handled either way.
			if (cardgame.isHasGetAccountsPermission()) {
				handleBuyCoin(cardgame, url);
			} else {
				cardgame.requestGetAccountsPermission(new CardGameActivity.OnPermissionGrantedListener() {
					@Override
					public void onGetAccountsGranted() {
						handleBuyCoin(cardgame, url);
					}
				});
			}
			return true;
		} else if (url.startsWith("mailto:")) {
			Uri uri = Uri.parse(url);
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		} else if (url.startsWith("app://defaultweb?")) {
			String webUrl = url.substring(17);
			cardgame.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
			return true;
		} else if (url.startsWith("app://tapjoy?")) {
			Uri uri = Uri.parse(url);
			String memId = uri.getQueryParameter("memId");
			// Creates the Tapjoy manager on first use.
			TapjoyManager tapjoyManager = ((GameWebView) view).getTapjoyManager(true);
			tapjoyManager.showOfferWall(memId);
			return true;
		} else if (url.startsWith("app://metaps?")) {
			// The text after the question mark is passed on as is, without parsing.
			String msg = url.substring("app://metaps?".length());
			try {
				MetapsSDKManager.getInstance().launchOfferWall(CardGameActivity._instance, msg);
			} catch (Exception e) {
				Log.d("METAP", "" + e.getMessage());
			}
			return true;
		} else if (url.startsWith("app://openapp")) {
			Uri uri = Uri.parse(url);
			String strUrlType = uri.getQueryParameter("urltype");
            String strLink = uri.getQueryParameter("link");

            Intent intent = null;
            // An installed package named by urltype comes first. Otherwise a non-empty link is
            // opened with ACTION_VIEW. With neither, nothing starts, but the URL still counts as
            // handled.
            if (null != strUrlType && 0 < strUrlType.length()) {
                if(CardGameApplication.getInstance().isPackageExists(strUrlType))
                    intent = cardgame.getPackageManager().getLaunchIntentForPackage(strUrlType);
            }
            
            if (null == intent && null != strLink && 0 < strLink.length())
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
            }

            if (null != intent) {
            	cardgame.startActivity(intent);
            }

			return true;
		} else if(url.startsWith("app://sendtwitter")) {
			cardgame.PostTwitter(url);
			return true;
		} else if(url.startsWith("app://sendfacebook")) {
			cardgame.PostFacebook(url);
			return true;
		}

		((GameWebView) view).setSessionKey(url);
		// Any other URL gets a fresh session header and cookie. The base class then returns false,
		// so the WebView loads the URL itself.
		return super.shouldOverrideUrlLoading(view, url);
	}

	private void handleBuyCoin(final CardGameActivity cardgame, final String url) {
		try {
			Uri uri = Uri.parse(url);
			// packageId and callbackUrl go into static fields of CardGameActivity; if parsing
			// fails, the error is printed and the earlier values stay.
			CardGameActivity.packageCoin = uri.getQueryParameter("packageId");
			CardGameActivity.callbackUrl = uri.getQueryParameter("callbackUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		url.replace("app://buycoin?packageId=", "");

		// On Android O and later the user picks a Google account, and the result returns to the
		// activity under REQUEST_CODE_SELECT_ACCOUNT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent googlePicker = AccountPicker.newChooseAccountIntent(
					null, null, new String[]{"com.google"}, false, null, null, null, null);
			cardgame.startActivityForResult(googlePicker, InAppBillingV3.REQUEST_CODE_SELECT_ACCOUNT);
		} else {
			// Below O, with no Google account on the device, a dialog that cannot be cancelled
			// sends the user to add one. Otherwise the purchase starts for the stored package id.
			if (!hasAccountSynced(cardgame)) {
				AlertDialog.Builder builder = Utils.createDialogBuilder(
						CardGameActivity._instance
				);
				builder.setMessage(cardgame.getString(R.string.note_no_account_synced))
						.setPositiveButton(cardgame.getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_ADD_ACCOUNT);
								cardgame.startActivity(intent);
							}
						});

				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
			} else {
				InAppBillingV3.current().launchPurchaseFlow(cardgame, CardGameActivity.packageCoin);
			}
		}
	}

	/**
	 * Opens the bundled tutorial image in assets that matches the file name of the URL.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private WebResourceResponse getResourceFromLocal(String url, Context context) {
		try {
			// For a URL ending in "/step1.jpg?t=ipad_app", fileName is "step1.jpg?t=ipad_app",
			// previewName is "step1.jpg", the extension is jpg, and the asset opened is
			// tutorial_ipad/step1.jpg.
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			String extension = "png";
			String previewName = fileName
					.split("\\?")[0];
			// Any name that does not end in jpg is served as image/png.
			if (previewName.endsWith("jpg"))
				extension = "jpg";
			String path = "tutorial/";
			if (url.endsWith("ipad_app")) {
				path = "tutorial_ipad/";
			}
			Utils.LogD("WebResourceResponse", path + previewName);
			InputStream stream = context.getAssets().open(path + previewName);
			return new WebResourceResponse("image/"
					+ extension, "ISO-8859-1", stream);
		} catch (Exception e) {
			// A missing asset, or any other failure, returns null, and the caller then uses the
			// default handling.
			e.printStackTrace();
			return null;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Only URLs ending in _app are served from assets, and only on Jelly Bean or later. A null
		// from the lookup, or any other URL, goes to the default handling, which lets the WebView
		// load it normally.
		if (url.endsWith("_app") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			WebResourceResponse rp = getResourceFromLocal(url, view.getContext());
			if (rp == null) {
				return super.shouldInterceptRequest(view, url);
			} else
				return rp;
		} else {
			return super.shouldInterceptRequest(view, url);
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// Same test for the request-based callback that the WebView uses from API 21.
		String url = request.getUrl().toString();
		if (url.endsWith("_app") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			WebResourceResponse rp = getResourceFromLocal(url, view.getContext());
			if (rp == null) {
				return super.shouldInterceptRequest(view, request);
			} else
				return rp;
		} else {
			return super.shouldInterceptRequest(view, request);
		}
	}

	public boolean hasAccountSynced(CardGameActivity cardgame) {
		AccountManager accountManager = AccountManager.get(cardgame);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		// True when the device has at least one Google account.
		return accounts.length > 0;
	}

	/**
	 * Every reported load error replaces the page with the bundled timeout.html.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		((GameWebView) view).loadFullURL("file:///android_asset/timeout.html");
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Resends the POST data without asking the user, whereas the default would not resend it.
		resend.sendToTarget();
	}
}

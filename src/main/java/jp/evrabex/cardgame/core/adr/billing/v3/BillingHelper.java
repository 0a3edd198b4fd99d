package jp.evrabex.cardgame.core.adr.billing.v3;

import java.util.ArrayList;

import org.json.JSONException;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import jp.evrabex.cardgame.core.adr.billing.v3.obj.BillingResult;
import jp.evrabex.cardgame.core.adr.billing.v3.obj.Purchase;
import jp.evrabex.cardgame.core.adr.common.CommonConfig;

/**
 * Coin purchases through Google Play's in-app billing service (API v3), with Security's server
 * steps around it: developer payload before the buy; verify, consume at Play and add coin after.
 * Play and the server are called off the main thread; listeners are called on the main thread.
 */
public class BillingHelper {

	public interface OnBillingSetupFinishedListener {
		void onBillingSetupFinished(BillingResult result);
	}

	public interface OnBillingPurchaseFinishedListener {
		void onBillingPurchaseFinished(BillingResult result, Purchase purchase);
	}

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	// Play's codes used here, and the library's own (negative) ones
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int BAD_RESPONSE = -1002;
	private static final int SEND_INTENT_FAILED = -1004;

	private final Context mContext = CommonConfig.getApplicationContext();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile IInAppBillingService mService = null;
	private volatile boolean mDisposed = false;
	private ServiceConnection mServiceConn = null;
	private int mRequestCode = -1;
	private OnBillingPurchaseFinishedListener mPurchaseListener = null;

	/**
	 * Binds to Play's billing service; the listener hears whether billing v3 in-app items are
	 * supported. A refused bind or a missing service (null binder) is a failed setup.
	 */
	public void startSetup(final OnBillingSetupFinishedListener listener) {
		if (mContext == null) {
			finishSetup(listener, new BillingResult(RESULT_BILLING_UNAVAILABLE, "No application context"));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null || mDisposed) {
					finishSetup(listener, new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
					return;
				}
				try {
					int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != 0) {
						finishSetup(listener, new BillingResult(response, "Billing v3 not supported"));
						return;
					}
					mService = service;
					finishSetup(listener, new BillingResult(0, "Setup successful"));
				} catch (RemoteException e) {
					finishSetup(listener, new BillingResult(REMOTE_EXCEPTION, e.toString()));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		boolean bound;
		try {
			bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) {
			mServiceConn = null;
			finishSetup(listener, new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	private void finishSetup(OnBillingSetupFinishedListener listener, BillingResult result) {
		if (listener != null) {
			listener.onBillingSetupFinished(result);
		}
	}

	/**
	 * Gets a developer payload from the server for the sku and starts Play's buy screen for
	 * requestCode; the result comes back through handleActivityResult. When Play answers that the
	 * item is still owned and consumeOwned is set, the owned purchases are credited as at setup.
	 */
	public void launchPurchaseFlow(final Activity act, final OnBillingPurchaseFinishedListener listener,
			final String sku, final int requestCode, final boolean consumeOwned) {
		if (mService == null) {
			report(listener, new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service is not set up"), null);
			return;
		}
		if (sku == null || sku.length() <= 0) {
			report(listener, new BillingResult(RESULT_ERROR, "No product id"), null);
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;

		new Security().getDeveloperPayload(new Security.OnGetPayloadFinishedListener() {
			@Override
			public void onGetPayloadFinished(BillingResult result, String payload) {
				if (result.isFailure()) {
					report(listener, result, null);
					return;
				}
				try {
					IInAppBillingService service = mService;
					if (service == null) {
						report(listener, new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service disconnected"), null);
						return;
					}
					Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
					int response = getResponseCode(buy);
					if (response == RESULT_ITEM_ALREADY_OWNED && consumeOwned) {
						consumeAndVerifyAllPurchased(null);
					}
					final PendingIntent pendingIntent = response == 0 ? (PendingIntent) buy.getParcelable(BUY_INTENT) : null;
					if (pendingIntent == null) {
						report(listener, new BillingResult(response != 0 ? response : BAD_RESPONSE, "Unable to buy item"), null);
						return;
					}
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
							} catch (IntentSender.SendIntentException e) {
								report(listener, new BillingResult(SEND_INTENT_FAILED, e.toString()), null);
							}
						}
					});
				} catch (RemoteException e) {
					report(listener, new BillingResult(REMOTE_EXCEPTION, e.toString()), null);
				}
			}
		}, sku);
	}

	/**
	 * Handles the buy screen's result for the request code of launchPurchaseFlow (false for any
	 * other code). A purchase is verified by the server; when consume is set it is then consumed at
	 * Play and its coins added. The purchase listener hears the outcome.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data, boolean consume) {
		if (requestCode != mRequestCode) {
			return false;
		}
		OnBillingPurchaseFinishedListener listener = mPurchaseListener;
		Bundle extras = data != null ? data.getExtras() : null;
		int response = extras != null && extras.containsKey(RESPONSE_CODE) ? getResponseCode(extras)
				: resultCode == Activity.RESULT_OK ? 0 : RESULT_USER_CANCELED;
		if (resultCode == Activity.RESULT_CANCELED || response == RESULT_USER_CANCELED) {
			report(listener, new BillingResult(RESULT_USER_CANCELED, "User canceled"), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK || response != 0) {
			report(listener, new BillingResult(response != 0 ? response : RESULT_ERROR, "Purchase failed"), null);
			return true;
		}
		String json = extras != null ? extras.getString(INAPP_PURCHASE_DATA) : null;
		try {
			if (json == null) {
				throw new JSONException("No purchase data");
			}
			verifyAndCredit(new Purchase(json, extras.getString(INAPP_DATA_SIGNATURE)), consume, listener);
		} catch (JSONException e) {
			report(listener, new BillingResult(BAD_RESPONSE, "Bad purchase data"), null);
		}
		return true;
	}

	/**
	 * On a thread of its own: every in-app purchase Play still holds is verified, consumed and
	 * credited; the listener (may be null) hears each outcome.
	 */
	public void consumeAndVerifyAllPurchased(final OnBillingPurchaseFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String continuation = null;
				try {
					do {
						IInAppBillingService service = mService;
						if (service == null) {
							report(listener, new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service is not set up"), null);
							return;
						}
						Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuation);
						int response = getResponseCode(owned);
						if (response != 0) {
							report(listener, new BillingResult(response, "Unable to get purchases"), null);
							return;
						}
						ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
						for (int i = 0; data != null && i < data.size(); i++) {
							verifyAndCredit(new Purchase(data.get(i), signatures.get(i)), true, listener);
						}
						continuation = owned.getString(INAPP_CONTINUATION_TOKEN);
					} while (continuation != null && continuation.length() > 0);
				} catch (RemoteException e) {
					report(listener, new BillingResult(REMOTE_EXCEPTION, e.toString()), null);
				} catch (JSONException | RuntimeException e) {
					report(listener, new BillingResult(BAD_RESPONSE, "Bad purchase data"), null);
				}
			}
		}).start();
	}

	public void dispose() {
		mDisposed = true;
		mService = null;
		mPurchaseListener = null;
		if (mServiceConn != null && mContext != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				// not bound any more
			}
		}
		mServiceConn = null;
	}

	/**
	 * Server verify, then (when consume) Play consume and server add coin. Each purchase gets its
	 * own Security, whose steps keep one pending listener each.
	 */
	private void verifyAndCredit(Purchase purchase, final boolean consume, final OnBillingPurchaseFinishedListener listener) {
		final Security security = new Security();
		security.verifyPurchase(new Security.OnVerifyPurchaseFinishedListener() {
			@Override
			public void onVerifyPurchaseFinished(BillingResult result, Purchase verified) {
				if (result.isFailure() || !consume) {
					report(listener, result, verified);
					return;
				}
				BillingResult consumed = consume(verified);
				if (consumed.isFailure()) {
					report(listener, consumed, verified);
					return;
				}
				security.addCoin(new Security.OnAddCoinFinishedListener() {
					@Override
					public void onAddCoinFinished(BillingResult result, Purchase credited) {
						report(listener, result, credited);
					}
				}, verified);
			}
		}, purchase);
	}

	private BillingResult consume(Purchase purchase) {
		IInAppBillingService service = mService;
		if (service == null) {
			return new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service is not set up");
		}
		try {
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			return new BillingResult(response, response == 0 ? null : "Error consuming " + purchase.getProductId());
		} catch (RemoteException e) {
			return new BillingResult(REMOTE_EXCEPTION, e.toString());
		}
	}

	private void report(final OnBillingPurchaseFinishedListener listener, final BillingResult result, final Purchase purchase) {
		if (listener == null || mDisposed) {
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingPurchaseFinished(result, purchase);
			}
		});
	}

	/**
	 * Play sends RESPONSE_CODE as an Integer or a Long; a missing one means OK.
	 */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle != null ? bundle.get(RESPONSE_CODE) : null;
		if (code == null) {
			return bundle != null ? 0 : BAD_RESPONSE;
		}
		return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
	}
}

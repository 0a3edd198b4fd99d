/*
 * Wraps a BillingHelper as a single shared instance. The constructor stores itself as the current
 * instance, creates the helper and starts setup with itself as the listener. When setup succeeds,
 * it asks the helper to consume and verify all existing purchases; when setup fails, it only logs.
 * Purchases started through launchPurchaseFlow report back to onBillingPurchaseFinished, which
 * moves to the UI thread of CardGameActivity._instance and shows a cancel, error or success
 * dialog. The activity must forward its results to handleActivityResult, and no helper calls may
 * be made after dispose until a new instance exists.
 */
package jp.evrabex.ayakashi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import jp.evrabex.ayakashi.sdk.Appflyer;
import jp.evrabex.cardgame.core.adr.billing.v3.BillingHelper;
import jp.evrabex.cardgame.core.adr.billing.v3.obj.BillingResult;
import jp.evrabex.cardgame.core.adr.billing.v3.obj.Purchase;
import jp.evrabex.cardgame.core.adr.common.Logger;

public class InAppBillingV3 implements BillingHelper.OnBillingSetupFinishedListener, BillingHelper.OnBillingPurchaseFinishedListener {
	public static final int REQUEST_CODE_SELECT_ACCOUNT = 112112;
	/**
	 * Request code handed to the helper for the purchase screen, so it must not clash with other
	 * request codes the activity uses.
	 */
	public static final int REQUEST_CODE_LAUNCH_PURCHASE_FLOW = 288001;// Purchase

	/**
	 * Set by the constructor and cleared by dispose; current() creates it on demand.
	 */
	private static InAppBillingV3 currentInstance = null;

	// V3
	private BillingHelper billingHelper = null;

	public static boolean isHasInstance() {
		return null != currentInstance;
	}

	/**
	 * The constructor itself stores the new object in currentInstance, so the result of new is
	 * discarded and the field is returned.
	 */
	public static InAppBillingV3 current() {
		if (null == currentInstance) {
			new InAppBillingV3();
		}
		return currentInstance;
	}

	public InAppBillingV3() {
		// Locks on the class object, the same lock dispose uses, so setting and clearing the
		// static fields do not interleave.
		synchronized (InAppBillingV3.class) {
			currentInstance = this;
			billingHelper = new BillingHelper();
			// The helper is assigned before setup starts, because the setup callback uses
			// billingHelper.
			billingHelper.startSetup(this);
		}
	}

	public BillingHelper getBillingHelper() {
		return billingHelper;
	}

	/**
	 * Clears the static instance too, so the next current() call builds a fresh helper and setup
	 * runs again.
	 */
	public void dispose() {
		synchronized (InAppBillingV3.class) {
			billingHelper.dispose();
			billingHelper = null;
			currentInstance = null;
		}
	}

	public void launchPurchaseFlow(Activity act, String productID) {
		billingHelper.launchPurchaseFlow(act, this, productID, REQUEST_CODE_LAUNCH_PURCHASE_FLOW, true);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		billingHelper.handleActivityResult(requestCode, resultCode, data, true);
	}

	@Override
	public void onBillingSetupFinished(BillingResult result) {
		// A null result is treated the same as a failed setup.
		if (null == result || !result.isSuccess()) {
			Logger.e("InApp purchase doesn't support");
		} else {
			billingHelper.consumeAndVerifyAllPurchased(null);
		}
	}

	@Override
	public void onBillingPurchaseFinished(final BillingResult result, final Purchase purchase) {
		// Dialogs must be shown on the UI thread, and the helper may call back from another
		// thread.
		CardGameActivity._instance.runOnUiThread(new Runnable() {
			public void run() {
				if (null == result || result.isFailure()) {
					// response 1: the user canceled the purchase
					if (null != result && result.getResponse() == 1) {
						onBillingPurchaseFinishedCancel(result, purchase);
					} else {
						onBillingPurchaseFinishedError(result, purchase);
					}

					// The message is logged for both the cancel and the error case, but only when
					// a result exists.
					if (null != result) {
						Logger.e(result.getMessage());
					}
				} else {
					onBillingPurchaseFinishedOK(result, purchase);
				}
			}
		});
	}

	private void onBillingPurchaseFinishedError(BillingResult result, Purchase purchase) {
		String title = CardGameActivity._instance.getString(R.string.title_purchase_fail);
		String message = CardGameActivity._instance.getString(R.string.body_purchase_fail);

		AlertDialog.Builder builder = Utils.createDialogBuilder(CardGameActivity._instance);
		// The dialog cannot be dismissed by back or outside taps; its OK button only closes it.
		builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(
				CardGameActivity._instance.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog ad = builder.create();
		ad.setCancelable(false);
		ad.show();
	}

	private void onBillingPurchaseFinishedCancel(BillingResult result, Purchase purchase) {
		String title = CardGameActivity._instance.getString(R.string.title_purchase_cancel);
		String message = CardGameActivity._instance.getString(R.string.body_purchase_cancel);

		AlertDialog.Builder builder = Utils.createDialogBuilder(CardGameActivity._instance);
		builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(
				CardGameActivity._instance.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog ad = builder.create();
		ad.setCancelable(false);
		ad.show();
	}

	private void onBillingPurchaseFinishedOK(BillingResult result, Purchase purchase) {
		// Reaches this point only when the result is not a failure, and the purchase object is
		// then read without a null check.
		Appflyer.getInstance().trackPurchase(purchase.getPrice(), purchase.getProductId(), CardGameActivity._instance);

		// 購入完了
		String title = CardGameActivity._instance.getString(R.string.title_purchase_successful);
		String message = CardGameActivity._instance.getString(R.string.body_purchase_successful);

		AlertDialog.Builder builder = Utils.createDialogBuilder(CardGameActivity._instance);
		builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(
				CardGameActivity._instance.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// reload page
						if (CardGameActivity.callbackUrl != null && !CardGameActivity.callbackUrl.equals("")) {
							CardGameActivity._instance.browser.loadFullURL(CardGameActivity.callbackUrl);
						} else {
							CardGameActivity._instance.browser.reload();
						}
					}
				});

		AlertDialog ad = builder.create();
		ad.setCancelable(false);
		ad.show();
	}
}

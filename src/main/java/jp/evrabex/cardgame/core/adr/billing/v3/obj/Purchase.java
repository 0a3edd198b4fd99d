package jp.evrabex.cardgame.core.adr.billing.v3.obj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play reports it (INAPP_PURCHASE_DATA and its signature), plus the coins
 * and price the game server answered when crediting it.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mProductId;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mActualPrice;
	private long mAddedCoin = 0L;
	private long mTotalCoin = 0L;
	private long mPrice = 0L;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mProductId = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		// Play's purchase data carries no price; when absent, add coin sends none.
		mActualPrice = o.optString("price", null);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/**
	 * The server issued the developer payload for this order, so it is the order's key there.
	 */
	public String getKey() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getActualPrice() {
		return mActualPrice;
	}

	public long getPrice() {
		return mPrice;
	}

	public void setPrice(long price) {
		mPrice = price;
	}

	public void setAddedCoin(long addedCoin) {
		mAddedCoin = addedCoin;
	}

	public void setTotalCoin(long totalCoin) {
		mTotalCoin = totalCoin;
	}
}

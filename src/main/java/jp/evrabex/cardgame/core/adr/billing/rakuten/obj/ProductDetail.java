package jp.evrabex.cardgame.core.adr.billing.rakuten.obj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product's details as the store answers them in JSON; PurchasedItems keys it by product id.
 */
public class ProductDetail {

	private final String mProductId;

	public ProductDetail(String jsonSkuDetails) throws JSONException {
		mProductId = new JSONObject(jsonSkuDetails).optString("productId");
	}

	public String getProductId() {
		return mProductId;
	}
}

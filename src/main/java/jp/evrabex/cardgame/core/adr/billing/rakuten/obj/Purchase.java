package jp.evrabex.cardgame.core.adr.billing.rakuten.obj;

import org.json.JSONException;

/**
 * A rakuten store purchase: the v3 purchase data together with its item type.
 */
public class Purchase extends jp.evrabex.cardgame.core.adr.billing.v3.obj.Purchase {

	private final String mItemType;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		super(jsonPurchaseInfo, signature);
		mItemType = itemType;
	}

	public String getItemType() {
		return mItemType;
	}
}

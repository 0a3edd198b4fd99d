package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestPurchasePayload;

/**
 * 
 * HelperPurchasePayload
 * Call API to get PurchasePayload.
 */
public class HelperPurchasePayload extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param productId
	 */
	public void CallAPI(ResponseListener responseListener, String productId) {
		
		// Create request
		RequestPurchasePayload rq = new RequestPurchasePayload();
		// productId is the only caller input; sent by GET, so run() writes no request body.
		rq.setProductId(productId);
		
		// Perform request
		doRequest(responseListener, rq, true);
	}
}

package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestAmazonPurchaseVerify;

/**
 * Verifies an Amazon purchase by GET, so run() writes no body; isSandbox is a string passed
 * unchanged.
 */
public class HelperAmazonPurchaseVerify extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param userId
	 * @param sku
	 * @param requestId
	 * @param purchaseToken
	 * @param isSandbox
	 */
	public void CallAPI(ResponseListener responseListener, String userId, String sku, String requestId, String purchaseToken, String isSandbox) {
		
		// Create request
		RequestAmazonPurchaseVerify rq = new RequestAmazonPurchaseVerify();
		rq.setUserId(userId);
		rq.setSku(sku);
		rq.setRequestId(requestId);
		rq.setPurchaseToken(purchaseToken);
		rq.setIsSandbox(isSandbox);
		
		// Perform request
		doRequest(responseListener, rq, true);
	}
}

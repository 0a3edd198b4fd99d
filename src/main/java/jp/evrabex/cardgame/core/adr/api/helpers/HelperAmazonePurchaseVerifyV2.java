package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestAmazonPurchaseVerifyV2;

/**
 * Also a GET with no body; isSandbox and actualPrice stay strings and are passed unchanged along
 * with receiptId.
 */
public class HelperAmazonePurchaseVerifyV2 extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param userId
	 * @param productId
	 * @param receiptId
	 * @param requestId
	 * @param isSandbox
	 * @param actualPrice
	 */
	public void CallAPI(ResponseListener responseListener, String userId, String productId, String receiptId, String requestId, String isSandbox, String actualPrice) {
		// Create request
		RequestAmazonPurchaseVerifyV2 rq = new RequestAmazonPurchaseVerifyV2();
		rq.setUserId(userId);
		rq.setProductId(productId);
		rq.setRequestId(requestId);
		rq.setReceiptId(receiptId);
		rq.setIsSandbox(isSandbox);
		rq.setActualPrice(actualPrice);
		
		// Perform request
		doRequest(responseListener, rq, true);
	}
}

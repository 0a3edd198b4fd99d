package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestPurchaseAddCoin;

/**
 * HelperPurchaseAddCoin
 * Call API adds coin for the player when purchasing was completed.
 */
public class HelperPurchaseAddCoin extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener: handler to response from server
	 * @param orderId
	 * @param actualPrice
	 */
	public void CallAPI(ResponseListener responseListener, String orderId, String actualPrice) {
		
		// Create request
		RequestPurchaseAddCoin rq = new RequestPurchaseAddCoin();
		// Sent by GET, so orderId and actualPrice are not written to a body by run().
		rq.setOrderId(orderId);
		rq.setActualPrice(actualPrice);
		
		// Perform request
		doRequest(responseListener, rq, true);
	}
}

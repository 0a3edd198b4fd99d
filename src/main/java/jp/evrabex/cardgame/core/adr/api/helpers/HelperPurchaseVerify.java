/*
 * Sends purchase data and its signature as GET, so the request builds its URL with isGet true and
 * no body is written.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestPurchaseVerify;

/**
 * 
 * HelperPurchaseVerify
 * 
 */
public class HelperPurchaseVerify extends Helper {
	
	/**
	 * 
	 * @param responseListener
	 * @param orderData
	 * @param signature
	 */
	public void CallAPI(ResponseListener responseListener, String orderData, String signature) {
		
		// Create request
		RequestPurchaseVerify rq = new RequestPurchaseVerify();
		// The request thread reads these values as soon as doRequest starts it.
		rq.setOrderData(orderData);
		rq.setSignature(signature);
		
		// Perform request
		doRequest(responseListener, rq, true);
	}
}

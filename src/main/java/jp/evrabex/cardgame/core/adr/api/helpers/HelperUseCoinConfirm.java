/*
 * Posts a transaction id as a confirmation; the helper instance can be cancelled through the
 * inherited cancelRequest until its thread finishes.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestUseCoinConfirm;

public class HelperUseCoinConfirm extends Helper {
	
	public void CallAPI(ResponseListener responseListener, String transactionId) {
		
		// Create request
		RequestUseCoinConfirm rq = new RequestUseCoinConfirm();
		rq.setTransactionId(transactionId);
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

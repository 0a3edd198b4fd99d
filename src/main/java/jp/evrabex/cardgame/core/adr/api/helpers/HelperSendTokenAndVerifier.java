package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestUseCoin;

public class HelperSendTokenAndVerifier extends Helper {
	
	/**
	 * Builds a RequestUseCoin, the same request type HelperUseCoin uses, with data unchanged.
	 */
	public void CallAPI(ResponseListener responseListener, String data) {
		
		// Create request
		RequestUseCoin rq = new RequestUseCoin();
		rq.setData(data);
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

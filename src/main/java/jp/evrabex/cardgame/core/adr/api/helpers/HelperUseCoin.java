/*
 * Posts a single data string for a coin spend; the outcome reaches the listener from the
 * background request thread.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestUseCoin;

public class HelperUseCoin extends Helper {
	
	public void CallAPI(ResponseListener responseListener, String data) {
		
		// create request
		RequestUseCoin rq = new RequestUseCoin();
		rq.setData(data);
		
		// perform request
		doRequest(responseListener, rq, false);
	}
	
}

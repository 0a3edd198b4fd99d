package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestCheckFlurryStatus;

/**
 * HelperCheckFlurryStatus
 *
 */
public class HelperCheckFlurryStatus extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 */
	public void CallAPI(ResponseListener responseListener) {
		
		// Create request
		RequestCheckFlurryStatus rq = new RequestCheckFlurryStatus();
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

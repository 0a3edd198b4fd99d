/*
 * Sends a field-less request by POST; only the listener varies, while the URL prefix and headers
 * come from APIConfig.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestCheckCompleteTutorial;

public class HelperCheckCompleteTutorial extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 */
	public void CallAPI(ResponseListener responseListener) {
		// Create request
		RequestCheckCompleteTutorial rq = new RequestCheckCompleteTutorial();
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

/*
 * Requests temporary credentials by POST with no arguments; calling cancelRequest before the reply
 * arrives reports onResponseCanceled and suppresses later success and failure callbacks.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestGetTemporaryCredentical;

public class HelperGetTemporaryCredentical extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 */
	public void CallAPI(ResponseListener responseListener) {
		
		// Create request
		RequestGetTemporaryCredentical rq = new RequestGetTemporaryCredentical();
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

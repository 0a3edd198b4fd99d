/*
 * Requests unread messages by POST with no arguments; a non-200 status reaches the listener as a
 * failure whose text carries the status code.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestGetUnreadMessage;

public class HelperGetUnreadMessage extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 */
	public void CallAPI(ResponseListener responseListener) {
		// Create request
		RequestGetUnreadMessage rq = new RequestGetUnreadMessage();
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

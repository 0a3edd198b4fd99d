/*
 * Sends an advertising ID to the server through the inherited doRequest, which runs on a
 * background thread.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestAddAdvertisingId;

public class HelperAddAdvertisingId extends Helper {
	
	/**
	 * Call API
	 * @param responseListener
	 * @param advId
	 */
	public void CallAPI(ResponseListener responseListener, String advId) {
		
		// Create request
		RequestAddAdvertisingId requestAPI = new RequestAddAdvertisingId();
		// Passing false makes the inherited run use POST and write the request's parameter string
		// into the body.
		requestAPI.setAdvId(advId);
		
		// Perform request
		doRequest(responseListener, requestAPI, false);
	}
}

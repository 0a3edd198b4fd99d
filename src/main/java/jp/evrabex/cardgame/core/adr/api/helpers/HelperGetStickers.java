package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestGetStickers;

/**
 * 
 * GetStickers API
 *
 */
public class HelperGetStickers extends Helper {
	/**
	 * CallAPI
	 * @param responseListener
	 */
	public void CallAPI(ResponseListener responseListener) {
		// Create request
		RequestGetStickers rq = new RequestGetStickers();
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

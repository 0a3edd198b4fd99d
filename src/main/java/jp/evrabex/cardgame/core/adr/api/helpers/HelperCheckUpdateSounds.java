package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestCheckUpdateSounds;

/**
 * HelperCheckUpdateSounds
 *
 */
public class HelperCheckUpdateSounds extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 */
	public void CallAPI(ResponseListener responseListener) {
		
		// Create request
		RequestCheckUpdateSounds rq = new RequestCheckUpdateSounds();
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

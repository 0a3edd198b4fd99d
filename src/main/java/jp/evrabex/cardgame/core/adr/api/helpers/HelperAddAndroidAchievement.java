/*
 * Posts achievement ids for a Google account; the call returns at once and the result reaches the
 * listener from a background thread.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestAddAndroidAchievement;

public class HelperAddAndroidAchievement extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param ids
	 * @param googleId
	 */
	public void CallAPI(ResponseListener responseListener, String ids, String googleId) {
		// Create request
		RequestAddAndroidAchievement rq = new RequestAddAndroidAchievement();
		// Both setters run before doRequest, because its thread reads the request right away.
		rq.setIds(ids);
		rq.setGoogleId(googleId);
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

/*
 * Fetches achievement data for one Google id by POST; parsing fills the request's own Response
 * object before onResponseSuccess receives it.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestGetAndroidAchievement;

public class HelperGetAndroidAchievement extends Helper {
	/**
	 * CallAPI
	 * @param responseListener
	 * @param googleId
	 */
	public void CallAPI(ResponseListener responseListener, String googleId) {
		// Create request 
		RequestGetAndroidAchievement rq = new RequestGetAndroidAchievement();
		// googleId is the only field set on the request.
		rq.setGoogleId(googleId);
		
		// Perform request 
		doRequest(responseListener, rq, false);
	}
}

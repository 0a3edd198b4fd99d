package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestCheckUpdate;

/**
 * HelperCheckUpdate
 *
 */
public class HelperCheckUpdate extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param appId
	 * @param appVersion
	 */
	public void CallAPI(ResponseListener responseListener, String appId, String appVersion) {
		
		// Create request
		RequestCheckUpdate rq = new RequestCheckUpdate();
		// Both values are sent explicitly although the common headers already carry APIConfig's
		// appId and version.
		rq.setAppId(appId);
		rq.setAppVersion(appVersion);
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

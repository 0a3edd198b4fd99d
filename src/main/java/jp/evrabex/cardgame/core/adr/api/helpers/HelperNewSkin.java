package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestNewSkin;

/**
 * Sent by GET, so type and deviceType are not written to a body.
 */
public class HelperNewSkin extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param type
	 * @param deviceType
	 */
	public void CallAPI(ResponseListener responseListener, String type, String deviceType) {
		
		// Create request
		RequestNewSkin rq = new RequestNewSkin();
		rq.setType(type);
		rq.setDeviceType(deviceType);
		
		// Perform request
		doRequest(responseListener, rq, true);
	}
}

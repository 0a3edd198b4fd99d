package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestLogSnsPost;

/**
 * Logs an SNS post by GET, so run() writes nothing to the request body.
 */
public class HelperLogSnsPost extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param id
	 * @param snsName
	 */
	public void CallAPI(ResponseListener responseListener, String id, String snsName) {
		
		// Create request
		RequestLogSnsPost rq = new RequestLogSnsPost();
		rq.setSnsName(snsName);
		rq.setId(id);
		
		// Perform request
		doRequest(responseListener, rq, true);
	}
}

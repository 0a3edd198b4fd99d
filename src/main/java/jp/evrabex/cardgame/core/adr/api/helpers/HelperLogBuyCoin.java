/*
 * Posts a coin-purchase log message with its request id; the call returns at once and the listener
 * hears back from the request thread.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestLogBuyCoin;

public class HelperLogBuyCoin extends Helper {
	
	public void CallAPI(ResponseListener responseListener, String message, String requestId) {
		
		RequestLogBuyCoin rq = new RequestLogBuyCoin();
		rq.setMessage(message);
		rq.setRequestId(requestId);
		
		doRequest(responseListener, rq, false);
	}
}

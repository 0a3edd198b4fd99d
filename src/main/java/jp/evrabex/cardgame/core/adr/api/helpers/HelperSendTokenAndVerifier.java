package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestSendTokenAndVerifier;

public class HelperSendTokenAndVerifier extends Helper {
	
	/**
	 * Builds a RequestSendTokenAndVerifier with data, unchanged, as its verificationCode.
	 */
	public void CallAPI(ResponseListener responseListener, String data) {
		
		// Create request
		RequestSendTokenAndVerifier rq = new RequestSendTokenAndVerifier();
		rq.setVerificationCode(data);
		
		// Perform request
		doRequest(responseListener, rq, false);
	}
}

/*
 * Posts an OAuth verification code; exceptions while connecting or reading reach the listener as
 * onResponseFailed with the exception text and are logged.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestSendOAuthVerifier;

public class HelperSendOAuthVerifier extends Helper {
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param verificationCode
	 */
	public void CallAPI(ResponseListener responseListener, String verificationCode) {
		
		// Create request
		RequestSendOAuthVerifier rq = new RequestSendOAuthVerifier();
		// Stored on the request unchanged.
		rq.setVerificationCode(verificationCode);
		
		// Perform requesst
		doRequest(responseListener, rq, false);
	}
}

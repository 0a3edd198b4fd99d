/*
 * Registers a device token with an app id by POST, first writing both values to Android's debug
 * log.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import android.util.Log;

import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.RequestAddToken;

public class HelperAddToken extends Helper {
	
	private static final String TAG = "HelperAddToken_RENA";
	
	/**
	 * CallAPI
	 * @param responseListener
	 * @param appId
	 * @param deviceToken
	 */
	public void CallAPI(ResponseListener responseListener, String appId, String deviceToken) {
		
		// Both values are logged before the request is built, so this line appears even if the
		// request later fails.
		Log.d(TAG, "#CallAPI: appId = " + appId + ", deviceToken = " + deviceToken);
		
		// Create request
		RequestAddToken requestAPI = new RequestAddToken();
		requestAPI.setDeviceToken(deviceToken);
		requestAPI.setAppId(appId);
		
		// Perform request
		doRequest(responseListener, requestAPI, false);
	}
}

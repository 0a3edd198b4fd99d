package jp.evrabex.ayakashi.service;

import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.Utils;
import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperAddToken;
import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.Response;

/**
 * Registers the push token with the game server (/api/addfcmtoken, with the game id). It keeps the
 * latest token and whether the server took it: only a success answer counts, so a token refused
 * (e.g. before the player's account exists) or not delivered is sent again by
 * GCMIntentService.initGCMService. One send at a time.
 */
public class MyFirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private static String sToken = null;
    private static boolean sTokenTaken = false;
    private static HelperAddToken sHelper = null;

    /**
     * Sends the token unless the server already took it or a send is under way.
     */
    public static synchronized void handleRegistration(final String token) {
        if (token == null || token.length() == 0) {
            return;
        }
        if (!token.equals(sToken)) {
            sToken = token;
            sTokenTaken = false;
        }
        if (sTokenTaken || sHelper != null) {
            return;
        }

        final HelperAddToken helper = new HelperAddToken();
        sHelper = helper;
        helper.CallAPI(new ResponseListener() {
            @Override
            public void onResponseSuccess(Request request, Response response) {
                onSent(helper, token, response.isSuccess());
            }

            @Override
            public void onResponseFailed(Request request, String response) {
                Utils.LogD(TAG, "handleRegistration failed: " + response);
                onSent(helper, token, false);
            }

            @Override
            public void onResponseCanceled(Request request) {
                onSent(helper, token, false);
            }
        }, CardGameApplication.getInstance().getHardGameId(), token);
    }

    /**
     * The latest token, or null before any.
     */
    public static synchronized String getToken() {
        return sToken;
    }

    /**
     * Stops a send still under way.
     */
    public static synchronized void cancelRegistration() {
        if (sHelper != null) {
            sHelper.cancelRequest();
        }
    }

    private static synchronized void onSent(HelperAddToken helper, String token, boolean taken) {
        if (sHelper != helper) {
            return;
        }
        sHelper = null;
        Utils.LogD(TAG, "handleRegistration: token taken = " + taken);
        if (token.equals(sToken)) {
            sTokenTaken = taken;
        } else {
            // A newer token came while this one was on its way.
            handleRegistration(sToken);
        }
    }
}

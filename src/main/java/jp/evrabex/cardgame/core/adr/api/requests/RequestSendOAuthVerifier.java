/*
 * Request for /api/mbgsdk/verifycredentical that sends one verificationCode parameter. Its reply
 * object is a new ResponseSendOAuthVerifier.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseSendOAuthVerifier;

public class RequestSendOAuthVerifier extends Request {

    public RequestSendOAuthVerifier() {
        setRequestUrl("/api/mbgsdk/verifycredentical");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseSendOAuthVerifier();
    }

    public void setVerificationCode(String data) {
        setRequestParameter("verificationCode", data);
    }


}

/*
 * Request for /api/verifyTmpCredentical with a verificationCode parameter. Its getResponse returns
 * a ResponseUseCoin, the type RequestUseCoin also returns.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseUseCoin;

public class RequestSendTokenAndVerifier extends Request {

    public RequestSendTokenAndVerifier() {
        setRequestUrl("/api/verifyTmpCredentical");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseUseCoin();
    }

    public void setVerificationCode(String data) {
        setRequestParameter("verificationCode", data);
    }
}

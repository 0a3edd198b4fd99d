/*
 * Request for /api/addfcmtoken that carries appId and token parameters and yields a
 * ResponseAddToken as its reply object.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseAddToken;

public class RequestAddToken extends Request {

    public RequestAddToken() {
        setRequestUrl("/api/addfcmtoken");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseAddToken();
    }

    public void setAppId(String id) {
        setRequestParameter("appId", id);
    }

    /**
     * Sent under the name token; like every parameter value, it is URL-encoded in the GET query.
     */
    public void setDeviceToken(String token) {
        setRequestParameter("token", token);
    }

}

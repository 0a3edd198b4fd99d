/*
 * Parameterless request whose path is /api/encodeAES, answered by a ResponseGetLobiAccountInfo;
 * its GET URL is the path plus a bare "?".
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseGetLobiAccountInfo;

public class RequestGetLobiAccountInfo extends Request {

    public RequestGetLobiAccountInfo() {
        setRequestUrl("/api/encodeAES");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseGetLobiAccountInfo();
    }
}

/*
 * Parameterless request for /api/mbgsdk/tmpcredentical answered by a
 * ResponseGetTemporaryCredentical; its GET URL is that path plus a bare "?".
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseGetTemporaryCredentical;

public class RequestGetTemporaryCredentical extends Request {

    public RequestGetTemporaryCredentical() {
        setRequestUrl("/api/mbgsdk/tmpcredentical");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseGetTemporaryCredentical();
    }

}

/*
 * Request for the /api/advid endpoint that carries one parameter, advId, set through setAdvId; its
 * getResponse returns a new ResponseAddAdvertisingId for the reply.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseAddAdvertisingId;

public class RequestAddAdvertisingId extends Request {

    public RequestAddAdvertisingId() {
        setRequestUrl("/api/advid");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseAddAdvertisingId();
    }

    public void setAdvId(String id) {
        setRequestParameter("advId", id);
    }
}

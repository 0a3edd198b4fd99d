/*
 * Parameterless request for /api/isOnFlurry: its GET URL is "/api/isOnFlurry?" with an empty
 * query, and getResponse returns a ResponseCheckFlurryStatus.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckFlurryStatus;

public class RequestCheckFlurryStatus extends Request {

    public RequestCheckFlurryStatus() {
        setRequestUrl("/api/isOnFlurry");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseCheckFlurryStatus();
    }
}

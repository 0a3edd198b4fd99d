/*
 * Parameterless request for /api/getStickers answered by a ResponseGetStickers; its GET URL is the
 * path followed by an empty "?".
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseGetStickers;

public class RequestGetStickers extends Request {

    public RequestGetStickers() {
        setRequestUrl("/api/getStickers");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseGetStickers();
    }
}

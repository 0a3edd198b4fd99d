/*
 * Request for /api/fetchsound answered by a ResponseCheckUpdateSounds; it has no setters, so its
 * GET URL ends in a bare "?".
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdateSounds;

public class RequestCheckUpdateSounds extends Request {

    public RequestCheckUpdateSounds() {
        setRequestUrl("/api/fetchsound");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseCheckUpdateSounds();
    }
}

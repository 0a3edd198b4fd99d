/*
 * Parameterless request for /api/getUnRead answered by a ResponseGetUnreadMessage; its GET URL is
 * the path followed by an empty "?".
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseGetUnreadMessage;

public class RequestGetUnreadMessage extends Request {

    public RequestGetUnreadMessage() {
        setRequestUrl("/api/getUnRead");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseGetUnreadMessage();
    }
}

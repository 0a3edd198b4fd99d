/*
 * Request for /api/logBuyCoin that sends a requestId and a free-text message. Its reply object is
 * a ResponseLogBuyCoin.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseLogBuyCoin;

public class RequestLogBuyCoin extends Request {

    public RequestLogBuyCoin() {
        setRequestUrl("/api/logBuyCoin");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseLogBuyCoin();
    }

    public void setRequestId(String id) {
        setRequestParameter("requestId", id);
    }

    /**
     * Free text is URL-encoded, e.g. "a b&c" goes out as message=a+b%26c.
     */
    public void setMessage(String message) {
        setRequestParameter("message", message);
    }
}

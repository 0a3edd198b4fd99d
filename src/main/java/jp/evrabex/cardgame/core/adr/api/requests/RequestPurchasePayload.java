/*
 * Request for /api/getDeveloperPayload that sends one productId parameter and is answered by a new
 * ResponsePurchasePayload object.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponsePurchasePayload;

public class RequestPurchasePayload extends Request {

    public RequestPurchasePayload() {
        setRequestUrl("/api/getDeveloperPayload");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponsePurchasePayload();
    }

    public void setProductId(String id) {
        setRequestParameter("productId", id);
    }

}

/*
 * Request for /api/amazonPurchaseVerify carrying userId, sku, requestId, purchaseToken and
 * isSandbox, each set through its own setter, with a new ResponseAmazonPurchaseVerify as its reply
 * object.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseAmazonPurchaseVerify;

public class RequestAmazonPurchaseVerify extends Request {
    public RequestAmazonPurchaseVerify() {
        setRequestUrl("/api/amazonPurchaseVerify");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseAmazonPurchaseVerify();
    }

    public void setUserId(String id) {
        setRequestParameter("userId", id);
    }

    public void setSku(String sku) {
        setRequestParameter("sku", sku);
    }

    public void setRequestId(String id) {
        setRequestParameter("requestId", id);
    }

    public void setPurchaseToken(String token) {
        setRequestParameter("purchaseToken", token);
    }

    /**
     * The flag is passed as a String, so the query carries whatever text the caller gives, e.g.
     * "true" becomes isSandbox=true.
     */
    public void setIsSandbox(String isSandbox) {
        setRequestParameter("isSandbox", isSandbox);
    }

}

/*
 * Request for /api/amazonPurchaseVerifyV2 with the parameters userId, productId, receiptId,
 * requestId, actualPrice and isSandbox, answered by ResponseAmazonPurchaseVerifyV2. Compared with
 * RequestAmazonPurchaseVerify, it sends productId and receiptId where that class sends sku and
 * purchaseToken, and it adds actualPrice.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseAmazonPurchaseVerifyV2;

public class RequestAmazonPurchaseVerifyV2 extends Request {
    public RequestAmazonPurchaseVerifyV2() {
        setRequestUrl("/api/amazonPurchaseVerifyV2");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseAmazonPurchaseVerifyV2();
    }

    public void setUserId(String id) {
        setRequestParameter("userId", id);
    }
 
    public void setProductId(String id) {
        setRequestParameter("productId", id);
    }

    public void setReceiptId(String id) {
        setRequestParameter("receiptId", id);
    }

    public void setRequestId(String id) {
        setRequestParameter("requestId", id);
    }

    /**
     * The price goes as text; e.g. "1.99" is encoded as actualPrice=1.99.
     */
    public void setActualPrice(String price) {
        setRequestParameter("actualPrice", price);
    }

    public void setIsSandbox(String isSandbox) {
        setRequestParameter("isSandbox", isSandbox);
    }
}

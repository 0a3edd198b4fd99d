/*
 * Request for /api/verifySignatureAndUpdatePurchase that sends signed order data and its
 * signature, answered by a ResponsePurchaseVerify.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponsePurchaseVerify;

public class RequestPurchaseVerify extends Request {

    public RequestPurchaseVerify() {
        setRequestUrl("/api/verifySignatureAndUpdatePurchase");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponsePurchaseVerify();
    }

    /**
     * Sent as signedData; the signature goes separately under the name signature.
     */
    public void setOrderData(String data) {
        setRequestParameter("signedData", data);
    }

    public void setSignature(String sign) {
        setRequestParameter("signature", sign);
    }

}

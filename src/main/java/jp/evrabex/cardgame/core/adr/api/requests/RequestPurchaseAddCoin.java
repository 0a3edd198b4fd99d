/*
 * Request for /api/addCoinAndroid that sends a payload and an optional actualPrice. Its reply
 * object is a new ResponsePurchaseAddCoin.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponsePurchaseAddCoin;

public class RequestPurchaseAddCoin extends Request {

    public RequestPurchaseAddCoin() {
        setRequestUrl("/api/addCoinAndroid");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponsePurchaseAddCoin();
    }

    /**
     * The value is sent under the name payload, not orderId.
     */
    public void setOrderId(String payload) {
        setRequestParameter("payload", payload);
    }

    public void setActualPrice(String actualPrice) {
        // Null leaves actualPrice out of the query instead of reaching toString in
        // getRequestParameter.
        if (actualPrice != null) {
            setRequestParameter("actualPrice", actualPrice);
        }
    }
}

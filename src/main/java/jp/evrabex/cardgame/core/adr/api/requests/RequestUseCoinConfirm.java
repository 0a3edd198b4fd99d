/*
 * Request for /api/mbgsdk/usecoinconfirm that sends one transactionId parameter and is answered by
 * a new ResponseUseCoinConfirm.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseUseCoinConfirm;

public class RequestUseCoinConfirm extends Request {

    public RequestUseCoinConfirm() {
        setRequestUrl("/api/mbgsdk/usecoinconfirm");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseUseCoinConfirm();
    }

    public void setTransactionId(String id) {
        setRequestParameter("transactionId", id);
    }

}

/*
 * Request for /api/mbgsdk/usecoin that sends one data parameter and is answered by a new
 * ResponseUseCoin.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseUseCoin;

public class RequestUseCoin extends Request {

    public RequestUseCoin() {
        setRequestUrl("/api/mbgsdk/usecoin");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseUseCoin();
    }

    public void setData(String data) {
        setRequestParameter("data", data);
    }
}

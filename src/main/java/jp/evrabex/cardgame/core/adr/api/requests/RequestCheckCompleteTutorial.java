package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckCompleteTutorial;

/**
 * Has no parameters, so the GET URL ends in "?" with nothing after it.
 */
public class RequestCheckCompleteTutorial extends Request {

    public RequestCheckCompleteTutorial() {
        setRequestUrl("/api/checkCompleteTutorial");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseCheckCompleteTutorial();
    }
}

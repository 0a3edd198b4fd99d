/*
 * Request for /api/logSnsPost that sends snsName and id parameters, answered by a new
 * ResponseLogSnsPost.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseLogSnsPost;

public class RequestLogSnsPost extends Request {

    public RequestLogSnsPost() {
        setRequestUrl("/api/logSnsPost");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseLogSnsPost();
    }

    public void setSnsName(String name) {
        setRequestParameter("snsName",name);
    }

    /**
     * Sent under the bare name id; calling again replaces the earlier value.
     */
    public void setId(String id) {
        setRequestParameter("id",id);
    }
}

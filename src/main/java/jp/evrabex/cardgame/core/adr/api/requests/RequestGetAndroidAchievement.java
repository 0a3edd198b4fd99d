/*
 * Request for /api/getAndroidAchievement that sends one id and is answered by a new
 * ResponseGetAndroidAchievement.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseGetAndroidAchievement;

public class RequestGetAndroidAchievement extends Request {

    public RequestGetAndroidAchievement() {
        setRequestUrl("/api/getAndroidAchievement");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseGetAndroidAchievement();
    }

    /**
     * Sent as googleId, whereas the setGoogleId of RequestAddAndroidAchievement stores its id as
     * playerId.
     */
    public void setGoogleId(String id) {
        setRequestParameter("googleId", id);
    }
}

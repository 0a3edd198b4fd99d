/*
 * Request for /api/addAndroidAchievement, sent with the parameters ids and playerId and answered
 * by a new ResponseAddAndroidAchievement.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseAddAndroidAchievement;

public class RequestAddAndroidAchievement extends Request {

    public RequestAddAndroidAchievement() {
        setRequestUrl("/api/addAndroidAchievement");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseAddAndroidAchievement();
    }

    public void setIds(String id) {
        setRequestParameter("ids", id);
    }

    /**
     * Stored under the name playerId, not googleId; calling it again replaces the earlier id.
     */
    public void setGoogleId(String id) {
        setRequestParameter("playerId", id);
    }
}

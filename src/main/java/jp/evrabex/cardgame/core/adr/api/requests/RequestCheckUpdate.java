/*
 * Request for /api/forceUpdate that sends the app id and app version as appId and version. Its
 * reply object is a ResponseCheckUpdate.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdate;

public class RequestCheckUpdate extends Request {

    public RequestCheckUpdate() {
        setRequestUrl("/api/forceUpdate");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseCheckUpdate();
    }

    public void setAppId(String id) {
        setRequestParameter("appId", id);
    }

    /**
     * Stored under the name version, not appVersion.
     */
    public void setAppVersion(String version) {
        setRequestParameter("version", version);
    }
}

/*
 * Request for /api/getHeaderFooter that sends a type and, when given, a device. Its reply object
 * is a ResponseNewSkin.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseNewSkin;

public class RequestNewSkin extends Request {

    public RequestNewSkin() {
        setRequestUrl("/api/getHeaderFooter");
    }

    @Override
    public Response getResponse() throws Exception {
        return new ResponseNewSkin();
    }

    public void setType(String type) {
        setRequestParameter("type", type);
    }

    public void setDeviceType(String type) {
        // A null device type leaves the parameter out, so the query lacks device instead of
        // failing in getRequestParameter.
        if (type != null) {
            setRequestParameter("device", type);
        }
    }

}

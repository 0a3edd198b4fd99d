/*
 * Base for API request objects. A subclass constructor sets the endpoint path and its setters
 * store named parameters. Its getResponse override supplies the matching response object. Callers
 * then read the URL with getRequestUrl, which for GET appends the query built by
 * getRequestParameter.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.common.Logger;

public class Request {

    private String requestUrl;
    /**
     * Setting the same name again replaces the earlier value. The query lists pairs in HashMap
     * iteration order, not in the order the setters were called.
     */
    private Map<String, Object> parameters = new HashMap<>();

    /**
     * The base version always throws; a subclass with an endpoint overrides it to return its own
     * response type.
     */
    public Response getResponse() throws Exception {
        throw new Exception("Unhandle");
    }

    protected void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Only the GET form carries the query, e.g. "/api/advid?advId=a+b". With no parameters it
     * ends in a bare "?".
     */
    public String getRequestUrl(boolean isGet) throws Exception {
        if (isGet) {
            return requestUrl + "?" + getRequestParameter();
        } else {
            return requestUrl;
        }
    }

    protected void setRequestParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public String getRequestParameter() throws Exception {
        StringBuilder param = new StringBuilder();
        boolean paramEmpty = true;
        String value;
        if (parameters.isEmpty()) {
            return "";
        }
        for (String key : parameters.keySet()) {
            // Keys go in unencoded and values are URL-encoded as UTF-8, e.g. {advId: "a b"} gives
            // "advId=a+b". Every later pair gets a leading "&". A null value makes toString throw
            // NullPointerException.
            value = parameters.get(key).toString();
            if (paramEmpty) {
                param.append(key + "=" + URLEncoder.encode(value, "utf-8"));
                paramEmpty = false;
            } else {
                param.append("&" + key + "=" + URLEncoder.encode(value, "utf-8"));
            }
        }
        String s = param.toString();
        Logger.i(s);
        return s;
    }
}

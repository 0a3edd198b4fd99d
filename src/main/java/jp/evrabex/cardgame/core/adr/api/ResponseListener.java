package jp.evrabex.cardgame.core.adr.api;

import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.Response;

/**
 * This class is the listener of onResponseSuccess/onResponseFailed/onResponseCanceled
 */
public interface ResponseListener {

    /**
     * This method is the callback when the response is successful.
     *
     * @param request The request
     * @param response The response
     */
    void onResponseSuccess(Request request, Response response);

    /**
     * This method is the callback when the response is failed.
     *
     * @param request The request
     * @param errorMessage The error message
     */
    void onResponseFailed(Request request, String errorMessage);

    /**
     * This method is the callback when the request is canceled.
     *
     * @param request The request
     */
    void onResponseCanceled(Request request);
}

/*
 * Parses the reply to a coin purchase log, keeping only the base class's success flag and error
 * text.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseLogBuyCoin extends Response {
    public ResponseLogBuyCoin() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            this.responseJson = null;
            return true;
        }
    }
}

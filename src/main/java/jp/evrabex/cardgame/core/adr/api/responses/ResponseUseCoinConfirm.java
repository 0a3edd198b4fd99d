/*
 * Parses the reply confirming a coin spend, keeping only the base class's success flag and error
 * text.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseUseCoinConfirm extends Response {
    public ResponseUseCoinConfirm() {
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

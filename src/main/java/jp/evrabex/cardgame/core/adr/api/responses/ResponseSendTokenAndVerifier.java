/*
 * Parses the reply to sending a token and verifier; only the base class's success flag and error
 * text are kept.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseSendTokenAndVerifier extends Response {
    public ResponseSendTokenAndVerifier() {
    }

    //kế thừa từ lớp cha
    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            this.responseJson = null;
            return true;
        }
    }
}

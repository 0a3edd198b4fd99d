/*
 * Parses the reply carrying a temporary credential and keeps the "code" field as the token.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseGetTemporaryCredentical extends Response {
    private String temporaryToken = null;

    public ResponseGetTemporaryCredentical() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // Filled only on a success status, with an empty string if "code" is absent;
                // otherwise it stays null.
                this.temporaryToken = this.responseJson.optString("code");
            }

            this.responseJson = null;
            return true;
        }
    }

    public String getTemporaryToken() {
        return this.temporaryToken;
    }
}

/*
 * Parses the server's reply to registering an advertising ID and keeps its "msg" text when the
 * base class reports a success status.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseAddAdvertisingId extends Response {
    private String message = null;

    public ResponseAddAdvertisingId() {
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Returns true whenever the JSON parsed, even when the server's status was not success, so
     * callers must also check isSuccess.
     */
    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                this.message = this.responseJson.optString("msg");
            }

            this.responseJson = null;
            return true;
        }
    }
}

/*
 * Parses a purchase verification reply and keeps the "payload" field it returns.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponsePurchaseVerify extends Response {
    private String developerPayload = null;

    public ResponsePurchaseVerify() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // Remains null unless the status is success; with success, a missing "payload"
                // gives an empty string.
                this.developerPayload = this.responseJson.optString("payload");
            }

            this.responseJson = null;
            return true;
        }
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }
}

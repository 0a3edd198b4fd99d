/*
 * Parses the reply that supplies a developer payload for a purchase, read from the "payload"
 * field.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponsePurchasePayload extends Response {
    private String developerPayload = null;

    public ResponsePurchasePayload() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // Set only on a success status, and empty if "payload" is absent; otherwise
                // getDeveloperPayload returns null.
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

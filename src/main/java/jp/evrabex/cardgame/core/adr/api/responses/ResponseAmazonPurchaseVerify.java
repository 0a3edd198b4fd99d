/*
 * Parses the reply to an Amazon purchase verification and exposes its status text.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseAmazonPurchaseVerify extends Response {
    private String status;

    public ResponseAmazonPurchaseVerify() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            // isSuccess is true only when "status" equals "success", so after a successful parse
            // getStatusVerify returns "success"; otherwise it stays null.
            if (this.isSuccess()) {
                this.status = this.responseJson.optString("status");
            }

            this.responseJson = null;
            return true;
        }
    }

    public String getStatusVerify() {
        return this.status;
    }
}

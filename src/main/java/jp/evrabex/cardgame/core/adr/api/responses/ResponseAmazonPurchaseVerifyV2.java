/*
 * Parses the second form of the Amazon purchase verification reply and exposes its status text.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseAmazonPurchaseVerifyV2 extends Response {
    private String status;

    public ResponseAmazonPurchaseVerifyV2() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            // The base class sets success only when "status" is "success", so this field holds
            // "success" after a successful parse and null otherwise.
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

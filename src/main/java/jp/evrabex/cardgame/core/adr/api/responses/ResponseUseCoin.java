/*
 * Parses the reply to a coin spend request and keeps the "transactionId" the server returns.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseUseCoin extends Response {
    private String transactionId = null;

    public ResponseUseCoin() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // Set only on a success status; callers get null otherwise, and an empty string if
                // the key is missing.
                this.transactionId = this.responseJson.optString("transactionId");
            }

            this.responseJson = null;
            return true;
        }
    }

    /**
     * lấy TransactionId bên ngoài
     */
    public String getTransactionId() {
        return this.transactionId;
    }
}

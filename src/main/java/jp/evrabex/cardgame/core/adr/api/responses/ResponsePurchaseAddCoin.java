/*
 * Parses the reply to a coin purchase, keeping the total and added coin counts and the price as
 * longs.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponsePurchaseAddCoin extends Response {
    private long totalCoin = 0L;
    private long addedCoin = 0L;
    private long price = 0L;

    public ResponsePurchaseAddCoin() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // optLong yields 0 for a missing or non-numeric field, and all three stay 0 when
                // the status is not success.
                this.totalCoin = this.responseJson.optLong("totalCoin");
                this.addedCoin = this.responseJson.optLong("addedCoin");
                this.price = this.responseJson.optLong("price");
            }

            this.responseJson = null;
            return true;
        }
    }

    public long getTotalCoin() {
        return this.totalCoin;
    }

    public long getAddedCoin() {
        return this.addedCoin;
    }

    public long getPrice() {
        return this.price;
    }
}

/*
 * Parses the analytics status reply and records whether the "flurry" flag is on.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseCheckFlurryStatus extends Response {

    private boolean flurryON = false;

    public ResponseCheckFlurryStatus() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // Stays false when the status is not success or "flurry" is absent, since
                // optBoolean defaults to false.
                this.flurryON = this.responseJson.optBoolean("flurry");
            }

            this.responseJson = null;
            return true;
        }
    }

    public boolean isFlurryON() {
        return this.flurryON;
    }
}

/*
 * Parses the tutorial completion check, reading the boolean "check" field after a successful
 * status.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseCheckCompleteTutorial extends Response {
    private boolean completed = false;

    public ResponseCheckCompleteTutorial() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // optBoolean yields false when "check" is absent, so a missing field reads as not
                // completed, the same as a failed status.
                this.completed = this.responseJson.optBoolean("check");
            }

            this.responseJson = null;
            return true;
        }
    }

    public boolean isCompleted() {
        return this.completed;
    }
}

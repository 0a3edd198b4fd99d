/*
 * Parses the reply to a token registration, keeping the "msg" text when the status is success.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

/**
 * Sử dụng hàm parseResponse của lớp cha
 */
public class ResponseAddToken extends Response {
    private String message = null;

    public ResponseAddToken() {
    }

    public String getMessage() {
        return this.message;
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            // On a failed status the base class has already put "msg" into errorMsg, so message
            // stays null.
            if (this.isSuccess()) {
                this.message = this.responseJson.optString("msg");
            }

            this.responseJson = null;
            return true;
        }
    }
}

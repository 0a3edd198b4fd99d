/*
 * Parses the reply to an OAuth verifier submission and keeps the "code" field as the verification
 * code.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseSendOAuthVerifier extends Response {
    private String verificationCode = null;

    public ResponseSendOAuthVerifier() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // Null unless the status is success; with success and no "code" key, optString
                // gives an empty string.
                this.verificationCode = this.responseJson.optString("code");
            }

            this.responseJson = null;
            return true;
        }
    }

    public String getVerificationCode() {
        return this.verificationCode;
    }
}

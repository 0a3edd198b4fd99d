/*
 * Parses the reply to a device log upload, keeping only the base class's success flag and error
 * text.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseDeviceLog extends Response {
    public ResponseDeviceLog() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            this.responseJson = null;
            return true;
        }
    }
}

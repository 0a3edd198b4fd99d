/*
 * Parses the reply to adding an achievement; only the base class's success flag and error text are
 * kept.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseAddAndroidAchievement extends Response {
    public ResponseAddAndroidAchievement() {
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

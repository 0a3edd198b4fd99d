/*
 * Parses the unread message count, which the server sends in the "msg" field.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

public class ResponseGetUnreadMessage extends Response {

    private int badgeNum;

    public ResponseGetUnreadMessage() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // optInt returns 0 when "msg" is missing or not numeric; a numeric string such as
                // "3" becomes 3.
                this.badgeNum = this.responseJson.optInt("msg");
            }

            this.responseJson = null;
            return true;
        }
    }

    public int getBadgeNum() {
        return this.badgeNum;
    }
}

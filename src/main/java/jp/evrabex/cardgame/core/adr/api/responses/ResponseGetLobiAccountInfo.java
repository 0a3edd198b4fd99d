/*
 * Parses account link info; only when the reported "type" is "lobi" does it copy iv, the encrypted
 * external ID and the name from the nested "info" object.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

import org.json.JSONObject;

public class ResponseGetLobiAccountInfo extends Response {
    private String type;
    private String iv;
    private String exIdEncrypt;
    private String name;

    public ResponseGetLobiAccountInfo() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                this.type = this.responseJson.optString("type");
                // For any other type, and on a failed status, the three fields stay null.
                if ("lobi".equals(this.type)) {
                    JSONObject info = this.responseJson.optJSONObject("info");
                    this.iv = info.optString("iv");
                    this.exIdEncrypt = info.optString("ex_id_encrypt");
                    this.name = info.optString("name");
                }
            }

            // The JSON is released after copying, so the getters return only the values copied
            // above.
            this.responseJson = null;
            return true;
        }
    }

    /**
     * cac hàm get để lấy các tham số : lobi:
     */
    public String getIv() {
        return this.iv;
    }

    public String getExIdEncrypt() {
        return this.exIdEncrypt;
    }

    public String getName() {
        return this.name;
    }
}

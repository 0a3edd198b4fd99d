package jp.evrabex.cardgame.core.adr.api.responses;

import jp.evrabex.cardgame.core.adr.common.Logger;

import org.json.JSONObject;

/**
 * class dùng để hứng và xử lý response từ server
 */
public class Response {
    protected JSONObject  responseJson = null;  //json respon từ server trả về
    protected String      errorMsg     = null;  // nói lên lỗi nào ko cho ta lấy data
    protected boolean     success      = false; // trạng thái này dùng để check xem có thành công hay ko

    public Response() {
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Returns true whenever the body parses as JSON, even if status is not "success"; callers
     * check isSuccess() for that. Null, empty or unparsable input returns false with errorMsg set.
     */
    public boolean parseResponse(String s) {
        if (s != null && s.length() > 0) {
            try {
                Logger.i(this.getClass().getSimpleName() + s);
                this.responseJson = new JSONObject(s);
                if (this.responseJson != null) {
                    if ("success".equals(this.responseJson.optString("status"))) {
                        // success is only ever set to true here and never cleared, so one instance
                        // serves a single parse.
                        this.success = true;
                    } else {
                        this.errorMsg = this.responseJson.optString("msg", "Server response: NOT success");
                    }

                    return true;
                }

                this.errorMsg = "Cannot convert json string to json object";
            } catch (Exception exception) {
                this.errorMsg = "Error init json object from json string: " + exception.toString();
                Logger.e(exception);
            }

            return false;
        } else {
            this.errorMsg = "Json string is null or empty";
            return false;
        }
    }
}

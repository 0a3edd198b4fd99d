/*
 * Parses the app version check: after the base class confirms a success status, it copies the
 * update dialog's title and text, the newest version string, the download link and three flags out
 * of the JSON before releasing it. Callers read the results through the getters, which hold null
 * and false until a successful parse.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

/**
 * kế thừa từ class Response
 */
public class ResponseCheckUpdate extends Response {
    private String  title         = null;
    private String  message       = null;
    private String  latestVersion = null;
    private String  updateUrl     = null;
    private boolean mustUpdate    = false;
    private boolean haveNewVersion  = false;
    private boolean fullSSL       = false;

    public ResponseCheckUpdate() {
    }

    /**
     * parseResponse lấy dữ liệu json từ Api bằng hàm parse
     */
    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // optString gives an empty string for a missing key, so after success these
                // strings are never null; on a failed status they all stay null.
                this.title = this.responseJson.optString("title");
                this.message = this.responseJson.optString("message");
                this.latestVersion = this.responseJson.optString("newest_version");
                this.updateUrl = this.responseJson.optString("update_url");
                this.mustUpdate = this.responseJson.optBoolean("force_flag");
                this.haveNewVersion = this.responseJson.optBoolean("update_flag");
                this.fullSSL = this.responseJson.optBoolean("ssl");
            }

            // The JSON is dropped once copied, so the getters read only the fields.
            this.responseJson = null;
            return true;
        }
    }
    /**
     * các hàm get lần lượt
     */
    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    public String getLatestVersion() {
        return this.latestVersion;
    }

    public String getUpdateUrl() {
        return this.updateUrl;
    }

    public boolean isMustUpdate() {
        return this.mustUpdate;
    }

    public boolean isHaveNewVersion() {
        return this.haveNewVersion;
    }

    public boolean isFullSSL() {
        return this.fullSSL;
    }
}

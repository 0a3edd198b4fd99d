/*
 * Parses a new skin notice: after a success status it copies the date, skin ID and type strings.
 * It then turns each object in "list_button" into an ImgItemInfo holding a name and a link.
 * Callers read the strings and the list through the getters once parsing returns.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

import java.util.ArrayList;

import jp.evrabex.cardgame.core.adr.common.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mục đích xử lý các dữ liệu trả về từ server
 */
public class ResponseNewSkin extends Response {
    private String date = null;
    private String skinId = null;
    private String type = null;
    /**
     * Plain holder whose public fields are filled directly by parseResponse.
     */
    public class ImgItemInfo {
        public String name;
        public String link;
    }

    /**
     * Created with the object and only appended to, so a second parse adds to the earlier buttons.
     */
    private ArrayList<ResponseNewSkin.ImgItemInfo> imgInfo = new ArrayList();

    public ResponseNewSkin() {
    }

    public String getType() {
        return this.type;
    }

    public String getDate() {
        return this.date;
    }

    public String getSkinId() {
        return this.skinId;
    }

    public ArrayList<ResponseNewSkin.ImgItemInfo> getImgInfo() {
        return this.imgInfo;
    }


    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // These are copied before the try, so they stay set even when "list_button" is
                // missing.
                this.date = this.responseJson.optString("date");
                this.skinId = this.responseJson.optString("skinId");
                this.type = this.responseJson.optString("type");

                try {
                    // A missing "list_button" throws here and is logged by the catch, leaving
                    // imgInfo with no new entries.
                    JSONArray buttons = this.responseJson.getJSONArray("list_button");
                    if (buttons != null) {
                        for(int i = 0; i < buttons.length(); ++i) {
                            // A non-object element throws and ends the loop; buttons added before
                            // it remain.
                            JSONObject buttonJson = buttons.getJSONObject(i);
                            if (buttonJson != null) {
                                ResponseNewSkin.ImgItemInfo info = new ResponseNewSkin.ImgItemInfo();
                                info.name = buttonJson.optString("name");
                                info.link = buttonJson.optString("link");
                                this.imgInfo.add(info);
                            }
                        }
                    }
                }  catch (Exception exception) {
                    Logger.e(exception);
                }
            }

            this.responseJson = null;
            return true;
        }
    }
}

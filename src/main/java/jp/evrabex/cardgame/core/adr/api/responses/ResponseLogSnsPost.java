/*
 * Parses the reply to a social post log: on a success status it keeps the "msg" text. It then
 * builds a RewardInfo, holding an item name and an image string, for each object in the "rewards"
 * array, and callers read both through the getters.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

import java.util.ArrayList;

import jp.evrabex.cardgame.core.adr.common.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseLogSnsPost extends Response {
    private String message = null;

    public class RewardInfo {

        private String itemName = null;
        private String img = null;

        public String getItemName() {
            return this.itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getImg() {
            return this.img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    /**
     * Created with the object and only appended to, so repeated parses accumulate rewards.
     */
    private ArrayList<RewardInfo> rewardInfo = new ArrayList();

    public ResponseLogSnsPost() {
    }

    public String getMessage() {
        return this.message;
    }

    public ArrayList<RewardInfo> getRewardInfo() {
        return this.rewardInfo;
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // The message is set before the rewards are read, so it survives a missing or
                // broken "rewards" array.
                this.message = this.responseJson.optString("msg");

                try {
                    // getJSONArray throws when "rewards" is missing; the catch then logs it and
                    // the reward list stays as it was.
                    JSONArray rewards = this.responseJson.getJSONArray("rewards");

                    for(int i = 0; i < rewards.length(); ++i) {
                        // A non-object element throws and stops the loop, keeping the rewards
                        // added before it.
                        JSONObject rewardJson = rewards.getJSONObject(i);
                        if (rewardJson != null) {
                            ResponseLogSnsPost.RewardInfo info = new ResponseLogSnsPost.RewardInfo();
                            info.setItemName(rewardJson.optString("itemName"));
                            info.setImg(rewardJson.optString("img"));
                            this.rewardInfo.add(info);
                        }
                    }
                } catch (Exception exception) {
                    Logger.e(exception);
                }
            }

            this.responseJson = null;
            return true;
        }
    }
}

/*
 * Parses the sound update list: when the base class reports a success status, it walks the
 * "listEff" array and then the "listBg" array. Each JSON object becomes a SoundItemInfo tagged as
 * effect or background, and its position within its own array is recorded. All items land in one
 * list, effects first, which callers read through getSoundInfo.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

import java.util.ArrayList;

import jp.evrabex.cardgame.core.adr.common.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseCheckUpdateSounds extends Response {
    public class SoundItemInfo {
        private String  id = null;
        private String  name = null;
        private String  fileAdr = null;
        private String  md5Adr = null;
        private long    updateAt = 0L;
        private boolean effect = false; //false: backGround; true: Effect;
        /**
         * Stays -1 only until parsing sets it to the item's index in its source array.
         */
        private int     order = -1;
        private int     priority;

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public String getFileAdr() {
            return this.fileAdr;
        }

        public String getMd5Adr() {
            return this.md5Adr;
        }

        public long getUpdateAt() {
            return this.updateAt;
        }

        public boolean isEffect() {
            return this.effect;
        }

        public int getOrder() {
            return this.order;
        }

        public int getPriority() {
            return this.priority;
        }
    }

    /**
     * Created with the object and never cleared, so a second parse appends to the items from the
     * first.
     */
    private ArrayList<SoundItemInfo> soundInfo = new ArrayList();

    public ResponseCheckUpdateSounds() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // listKeys and isEffect are parallel arrays: index i pairs a JSON key with the flag
                // stored on each item built from that key.
                String[] listKeys = new String[]{"listEff", "listBg"};
                boolean[] isEffect = new boolean[]{true, false};

                /**
                 * duyệt lần lượt "listEff" (effect) rồi "listBg" (nhạc nền)
                 */
                for(int i = 0; i < listKeys.length; ++i) {
                    // The try sits inside the loop, so a missing or malformed "listEff" array is
                    // logged and "listBg" is still parsed.
                    try {
                        JSONArray jsonArray = this.responseJson.getJSONArray(listKeys[i]);
                        if (jsonArray != null) {
                            for(int j = 0; j < jsonArray.length(); ++j) {
                                // getJSONObject throws on a non-object element, which ends this
                                // array; items already added stay in the list.
                                JSONObject jsonObject = jsonArray.getJSONObject(j);

                                if (jsonObject != null) {
                                    SoundItemInfo info = new ResponseCheckUpdateSounds.SoundItemInfo();
                                    info.id = jsonObject.optString("id");
                                    info.name = jsonObject.optString("name");
                                    info.fileAdr = jsonObject.optString("fileAdr");
                                    info.md5Adr = jsonObject.optString("md5Adr");
                                    // optLong and optInt give 0 when "updateAt" or "priority" is
                                    // absent.
                                    info.updateAt = jsonObject.optLong("updateAt");
                                    info.priority = jsonObject.optInt("priority");
                                    info.effect = isEffect[i];
                                    // Example: "listEff" with two items and "listBg" with one give
                                    // orders 0 and 1 for the effects and 0 for the background
                                    // item, in that list order.
                                    info.order = j;
                                    this.soundInfo.add(info);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        Logger.e(exception);
                    }
                }
            }

            this.responseJson = null;
            return true;
        }
    }

    public ArrayList<SoundItemInfo> getSoundInfo() {
        return this.soundInfo;
    }
}

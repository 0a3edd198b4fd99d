/*
 * Parses the sticker catalog into a list of groups; each group holds its id, name, update time and
 * its own stickers, and each sticker holds a value and an image string. Parsing uses the opt
 * accessors throughout, so a missing array yields no entries and non-object entries are skipped.
 * The class and both inner classes are Serializable, so the parsed catalog can be passed around or
 * stored as a Java object.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response is not Serializable, so its fields are not written; on deserialization its no-arg
 * constructor runs and they return to null and false.
 */
public class ResponseGetStickers extends Response implements Serializable {
    private static final long serialVersionUID = -4982414247704624421L;
    private ArrayList<ResponseGetStickers.StickerGroup> stickerGroups;


    /**
     * As a non-static inner class, each Sticker holds a reference to its enclosing
     * ResponseGetStickers, which Java serialization writes along with it.
     */
    public class Sticker implements Serializable {
        private static final long serialVersionUID = 4591783502353226474L;
        private String value = null;
        private String image = null;

        public Sticker() {
        }

        public String getValue() {
            return this.value;
        }

        public String getImage() {
            return this.image;
        }
    }

    public class StickerGroup implements Serializable {
        private static final long serialVersionUID = 2262693449147884358L;
        private long id;
        private String name;
        private long updateAt;
        private ArrayList<ResponseGetStickers.Sticker> stickers;

        public StickerGroup() {
        }

        public long getid() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public long getUpdateAt() {
            return this.updateAt;
        }

        public ArrayList<ResponseGetStickers.Sticker> getStickers() {
            return this.stickers;
        }
    }


    public ResponseGetStickers() {
        // The list exists from construction, so getStickerGroups returns an empty list rather than
        // null when parsing fails or finds no groups.
        this.stickerGroups = new ArrayList();
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                JSONArray groups = this.responseJson.optJSONArray("groups");
                if (groups != null) {
                    for(int i = 0; i < groups.length(); ++i) {
                        JSONObject groupJson = groups.optJSONObject(i);
                        if (groupJson != null) {
                            ResponseGetStickers.StickerGroup group = new ResponseGetStickers.StickerGroup();
                            group.id = groupJson.optLong("id");
                            group.name = groupJson.optString("name");
                            group.updateAt = groupJson.optLong("updateAt");
                            // A group without a "stickers" array still gets an empty list, so
                            // getStickers is non-null for every parsed group.
                            ArrayList list = new ArrayList();
                            JSONArray stickers = groupJson.optJSONArray("stickers");
                            if (stickers != null) {
                                for(int j = 0; j < stickers.length(); ++j) {
                                    JSONObject stickerJson = stickers.optJSONObject(j);
                                    if (stickerJson != null) {
                                        ResponseGetStickers.Sticker sticker = new ResponseGetStickers.Sticker();
                                        sticker.value = stickerJson.optString("value");
                                        sticker.image = stickerJson.optString("image");
                                        list.add(sticker);
                                    }
                                }
                            }

                            group.stickers = list;
                            this.stickerGroups.add(group);
                        }
                    }
                }
            }

            this.responseJson = null;
            return true;
        }
    }

    /**
     * Hàm get stickerGroup
     */
    public ArrayList<ResponseGetStickers.StickerGroup> getStickerGroups() {
        return this.stickerGroups;
    }
}

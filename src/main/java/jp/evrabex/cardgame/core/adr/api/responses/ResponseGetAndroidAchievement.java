/*
 * Parses the stored achievements: on a success status it reads the "achievement" object and splits
 * its entries into two lists, one of keys and one of values.
 */
package jp.evrabex.cardgame.core.adr.api.responses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sử dụng hàm parseResponse lớp cha, xong mới lấy data chính
 */
public class ResponseGetAndroidAchievement extends Response {
    private List<String> listValue;
    private List<String> listKey;

    public ResponseGetAndroidAchievement() {
    }

    public boolean parseResponse(String s) {
        if (!super.parseResponse(s)) {
            return false;
        } else {
            if (this.isSuccess()) {
                // Both lists are created anew on each successful parse and stay null when the
                // status is not success.
                this.listValue = new ArrayList();
                this.listKey = new ArrayList();
                JSONObject achievement = (JSONObject)this.responseJson.opt("achievement");
                // Keys come in the JSON object's iteration order; index i of getArrayKey pairs
                // with index i of getArrayValue.
                Iterator iterator = achievement.keys();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();

                    try {
                        this.listKey.add(key);
                        // The key is added first and then its value, read with get and cast to
                        // String.
                        this.listValue.add((String)achievement.get(key));
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            this.responseJson = null;
            return true;
        }
    }

    public List<String> getArrayValue() {
        return this.listValue;
    }

    public List<String> getArrayKey() {
        return this.listKey;
    }
}

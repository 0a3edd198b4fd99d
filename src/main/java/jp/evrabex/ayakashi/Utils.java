package jp.evrabex.ayakashi;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.evrabex.ayakashi.dialog.GameAlertDialog;
import jp.evrabex.ayakashi.settings.Configs;

public class Utils {

    /**
     * Debug log, written only while Configs.DEBUG is on. A null message is logged as "null"
     * (Log.d refuses null).
     */
    public static void LogD(String tag, String msg) {
        if (Configs.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static AlertDialog.Builder createDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    /** Shows the exit dialog (yes ends the app, no closes the dialog). */
    public static void exitGameDlg(Activity activity) {
        GameAlertDialog.exitDialog(activity).show();
    }

    /**
     * Converts a JSON object to a map: nested objects become maps, arrays become lists and
     * JSONObject.NULL becomes null.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}

package jp.evrabex.ayakashi;

import android.content.Context;

/**
 * The app's own saved state: tutorial finished, member id and the downloaded sound list (JSON).
 */
public class AppSettings extends SharedPreferencesService {
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_FINISHED_TUTORIAL = "finished_tutorial";
    private static final String KEY_MEM_ID = "mem_id";
    private static final String KEY_MUSIC_LIST = "music_list";

    public AppSettings(Context context) {
        super(context, PREFS_NAME);
    }

    public boolean isFinishedTutorial() {
        return getSettings().getBoolean(KEY_FINISHED_TUTORIAL, false);
    }

    public void saveFinishedTutorial() {
        getEditor().putBoolean(KEY_FINISHED_TUTORIAL, true).commit();
    }

    /** @return the member id, "" when none is known */
    public String getMemId() {
        return getSettings().getString(KEY_MEM_ID, "");
    }

    public void saveMemId(String memId) {
        getEditor().putString(KEY_MEM_ID, memId).commit();
    }

    /** @return the saved sound list, "" when none */
    public String getMusicList() {
        return getSettings().getString(KEY_MUSIC_LIST, "");
    }

    public void saveMusicList(String musicList) {
        getEditor().putString(KEY_MUSIC_LIST, musicList).commit();
    }
}

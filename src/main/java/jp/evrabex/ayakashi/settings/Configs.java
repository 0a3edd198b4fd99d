package jp.evrabex.ayakashi.settings;

import jp.evrabex.cardgame.core.adr.api.APIConfig;
import jp.evrabex.cardgame.core.adr.common.Application;

/**
 * Where the game lives. GAME_URL and API_URL carry no trailing slash: the WebView appends page
 * paths ("/mypage") and the API helpers append "/api/...".
 */
public class Configs {

    /** Debug switches (domain dialog, debug logs). Off in the shipped build. */
    public static boolean DEBUG = false;

    /** The shipped game host. */
    public static String GAME_URL = "https://ayakashi.evrabex.jp";
    public static String API_URL = GAME_URL;

    /**
     * Points the game and the API at a host: a URL such as the domain dialog offers, or a bare host
     * such as "127.0.0.1:8080", which is served over http.
     */
    public static void setDomain(String domain) {
        GAME_URL = domain.contains("://") ? domain : "http://" + domain;
        API_URL = GAME_URL;
        APIConfig.setAPIUrlPrefix(API_URL);
    }

    public static String MD5(String data) {
        return Application.computeMD5(data);
    }
}

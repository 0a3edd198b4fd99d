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
    public static final String DEFAULT_GAME_URL = "https://ayakashi.evrabex.jp";

    public static String GAME_URL = DEFAULT_GAME_URL;
    public static String API_URL = DEFAULT_GAME_URL;

    /**
     * Points the game and the API at a host, e.g. "dev.example.jp" or "127.0.0.1:8080" (served
     * over http). A value that already names a scheme is kept as it is; an empty one restores the
     * shipped host.
     */
    public static void setDomain(String domain) {
        String url = domain == null ? "" : domain.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (url.length() == 0) {
            url = DEFAULT_GAME_URL;
        } else if (!url.contains("://")) {
            url = "http://" + url;
        }
        GAME_URL = url;
        API_URL = url;
        APIConfig.setAPIUrlPrefix(API_URL);
    }

    public static String MD5(String data) {
        return Application.computeMD5(data);
    }
}

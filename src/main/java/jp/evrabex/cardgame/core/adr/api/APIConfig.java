package jp.evrabex.cardgame.core.adr.api;

import android.util.Log;

import jp.evrabex.cardgame.core.adr.common.Application;
import jp.evrabex.cardgame.core.adr.common.Device;

/**
 * This class manages APIConfig information.
 */
public class APIConfig {

    static {
        // Runs once, at class load. It logs an error whenever the library version string contains
        // "_debug".
        if(Constants.API_LIB_VERSION.contains(Constants.API_LIB_DEBUG_INFO)) {
            Log.e(Constants.API_LIB_DEBUG_TAG, "This version only uses for debug");
        }
    }

    /** The connection timeout */
    private static int connectionTimeout = 30 * 1000;

    /** The API url prefix info */
    private static String apiUrlPrefix = "";

    /** The useragent info */
    private static String userAgent = "";

    /** The gameUUID info */
    private static String gameUUID = "";

    /** The userToken info */
    private static String gameUserToken = "";

    /** The gameId info */
    private static String gameID = "";

    /** The appBundleId info */
    private static String appBundleId = Application.packageName();

    /** The appVersion info */
    private static String appVersion = Application.currentVersion();

    /** The devicePixelRatio info */
    private static String devicePixelRatio = Device.getDensityDpi();


    /**
     * Set the connection timeout(mSec)
     *
     * @param connectionTimeout The connection timeout to set
     */
    public static void setConnectionTimeout(int connectionTimeout) {
        // No range check is made, so zero or negative values are stored as given. The default is
        // 30 * 1000 = 30000 ms.
        APIConfig.connectionTimeout = connectionTimeout;
    }

    /**
     * Get the connection timeout(mSec)
     *
     * @return connectionTimeout The connection timeout
     */
    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Set the API URL prefix
     *
     * @param apiUrlPrefix The API URL prefix to set
     */
    public static void setAPIUrlPrefix(String apiUrlPrefix) {
        // The prefix is stored verbatim; it is empty until set. All settings here are static and
        // shared by the whole process.
        APIConfig.apiUrlPrefix = apiUrlPrefix;
    }

    /**
     * Get the API URL prefix
     *
     * @return apiUrlPrefix The API URL prefix
     */
    public static String getAPIUrlPrefix() {
        return APIConfig.apiUrlPrefix;
    }

    /**
     * Set the userAgent
     *
     * @param userAgent The userAgent to set
     */
    public static void setUserAgent(String userAgent) {
        APIConfig.userAgent = userAgent;
    }

    /**
     * Get the userAgent
     *
     * @return userAgent The userAgent
     */
    public static String getUserAgent() {
        return APIConfig.userAgent;
    }

    /**
     * Set the gameUUID
     *
     * @param gameUUID The gameUUID to set
     */
    public static void setGameUUID(String gameUUID) {
        // Like the token and the game ID, this starts as an empty string, and any value, null
        // included, is stored without checks.
        APIConfig.gameUUID = gameUUID;
    }

    /**
     * Get the gameUUID
     *
     * @return gameUUID The gameUUID
     */
    public static String getGameUUID() {
        return APIConfig.gameUUID;
    }

    /**
     * Get the gameUserToken
     *
     * @return gameUserToken The gameUserToken
     */
    public static String getGameUserToken() {
        return APIConfig.gameUserToken;
    }

    /**
     * Set the gameUserToken
     *
     * @param gameUserToken The gameUserToken to set
     */
    public static void setGameUserToken(String gameUserToken) {
        APIConfig.gameUserToken = gameUserToken;
    }

    /**
     * Set the gameID
     *
     * @param gameID The gameID to set
     */
    public static void setGameID(String gameID) {
        APIConfig.gameID = gameID;
    }

    /**
     * Get the gameID
     *
     * @return gameID The gameID
     */
    public static String getGameID() {
        return APIConfig.gameID;
    }

    /**
     * Set the appBundleId
     *
     * @param appBundleId The appBundleId to set
     */
    public static void setAppBundleId(String appBundleId) {
        // The bundle ID, app version and pixel ratio are filled from Application and Device when
        // the class loads. Calling a setter replaces that default.
        APIConfig.appBundleId = appBundleId;
    }

    /**
     * Get the appBundleId
     *
     * @return appBundleId The appBundleId
     */
    public static String getAppBundleId() {
        return APIConfig.appBundleId;

    }

    /**
     * Set the appVersion
     *
     * @param appVersion The appVersion to set
     */
    public static void setAppVersion(String appVersion) {
        APIConfig.appVersion = appVersion;
    }

    /**
     * Get the appVersion
     *
     * @return appVersion The appVersion
     */
    public static String getAppVersion() {
        return APIConfig.appVersion;
    }

    /**
     * Set the devicePixelRatio
     *
     * @param devicePixelRatio The devicePixelRatio to set
     */
    public static void setDevicePixelRatio(String devicePixelRatio) {
        // The ratio is kept as a string exactly as Device.getDensityDpi() returns it or as the
        // caller passes it.
        APIConfig.devicePixelRatio = devicePixelRatio;
    }

    /**
     * Get the devicePixelRatio
     *
     * @return devicePixelRatio The devicePixelRatio
     */
    public static String getDevicePixelRatio() {
        return APIConfig.devicePixelRatio;
    }
}

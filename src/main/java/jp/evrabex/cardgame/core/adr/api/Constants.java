package jp.evrabex.cardgame.core.adr.api;

/**
 * This class contains constants
 */
public class Constants {

    /** The debug tag of this library only for debug mode */
    public static final String API_LIB_DEBUG_TAG = "LIB-API";

    /** The debug info of this library only for debug mode */
    public static final String API_LIB_DEBUG_INFO = "_debug";

    /** The library version */
    public static final String API_LIB_VERSION = "1.0.8.1603081543";
}

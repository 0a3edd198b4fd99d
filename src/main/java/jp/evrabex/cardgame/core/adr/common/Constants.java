/*
 * Library version and debug markers read by CommonConfig at class load, plus the path pieces that
 * DirStorage joins into its external-storage folders.
 */
package jp.evrabex.cardgame.core.adr.common;

public class Constants {

    public static final String COMMON_LIB_VERSION = "1.0.2.1402261630";

    public static final String COMMON_LIB_DEBUG_INFO = "_debug";
    public static final String COMMON_LIB_DEBUG_TAG = "LIB-COMMON";

	/**
	 * The pieces are concatenated with no extra separators, so their own slashes are what split
	 * the path.
	 */
	public static final String ROOT_FOLDER = "/data/.nomedia/";
	public static final String SKIN_FOLDER = "skin";
	public static final String EVRABEX = "/evrabex/";
}

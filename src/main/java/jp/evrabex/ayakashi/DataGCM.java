package jp.evrabex.ayakashi;

/**
 * The last push message received while the game is open: its text, badge count, target id (type)
 * and action.
 */
public class DataGCM {
    public String message = "";
    public String badge = "";
    public String type = "";
    public String actionType = "";
}

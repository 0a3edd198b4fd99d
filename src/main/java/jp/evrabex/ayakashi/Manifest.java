/*
 * Holds the app's custom messaging permission name as a constant.
 */
package jp.evrabex.ayakashi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.evrabex.ayakashi.permission.C2D_MESSAGE";
    }
}

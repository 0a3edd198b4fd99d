/*
 * Declares no members, so an instance carries only Helper's fields and methods.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

public class HelperDeviceLog extends Helper {
}

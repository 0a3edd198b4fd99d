/*
 * Adds nothing to Request: no endpoint path, no parameters and no getResponse override.
 */
package jp.evrabex.cardgame.core.adr.api.requests;

public class RequestDeviceLog extends Request {
}

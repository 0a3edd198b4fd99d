/*
 * Callback through which a finished remote log upload reports itself.
 */
package jp.evrabex.ayakashi.debuglog;

public interface CompleteLogRemote
{
	void completeRemoteLog(LogRemote.DebugClass debug);

}

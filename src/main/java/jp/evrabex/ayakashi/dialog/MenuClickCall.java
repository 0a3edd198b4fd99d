/*
 * Callback receiving the name of a tapped menu entry.
 */
package jp.evrabex.ayakashi.dialog;

public interface MenuClickCall
{
	public void onMenuClickCall(String nameMenu);
}

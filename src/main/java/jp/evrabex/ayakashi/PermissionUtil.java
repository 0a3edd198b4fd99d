/*
 * Reports whether a permission request was fully granted, requiring every result to be
 * PERMISSION_GRANTED.
 */
package jp.evrabex.ayakashi;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {

	public static boolean verifyPermissions(int[] grantResults) {

		// An empty result array counts as not granted.
		if (grantResults.length < 1) {

			return false;
		}

		for (int result : grantResults) {

			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}
}

/*
 * Callbacks that the skin download task uses to report each image, each failure and the end of the
 * batch.
 */
package jp.evrabex.cardgame.core.adr.skin;

import android.graphics.Bitmap;

public interface DownloadSkinListener {
	public void onDownloadCompeleted();
	public void onDownloadError(Exception e);
	public void onDownloadItemError();
	public void onDownloadItemCompeleted(Bitmap bitmap,String name,String skinId, String date);
}

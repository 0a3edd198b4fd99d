/*
 * Downloads each image listed in a skin response on a background thread and decodes it to a
 * bitmap. Every image is reported to the listener as either a completed item or an error. Once all
 * images have been tried, the completion callback runs on the main thread.
 */
package jp.evrabex.cardgame.core.adr.skin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import jp.evrabex.cardgame.core.adr.api.responses.ResponseNewSkin;

public class DownloadSkinAsyncTask extends  AsyncTask <Void, Void, Void>{

	private DownloadSkinListener listener;
	private ResponseNewSkin skin;
	
	public DownloadSkinAsyncTask(DownloadSkinListener listener, ResponseNewSkin skin) {
		this.listener = listener;
		this.skin = skin;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		for(int i = 0; i < skin.getImgInfo().size(); i++) {
			// Each failure, including a null decode, goes to onDownloadError and the loop moves on
			// to the next image.
			try {
				String downloadUrl = skin.getImgInfo().get(i).link;
				String name = skin.getImgInfo().get(i).name;
				InputStream input = new URL(downloadUrl).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				input.close();
				if( bitmap != null){
					listener.onDownloadItemCompeleted(bitmap,name,skin.getSkinId(), skin.getDate());
				}else{
					Exception e = new Exception("Can not download: " + downloadUrl);
					listener.onDownloadError(e);
				}
			} catch (Exception e) {
				listener.onDownloadError(e);
			}			
		}
		return null;
	}
		
	@Override
	protected void onPostExecute(Void result) {
		listener.onDownloadCompeleted();
		super.onPostExecute(result);
	}
}

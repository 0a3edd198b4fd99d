/*
 * Manages cached skin images on disk, using one DirStorage directory per skin and naming each file
 * name_date.png. It saves downloaded bitmaps and removes files from other dates. It also drops
 * already-cached entries from a pending download list and loads cached files back as drawables.
 */
package jp.evrabex.cardgame.core.adr.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import jp.evrabex.cardgame.core.adr.api.responses.ResponseNewSkin;
import jp.evrabex.cardgame.core.adr.common.DirStorage;

public class StorageSkin {

	public static boolean saveNoMediaFile(Context context,Bitmap bitmap, String name, String skinName, String date) {
		String fullName = genFileName(name,date);
		return DirStorage.saveImg(context, bitmap, DirStorage.getSkinCacheDirectory(context, skinName).getAbsolutePath(), fullName, "png");
	}
	
	/**
	 * Example: name card with date v2 gives card_v2.png.
	 */
	private static String genFileName(String name, String date) {
		return name + "_" + date + ".png";
	}
	
	public static boolean deleteOutOfDateImgs(Context context, String skinName, String date) {
		File[] files = DirStorage.getSkinCacheDirectory(context, skinName).listFiles();
		for(int i = 0; i < files.length ; i++) {
			if(files[i].isFile()) {
				String name = files[i].getName();
				// Any png file whose name lacks _date is removed, so only images of the given date
				// remain. The method returns true whatever the delete results are.
				if(name.contains(".png") && !name.contains("_" + date)) {
					files[i].delete();
				}
			}
		}
		return true;
	}
	
	public static boolean deleteDownloadedItem(Context context, ResponseNewSkin skin) {
		for(int i = 0; i < skin.getImgInfo().size() ; i++) {
			String name = skin.getImgInfo().get(i).name;
			String fullName = genFileName(name,skin.getDate());
			File file = new File(DirStorage.getSkinCacheDirectory(context, skin.getSkinId()), fullName);
			if(file.exists()) {
				// Removing an entry shifts later entries down, so i is decremented to re-check the
				// same index. What remains in the list are the images not yet on disk.
				skin.getImgInfo().remove(i);
				i--;
			}
		}
		return true;
	}
	
	public static boolean hasImg(Context context, String name, String date, String skinName) {
		String fullName = genFileName(name, date);
		File file = new File(DirStorage.getSkinCacheDirectory(context, skinName), fullName);
		if(file.exists()) {
			return true;
		}
		return false;
	}
	
	public static Drawable getDrawable(Context context, String name, String date, String skinName) {
		// For a missing or undecodable file, decodeFile returns null, which is still wrapped in a
		// drawable.
		Bitmap bitmap = BitmapFactory.decodeFile(getFullPath(context, name, date, skinName));
		return new BitmapDrawable(context.getResources(), bitmap);
	}	
	
	private static String getFullPath(Context context, String name, String date, String skinName) {
		String fullName = genFileName(name, date);
		return DirStorage.getSkinCacheDirectory(context, skinName).getAbsolutePath() + "/" + fullName;
	}
}

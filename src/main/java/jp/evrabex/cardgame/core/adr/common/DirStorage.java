/*
 * Builds and creates the app's cache folders, and also writes bitmaps into a folder as PNG or
 * JPEG. When external storage is mounted it uses folders under /evrabex/<package>/data/.nomedia/;
 * otherwise it falls back to the internal cache directory. The path getters only build strings,
 * while the directory getters also create the folders.
 */
package jp.evrabex.cardgame.core.adr.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DirStorage {

    /**
     * On external storage the folder is the root plus "skin" plus skinName with no separator, e.g.
     * skinName "red" gives ".../data/.nomedia/skinred"; internally it is cacheDir/red, without the
     * skin prefix.
     */
    public static File getSkinCacheDirectory(Context context, String skinName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String cachePath = getSkinFolderOnExternalStorage(context, skinName);
            cacheDir = new File(cachePath);
        } else {
            cacheDir = new File(context.getCacheDir(), skinName);
        }
        // mkdirs also creates missing parent folders such as /evrabex/<package>.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Sounds share the root cache folder rather than having a subfolder of their own.
     */
    public static File getSoundCacheDirectory(Context context) {

        return getCacheDirectory(context);
    }

    /**
     * Same external-or-internal choice as getSkinCacheDirectory, but for the root folder itself;
     * internally that is the context's cache directory.
     */
    public static File getCacheDirectory(Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String cachePath = getRootFolderOnExternalStorage(context);
            cacheDir = new File(cachePath);
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

	public static String getSkinFolderOnExternalStorage(Context context, String skinName) {
    	// /evrabex/%pkgname%/data/.nomedia/
    	return getRootFolderOnExternalStorage(context) + Constants.SKIN_FOLDER + skinName;
    }

	public static String getSoundFolderOnExternalStorage(Context context) {
    	return getRootFolderOnExternalStorage(context);
    }

    /**
     * For a package named pkg on storage at /sdcard this gives /sdcard/evrabex/pkg/data/.nomedia/.
     */
    public static String getRootFolderOnExternalStorage(Context context) {
        String pkgName = context.getPackageName();

        return Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.EVRABEX
                + pkgName + Constants.ROOT_FOLDER;
    }

	/**
	 * The folder must already exist. Quality 100 is the maximum for JPEG and is ignored by
	 * lossless PNG. A format other than png or jpg still creates the file but writes nothing to
	 * it, and true is still returned.
	 */
	public static boolean saveImg(Context context, Bitmap bitmap, String folder, String filename, String formatName) {

        OutputStream outStream = null;

        try {
            File file = new File(folder, filename);
            outStream = new FileOutputStream(file);
            if ("png".equalsIgnoreCase(formatName)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            } else if ("jpg".equalsIgnoreCase(formatName)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            }
            outStream.flush();
        } catch (Exception e) {
            // Any failure while opening or writing returns false; the finally block closes the
            // stream either way and ignores errors from close.
            Logger.e(e);
            return false;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    
                }
            }
        }
        
        return true;
    }
}

/*
 * Downloads each sound item's file on its own background task, verifies an optional MD5 hex
 * digest, and reports each success through the listener. start loops over the items and calls
 * download for each one, and each MusicDownloaderTask checks free space, streams the body and
 * writes "<id><extension>" into the directory chosen by getCacheDirectory. The static
 * externalStorage flag is shared state: getCacheDirectory sets it and checkFreeSpace reads it
 * right after, so the measured filesystem matches the chosen directory. moveMusicFolder renames an
 * existing "music" directory to the ".nomedia" directory that getCacheDirectory uses.
 */
package jp.evrabex.ayakashi.music;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;

import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdateSounds.SoundItemInfo;

//@formatter:off
/**
 * 
 * Class tải file để phát nhạc
 * 
 * Bạn muốn gọi hàm:
 * MusicDownloader downloadFile = new MusicDownloader(ArrayList<SoundItemInfo> items, OnDownloadCompleted listener);
 * downloadFile.start(this);
 * 
 * Sau khi file tải xong thì gọi hàm void onDownloadCompleted(SoundItemInfo item) từ Listener,
 * 
 * ####################
 * File được lưu vào bộ nhớ ngoài nếu đã mount, nếu không thì lưu vào thư mục cache của app.
 * 
 * ###################$
 * đòi hỏi 2 quyền:
 * - android.permission.WRITE_EXTERNAL_STORAGE
 * - android.permission.INTERNET
 * 
 **/
//@formatter:on

public class MusicDownloader {
	ArrayList<SoundItemInfo> items;
	private OnDownloadCompleted listener;

	/**
	 * Rewritten by every getCacheDirectory call and true only when external storage was mounted at
	 * that call; being static, it is shared by all instances and by tasks running at the same
	 * time.
	 */
	private static boolean externalStorage = false;

	/**
	 * Callback khi file được tải xong
	 */
	public interface OnDownloadCompleted {
		public void onDownloadCompleted(SoundItemInfo item);
	}

	public MusicDownloader(ArrayList<SoundItemInfo> items,
			OnDownloadCompleted listener) {
		super();
		this.items = items;
		this.listener = listener;
	}

	public void download(SoundItemInfo item, Context context) {
		// The listener is invoked from doInBackground, so callbacks arrive off the main thread.
		new MusicDownloaderTask(item, context, listener).execute();
	}

	public void start(Context context) {
		// One task per item; a null items list throws here.
		for (SoundItemInfo item : items) {
			download(item, context);
		}
	}

	/**
	 * Đổi tên thư mục music cũ thành thư mục .nomedia nếu thư mục .nomedia chưa có
	 * 
	 * @param context
	 */
	public static void moveMusicFolder(Context context) {
		String appFolderPath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String appFullName = context.getPackageName();

			appFolderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/evrabex/" + appFullName + "/data/";

			File noneMedia = new File(appFolderPath, ".nomedia");
			// An existing ".nomedia" path is never replaced, so files already downloaded there are
			// kept.
			if (noneMedia.exists())
				return;

			File musicDir = new File(appFolderPath, "music");

			if (musicDir.exists()) {
				musicDir.renameTo(noneMedia);
			}
		}
	}

	/**
	 * When external storage is mounted this returns "<external
	 * root>/evrabex/<package>/data/.nomedia", otherwise the app's internal cache directory; mkdirs
	 * also creates missing parents on the first call.
	 */
	public static File getCacheDirectory(Context context) {
		File cacheDir = null;

		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {

			String appFullName = context.getPackageName();
			String phandoAppRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/evrabex/" + appFullName + "/data/";

			cacheDir = new File(phandoAppRoot, ".nomedia");
			externalStorage = true;
		}
		else {
			cacheDir = context.getCacheDir();
			externalStorage = false;
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * Measures the filesystem getCacheDirectory writes to; the call sets the externalStorage flag.
	 */
	private double checkFreeSpace(Context context) {
		double freeSize = 0;
		String appFullName = context.getPackageName();

		StatFs stat

		= null;
		// Called only to refresh externalStorage; the returned directory is not used.
		getCacheDirectory(context);
		if (externalStorage) {
			String phandoAppRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/evrabex/" + appFullName + "/data/";

			// Measures the data directory that contains ".nomedia", which the call above has just
			// created, so the path exists.
			stat = new StatFs(phandoAppRoot);
			// Doubles keep the product from overflowing: 2,000,000 blocks of 4096 bytes is about
			// 8.19e9 bytes, beyond int range.
			double sdAvailSize = (double) stat.getAvailableBlocks()
					* (double) stat.getBlockSize();
			freeSize = sdAvailSize;
		}
		else {
			stat = new StatFs(context.getCacheDir().getPath());
			double sdAvailSize = (double) stat.getAvailableBlocks()
					* (double) stat.getBlockSize();

			freeSize = sdAvailSize;
		}

		return freeSize;
	}

	/**
	 * One download per instance; doInBackground ignores its varargs and always returns null, so
	 * nothing reaches onPostExecute.
	 */
	public class MusicDownloaderTask extends AsyncTask<String, Integer, String> {
		private SoundItemInfo item;
		private OnDownloadCompleted listener;
		private Context context;

		public MusicDownloaderTask(SoundItemInfo item, Context context,
				OnDownloadCompleted listener) {
			this.item = item;
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			try {
				URL url = new URL(item.getFileAdr());
				URLConnection connection = url.openConnection();
				connection.connect();
				// getContentLength gives -1 when the length is unknown, and -1 is below any
				// non-negative free size, so the download still proceeds.
				int fileLength = connection.getContentLength();

				// check free space
				if (fileLength < checkFreeSpace(context)) {

					// Calc MD5
					MessageDigest md5Digest = null;
					// Verification only runs when a non-empty expected digest is supplied;
					// otherwise the file is kept unchecked.
					if (this.item.getMd5Adr() != null
							&& this.item.getMd5Adr().length() > 0)
						md5Digest = MessageDigest.getInstance("MD5");

					// download the file
					InputStream input = new BufferedInputStream(url.openStream());

					// The extension keeps its dot, so ".../bgm01.ogg" yields ".ogg" and the file
					// becomes "<id>.ogg"; with no dot, substring(-1) throws and the catch below
					// ends the task without writing.
					String extension = this.item.getFileAdr().substring(
							this.item.getFileAdr().lastIndexOf("."));
					String fileName = this.item.getId() + extension;

					File cacheDirectory = getCacheDirectory(context);
					File fileDownload = new File(cacheDirectory, fileName);

					// Canonical paths resolve ".." segments, so an id like "../x" that would land
					// outside the directory is rejected before any file is created.
					if (!isInsideDirectory(cacheDirectory, fileDownload)) {
						input.close();
						return null;
					}

					OutputStream output = new FileOutputStream(fileDownload);

					byte data[] = new byte[1024];
					int count;
					// Hashing each chunk as it is written makes the digest cover exactly the saved
					// bytes without rereading the file.
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);

						if (md5Digest != null)
							md5Digest.update(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();

					if (md5Digest != null) {
						byte[] digest = md5Digest.digest();
						StringBuffer hexString = new StringBuffer();

						for (int i = 0; i < digest.length; i++) {
							// Masking with 0xFF stops sign extension, so byte -1 becomes "ff"
							// rather than "ffffffff", and byte 0x0a gives "a", which is padded to
							// "0a".
							String hex = Integer.toHexString(0xFF & digest[i]);
							while (hex.length() < 2) {
								hex = "0" + hex;
							}

							hexString.append(hex);
						}
						// String.equals is case-sensitive, so the expected digest must be
						// lowercase hex; on a mismatch the file is deleted and the listener is not
						// called.
						if (!hexString.toString().equals(this.item.getMd5Adr())) {
							// cleanup wrong file
							if (fileDownload.exists())
								fileDownload.delete();

							return null;
						}
					}

					listener.onDownloadCompleted(this.item);
				}
			} catch (Exception e) {
			}
			// Any exception (bad URL, network or I/O error) also ends here with no callback.
			return null;
		}

		private boolean isInsideDirectory(File directory, File file)
				throws IOException {
			String basePath = directory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Appending the separator makes a sibling such as ".nomedia2" fail the prefix test,
			// and the directory itself does not count as inside.
			return filePath.startsWith(basePath + File.separator);
		}
	}
}

/*
 * Downloads one sound file for a SoundItemInfo and reports success to a listener;
 * MusicDownloadManager runs it on its thread pool. run first compares the server's content length
 * with free space at the cache location. It then streams the file into the cache directory under
 * the item id plus the URL's extension, computing an MD5 alongside when the item carries one. A
 * size, checksum or I/O failure ends the job quietly, and the listener is called only on success.
 */
package jp.evrabex.ayakashi.music;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdateSounds.SoundItemInfo;

public class DownloadJob implements Runnable {

    static public interface OnDownloadCompleted {
        public void onDownloadCompleted(SoundItemInfo info);
    }

    private OnDownloadCompleted listener;
    private SoundItemInfo item;
    private Context context;
    /**
     * Read by the manager's comparator; higher values leave the queue first, and the manager sets
     * 0 or 1.
     */
    private int priority = 0;
    /**
     * Set only when run starts, so it stays null for a job that has not begun.
     */
    private Thread currentThread;
    /**
     * This is set by getCacheDirectory, which checkFreeSpace calls before reading it.
     */
    private static boolean externalStorage;

    public DownloadJob(Context context, SoundItemInfo item, OnDownloadCompleted listener) {
        this.item = item;
        this.listener = listener;
        this.context = context;
    }

    public DownloadJob(Context context, SoundItemInfo item, OnDownloadCompleted listener, int priority) {
        this.priority = priority;
        this.item = item;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {

        // Any exception below, from the connection, the stream or the file, ends the job without
        // calling the listener, and a partly written file stays in place.
        try {

            setCurrentThread(Thread.currentThread());

            //메모리용량 체크
            URL urlObj = new URL(item.getFileAdr());
            URLConnection urlConnection = urlObj.openConnection();
            urlConnection.connect();
            // getContentLength returns -1 when the server sends no length, and -1 is below any
            // free space, so such a download goes ahead.
            double connLen = (double) urlConnection.getContentLength();
            double freeSpace = checkFreeSpace(context);
            if (connLen >= freeSpace) {
                //fail to download => the size of contents is more than free memory
                return;
            }

            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new BufferedInputStream(urlObj.openStream());

            // The extension is everything from the last dot in the URL: ".../bgm01.ogg" with id
            // "12" gives "12.ogg".
            String fileExt = item.getFileAdr().substring(item.getFileAdr().lastIndexOf("."));
            String fileName = item.getId() + fileExt;
            File file = new File(getCacheDirectory(context), fileName);
            OutputStream os = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int count;

            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
                // The digest is fed only when a checksum is expected, the same test that guards
                // the comparison after the loop.
                if (item.getMd5Adr() != null && item.getMd5Adr().length() > 0) {
                    digest.update(data, 0, count);
                }
            }

            os.flush();
            os.close();
            is.close();

            //Check MD5-checksum
            if (item.getMd5Adr() != null && item.getMd5Adr().length() > 0) {
                StringBuffer hexString = new StringBuffer();
                byte[] byteData = digest.digest();
                for (int i = 0; i < byteData.length; i++) {
                    // Masking turns the signed byte into 0 to 255, and padding keeps two digits:
                    // 0x0A gives "a", padded to "0a". The result is lowercase hex, and the equals
                    // below is case-sensitive.
                    String str = Integer.toHexString(0xFF & byteData[i]);
                    while (str.length() < 2) {
                        str = "0" + str;
                    }
                    hexString.append(str);
                }
                String md5 = hexString.toString();
                if (!md5.equals(item.getMd5Adr())) {
                    if (file.exists()) {
                        file.delete();// delete broken file
                    }

                    return;//fail to download
                }
            }

            // Called on the thread running this job, which is a pool thread when it was started
            // through MusicDownloadManager.
            listener.onDownloadCompleted(item);

        } catch (Exception e) {
            //if we have error, do nothing
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns the download directory. On mounted external storage it is the ".nomedia" entry under
     * <external>/evrabex/<package>/data/, which mkdirs creates as a directory when absent;
     * otherwise it is the app's cache directory.
     */
    public static File getCacheDirectory(Context context) {
        File file;
        String extStorage = Environment.getExternalStorageState();
        String pkg = context.getPackageName();
        if (extStorage.equals(Environment.MEDIA_MOUNTED)) {
            String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
            String path = ext + "/evrabex/" + pkg + "/data/";
            file = new File(path, ".nomedia");
            externalStorage = true;
        } else {
            file = context.getCacheDir();
            externalStorage = false;
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * getCacheDirectory is called first because it also creates the data directory, so StatFs
     * below gets a path that exists. Free bytes are available blocks times block size, multiplied
     * as doubles so the product cannot overflow int.
     */
    private double checkFreeSpace(Context context) {
        StatFs stat;
        String pkg = context.getPackageName();
        double sdFreeSize;
        getCacheDirectory(context);
        if (externalStorage) {
            String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
            String path = ext + "/evrabex/" + pkg + "/data/";
            stat = new StatFs(path);
        } else {
            stat = new StatFs(context.getCacheDir().getPath());
        }

        sdFreeSize = stat.getAvailableBlocks() * (double) stat.getBlockSize();
        return sdFreeSize;
    }

    public Thread getCurrentThread() {
        return currentThread;
    }

    public void setCurrentThread(Thread currentThread) {
        this.currentThread = currentThread;
    }

    public SoundItemInfo getItem() {
        return item;
    }
}

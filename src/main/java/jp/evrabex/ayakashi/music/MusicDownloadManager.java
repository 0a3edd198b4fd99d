/*
 * Runs DownloadJobs on a fixed-size thread pool that keeps its waiting jobs in a priority queue,
 * so queued background music is fetched before effects unless the order is switched. startDownload
 * sets a job's priority and submits it. changeQueuePriority reprioritizes and reorders the jobs
 * still waiting. waitAllJobDone polls on its own thread until no worker is busy, then calls back.
 * Every static method acts on the one static instance.
 */
package jp.evrabex.ayakashi.music;

import android.content.Context;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdateSounds.SoundItemInfo;

public class MusicDownloadManager {

    static public interface OnAllJobDone {
        public void onAllJobDone();
    }

    /**
     * Core and maximum pool size are both this count. The queue is unbounded, so extra jobs wait
     * in it and the pool never grows past this size.
     */
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 2;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    //Queue of executable thread
    private final PriorityBlockingQueue<Runnable> downloadWorkQueue = new PriorityBlockingQueue<Runnable>(NUMBER_OF_CORES, new DownloadJobComparator());

    //Thread Pool Executor
    private final ThreadPoolExecutor downloadThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, //Initial pool size
            NUMBER_OF_CORES, //Max pool size
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            downloadWorkQueue);

    private static MusicDownloadManager instance = new MusicDownloadManager();

    public MusicDownloadManager() {

    }

    public static void waitAllJobDone(final OnAllJobDone listener) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Checks once a second until no worker is running a job. The listener is then
                    // called from this background thread, and the finally block also calls it
                    // after an interrupt.
                    while (instance.downloadThreadPool.getActiveCount() > 0) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    listener.onAllJobDone();
                }
            }
        });
        t.start();
    }

    public static void startDownload(Context context, SoundItemInfo item, DownloadJob.OnDownloadCompleted listener) {
        DownloadJob job = new DownloadJob(context, item, listener);
        // false means music first: non-effect items get 1 and effects get 0.
        changePriority(job, false);
        instance.downloadThreadPool.execute(job);
    }

    public static MusicDownloadManager getInstance() {
        return instance;
    }

    private static void changePriority(DownloadJob job, boolean effectFirst) {
        if (effectFirst) {//download effects first
            if (job.getItem().isEffect()) {
                job.setPriority(1);
            } else {
                job.setPriority(0);
            }
        } else {//download bgm first
            if (job.getItem().isEffect()) {
                job.setPriority(0);
            } else {
                job.setPriority(1);//bgm is top priority
            }
        }

    }

    public static void changeQueuePriority(boolean effectFirst) {
        // A snapshot of the waiting jobs; storing into a DownloadJob array requires each queued
        // Runnable to be a DownloadJob.
        DownloadJob[] arr = new DownloadJob[instance.downloadWorkQueue.size()];
        instance.downloadWorkQueue.toArray(arr);
        int cnt = arr.length;
        synchronized (instance) {
            for (int i = 0; i < cnt; i++) {
                DownloadJob j = arr[i];

                //stop the current job
                Thread t = j.getCurrentThread();
                if (t != null) {
                    t.interrupt();
                }

                //re-add job to change the order
                changePriority(j, effectFirst);
                // Removing and re-adding makes the queue re-sort. Changing a priority in place
                // does not reorder entries already in the heap.
                // A job a worker has taken meanwhile is not removed, and is not run again.
                if (instance.downloadThreadPool.remove(j)) {
                    instance.downloadThreadPool.execute(j);
                }
            }
        }
    }

    //Comparator of download job
    class DownloadJobComparator implements Comparator<Runnable> {

        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            DownloadJob lhsJob = (DownloadJob) lhs;
            DownloadJob rhsJob = (DownloadJob) rhs;
            // Descending priority: a job with 1 before one with 0 gives 0 - 1 = -1, so it sorts
            // first. Equal priorities fall back to item id order, so only jobs with the same id
            // compare as 0.
            int result = rhsJob.getPriority() - lhsJob.getPriority();
            if (result == 0) {
                result = lhsJob.getItem().getId().compareTo(rhsJob.getItem().getId());
            }
            return result;
        }

    }
}

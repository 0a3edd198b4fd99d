/*
 * Plays short sound effects through one SoundPool, with caller-chosen string keys mapped to the
 * pool's sample ids. Sounds are loaded with add and played with play, and pause halts every
 * stream. destroy releases the pool and builds a fresh empty one with the constructor's settings,
 * so the object stays usable.
 */
package jp.evrabex.ayakashi.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class Audio {

    private SoundPool soundPool;
    /**
     * ConcurrentHashMap throws on a null key, so play checks key for null before looking it up.
     */
    private ConcurrentHashMap<String, Integer> soundMap;
    private float volume;

    private int mMaxStreams;
    private int mStreamType;
    private int mSrcQuality;

    public Audio(Context context, int maxStreams, int streamType, int srcQuality) {
        mMaxStreams = maxStreams;
        mStreamType = streamType;
        mSrcQuality = srcQuality;

        initSoundPool(maxStreams, streamType, srcQuality);

        soundMap = new ConcurrentHashMap<String, Integer>();
        volume = 1.0f;
    }

    /**
     * From Lollipop the pool is built with game and sonification attributes, and srcQuality is not
     * used; older releases use the deprecated constructor.
     */
    @SuppressWarnings("deprecation")
    private void initSoundPool(int maxStreams, int streamType, int srcQuality) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(streamType).build();

            soundPool = new SoundPool.Builder().setAudioAttributes(attrs)
                    .setMaxStreams(maxStreams).build();

        } else {
            soundPool = new SoundPool(maxStreams, streamType, srcQuality);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });
    }

    public void add(Context context, String key, int resId) {
        // Overwrites any sample id already stored for key; the earlier sample stays loaded in the
        // pool.
        soundMap.put(key, soundPool.load(context.getApplicationContext(), resId, 1));
    }

    public void add(Context context, String key, String path) {
        try {
            // Unlike the resource overload, an existing key is kept and the file is not loaded
            // again.
            if (!soundMap.containsKey(key)) {
                Log.d("#TUAN", "Add sound: key = " + key);
                soundMap.put(key, soundPool.load(path, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        // Only drops the key; the sample stays loaded until destroy releases the pool.
        soundMap.remove(key);
    }

    public void play(String key, float repeat) {
        if (soundPool == null || key == null || soundMap.get(key) == null) {
            return;
        }

        try {
            Log.d("#TUAN", "Playing effect id = " + soundMap.get(key));
            // Plays at priority 1 with loop 0, so once. The repeat argument goes in as the
            // playback rate, which SoundPool takes from 0.5 to 2.0.
            soundPool.play(soundMap.get(key), volume, volume, 1, 0, repeat);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void pause() {
        // SoundPool.pause takes a stream id, which the map does not hold; this pauses every
        // stream playing from the pool.
        soundPool.autoPause();
    }

    public void destroy() {
        // Sample ids belong to the released pool, so the map is cleared before a new pool is
        // built.
        soundPool.release();
        soundMap.clear();
        initSoundPool(mMaxStreams, mStreamType, mSrcQuality);
    }
}

/*
 * Wraps one MediaPlayer for background music, built either from a raw resource or from a file
 * path, with a repeat setting. -1 loops, 0 plays once, and n > 0 replays n more times from the
 * completion listener. When the context is null or after stop, the player is null and every
 * control method does nothing. As a PhoneStateListener, it pauses playback when the phone starts
 * ringing.
 */
package jp.evrabex.ayakashi.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;

import jp.evrabex.ayakashi.R;

public class Music extends PhoneStateListener {

    private MediaPlayer mp = null;
    private String path = "";
    private float volume;
    private int mRepeat; //-1: infinity, 0: once, n: n times
    /**
     * Counted down in the completion listener: with repeat 2 the track plays three times, once
     * from start and then twice as the count goes from 2 to 1 to 0.
     */
    private int numOfPlay; //remaining replays

    public Music(Context context, float volume, int repeat, int resId) {
        if (context == null) {
            return;
        }
        this.volume = volume;

        this.mRepeat = repeat;
        stop();
        // MediaPlayer.create returns a prepared player, and a resId of 0 selects the tutorial
        // track. The volume below is applied as given, without the clamping setVolume does.
        mp = MediaPlayer.create(context, resId == 0 ? R.raw.ayakash_tutorial : resId);
        if (repeat == -1) {
            mp.setLooping(true);
        } else if (repeat == 0) {
            mp.setLooping(false);
        } else {//repeat n times
            numOfPlay = repeat;
        }
        numOfPlay = repeat;
        mp.setVolume(this.volume, this.volume);

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A looping player reports no completion, and a single play needs nothing more.
                // For a negative repeat other than -1 the count is never positive, so the track
                // plays once.
                if (mRepeat == -1 || mRepeat == 0) {//looping or single play
                    return;
                } else if (numOfPlay > 0) {
                    mediaPlayer.start();
                    numOfPlay = numOfPlay - 1;
                }
            }
        });
    }

    public Music(Context context, String path, float volume, int repeat) {
        if (context == null) {
            return;
        }
        this.path = path;
        this.volume = volume;
        this.mRepeat = repeat;
        stop();

        mp = new MediaPlayer();
        try {
            // prepare loads the file synchronously; any failure is swallowed, leaving mp
            // unprepared but not null.
            mp.reset();
            mp.setDataSource(this.path);
            mp.prepare();
        } catch (IllegalArgumentException e) {
            // fail to add music
        } catch (SecurityException e) {
            // fail to add music
        } catch (IllegalStateException e) {
            // fail to add music
        } catch (IOException e) {
            // fail to add music
        }

        // Goes through setVolume, so this constructor clamps the volume to 0.0 to 1.0.
        setVolume(this.volume);
        if (repeat == -1) {
            mp.setLooping(true);
        } else if (repeat == 0) {
            mp.setLooping(false);
        } else {//repeat n times
            numOfPlay = repeat;
        }

        numOfPlay = repeat;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mRepeat == -1 || mRepeat == 0) {//looping or single play
                    return;
                } else if (numOfPlay > 0) {
                    mediaPlayer.start();
                    numOfPlay = numOfPlay - 1;
                }
            }
        });
    }

    public void start() {
        if (mp != null) {
            mp.start();
        }
    }

    public void stop() {
        if (mp != null) {
            // release frees the native player, so this object cannot play again. mp and path are
            // reset so later calls do nothing and getPath returns "".
            mp.stop();
            mp.release();
            path = "";
            mp = null;
        }
    }

    public void pause() {
        if (mp != null) {
            mp.pause();
        }
    }

    public void resume() {
        if (mp != null) {
            mp.start();
        }
    }

    public void setVolume(float volume) {
        // Clamps the value: 1.5 becomes 1.0 and -0.2 becomes 0.0. The volume field is not updated.
        if (volume > 1.0) {
            volume = 1.0f;
        }
        if (volume <= 0.0) {
            volume = 0.0f;
        }

        if (mp != null) {
            mp.setVolume(volume, volume);
        }
    }

    public void switchState() {
        if (mp != null) {
            // Toggles between pause and start; resume is also just start.
            if (mp.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    public boolean isPlaying() {
        if (mp != null) {
            return mp.isPlaying();
        }
        return false;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Only ringing is handled here, and playback is not resumed when the call ends.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if(mp != null) {
                if (mp.isPlaying()) {
                    mp.pause();
                }
            }
        }
    }


}

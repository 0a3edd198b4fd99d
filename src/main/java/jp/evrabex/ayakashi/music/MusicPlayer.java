/*
 * Plays background music and sound effects from downloaded files, keeps on/off switches and volume
 * ratios in the "sound_settings" preferences, and syncs the sound catalogue with a server.
 * getListMusic fetches the item list, fills the static soundMap keyed by id, and either registers
 * files already on disk or queues downloads through MusicDownloadManager; onDownloadCompleted
 * marks "<id>_<updateAt>" keys, and onAllJobDone clears isGettingSound and prunes stale keys.
 * initSoundMap restores soundMap from JSON saved by appSettings, and playBackground plays only ids
 * present there, apart from "tutorial". Output volumes combine a stored ratio with the current
 * stream volume, so they are recomputed after either one changes.
 */
package jp.evrabex.ayakashi.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import jp.evrabex.ayakashi.AppSettings;
import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperCheckUpdateSounds;
import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdateSounds;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdateSounds.SoundItemInfo;

//@formatter:off
/**
 * 説明　：BGMと効果音の再生、サウンド設定の保存を行う。
 */
//@formatter:on
public class MusicPlayer implements DownloadJob.OnDownloadCompleted, MusicDownloadManager.OnAllJobDone {
    private Context context;
    private boolean musicOn;
    private boolean effectOn;

    private boolean preMusicOn;
    private boolean preEffectOn;

    private float musicRatio;
    private float effectRatio;

    private float preMusicRatio;
    private float preEffectRatio;

    public Audio effectSound;
    private Music backgroundSound;

    private String currentSound;

    private SharedPreferences settings;

    private int maxVolume;
    private AudioManager audioManager;

    private int loop;
    private AppSettings appSettings;
    /**
     * Static, so all instances share it, and initSoundMap replaces it as a whole;
     * ConcurrentHashMap permits concurrent reads and writes.
     */
    private static ConcurrentHashMap<String, SoundItemInfo> soundMap = new ConcurrentHashMap<>();

    /**
     * Set when a success callback starts a sync and cleared when nothing needs downloading or in
     * onAllJobDone; volatile makes a change from one thread visible to others.
     */
    private volatile boolean isGettingSound = false;
    private boolean isOtherMusic;

    public MusicPlayer(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("sound_settings", Context.MODE_PRIVATE);

        // Must run before the volume setup below, because the volume calculations use the ratios.
        getSettings();
        appSettings = new AppSettings(context);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // backgroundSound is still null here, so setBackgroundVolume does nothing until
        // playBackground creates a Music.
        effectSound = new Audio(context, 50, AudioManager.STREAM_MUSIC, 50);
        setBackgroundVolume(calBackgroundVolume());
        setEffectVolume(calEffectVolume());
    }


    /**
     * Brings an existing player in line with musicOn but never creates one, so call it after
     * setMusicOn.
     */
    public void changeBackgroundSoundState() {
	    if (backgroundSound != null) {
		    if (musicOn) {
			    if (!backgroundSound.isPlaying())
				    backgroundSound.start();
		    }
		    else {
			    if (backgroundSound.isPlaying()) {
				    backgroundSound.pause();
			    }
		    }
	    }
    }

    /**
     * Only pauses; re-enabling effects takes effect through the effectOn check in playEffect.
     */
    public void changeEffectSoundState() {
	    if (effectSound != null) {
		    if (!effectOn) {
			    effectSound.pause();
		    }
	    }
    }

    public void getSettings() {
        // On first run both switches default to on and both ratios to 1.0.
        setMusicOn(settings.getBoolean("musicOn", true));
        setEffectOn(settings.getBoolean("effectOn", true));

        setMusicRatio(settings.getFloat("musicRatio", 1.0f));
        setEffectRatio(settings.getFloat("effectRatio", 1.0f));
    }

    public void saveSettings() {
        // apply writes in the background, so a read right after still sees the in-memory values.
        settings.edit()
                .putBoolean("musicOn", isMusicOn())
                .putBoolean("effectOn", isEffectOn())
                .putFloat("musicRatio", getMusicRatio())
                .putFloat("effectRatio", getEffectRatio())
                .apply();
    }

    /**
     * Snapshot consumed by restoreSettings; without a prior backup the restore sets both switches
     * off and both ratios to 0.
     */
    public void backupSettings() {
        preEffectOn = isEffectOn();
        preMusicOn = isMusicOn();

        preEffectRatio = getEffectRatio();
        preMusicRatio = getMusicRatio();
    }

    public void restoreSettings() {
        setEffectOn(preEffectOn);
        setMusicOn(preMusicOn);

        setEffectRatio(preEffectRatio);
        setMusicRatio(preMusicRatio);

        // Unlike the plain setters, restoring also pushes the new volumes to the players.
        setBackgroundVolume(calBackgroundVolume());
        setEffectVolume(calEffectVolume());
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public boolean isEffectOn() {
        return effectOn;
    }

    public void setEffectOn(boolean effectOn) {
        this.effectOn = effectOn;
    }

    public float getMusicRatio() {
        return musicRatio;
    }

    public void setMusicRatio(float musicRatio) {
        this.musicRatio = musicRatio;
    }

    public float getEffectRatio() {
        return effectRatio;
    }

    public void setEffectRatio(float effectRatio) {
        this.effectRatio = effectRatio;
    }

    /**
     * Max volume is re-read on each call; for stream 10 of 15 and ratio 1.0, 0.85*10 = 8.5 and
     * 8.5/15 ≈ 0.567, so music tops out at 0.85 while the ratio stays within 1.
     */
    public float calBackgroundVolume() {
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentValue =  0.85f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//background music is scaled down to 85%
        float result = (musicRatio * currentValue) / (float) maxVolume ;

        Log.d("#TUAN", "#calBackgroundVolume: musicRatio = " + musicRatio + ", maxVolume = " + maxVolume + ", outputVolume = " + result);
        return result;
    }

    public void setBackgroundVolume(float volume) {
        if (backgroundSound != null) {
            backgroundSound.setVolume(volume);
        }
    }

    /**
     * Same formula without the 85% scale: stream 10 of 15 with ratio 0.5 gives 5/15 ≈ 0.333.
     */
    public float calEffectVolume() {
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentValue =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float result = (effectRatio * currentValue) / (float) maxVolume ;
        Log.d("#TUAN", "#calEffectVolume: effectRatio = " + effectRatio + ", maxVolume = " + maxVolume + ", outputVolume = " + result);
        return result;
    }

    public void setEffectVolume(float volume) {
        if (effectSound != null) {
            effectSound.setVolume(volume);
        }
    }

    public void pauseBackgroundSound(){
        if (backgroundSound != null) {
            try {
                backgroundSound.pause();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public boolean isBackgroundPlaying() {
	    // Reports true when no player exists.
	    boolean playing = true;
	    if (backgroundSound != null) {
		    playing = backgroundSound.isPlaying();
	    }

	    return playing;
    }

    public void resumeBackgroundSound(){
        if (backgroundSound != null) {
            try {
                // Resumes only while music is enabled, so a paused track stays paused when music
                // is off.
                if(isMusicOn()){
                    backgroundSound.resume();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void pauseEffectSound(){
        if (effectSound != null) {
            try {
                effectSound.pause();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * FLAG_SHOW_UI shows the system volume panel; the recalculation afterwards makes both players
     * follow the new stream level.
     */
    public void adjustStreamVolume(boolean isRaise){
        if(isRaise){
            audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
        }else{
            audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        }
        setBackgroundVolume(calBackgroundVolume());
        setEffectVolume(calEffectVolume());

        Log.d("calBackgroundVolume", "calBackgroundVolumeget2 " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
    
//    @formatter:off
	/**
	 ＊説明：　playBackgroundを行う。
	 * @param soundName:サウンド名
	 * @param loop:ループ
	 */
//	@formatter:on
    public void playBackground(String soundName, int loop) {
	    // currentSound and loop are stored before the soundMap check, so playCurrentSound can
	    // retry an id that is not yet known.
	    if (soundName == null) {
		    return;
	    }

	    currentSound = soundName;
	    this.loop = loop;

        String soundPath = "";

        // "tutorial" skips soundMap and uses the path-less Music constructor, leaving soundPath
        // empty.
        if(!"tutorial".equals(soundName)) {
            //the sound must exist in soundMap
	        if (isInSoundList(soundName)) {
		        SoundItemInfo item = soundMap.get(soundName);
		        String extension = getSoundExtension(item);
		        if (extension == null || extension.equals("")) {
			        // Falls back to ".ogg" when the item's URL yields no extension.
			        extension = ".ogg";
		        }
		        // Path is "<cache dir>/<id><ext>", for example id "bgm1" with a URL ending in
		        // ".mp3" gives ".../bgm1.mp3".
		        soundPath = DownloadJob.getCacheDirectory(context) + "/" + soundName + extension;
	        }
	        else{
                //reset if sound is not in soundmap
                if (backgroundSound != null) {
                    if (backgroundSound.isPlaying()) {
                        backgroundSound.stop();
                    }
                }

                Log.e("MUSIC", "isGettingSound: " + isGettingSound);
                return;
	        }
        }

        // A new player is built when there is none, the path differs or playback has stopped; the
        // same file already playing is left alone, so repeated calls do not restart it.
        if (backgroundSound == null || !soundPath.equals(backgroundSound.getPath()) || !backgroundSound.isPlaying()) {
            try {
                if (backgroundSound != null) {
                    backgroundSound.stop();
                }
                if("tutorial".equals(soundName)) {
                    backgroundSound = new Music(context, calBackgroundVolume(), loop, 0);
                }else{
                    backgroundSound = new Music(context, soundPath, calBackgroundVolume(), loop);
                }
		        // The player is created whatever musicOn is; this call then starts or pauses it to
		        // match.
		        changeBackgroundSoundState();
		    } catch (Exception e) {
			    e.printStackTrace();
            }
        }
    }

    public void playEffect(String sound) {
        // When effects are off, requests are dropped without queuing.
        if (effectOn) {
            effectSound.play(sound, 1.0f);
        }
    }

    private boolean isInSoundList(String id) {
        return soundMap.containsKey(id);
    }

    public void playButtonSound() {
        playEffect("button");
    }

    public String getCurrentSound() {
        return currentSound;
    }

    public void setCurrentSound(String currentSound) {
        this.currentSound = currentSound;
    }

    public int getLoop() {
        return loop;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    /**
     * Registers the effect under its id; an id missing from soundMap gives an empty extension, so
     * the path has none.
     */
    public void addEffect(String soundName) {
        SoundItemInfo item = soundMap.get(soundName);
        String extension = getSoundExtension(item);
        String fileName = soundName + extension;

        String fullpath = DownloadJob.getCacheDirectory(context) + "/" + fileName;
        effectSound.add(context, soundName, fullpath);
    }


    public void destroy() {
	    if (effectSound != null) {
		    effectSound.destroy();
	    }

	    if (backgroundSound != null) {
		    backgroundSound.stop();
	    }
    }

    /**
     * Returns "<id>_<updateAt>", such as "se3_1700", or an empty string for a null item.
     */
    public String getSoundItemKey(SoundItemInfo musicItem) {
        String nameKey = "";
        if (musicItem != null) {
            nameKey = getSoundItemKey(musicItem.getId(), musicItem.getUpdateAt());
        }
        return nameKey;
    }

    /**
     * Id and time are joined without a separator, such as "se31700"; getListMusic reads this key
     * next to the new one.
     */
    public String getSoundItemOldKey(SoundItemInfo musicItem){
        String nameKey = "";
        if (musicItem != null) {
            nameKey = musicItem.getId() + musicItem.getUpdateAt();
        }
        return nameKey;
    }

    public String getSoundItemKey(String id, long updateAt) {
	    // %s on a long prints its decimal digits, so updateAt 1700 becomes "1700".
	    return String.format("%s_%s", id, updateAt);
    }

    public String getSoundExtension(SoundItemInfo item) {
        String currentSoundExtension = "";

        if (item != null) {
            String fileAdr = item.getFileAdr();
            if (fileAdr != null) {
                // The last dot anywhere in the address is used: ".../a/bgm.ogg" gives ".ogg"; with
                // no dot the result is empty.
                int dotIndex = fileAdr.lastIndexOf(".");
                if (dotIndex != -1) {
                    currentSoundExtension = fileAdr.substring(dotIndex);
                }
            }
        }
        return currentSoundExtension;
    }

    //@formatter:off
	 /**
	 ＊説明：　initSoundMapを行う。
	 */
//    @formatter:on
	public void initSoundMap() {
		// An empty stored list keeps the current map; otherwise the static map is replaced for
		// every instance.
		if ("".equals(appSettings.getMusicList())) return;

		soundMap = new Gson().fromJson(appSettings.getMusicList(), new TypeToken<ConcurrentHashMap<String, SoundItemInfo>>(){}.getType());

		long timeM = System.currentTimeMillis();
		timeM = System.currentTimeMillis() - timeM;
		Log.d("#TUAN", "#initSoundMap: SplashActivity timeM: " + timeM);
	}

    //@formatter:off
	 /**
	 ＊説明：　getListMusicを行う。
	 */
//    @formatter:on
	public void getListMusic() {
		new HelperCheckUpdateSounds().CallAPI(new ResponseListener() {
			@Override
			public void onResponseSuccess(Request request, Response response) {
				Log.d("#TUAN", "#getListMusic#onResponseSuccess: SplashActivity timeM: " + "onResponseSuccess " +
																										isGettingSound);
				// A second success while a sync is running is ignored completely, including its
				// item list.
				if (isGettingSound) return;

				isGettingSound = true;
				ResponseCheckUpdateSounds listSound = (ResponseCheckUpdateSounds) response;
				ArrayList<SoundItemInfo> listSoundItem = listSound.getSoundInfo();

				ArrayList<SoundItemInfo> listSoundDownload = new ArrayList<>();

				for (SoundItemInfo musicItem : listSoundItem) {
					// Entries are overwritten by id, so the newest server info wins; ids missing
					// from the response stay in the map.
					soundMap.put(musicItem.getId(), musicItem);

					String soundPath = DownloadJob.getCacheDirectory(context) + "/" + musicItem.getId() + getSoundExtension(musicItem);
					File soundFile = new File(soundPath);

					//check file exists
					//フォーマットチェンジ対処
					boolean isDownloaded = settings.getBoolean(getSoundItemOldKey(musicItem), false);
					boolean isSoundItemDown = settings.getBoolean(getSoundItemKey(musicItem), false);
					if (isDownloaded && soundFile.exists()) {
						onDownloadCompleted(musicItem);
                    }
                    else if (isSoundItemDown && soundFile.exists()) {
						if (musicItem.isEffect()) {
							addEffect(musicItem.getId());
                        }
                    }
                    else{
						listSoundDownload.add(musicItem);
                    }
                }

				//download
				if (listSoundDownload.size() > 0) {
					//sort non-effect sounds first, then by id
					Collections.sort(listSoundDownload, new Comparator<SoundItemInfo>() {
						@Override
						public int compare(SoundItemInfo left, SoundItemInfo right) {
							// Non-effect sounds sort first, then ids ascend: [se2 (effect), bgm9,
							// bgm1] becomes bgm1, bgm9, se2, and downloads are started in that
							// order.
							if (!right.isEffect() && left.isEffect()) {
								return 1;
							}
							else if (right.isEffect() && !left.isEffect()) {
								return -1;
							}
							return left.getId().compareTo(right.getId());
						}
					});

					for (SoundItemInfo item : listSoundDownload) {
						MusicDownloadManager.startDownload(context, item, MusicPlayer.this);
					}
					// The flag stays set until onAllJobDone clears it.
					MusicDownloadManager.waitAllJobDone(MusicPlayer.this);
				}
				else {
					// Nothing to download, so the sync ends here.
					isGettingSound = false;
				}

				// Saved while downloads may still be running; initSoundMap reads this JSON back.
				appSettings.saveMusicList(new Gson().toJson(soundMap));
				Log.d("SplashActivity timeM: ", "saveMusicList");
			}

			@Override
			public void onResponseFailed(Request request, String errorMessage) {
				// Only logged; isGettingSound was never set for this call, so a later call can
				// retry.
				Log.e("#TUAN", "SplashActivity timeM: " + "onResponseFailed");
			}

			@Override
			public void onResponseCanceled(Request request) {
				Log.e("#TUAN", "SplashActivity timeM: " + "onResponseCanceled");
			}
		});
	}

    /**
     * Does nothing when a track is already playing or music is off; otherwise it replays the last
     * requested sound with its loop value.
     */
    public void playCurrentSound() {
        try {
            if(backgroundSound!=null && backgroundSound.isPlaying()) {
                return;
            }
            if (!musicOn) return;

            if(currentSound != null && !currentSound.isEmpty()) {
                playBackground(currentSound, loop);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadCompleted(SoundItemInfo item) {

        //mark the sound item as downloaded
        SharedPreferences.Editor editor = settings.edit();
        // Marks the current "<id>_<updateAt>" key so later syncs skip this item while its file
        // exists.
        editor.putBoolean(getSoundItemKey(item), true);
        editor.apply();

        // Effects are registered at once so playEffect can use them; background music is loaded
        // only by playBackground.
        if (item.isEffect()) {
            addEffect(item.getId());
        }
    }

    @Override
    public void onAllJobDone() {
        // Releases the sync guard first, so a new getListMusic pass can start.
        isGettingSound = false;
        Iterator iter = settings.getAll().keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();

            String[] keyName = key.split("_");
            // Only keys that split into exactly two parts are checked, so "musicOn" or
            // "musicRatio" stay.
            if (keyName.length == 2) {
                String id = keyName[0];
                long updateTime = Long.valueOf(keyName[1]);

                boolean isExists = false;
                if (soundMap.containsKey(id)) {
                    SoundItemInfo musicItem = soundMap.get(id);
                    if (musicItem.getUpdateAt() == updateTime) {
                    isExists = true;
                    }
                }

                // A key is removed when its id is missing from soundMap or its time differs, for
                // example "bgm1_100" when bgm1 now has updateAt 200.
                if (!isExists) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove(key);
                    editor.apply();
                }
            }
        }
    }
}

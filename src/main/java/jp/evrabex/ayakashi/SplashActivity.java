/*
 * Runs the launch screen: it plays a bundled intro video with a separate sound, secures three
 * runtime permissions, and then moves on to CardGameActivity. Once permissions are granted,
 * onResume calls init. If a network is present, init starts a server update check and a second
 * status check, then launches a background task that polls three volatile flags every 100 ms. That
 * task opens CardGameActivity only after the video has completed or been tapped, no update check
 * is pending and no network error dialog is open. Without a network it opens that activity at
 * once. onPause posts a delayed stop of the media, which the next playIntroVideo withdraws, and
 * the permission result picks between a retry dialog and a settings dialog.
 */
package jp.evrabex.ayakashi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import jp.evrabex.ayakashi.dialog.GameAlertDialog;
import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperCheckFlurryStatus;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperCheckUpdate;
import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckFlurryStatus;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdate;

/**
 * Splash Activity
 */
public class SplashActivity extends FragmentActivity {

    /**
     * CardGameApplication
     */
    private CardGameApplication mCardGameApplication;

    /**
     * AsyncTask GoToCardGameActivity
     */
    private AsyncTask<String, String, String> mGoToCardGameActivityTask;

    // public declare
    public volatile boolean _waitingForceUpdate = false;
    /**
     * These flags are volatile because UI-thread callbacks write them while the background wait
     * loop reads them. This one is set by showErrorMsg and never cleared in this class, so once
     * the network error dialog appears the loop stays held until OK finishes the activity.
     */
    public volatile boolean _waitingInternetChecking = false;
    /**
     * True once the video completes, the layout is tapped, or video setup throws; playIntroVideo
     * resets it to false at each start.
     */
    public volatile boolean _waitingVideoComplete = false;
    /**
     * The most recently created splash. The update callbacks check it to drop replies that arrive
     * while the activity is finishing, and onDestroy clears it only if it still refers to that
     * instance.
     */
    public static SplashActivity _instance;

    /**
     * AudioManager
     */
    AudioManager mAudioManager;

    /**
     * RelativeLayout, VideoView and MediaPlayer
     */
    RelativeLayout relativeLayout;
    VideoView mVideoView;
    /**
     * Null after the delayed release in pauseIntroVideo until playIntroVideo creates the next
     * player.
     */
    MediaPlayer mPlayer;

    /**
     * The stop and release that pauseIntroVideo posts; a new playback takes it back.
     */
    private Runnable mPauseIntroVideo;

    /**
     * With Android SDK >= 23 we need to check runtime for dangerous permission
     */
    private static final int REQUEST_CODE_ALL_PERMISSION = 115;

    /**
     * Flag to handle state show permission dialog
     */
    private boolean mIsShowingPermissionDialog = false;

    /**
     * Only wires up the views; playback and the rest of start-up run from onResume, which follows
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.card_game_splash);
        // When the launcher sends its main intent into a task whose root is some other activity,
        // this extra splash closes instead of covering what is already running.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        Log.d("SplashActivity before: " , "" + System.currentTimeMillis());

        // Store instance for using later
        _instance = this;

        // initialization
        mCardGameApplication = CardGameApplication.getInstance();
        // The same application init runs again from this class's init on each resume that has all
        // permissions.
        mCardGameApplication.init();

        // volume
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys act on the music stream, which is the stream the splash sound uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // UI Variable
        mVideoView = (VideoView) findViewById(R.id.splashVideo);
        relativeLayout = (RelativeLayout) findViewById(R.id.splash_ativity);
        // A tap counts as the video finishing, so the wait loop can proceed before playback ends.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _waitingVideoComplete = true;
                Log.d("SplashActivity ", "_waitingVideoComplete relativeLayout onClick");
            }
        });
    }

    /**
     * Do the initialization
     */
    @SuppressLint("StaticFieldLeak")
    private void init() {

        // Initialization
        CardGameApplication.getInstance().init();

        // Get the internet state
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // init runs on each resume with permissions and after a full grant, so each call repeats
        // both checks and replaces the wait task. getActiveNetworkInfo returns null when there is
        // no default network, which leaves isAvailable false.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAvailable = true;
        }

        if (isAvailable) {

            //
            // Force Update Checking
            //
            forceUpdateChecking();

            //
            // Checking Flurry status
            //
            checkFlurryStatus();

            // Initialize sound map
            CardGameApplication.getInstance().musicPlayer.initSoundMap();

            CardGameApplication.getInstance().musicPlayer.getListMusic();

            // If mGoToCardGameActivityTask is running then cancel it first then run a new one...
            if (mGoToCardGameActivityTask != null && !mGoToCardGameActivityTask.isCancelled()) {
                mGoToCardGameActivityTask.cancel(true);
            }
            mGoToCardGameActivityTask = new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    try {
                        Log.d("#TUAN", "SplashActivity thread: " + _waitingVideoComplete + " - " + _waitingForceUpdate + " - " + _waitingInternetChecking);
                        // Example: video done (true), update pending (true), no error dialog
                        // (false) keeps looping; once the update reply clears its flag the
                        // condition turns false and the loop exits. An interrupt from cancellation
                        // lands in the catch and the task ends.
                        while (!_waitingVideoComplete || _waitingForceUpdate || _waitingInternetChecking) {
                            Thread.sleep(100);
                        }
                    }
                    catch (Exception e) {
                        Log.e("#TUAN", e.getMessage());
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    Log.d("#TUAN", "Go to CardGameActivity");
                    // Runs on the UI thread after the loop exits, and only if the task was not
                    // cancelled.
                    SplashActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                    // Start CardGameActivity
                    Intent intent = new Intent(getApplicationContext(), CardGameActivity.class);
                    // The extra is the string "true", not a boolean.
                    intent.putExtra("EnableFooterButton", "true");
                    startActivity(intent);
                    finish();
                }
            }.execute("Waiting the video is completed");
        }
        else {
            // Go to CardGameActivity directly
            this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
            // Start CardGameActivity
            Intent intent = new Intent(getApplicationContext(), CardGameActivity.class);
            // Without a network there is no update check and no wait, so the splash closes at once
            // even while the video is still playing.
            intent.putExtra("EnableFooterButton", "true");
            startActivity(intent);
            Log.e("#TUAN", "SplashActivity: No network");
            finish();
        }
    }

    /**
     * Checking the permission
     * @return true: all the permission granted, false otherwise
     */
    private boolean checkPermission() {
        // The same three permissions are listed in isAllPermissionsGranted; the two lists must
        // match for onResume's test and this request to agree.
        String[] permissionRequest = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};

        List<String> listPermissionNeedRequest = new ArrayList<>();
        for (String permission : permissionRequest) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionNeedRequest.add(permission);
            }
        }
        // Returns false at once. The request happens only after the user taps OK on the
        // explanation, and its outcome arrives in onRequestPermissionsResult.
        if (!listPermissionNeedRequest.isEmpty()) {
            showDescriptionOfPermissions(listPermissionNeedRequest);
            return false;
        }
        return true;
    }

    /**
     * Show the description of permissions to user read in details
     *
     * @param permissionNeedRequest
     */
    private void showDescriptionOfPermissions(final List<String> permissionNeedRequest) {
        // The dialog cannot be cancelled, so OK is its only exit, and OK asks only for the
        // permissions still missing.
        Utils.createDialogBuilder(this).setMessage("本ゲームを遊ぶためには以下の許可が必要です。\n" +
                "・端末内の写真、メディア、ファイルへのアクセス\n" +
                "└ゲームデータの保存のため\n" +
                "・電話の発信と管理\n" +
                "└ゲームアカウント作成のため\n" +
                "・連絡先へのアクセス\n" +
                "└アプリ内のゲームアイテムの購入のため\n")
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // REQUEST_CODE_ALL_PERMISSION ties the platform's reply to the switch in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SplashActivity.this, permissionNeedRequest.toArray(new String[permissionNeedRequest.size()]), REQUEST_CODE_ALL_PERMISSION);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * @return True: allPermissionsGranted, otherwise False
     */
    private boolean isAllPermissionsGranted() {
        String[] permissionRequest = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};
        List<String> listPermissionNeedRequest = new ArrayList<>();
        for (String permission : permissionRequest) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionNeedRequest.add(permission);
            }
        }
        // Runs the same check as checkPermission but shows no dialog, so onResume can test without
        // side effects.
        return listPermissionNeedRequest.isEmpty();
    }

    @Override
    public void onResume(){
        Log.d("#TUAN", "super.onResume()");
        super.onResume();
        // These two values are set on every resume, whether or not permissions are granted.
        mCardGameApplication.lastResumeTime = System.currentTimeMillis();
        // Enable forceUpdateChecking
        mCardGameApplication.isFirstForceUpdate = true;
        // Play intro video
        playIntroVideo();
        boolean isAllPermissionsGranted = isAllPermissionsGranted();
        // The video starts before this test, so it plays behind the explanation dialog. The
        // explanation is skipped while the retry or settings dialog has set
        // mIsShowingPermissionDialog; with all permissions granted, init starts the flow.
        if (!isAllPermissionsGranted && !mIsShowingPermissionDialog) {
            checkPermission();
        } else if (isAllPermissionsGranted) {
            Log.d("#TUAN", "#onResume: Reinitializing....");
            init();
        }
    }

    @Override
    public void onPause() {
        Log.d("#TUAN", "super.onPause()");
        // The actual stop is delayed by pauseIntroVideo, so a pause followed by a resume within
        // 2000 ms does not tear the media down.
        if (mVideoView != null)
            pauseIntroVideo();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("#TUAN", "super.onDestroy()");
        // A splash closed behind a dialog leaves the wait loop polling; cancel it so it stops.
        if (mGoToCardGameActivityTask != null) {
            mGoToCardGameActivityTask.cancel(true);
        }
        // Comparing first lets a newer splash that already replaced _instance keep its reference.
        if (_instance == this) {
            _instance = null;
        }
        super.onDestroy();
    }

    /**
     * Set up and start playing intro video
     */
    private void playIntroVideo() {
        Log.d("#TUAN", "Playing video...");
        // Posted to the view's queue, so setup runs on the UI thread after the current lifecycle
        // callback returns.
        mVideoView.post(new Runnable() {
            public void run() {
                try{
                    // Reset first, so a completion or tap from an earlier playback cannot let the
                    // wait loop through for this one.
                    _waitingVideoComplete = false;

                    mVideoView.stopPlayback();
                    Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_cg);
                    mVideoView.setVideoURI(video);

                    // Withdraws a stop that onPause posted but has not yet run; without this, the
                    // delayed stop would kill the new playback.
                    mVideoView.removeCallbacks(mPauseIntroVideo);
                    mVideoView.setOnCompletionListener(null);
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        public void onCompletion(MediaPlayer player)
                        {
                            _waitingVideoComplete = true;
                            Log.d("SplashActivity ", "_waitingVideoComplete onCompletion");
                        }
                    });

                    // The previous player is released before a new one is made, so at most one
                    // player is held.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    // MediaPlayer.create returns null on failure; the next line would then throw,
                    // landing in the catch that marks the video complete.
                    mPlayer = MediaPlayer.create(SplashActivity.this, R.raw.sound);
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // The volume is the music stream level scaled by the saved ratio, then clamped
                    // to 0..1 by setVolume.
                    setVolume(calBackgroundVolume());
                    mPlayer.setLooping(false);

                    if (mVideoView != null){
                        Log.d("SplashActivity ", "onResume mVideoView.start()");
                        mVideoView.start();
                    }

                    // Music defaults to on when the preference has never been written.
                    boolean musicOn = getSharedPreferences("sound_settings", Context.MODE_PRIVATE).getBoolean("musicOn", true);
                    if (mPlayer != null && musicOn) {
                        Log.d("SplashActivity ", "onResume mPlayer.start()");
                        mPlayer.start();
                    }
                }
                catch (Exception e){
                    Log.e("SplashActivity ", "_waitingVideoComplete Exception");
                    e.printStackTrace();
                    // A failed setup counts as complete, so the wait loop is not held by a video
                    // that will never end.
                    _waitingVideoComplete = true;
                }
            }
        });
    }

    private void pauseIntroVideo() {
        // Stop and release run 2000 ms after the pause, unless a new playback starts first. A
        // released player can't be restarted, which is why playIntroVideo creates a new one each time.
        mVideoView.postDelayed(mPauseIntroVideo = new Runnable() {
            @Override
            public void run() {
                try {
                    // Nulling mPlayer lets setMovieVolume and playIntroVideo tell that the
                    // released player is gone.
                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    if (mVideoView != null) {
                        mVideoView.pause();
                        mVideoView.stopPlayback();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * @return The background music volume
     */
    public float calBackgroundVolume() {
        // Example: stream volume 6 of max 15 with a saved ratio of 0.5 gives 6 * 0.5 / 15 = 0.2. A
        // missing ratio defaults to 1, which gives just the stream fraction.
        SharedPreferences settings = getSharedPreferences("sound_settings", Context.MODE_PRIVATE);
        float musicRatio = settings.getFloat("musicRatio", 1.f);
        float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float outputVolume = currentVolume * musicRatio / maxVolume;
        Log.d("#TUAN", "#calBackgroundVolume-SPLASH: musicRatio = " + musicRatio + ", maxVolume = " + maxVolume + ", outputVolume = " + outputVolume);
        return outputVolume;
    }

    /**
     * @return Current version of the app
     */
    private String getVersionName(){
        try {
            // versionName is sent with the update check; if the lookup fails, "Unknown" is sent
            // instead.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "Unknown";
    }

    /**
     * Checking update
     */
    private void forceUpdateChecking(){
        // Set before the call so the wait loop holds until the server answers. It is cleared on
        // failure, on an unsuccessful response, on a canceled call and when no new version is
        // reported. A new version leaves it true, so the splash keeps waiting.
        _waitingForceUpdate = true;
        // The bundle id and version name go to the call after the listener.
        HelperCheckUpdate helperCheckUpdate = new HelperCheckUpdate();
        helperCheckUpdate.CallAPI(new ResponseListener() {
            @Override
            public void onResponseSuccess(Request request,
                                          Response response) {
                final ResponseCheckUpdate responseChk = (ResponseCheckUpdate) response;
                // Replies arriving while the splash is finishing are dropped and
                // _waitingForceUpdate stays set; onDestroy then cancels the wait task.
                if ((_instance == null) || _instance.isFinishing()) return;

                if (responseChk.isSuccess()) {
                    // The SSL flag is stored whenever the reply is successful, before the version
                    // test.
                    mCardGameApplication.ssl = responseChk.isFullSSL();
                    if (responseChk != null) {
                        boolean isHaveNewVersion = responseChk.isHaveNewVersion();
                        if (isHaveNewVersion) {
                            // Show popup update
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GameAlertDialog.updateDialog(SplashActivity.this,
                                            responseChk.getTitle(),
                                            responseChk.getMessage(),
                                            responseChk.isMustUpdate()).show();
                                }
                            });
                            mCardGameApplication.forceUpdate = true;
                        }
                        else {
                            _waitingForceUpdate = false;
                        }
                    }
                }
                else {
                    _waitingForceUpdate = false;
                }
            }

            @Override
            public void onResponseFailed(Request request, String message) {
                // Don't show error when CardGameActivity already exists
                if (!CardGameApplication.getInstance().getIsExistCardGameActivity()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showErrorMsg();
                        }
                    });
                }

                _waitingForceUpdate = false;
            }

            @Override
            public void onResponseCanceled(Request request) {
                _waitingForceUpdate = false;
            }
        }, mCardGameApplication.getHardBundleId(), getVersionName());
    }

    private void checkFlurryStatus() {
        // Nothing waits on this call, and failure, cancellation or an unsuccessful reply leave
        // flurryOn unchanged.
        HelperCheckFlurryStatus helperCheckFlurryStatus = new HelperCheckFlurryStatus();
        helperCheckFlurryStatus.CallAPI(new ResponseListener() {
            @Override
            public void onResponseFailed(Request request, String message) {
            }

            @Override
            public void onResponseSuccess(Request request, Response response) {
                ResponseCheckFlurryStatus responseCheckFlurryStatus =
                        (ResponseCheckFlurryStatus) response;
                if (responseCheckFlurryStatus.isSuccess()) {
                    // The assignment sits inside the success branch, so it can only store true.
                    CardGameApplication.flurryOn = responseCheckFlurryStatus.isSuccess();
                }
            }

            @Override
            public void onResponseCanceled(Request request) {
            }
        });
    }

    /**
     * Show network error dialog
     */
    private void showErrorMsg() {
        // Only one such dialog is shown across the application; a second failure returns here
        // before touching the wait flag.
        if (mCardGameApplication.isDialogShowing()) return;

        // Holding the loop keeps CardGameActivity from opening under the dialog; OK finishes the
        // splash rather than releasing the loop.
        _waitingInternetChecking = true;
        Utils.createDialogBuilder(this).
                setMessage(getString(R.string.note_no_internet_connection)).
                setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mCardGameApplication.setDialogShowing(false);
                        SplashActivity.this.finish();
                    }
                }).setCancelable(false).
                create()
                .show();
        // Marked after show(); OK clears the mark before finishing.
        mCardGameApplication.setDialogShowing(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass sees every key, and true is returned for all of them. The two volume keys
        // become explicit stream changes so the splash sound can be rescaled.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            adjustStreamVolume(false);
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustStreamVolume(true);
        }
        return true;
    }

    /**
     * @param isIncrease
     * If true increase else decrease the volume
     */
    public void adjustStreamVolume(boolean isIncrease){
        // Moves the music stream one step with the system volume UI, then rescales the player,
        // because calBackgroundVolume reads the new stream level.
        if (isIncrease)
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        else
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        setMovieVolume(calBackgroundVolume());
        Log.d("calBackgroundVolume", "calBackgroundVolumeget2 " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Does nothing while no player exists, for example between the delayed release and the next
     * playback.
     */
    public void setMovieVolume(float ratio) {
        if (mPlayer != null) {
            setVolume(ratio);
        }
    }

    public void setVolume(float volume)
    {
        // Clamps to the 0..1 range that MediaPlayer.setVolume takes and sends the same value to
        // both channels; for example, 1.3 becomes 1 and -0.2 becomes 0.
        if (volume > 1)
            volume = 1;

        if (volume <= 0.0f)
            volume = 0.0f;

        if (mPlayer != null)
            mPlayer.setVolume(volume, volume);
    }

    /**
     * Show dialog permission
     */
    private void showPermissionDialog() {
        // Media stops after the 2000 ms delay while this dialog is up, and the flag keeps onResume
        // from stacking the explanation dialog on top.
        pauseIntroVideo();
        mIsShowingPermissionDialog = true;
        Utils.createDialogBuilder(this)
                .setCancelable(false)
                .setMessage("「いいえ」を選択した場合、\n" +
                        "本ゲームを遊ぶことはできません。\n" +
                        "取得したデータの利用目的は以下のとおりです。\n\n" +
                        "・アカウント管理\n\n" +
                        "もう一度選択画面に戻りますか？\n" +
                        "※「いいえ」を選択した場合、アプリを終了します。")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the flag and runs checkPermission again, which shows the
                        // explanation and requests the missing permissions once more.
                        mIsShowingPermissionDialog = false;
                        checkPermission();
                    }
                })
                .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() closes the splash and System.exit(0) then ends the whole
                        // process.
                        finish();
                        System.exit(0);
                    }
                })
                .create()
                .show();
    }

    /**
     * Show rejected dialog permission
     */
    private void showRejectedPermissionDialog() {
        // Shown when every denied permission can no longer bring up the system prompt, so only the
        // settings page can grant them.
        pauseIntroVideo();
        mIsShowingPermissionDialog = true;
        Utils.createDialogBuilder(this)
                .setCancelable(false)
                .setMessage("本アプリをお楽しみいただくためには" +
                        "アプリ管理画面よりアプリの権限の設定を変更する必要があります。\n" +
                        "アプリ管理画面に移動しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the flag before opening this app's settings page. On return,
                        // onResume checks again and shows either the explanation or runs init.
                        mIsShowingPermissionDialog = false;
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ALL_PERMISSION: {
                // rejectedPermission collects denied permissions for which the platform reports no
                // rationale should be shown, the case where asking again won't bring up the system
                // prompt.
                boolean isAllPermissionsGranted = true;
                List<String> rejectedPermission = new ArrayList<>();
                // An empty result array counts as not granted.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isAllPermissionsGranted = false;
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                rejectedPermission.add(permissions[i]);
                            }
                        }
                    }
                } else {
                    isAllPermissionsGranted = false;
                }

                // Example: three denied without rationale gives 3 == 3 and the settings dialog.
                // One of three permanently denied with two granted gives 1 != 3, so
                // showPermissionDialog retries; the retry asks for that one alone, which then
                // gives 1 == 1. With empty results both sizes are 0, so the settings dialog is
                // shown.
                if (rejectedPermission.size() == grantResults.length) {
                    showRejectedPermissionDialog();
                } else if (isAllPermissionsGranted) {
                    Log.d("#TUAN", "All permission is GRANTED");
                    // All the permission granted
                    playIntroVideo();
                    init();
                } else {
                    Log.e("#TUAN", "All permission is DENIED");
                    showPermissionDialog();
                }
            }
        }
    }

}

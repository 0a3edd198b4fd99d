/*
 * Hosts the game's GameWebView and its native header and footer, and ties activity lifecycle
 * events to sound, network, push, billing and permission handling. onCreate runs init() only when
 * the storage, phone-state and accounts permissions are all granted. Otherwise it hands off to
 * SplashActivity and finishes, so most fields stay null on that path. Footer state goes through
 * enableFooterButtons, which is driven by the tutorial API, network changes and onResume, and is
 * recorded in isEnableFooterButton. Push data caught by gcmReceiver is kept in dataGCM and
 * replayed in onResume when the application's push flag is set, while most taps and menu picks
 * load a path into the WebView.
 */
package jp.evrabex.ayakashi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import jp.evrabex.ayakashi.dialog.MenuClickCall;
import jp.evrabex.ayakashi.dialog.MenuGameDialog;
import jp.evrabex.ayakashi.dialog.SoundDialog;
import jp.evrabex.ayakashi.domain.ChangeDomain;
import jp.evrabex.ayakashi.googleplus.GooglePlus;
import jp.evrabex.ayakashi.headerfooter.HeaderFooterTransition;
import jp.evrabex.ayakashi.localpush.LocalPush;
import jp.evrabex.ayakashi.sdk.Appflyer;
import jp.evrabex.ayakashi.sdk.MetapsSDKManager;
import jp.evrabex.ayakashi.service.MyFirebaseMessagingService;
import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.ayakashi.webview.AdjustKeyboard;
import jp.evrabex.ayakashi.webview.GameWebView;
import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperCheckCompleteTutorial;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperCheckUpdate;
import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckCompleteTutorial;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseCheckUpdate;
import jp.evrabex.cardgame.core.adr.common.Network;

/**
 * Implements SoundDialog.StatusOnOffChangedListener with an empty callback, and MenuClickCall
 * through onMenuClickCall, so the menu dialog routes its picks back to this activity.
 */
public class CardGameActivity extends Activity implements SoundDialog.StatusOnOffChangedListener, MenuClickCall {
    private static final String TAG = "CardGameActivity_TUAN";
    /**
     * Set to true before a reload or before opening the gacha page; it is public static, so other
     * classes can read and change it.
     */
    public static boolean gachaEnter = true;
    public static final int RC_GET_ACCOUNTS = 100;

    /**
     * Product id passed to launchPurchaseFlow when the account-selection result comes back
     * RESULT_OK in handleBilling. It starts empty and is public static, so it has to be set before
     * that result arrives.
     */
    public static String packageCoin = "";
    /**
     * Assigned in init() from the layout; public static so other classes can reach the view.
     */
    public static ImageView gacha;
    public static String callbackUrl;

    /**
     * The game WebView, configured in init() and destroyed in onDestroy.
     */
    public GameWebView browser;
    public SoundDialog soundDialog;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the first onCreate and after
     * the activity is destroyed.
     */
    public static CardGameActivity _instance;
    private CardGameApplication mCardGameApplication;
    /**
     * Last state passed to enableFooterButtons. onResume re-applies it, and the tutorial retry and
     * the onResume re-check both depend on it being false.
     */
    private boolean isEnableFooterButton = false;
    private Button top_buton;
    private ImageView google_button;
    private ImageView friend_notification;

    /**
     * Value appended to the URL before hashing in writeCookie; while it stays empty, writeCookie
     * sets no cookie.
     */
    private String __utmacdma = "";
    private GooglePlus googlePlus;
    /**
     * Static; true between init()/onResume and onPause. playSoundTheme plays background music only
     * while it is true.
     */
    private static boolean  isVisible;
    private AppSettings appSettings;
    private Network networkStatus;
    private DataGCM dataGCM;

    private ChangeDomain changeDomain = null;
    private LocalPush mLocalPush = null;
    /**
     * Runs the header and footer actions chosen in animateHeaderAndFooter.
     */
    private HeaderFooterTransition transition;
    private String advertisingId;
    protected Dialog dialog;
    /**
     * Copies message, badge and type from a push broadcast into dataGCM. It then either passes
     * them to receivePushNotification at once, or sets the application's push flag so onResume
     * replays them.
     */
    private BroadcastReceiver gcmReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("actionType");
            // Every field is cleared first, so values from an earlier push never mix with this
            // one, even when a read below throws.
            dataGCM.message = "";
            dataGCM.badge = "";
            dataGCM.type = "";
            dataGCM.actionType = "";
            try
            {
                dataGCM.message = intent.getStringExtra("msg");
                dataGCM.badge =  intent.getStringExtra("badge");
                dataGCM.type = intent.getStringExtra("type");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return;
            }
            // A push without a message is dropped here, and dataGCM keeps the cleared values.
            if (dataGCM.message == null || dataGCM.message.length() <= 0)
            {
                return;
            }
            // Only an actionType of "message" is handled now, with openGame false. Any other
            // value, including a missing extra, is deferred to onResume through the application
            // flag.
            if ("message".equals(action)) {
                receivePushNotification(dataGCM.badge, dataGCM.type, false);
            } else
            {
                CardGameApplication.getInstance().setIsPushGCM(true);
            }
        }
    };
    private String _url;
    /**
     * Static, so the retries in checkCompleteTutorial are shared by every instance for the life of
     * the process; nothing shown resets it.
     */
    private static int checkCompleteTutorialCount = 0;
    /**
     * Mirrors the saved tutorial flag; enableFooterButtons reveals top_buton only when it is true.
     */
    private boolean finishedTutorial;
    /**
     * Pending action for the GET_ACCOUNTS request; onRequestPermissionsResult runs it once on a
     * grant and then clears it.
     */
    private OnPermissionGrantedListener mPermissionGrantedListener;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created in init(). The menu handlers below assume it is non-null, and onMenuClicked replaces
     * it when show() throws.
     */
    protected MenuGameDialog menuDialog;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // dataGCM, _instance, the application and appSettings are set before the permission check,
        // so they exist even on the early-exit path; init() builds everything else.
        Utils.LogD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_game_activity_layout);
        dataGCM = new DataGCM();
        _instance = this;
        this.mCardGameApplication = CardGameApplication.getInstance();
        appSettings = new AppSettings(this);

        // If any required permission is missing, SplashActivity starts in a fresh task (CLEAR_TASK
        // drops this one) and this activity finishes without running init(). Example: with only
        // GET_ACCOUNTS denied, isAllPermissionsGranted builds a one-item list and returns false.
        if (isAllPermissionsGranted()) {
            init();
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void init() {
        // Lifts every thread-policy check on the main thread, so disk or network work done there
        // is not flagged by StrictMode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        soundDialog = new SoundDialog(this,android.R.style.Theme_Translucent_NoTitleBar);

        soundDialog.setStatusOnOffListener(this);
        soundDialog.doOnStatusOnOffChanged();
        soundDialog.setCanceledOnTouchOutside(true);
        // Canceling the sound dialog, including by a touch outside it, calls its restoreSettings.
        soundDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                soundDialog.restoreSettings();
            }
        });

        gacha = (ImageView)findViewById(R.id.gacha_notification);
        friend_notification = (ImageView) findViewById(R.id.friend_notification);

        ImageView imgHeaderMode = (ImageView)findViewById(R.id.header_build_mode);
        // The switch value is a fixed literal, so only the first case runs and the build-mode
        // header image is hidden.
        switch ("honban") {
            case "honban":
                imgHeaderMode.setVisibility(View.INVISIBLE);
                break;
            case "beta":
                imgHeaderMode.setImageResource(R.drawable.header_beta);
                imgHeaderMode.setVisibility(View.VISIBLE);
                break;
            default:
                imgHeaderMode.setVisibility(View.VISIBLE);
                break;
        }

        // Turns on hardware acceleration for the window on API 11 and up, before the WebView is
        // configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        browser = (GameWebView)findViewById(R.id.web_main);
        browser.Config();

        // Tutorial mode
        finishedTutorial = appSettings.isFinishedTutorial();

        // The footer starts disabled until the saved flag or the API confirms the tutorial is
        // done; checkCompleteTutorial may enable it later from its callback.
        if(!finishedTutorial) {
            enableFooterButtons(false);

            // Call API to get config has finished tutorial
            checkCompleteTutorial();
        } else {
            enableFooterButtons(true);
        }

        AdjustKeyboard.assistActivity(browser);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Every connectivity change goes to onNetworkStatusChanged. Listening starts right away
        // and stops in onDestroy.
        networkStatus = new Network(new Network.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Network.NETWORK_STATUS status) {
               onNetworkStatusChanged(status);
            }
        });

        networkStatus.startListening();

        isVisible = true;

        // Creates the billing helper. onActivityResult and onDestroy reach billing only through
        // InAppBillingV3.current() and isHasInstance().
        new InAppBillingV3();

        // Init GCM Service
        GCMIntentService.initGCMService();

        // Register BroadcastReceiver to receive message from Service
        String gcmAction = getString(R.string.intent_msg_action);
        String gcmCategory = getString(R.string.intent_msg_category);

        // The receiver matches only broadcasts that carry both the action and the category from
        // string resources; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(gcmAction);
        intentFilter.addCategory(gcmCategory);
        registerReceiver(gcmReceiver, intentFilter);

        // changeDomain exists only in debug builds; onResume and onPause guard their calls with
        // the same Configs.DEBUG check.
        if (Configs.DEBUG) {
            changeDomain = new ChangeDomain(this);
        }

        menuDialog = new MenuGameDialog(this, R.style.Them_Custom_Dialog_Menu);

        ViewGroup headerBar = (ViewGroup) findViewById(R.id.layout_header_bar);
        ViewGroup footerBar = (ViewGroup) findViewById(R.id.layout_footer_bar);

        // Registered here and released by mLocalPush.onDestroy() in the activity's onDestroy.
        mLocalPush = new LocalPush(this);
        mLocalPush.register();

        transition = new HeaderFooterTransition(headerBar, footerBar);

        // Makes the next controlMusic call read AudioManager even if it comes within 500 ms of the
        // previous call.
        isOnCreate = true;

        // googlePlus and google_button stay null on API 8 and below. Every use of googlePlus below
        // checks for null, and enableFooterButtons treats a null google_button as hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            googlePlus = new GooglePlus(this);
            google_button = (ImageView) findViewById(R.id.top_google_plus);
        }

        // Assigned only at the end of init(), which is why setVisibleTopButton checks it for null.
        top_buton = (Button) findViewById(R.id.top_buton);

        Appflyer.getInstance();

        registerFcmToken();
    }

    /**
     * Fetches the Firebase instance id asynchronously and passes its token to
     * MyFirebaseMessagingService.handleRegistration. A failed task or a null result is logged, and
     * nothing is registered.
     */
    private void registerFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "#registerFcmToken: get token fail", task.getException());
                            return;
                        }

                        InstanceIdResult instanceIdResult = task.getResult();
                        if (instanceIdResult == null) {
                            Log.d(TAG, "#registerFcmToken: InstanceIdResult is null");
                            return;
                        }

                        // Get new Instance ID token
                        String fcmToken = instanceIdResult.getToken();
                        // Logs only that a token arrived, not the token itself.
                        Log.d(TAG, "#registerFcmToken: fcmToken received");

                        // Handle registration
                        MyFirebaseMessagingService.handleRegistration(fcmToken);
                    }
                });
    }

    /**
     * @return true if All permissions are granted, otherwise return false
     */
    private boolean isAllPermissionsGranted() {
        // All three must be granted; onActivityResult checks GET_ACCOUNTS again before any billing
        // step.
        String[] requiredPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS
        };
        List<String> ungrantedPermissions = new ArrayList<>();
        for (String requiredPermission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(requiredPermission);
            }
        }
        return ungrantedPermissions.isEmpty();
    }

    /**
     * Resolved once when the class loads, for the static helper below.
     */
    private static Method overridePendingTransition;
    public interface OnPermissionGrantedListener {
        void onGetAccountsGranted();
    }

    // Looked up by reflection; stays null when the method is unavailable
    static {
        try {
            overridePendingTransition = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
        } catch (NoSuchMethodException ignored) {
            overridePendingTransition = null;
        }
    }

    /**
     * Calls Activity.overridePendingTransition by reflection. It does nothing if the lookup
     * failed, and any invocation error is swallowed, so the transition may simply not apply.
     */
    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (overridePendingTransition != null) {
            try {
                overridePendingTransition.invoke(activity, enterAnim, exitAnim);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Offline, the timeout page loads and the footer is disabled. Online, the music list is
     * refreshed, then the footer is either re-checked through the tutorial API or enabled when the
     * tutorial is already saved as finished.
     */
    private void onNetworkStatusChanged(Network.NETWORK_STATUS status) {
        if (status == Network.NETWORK_STATUS.NOT_CONNECTED) {
            browser.loadFullURL("file:///android_asset/timeout.html");
            // Posted with runOnUiThread because enableFooterButtons changes views, which Android
            // allows only on the main thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    enableFooterButtons(false);
                }
            });
        } else {
            mCardGameApplication.musicPlayer.getListMusic();
            // Reads the saved flag rather than finishedTutorial, so a completion saved by
            // checkCompleteTutorial is honoured here.
            if (!appSettings.isFinishedTutorial()) {
                // Call API to get config has finished tutorial
                checkCompleteTutorial();
            } else {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        enableFooterButtons(true);
                    }
                });
            }
        }
    }
    /**
     * True from init() until controlMusic takes its first reading.
     */
    boolean isOnCreate;
    /**
     * Time of the last controlMusic call, not of the last reading; this is what the 500 ms window
     * is measured against.
     */
    long lastControlMusicTime = 0;
    boolean musicActive = false;
    /**
     * Resumes background sound and refreshes the sound dialog on every call. AudioManager is read
     * again only when more than 500 ms have passed since the previous call, or right after init().
     * Example: calls at 0, 300 and 600 ms read it only at 0, because each gap is 300 ms; a call at
     * 1200 ms reads it again.
     */
    void controlMusic() {
        AudioManager manager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // check in 500 ms
        if (System.currentTimeMillis() - lastControlMusicTime > 500 || isOnCreate) {
            musicActive = manager.isMusicActive();
            isOnCreate = false;
        }

        lastControlMusicTime = System.currentTimeMillis();

        // musicActive feeds only this log line; playback resumes whatever value it holds.
        Utils.LogD("cache", musicActive ? "true" : "false");

        mCardGameApplication.musicPlayer.resumeBackgroundSound();

        soundDialog.setMusicStatusOnOff();
    }

    /**
     * Marks the activity as present for the application, and starts the WebView's Tapjoy manager
     * when getTapjoyManager returns one.
     */
    @Override
    public void onStart() {
        super.onStart();
        Utils.LogD(TAG, "onStart");
        CardGameApplication.getInstance().setIsExistCardGameActivity(true);
        if(browser.getTapjoyManager(false) != null) {
            browser.getTapjoyManager(false).onStart(this);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume()
    {
        super.onResume();
        Utils.LogD(TAG, "onResume");

        if (googlePlus != null)
            googlePlus.onResume();

        // The force-update check runs only when the app was not sent to the background and at
        // least 5 s have passed since the last resume. Example: lastResumeTime 10 000 and now 13
        // 000 give 3 000 ms, so only the timestamp moves; at 15 000 or later the check runs.
        if (!mCardGameApplication.isApplicationBroughtToBackground()) {
            long now = System.currentTimeMillis();
            long cycleTime = now - mCardGameApplication.lastResumeTime;

            if (cycleTime >= 5 * 1000L && !mCardGameApplication.isFirstForceUpdate) {
                mCardGameApplication.lastResumeTime = now;
                // Skipped while an update dialog is up, because checkForceUpdate keeps forceUpdate
                // set until one of its buttons clears it.
                if (!mCardGameApplication.forceUpdate)
                    checkForceUpdate();
                enableFooterButtons(isEnableFooterButton);
            } else {
                // A short gap, or the first pass while isFirstForceUpdate is set, only stores the
                // time and clears that flag, so the next qualifying resume runs the check.
                mCardGameApplication.lastResumeTime = now;
                mCardGameApplication.isFirstForceUpdate = false;
            }
        }

        if(Configs.DEBUG) {
            changeDomain.onResume();
        }
        // Cookie syncing runs only while resumed; onPause stops it.
        CookieSyncManager.getInstance().startSync();

        CardGameApplication.getInstance().musicPlayer.getListMusic();

        controlMusic();
        isVisible = true;
        // A footer that is still disabled means the tutorial is not confirmed, so the API is asked
        // again on every resume.
        if (!isEnableFooterButton) {
            checkCompleteTutorial();
        }

        browser.onResume();

        // metap is an instance field, so Metaps is initialised once per activity instance, on its
        // first resume.
        if (metap == 0){
            MetapsSDKManager.getInstance().initMetaps(this);
            metap = 1;
        }

        // Replays a push that gcmReceiver deferred; the flag is cleared first so the push is
        // handled only once.
        if (CardGameApplication.getInstance().getIsPushGCM()) {
            CardGameApplication.getInstance().setIsPushGCM(false);
            // gcmReceiver leaves message empty when the broadcast carried none.
            if ("".equals(dataGCM.message)) {
                return;
            }

            // A "message" action only validates the badge. Any other value opens the notified page
            // through topGameClickedByNotificationIcon, provided the badge is non-empty.
            if ("message".equals(dataGCM.actionType)) {
                receivePushNotification(dataGCM.badge, dataGCM.type, false);
            } else {
                receivePushNotification(dataGCM.badge, dataGCM.type, true);
            }
        }
    }

    int metap = 0;

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        Utils.LogD(TAG,"onPause");

        if(Configs.DEBUG) {
            if(changeDomain!=null)
                changeDomain.onPause();
        }

        CookieSyncManager.getInstance().stopSync();

        if (browser != null) {
            browser.onPause();
        }
        if (mCardGameApplication != null) {
            mCardGameApplication.musicPlayer.pauseBackgroundSound();
            mCardGameApplication.musicPlayer.pauseEffectSound();
        }

        // From here on, playSoundTheme ignores requests until onResume sets this again.
        isVisible = false;

        super.onPause();
    }

    @Override
    public void onStop() {
        Utils.LogD(TAG,"onStop");
        super.onStop();

        if (googlePlus != null)
            googlePlus.onStop();

        if(browser != null && browser.getTapjoyManager(false) != null) {
            browser.getTapjoyManager(false).onStop(this);
        }
    }

    @Override
    public void onDestroy() {

        Utils.LogD(TAG,"onDestroy");

        // This also runs after onCreate finishes early, when init() never ran; that is why
        // networkStatus, mLocalPush and browser are null-checked.
        if (networkStatus != null)
            networkStatus.stopListening();

        CardGameApplication.getInstance().musicPlayer.destroy();

        // Close GCM Service
        GCMIntentService.disposeGCMService();

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as on that early-exit path, so the error is caught and logged.
        try {
            unregisterReceiver(gcmReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if (mLocalPush != null)
            mLocalPush.onDestroy();
        if (browser != null)
            browser.destroy();

        // Disposes the billing helper only when one exists.
        if (InAppBillingV3.isHasInstance())
            InAppBillingV3.current().dispose();

        CardGameApplication.getInstance().setIsExistCardGameActivity(false);

        // From here until the next onCreate, the static _instance is null.
        _instance = null;
        super.onDestroy();
    }

    /**
     * Asks the server whether the tutorial is complete. If complete, the footer is enabled on the
     * main thread, the flag is saved in appSettings and finishedTutorial is set. If not, the
     * footer is disabled. A response whose isSuccess is false changes nothing.
     */
    private void checkCompleteTutorial() {
        HelperCheckCompleteTutorial mHelperCheckCompleteTutorial = new HelperCheckCompleteTutorial();
        mHelperCheckCompleteTutorial.CallAPI(new ResponseListener() {
            @Override
            public void onResponseSuccess(Request request, Response response) {
                ResponseCheckCompleteTutorial mResponseCheckCompleteTutorial = (ResponseCheckCompleteTutorial) response;
                if(mResponseCheckCompleteTutorial.isSuccess()) {
                    if(mResponseCheckCompleteTutorial.isCompleted()) {

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                enableFooterButtons(true);
                            }
                        });

                        // Once saved, later onCreate and network-change paths skip this API call.
                        appSettings.saveFinishedTutorial();

                        finishedTutorial = true;
                    } else {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                enableFooterButtons(false);
                            }
                        });

                        finishedTutorial = false;
                    }
                }
            }

            @Override
            public void onResponseFailed(Request request, String errorMessage) {
                // enableFooterButtons(false) has just cleared isEnableFooterButton, so only the
                // counter limits the retry. Example: counts 0, 1 and 2 each retry, so the process
                // makes at most three retries in total.
                enableFooterButtons(false);
                if(checkCompleteTutorialCount < 3 && !isEnableFooterButton) {
                    checkCompleteTutorialCount ++;
                    checkCompleteTutorial();
                }

            }

            // A canceled call leaves the footer and the retry counter unchanged.
            @Override
            public void onResponseCanceled(Request requestBody) {
            }
        });
    }

    /**
     * Asks the server whether a newer version exists for this bundle id and app version. A
     * mandatory update shows a dialog with only OK, which opens the store page for this package
     * and finishes. An optional one offers OK, which opens the response's update URL and finishes,
     * or Cancel. Failed or canceled requests are ignored, and the next qualifying onResume asks
     * again.
     */
    private void checkForceUpdate() {
        HelperCheckUpdate helperCheckUpdate = new HelperCheckUpdate();
        helperCheckUpdate.CallAPI(new ResponseListener() {
                                      @Override
                                      public void onResponseSuccess(final Request request, final Response response) {
                                          // The answer arrives on the API thread; the dialogs are built on the main one.
                                          if (Looper.myLooper() != Looper.getMainLooper()) {
                                              runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      onResponseSuccess(request, response);
                                                  }
                                              });
                                              return;
                                          }
                                          ResponseCheckUpdate checkUpdateResponse = (ResponseCheckUpdate) response;
                                          if (checkUpdateResponse.isSuccess()) {
                                              // The full-SSL flag is stored on the application for
                                              // every successful answer, before any version check.
                                              mCardGameApplication.ssl = checkUpdateResponse.isFullSSL();
                                              if (checkUpdateResponse.isHaveNewVersion()) {
                                                  if (checkUpdateResponse.isMustUpdate()) {
                                                      AlertDialog.Builder builder = Utils.createDialogBuilder(CardGameActivity.this);
                                                      builder.setTitle(checkUpdateResponse.getTitle())
                                                              .setMessage(checkUpdateResponse.getMessage())
                                                              .setCancelable(false)
                                                              .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      mCardGameApplication.forceUpdate = false;
                                                                      Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                      intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                                                      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                      startActivity(intent);
                                                                      finish();
                                                                  }
                                                              });
                                                      builder.create().show();
                                                  } else {
                                                      AlertDialog.Builder builder = new AlertDialog.Builder(CardGameActivity.this);
                                                      builder.setTitle(checkUpdateResponse.getTitle())
                                                              .setMessage(checkUpdateResponse.getMessage())
                                                              .setCancelable(false)
                                                              .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      mCardGameApplication.forceUpdate = false;
                                                                      Intent i = new Intent(Intent.ACTION_VIEW);
                                                                      i.setData(Uri.parse(checkUpdateResponse.getUpdateUrl()));
                                                                      startActivity(i);
                                                                      finish();
                                                                  }
                                                              })
                                                              .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      // Cancel keeps the app running and clears
                                                                      // forceUpdate, so a later onResume may ask again.
                                                                      mCardGameApplication.forceUpdate = false;
                                                                  }
                                                              });
                                                      builder.create().show();
                                                  }

                                                  // Set right after show(). The button handlers run
                                                  // later and clear it, so onResume skips new checks
                                                  // while a dialog is open.
                                                  mCardGameApplication.forceUpdate = true;
                                              }
                                          }
                                      }

                                      @Override
                                      public void onResponseFailed(Request request, String errorMessage) {

                                      }

                                      @Override
                                      public void onResponseCanceled(Request requestBody) {

                                      }
                                  }, mCardGameApplication.getHardBundleId(),
                mCardGameApplication.appVersion());
    }

    /**
     * Billing results need GET_ACCOUNTS. Without it, the user is asked first, and the same
     * requestCode, resultCode and data are replayed from the grant callback, which is why the
     * parameters are final. Every result is also forwarded to googlePlus when it exists.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == InAppBillingV3.REQUEST_CODE_LAUNCH_PURCHASE_FLOW || requestCode == InAppBillingV3.REQUEST_CODE_SELECT_ACCOUNT) {
            if (isHasGetAccountsPermission()) {
                handleBilling(requestCode, resultCode, data);
            } else {
                requestGetAccountsPermission(new OnPermissionGrantedListener() {
                    @Override
                    public void onGetAccountsGranted() {
                        handleBilling(requestCode, resultCode, data);
                    }
                });
            }
        }

        if (googlePlus != null)
            googlePlus.onActivityResult(requestCode, resultCode);
    }

    /**
     * REQUEST_CODE_LAUNCH_PURCHASE_FLOW is always passed to handleActivityResult.
     * REQUEST_CODE_SELECT_ACCOUNT starts a purchase of packageCoin,
     * and only when the result is RESULT_OK.
     */
    private void handleBilling(int requestCode, int resultCode, Intent data) {
        if (requestCode == InAppBillingV3.REQUEST_CODE_LAUNCH_PURCHASE_FLOW) {
            InAppBillingV3.current().handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == InAppBillingV3.REQUEST_CODE_SELECT_ACCOUNT && resultCode == Activity.RESULT_OK) {
            // The product id comes from the static packageCoin, not from data.
            InAppBillingV3.current().launchPurchaseFlow(this, CardGameActivity.packageCoin);
        }
    }

    /**
     * Enables or disables the six footer buttons and top_buton, and shows each button's overlay
     * image while it is disabled. Views are looked up on every call, so it must run on the main
     * thread with the layout already set.
     */
    public void enableFooterButtons(boolean enable) {
        ImageButton footer_top_button       = (ImageButton) findViewById(R.id.footer_top_button);
        ImageButton footer_mypage_button    = (ImageButton) findViewById(R.id.footer_mypage_button);
        ImageButton footer_quick_button     = (ImageButton) findViewById(R.id.footer_quick_button);
        ImageButton footer_strengthening_button = (ImageButton) findViewById(R.id.footer_strengthening_button);
        ImageButton footer_menu_button      = (ImageButton) findViewById(R.id.footer_menu_button);
        ImageButton footer_friend_button    = (ImageButton) findViewById(R.id.footer_friend_button);

        // This local shadows the field of the same name but finds the same view.
        Button top_buton    = (Button) findViewById(R.id.top_buton);

        ImageView footer_top_image_disable_button      = (ImageView) findViewById(R.id.footer_top_image);
        ImageView footer_mypage_image_disable_button   = (ImageView) findViewById(R.id.footer_mypage_image);
        ImageView footer_quick_image_disable_button    = (ImageView) findViewById(R.id.footer_quick_image);
        ImageView footer_strengthening_image_disable_button = (ImageView) findViewById(R.id.footer_strengthening_image);
        ImageView footer_menu_image_disable_button     = (ImageView) findViewById(R.id.footer_menu_image);
        ImageView footer_friend_image_disable_button   = (ImageView) findViewById(R.id.footer_friend_image);

        if(enable) {
            footer_top_button.setEnabled(true);
            footer_mypage_button.setEnabled(true);
            footer_quick_button.setEnabled(true);
            footer_strengthening_button.setEnabled(true);
            footer_menu_button.setEnabled(true);
            footer_friend_button.setEnabled(true);

            // top_buton is revealed only from INVISIBLE (a GONE button stays GONE), only after the
            // tutorial, and only when the Google button is absent or hidden.
            if (top_buton.getVisibility() == View.INVISIBLE && finishedTutorial) {
                if ((google_button == null) || google_button.getVisibility() == View.INVISIBLE) {
                    top_buton.setVisibility(View.VISIBLE);
                }
            }

            top_buton.setEnabled(true);

            footer_top_image_disable_button.setVisibility(View.INVISIBLE);
            footer_mypage_image_disable_button.setVisibility(View.INVISIBLE);
            footer_quick_image_disable_button.setVisibility(View.INVISIBLE);
            footer_strengthening_image_disable_button.setVisibility(View.INVISIBLE);
            footer_menu_image_disable_button.setVisibility(View.INVISIBLE);
            footer_friend_image_disable_button.setVisibility(View.INVISIBLE);
        } else {
            footer_top_button.setEnabled(false);
            footer_mypage_button.setEnabled(false);
            footer_quick_button.setEnabled(false);
            footer_strengthening_button.setEnabled(false);
            footer_menu_button.setEnabled(false);
            footer_friend_button.setEnabled(false);

            // When disabling, top_buton is hidden unless it is already INVISIBLE, and only when
            // the Google button is absent or visible; a GONE button becomes INVISIBLE here.
            if (top_buton.getVisibility() != View.INVISIBLE) {
                if ((google_button == null) || google_button.getVisibility() == View.VISIBLE){
                    top_buton.setVisibility(View.INVISIBLE);
                }
            }

            top_buton.setEnabled(false);

            footer_top_image_disable_button.setVisibility(View.VISIBLE);
            footer_mypage_image_disable_button.setVisibility(View.VISIBLE);
            footer_quick_image_disable_button.setVisibility(View.VISIBLE);
            footer_strengthening_image_disable_button.setVisibility(View.VISIBLE);
            footer_menu_image_disable_button.setVisibility(View.VISIBLE);
            footer_friend_image_disable_button.setVisibility(View.VISIBLE);
        }

        // Recorded last, for onResume and the tutorial retry to read.
        isEnableFooterButton = enable;
    }

    public void onReloadClicked(View view) {
        gachaEnter = true;
        browser.reload();

        playButtonSound();
    }

    public void closeMenu(View view) {
        menuDialog.dismiss();
    }

    /**
     * Null-safe visibility setter used by animateHeaderAndFooter; setHideShowButtonTop sets the
     * same view without the guard.
     */
    public void setVisibleTopButton(int visible)
    {
        // PREVENT NULL
        if (top_buton == null)
            return;
        if (top_buton.getVisibility() != visible)
            top_buton.setVisibility(visible);
    }

    /**
     * Toggles the sound dialog. Closing restores the music player's settings and then cancels,
     * which also fires the cancel listener set in init(), so the player and the dialog both
     * restore. The button sound plays after either branch.
     */
    public void onSoundClick(View v) {
        if(soundDialog.isShowing())
        {
            mCardGameApplication.musicPlayer.restoreSettings();

            soundDialog.cancel();
        }
        else
        {
            soundDialog.show();
        }
        mCardGameApplication.musicPlayer.playButtonSound();
    }

    public void onPushNotificationClicked(View v) {
        browser.loadUrl("/n");

        playButtonSound();
    }

    public void onBackClicked(View v) {
        browser.goBack();
    }

    /**
     * Appends id to "/n/"; a null id gives "/n/null" through string concatenation.
     */
    public void topGameClickedByNotificationIcon(String id) {
        browser.loadUrl("/n/" + id);
    }

    public void onTopGameClicked(View v) {
        browser.loadUrl("/");

        playButtonSound();
    }

    /**
     * Also closes the menu if it is showing, as the battle, quick, gacha and greeting handlers do.
     */
    public void onMyPageClicked(View v) {
        browser.loadUrl("/mypage");

        playButtonSound();

        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    public void onBattleClicked(View view) {
        browser.loadUrl("/battle");
        playButtonSound();
        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    public void onQuickClicked(View v) {
        browser.loadUrl("/area/groupList");

        playButtonSound();

        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    public void onTitleClicked(View v) {

    }

    public void onStrengtheningClicked(View v) {
        browser.loadUrl("/strengthen");

        playButtonSound();
    }

    /**
     * gachaEnter is raised before navigating, as in onReloadClicked.
     */
    public void onGachaClicked(View v) {
        gachaEnter = true;
        browser.loadUrl("/gacha");

        playButtonSound();

        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }



    public void onGreetingClicked(View view) {
        browser.loadUrl("/guest/listgreeting");
        playButtonSound();
        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    /**
     * Header and footer heights are copied into the menu only while its footer height is 0, which
     * means on first use or after the dialog was recreated. A bar not yet laid out reports 0 and
     * is measured again on the next click.
     */
    public void onMenuClicked(View v) {
        playButtonSound();
        if (menuDialog.getHeightFooter() == 0) {
            LinearLayout footer_bar = (LinearLayout) findViewById(R.id.layout_footer_bar);
            RelativeLayout header_bar = (RelativeLayout) findViewById(R.id.layout_header_bar);
            menuDialog.setHeightFooter(footer_bar.getHeight());
            menuDialog.setHeightHeader(header_bar.getHeight());
        }
        if (!menuDialog.isShowing()) {
            // If show() throws, a fresh dialog replaces the old one without being shown; the next
            // click shows it and measures the bars again.
            try {
                menuDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
                menuDialog = new MenuGameDialog(CardGameActivity.this, R.style.Them_Custom_Dialog_Menu);
            }
        } else {
            menuDialog.dismiss();
        }
    }

    public void onFooterClick(View v) {
        Log.d("log","footer click");
    }

    /**
     * Compares the package of the top activity in the most recent running task with this app's
     * package. Returns true only when they differ, and false when the task list is empty.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty count drops the notification. Otherwise only openGame true has an effect,
     * loading "/n/" plus idTopGame.
     */
    public void receivePushNotification(String count, String idTopGame, boolean openGame) {
        if (count == null || count.equals("")) {
            return;
        }
        if (openGame)
            topGameClickedByNotificationIcon(idTopGame);
    }

    /**
     * Returns true for every key, so default handling never runs. Back and the two volume keys get
     * custom handling, and all other keys are swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // evaluateJavascript exists only from KitKat, so older versions close any page popup
            // without asking and go back at once.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                // Support Android 4.4 and up
                checkWebViewDialogAndBack();
            } else {
                forceCloseWebViewPopupDialog();
                goBack();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mCardGameApplication.musicPlayer.adjustStreamVolume(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mCardGameApplication.musicPlayer.adjustStreamVolume(true);
        }
        return true;
    }

    /**
     * Asks the page, through isNeedBack(), whether the native back may go ahead; the callback
     * receives the JavaScript result as a JSON string. "null", as for an undefined result, and
     * "true" lead to goBack; "false" or any other text does nothing.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void checkWebViewDialogAndBack() {
        browser.evaluateJavascript("javascript:isNeedBack();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d("CardGameActivity", "#checkWebViewDialogAndBack: value = " + value);
                boolean canGoBack = "null".equals(value) || Boolean.parseBoolean(value);
                if (canGoBack) {
                    // 導引的 Dialog 已經關閉了， Native App 可以關閉
                    goBack();

                } else {
                    // 不要關閉 Native APP ，有一個提示的 popup Dialog
                    Log.d("CardGameActivity", "#checkWebViewDialogAndBack: Closed the WebView's popup Dialog, Native App does nothing");
                }
            }
        });
    }

    /**
     * Treats the page as top level when either the URL stored by setUrl or the WebView's current
     * URL contains "/mypage", or equals Configs.GAME_URL with or without a trailing slash,
     * ignoring case. On such a page the exit dialog appears instead of going back in WebView
     * history. Example: a current URL of GAME_URL + "/" sets isGameRoot, so back asks to exit.
     */
    private void goBack() {
        boolean isMypage = false, isGame = false, isGameRoot = false;

        if ((_url != null && _url.contains("/mypage")) ||
                (browser.getUrl() != null && browser.getUrl().contains("/mypage"))) {
            isMypage = true;
        }
        if ((_url != null && _url.equalsIgnoreCase(Configs.GAME_URL)) ||
                (browser.getUrl() != null && browser.getUrl().equalsIgnoreCase(Configs.GAME_URL))) {
            isGame = true;
        }
        if ((_url != null && _url.equalsIgnoreCase(Configs.GAME_URL + "/")) ||
                (browser.getUrl() != null && browser.getUrl().equalsIgnoreCase(Configs.GAME_URL + "/"))) {
            isGameRoot = true;
        }
        if (isMypage || isGame || isGameRoot) {
            Utils.exitGameDlg(this);
        } else {
            browser.goBack();
        }
    }

    /**
     * Calls the page's closePopupDialog() without waiting for a result before goBack runs.
     */
    private void forceCloseWebViewPopupDialog() {
        browser.loadJavaScript("javascript:closePopupDialog();");
    }

    /**
     * Both items use group 0, the view's id and order 0, so they differ only by title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Switch Server");
        menu.add(0, v.getId(), 0, "Server Real");
        menu.add(0, v.getId(), 0, "Server Test");
    }

    /**
     * Any item is handled the same way: it calls updateServerURL and starts SplashActivity without
     * finishing this activity, and returning true marks the selection as consumed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        updateServerURL();
        startActivity(new Intent(getApplicationContext(),SplashActivity.class));
        return true;
    }

    private void updateServerURL()
    {
        browser.loadUrl("");
    }

    private void playButtonSound() {
        mCardGameApplication.musicPlayer.playButtonSound();
    }

    /**
     * Menu
     */

    public void onMenuExpandClicked(View v) {
        playButtonSound();
        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }
    /**
     * CookieSyncManager.getInstance() needs createInstance to have run first; onResume and onPause
     * call it for startSync and stopSync.
     */
    public void enableCookies() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance();
    }

    /**
     * Uses the first keyword found in the URL, checked in the order hideall, showall, hidefooter,
     * showfooter, hideheader, showheader, so a URL with both "hidefooter" and "showall" shows all.
     * Only showall and the footer actions touch top_buton, and currentStatus skips repeated calls
     * with the same visibility. synchronized keeps that check-and-set atomic across callers.
     */
    public synchronized void animateHeaderAndFooter(String url) {
        if (url.contains("hideall")) {
            transition.action(HeaderFooterTransition.Action.HIDEALL);
        } else if (url.contains("showall")) {
            transition.action(HeaderFooterTransition.Action.SHOWALL);
            if (currentStatus != View.VISIBLE) {
                setVisibleTopButton(View.VISIBLE);
                currentStatus = View.VISIBLE;
            }
        } else if (url.contains("hidefooter")) {
            transition.action(HeaderFooterTransition.Action.HIDE_FOOTER);
            if (currentStatus != View.INVISIBLE) {
                setVisibleTopButton(View.INVISIBLE);
                currentStatus = View.INVISIBLE;
            }
        } else if (url.contains("showfooter")) {
            transition.action(HeaderFooterTransition.Action.SHOW_FOOTER);
            if (currentStatus != View.VISIBLE) {
                setVisibleTopButton(View.VISIBLE);
                currentStatus = View.VISIBLE;
            }
        } else if (url.contains("hideheader")) {
            transition.action(HeaderFooterTransition.Action.HIDE_HEADER);
        } else if (url.contains("showheader")) {
            transition.action(HeaderFooterTransition.Action.SHOW_HEADER);
        } else {
            Log.e("CardGameActivity", "No animation was found on url: " + url);
        }
    }

    /**
     * Starts at -100, which matches no View visibility constant, so the first show or hide always
     * reaches setVisibleTopButton.
     */
    private int currentStatus = -100;

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        if (domain == null) domain = uri.getScheme();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * Sets the cookie x-utmacdmu, the Configs.MD5 of the URL followed by __utmacdma, for the URL's
     * bare domain. Nothing happens while __utmacdma is empty, and a URL that fails to parse is
     * skipped silently.
     */
    public void writeCookie(String url) {
        if(!"".equals(__utmacdma)){
            String cookie = "x-utmacdmu="+Configs.MD5(url+__utmacdma);
            try {
                String domain = getDomainName(url);
                CookieManager cm = CookieManager.getInstance();
                cm.setCookie(domain, cookie);
            } catch (URISyntaxException e) {
            }

        }
    }

    /**
     * Requests made while paused are dropped, not queued.
     */
    public void playSoundTheme(String key, int loops) {
        if(isVisible) {
            mCardGameApplication.musicPlayer.playBackground(key, loops);
        }
    }

    /**
     * goBack checks this stored URL alongside the WebView's own URL.
     */
    public void setUrl(String url) {
        _url = url;
    }

    public String getUrl() {
        return _url;
    }

    public void setUtmacdma(String utmacdma) {
        this.__utmacdma = utmacdma;
    }

    public void setFinishedTutorial(boolean finishedTutorial) {
        this.finishedTutorial = finishedTutorial;
    }

    /**
     * The menu always closes first. The target "sound_dialog" toggles the sound dialog the way
     * onSoundClick does, and any other target is loaded as a URL.
     */
    @Override
    public void onMenuClickCall(String target) {
        mCardGameApplication.musicPlayer.playButtonSound();

        menuDialog.dismiss();

        if ("sound_dialog".equals(target)) {
            if (soundDialog.isShowing()) {
                mCardGameApplication.musicPlayer.restoreSettings();
                soundDialog.cancel();
            } else {
                soundDialog.show();
            }
        } else
            browser.loadUrl(target);
    }

    /**
     * Unlike setVisibleTopButton, this has no null check, so it must not run before init() assigns
     * top_buton.
     */
    public void setHideShowButtonTop(int visible) {
        top_buton.setVisibility(visible);
    }

    public ImageView friendNotification() {
        return friend_notification;
    }

    public LocalPush getLocalPush() {
        return mLocalPush;
    }

    public void PostTwitter(String url) {
        // Nothing to do
    }

    public void PostFacebook(String url) {
        // Nothing to do
    }

    /**
     * Achievements are forwarded only when googlePlus exists, that is above API 8 and after
     * init().
     */
    public void unlock(String featureId, String isCleared) {
        if (googlePlus != null)
            googlePlus.unlockAchievement(featureId, isCleared);
    }

    // Google Play
    public void setHideShowGoogle(int status) {
        // Nothing to do
    }

    public String getTopURL(){
        return "/";
    }

    @Override
    public void onStatusOnOffChanged(boolean SEisON, boolean BGMisON) {
    }

    private String memId;

    /**
     * Reads the persisted id from appSettings, so a value saved before a restart is still
     * returned.
     */
    public String getMemId() {
        return appSettings.getMemId();
    }

    /**
     * Saves the id in appSettings and returns this, so calls can be chained.
     */
    public CardGameActivity setMemId(String memId) {
        appSettings.saveMemId(memId);
        this.memId = memId;
        return this;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Checked against the application context; onActivityResult calls it before any billing step.
     */
    public boolean isHasGetAccountsPermission() {
        return ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces any earlier pending listener, then shows a non-cancelable explanation. Only its OK
     * button starts the system request with RC_GET_ACCOUNTS, whose answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestGetAccountsPermission(OnPermissionGrantedListener listener) {
        this.mPermissionGrantedListener = listener;
        Utils.createDialogBuilder(this)
                .setMessage("許可が必要です。\n・連絡先へのアクセス\n└アプリ内のゲームアイテムの購入のため\n")
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(CardGameActivity.this,
                                new String[]{ Manifest.permission.GET_ACCOUNTS },
                                RC_GET_ACCOUNTS);
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * On a grant, the stored listener runs once and is cleared, so a later grant cannot replay an
     * old billing result. On a denial or an empty result array, it stays stored until the next
     * requestGetAccountsPermission replaces it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RC_GET_ACCOUNTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mPermissionGrantedListener != null) {
                        mPermissionGrantedListener.onGetAccountsGranted();
                        mPermissionGrantedListener = null;
                    }
                }
                break;
        }
    }
}

package jp.evrabex.ayakashi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.UUID;

import jp.evrabex.ayakashi.music.MusicPlayer;
import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.cardgame.core.adr.api.APIConfig;
import jp.evrabex.cardgame.core.adr.common.Application;
import jp.evrabex.cardgame.core.adr.common.CommonConfig;
import jp.evrabex.cardgame.core.adr.common.Device;

/**
 * The application: hands its context to the core library, keeps the API settings in step with
 * Configs, owns the music player and the app-wide flags.
 */
public class CardGameApplication extends android.app.Application {

    /** The game's id on the game server (sent as appId). */
    private static final String GAME_ID = "ayakashi";

    private static CardGameApplication instance;

    /** Whether the server has Flurry on (checked by the splash). */
    public static boolean flurryOn = false;

    public MusicPlayer musicPlayer;
    /** Time of the last resume, for the force update interval. */
    public long lastResumeTime = 0;
    public boolean isFirstForceUpdate = true;
    /** Set while an update dialog is up. */
    public boolean forceUpdate = false;
    /** The server's full SSL flag from the update check. */
    public boolean ssl = false;

    private boolean dialogShowing = false;
    private boolean isExistCardGameActivity = false;
    private boolean isPushGCM = false;
    /** Activities of this app between onStart and onStop. */
    private int startedActivities = 0;

    private String uuid;
    private String userToken;
    private String userAgent;

    public static CardGameApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
        init();
    }

    /**
     * Repeatable. The core library gets the context first: APIConfig's defaults read it when the
     * class loads. The API prefix is taken from Configs on every call, so a domain set since the
     * last call is followed. The music player is made once.
     */
    public void init() {
        CommonConfig.setApplicationContext(getApplicationContext());
        CommonConfig.setApplication(this);

        APIConfig.setAPIUrlPrefix(Configs.API_URL);
        APIConfig.setGameID(getHardGameId());
        APIConfig.setGameUUID(getUuid());
        APIConfig.setGameUserToken(getUserToken());
        APIConfig.setUserAgent(getUserAgent());

        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer(this);
        }
    }

    public String getHardBundleId() {
        return Application.packageName();
    }

    public String getHardGameId() {
        return GAME_ID;
    }

    public String appVersion() {
        return Application.currentVersion();
    }

    /**
     * The device id (IMEI, else Android id; a random id kept for this install when neither is
     * readable), hashed. Fixed for the life of the process.
     */
    public synchronized String getUuid() {
        if (uuid == null) {
            String id = Device.getUUID();
            if (id == null || id.length() == 0 || "null".equals(id)) {
                SharedPreferences prefs = getSharedPreferences("install", MODE_PRIVATE);
                id = prefs.getString("install_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("install_id", id).commit();
                }
            }
            uuid = Application.computeUUIDHash(id);
        }
        return uuid;
    }

    /** The uuid encrypted with the library's key, made once per process. */
    public synchronized String getUserToken() {
        if (userToken == null) {
            userToken = Application.encryptWithBase64(getUuid());
        }
        return userToken;
    }

    /** The device's model, Android version and density class. */
    public String getUserInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
                + "; " + Device.getDensity();
    }

    /** The WebView's user agent followed by this app's id and version. */
    public synchronized String getUserAgent() {
        if (userAgent == null) {
            userAgent = Device.getUserAgent() + " " + getHardBundleId() + "/" + appVersion();
        }
        return userAgent;
    }

    /** @return the screen width in dp, as a whole number */
    public String getDeviceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return String.valueOf((int) (metrics.widthPixels / metrics.density));
    }

    /** @return the screen height in dp */
    public int getHeightDevice() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }

    public float getDensity() {
        return Float.parseFloat(Device.getDensityDpi());
    }

    /** @return the density as the X-PixelRatio header sends it, e.g. "2.0" */
    public String getDensityDpi() {
        return Device.getDensityDpi();
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    public boolean getIsExistCardGameActivity() {
        return isExistCardGameActivity;
    }

    public void setIsExistCardGameActivity(boolean isExist) {
        this.isExistCardGameActivity = isExist;
    }

    public boolean getIsPushGCM() {
        return isPushGCM;
    }

    public void setIsPushGCM(boolean isPushGCM) {
        this.isPushGCM = isPushGCM;
    }

    public boolean isApplicationBroughtToBackground() {
        return isApplicationSentToBackground(this);
    }

    /**
     * True when no activity of this app is started, or when the top activity of the top running
     * task belongs to another package.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        if (startedActivities <= 0) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isPackageExists(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

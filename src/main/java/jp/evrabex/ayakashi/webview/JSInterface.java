/*
 * Bridges page script in the game's WebView to native features: each @JavascriptInterface method
 * is invoked by the WebView from script and forwards to the hosting CardGameActivity, the
 * application's music player, or Appflyer tracking. The activity is reached through a weak
 * reference taken from the WebView's context, and view changes are moved to the main thread with
 * runOnUiThread or the Handler created in the constructor. The browser and activity references are
 * shared by all methods and fixed at construction.
 */
package jp.evrabex.ayakashi.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.Utils;
import jp.evrabex.ayakashi.sdk.Appflyer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles javascript call back
 */

public class JSInterface{

    private WebView browser;
    /**
     * Weak, so this bridge does not by itself keep the activity reachable; get() returns null once
     * the activity has been collected.
     */
    private WeakReference<CardGameActivity> cardgame;
    private Handler _handler;

    public JSInterface(WebView webView) {
        browser = webView;
        // The WebView must have been created with a CardGameActivity as its context, or this cast
        // throws ClassCastException.
        cardgame = new WeakReference<CardGameActivity>((CardGameActivity)webView.getContext());
        // A no-argument Handler binds to the looper of the thread running the constructor, so the
        // constructor must run on a looper thread such as the main thread for updateFreeGacha's
        // post to work.
        _handler = new Handler();
    }

    @JavascriptInterface
    public void logging(String data) {
        // Accepts the call from script and does nothing with the data.
        return;
    }

    @JavascriptInterface
    public void localPush(String type, String remainTime, String title, String msg, String operation, String url) {
        Utils.LogD("JS-type", type);
        Utils.LogD("JS-remainTime", remainTime);
        Utils.LogD("JS-title", title);
        Utils.LogD("JS-msg", msg);

        Utils.LogD("JS-type", operation);
        Utils.LogD("JS-type", url);


        // All fields are copied onto the activity's local push object before scheduling or
        // cancelling, so those calls see this call's values.
        cardgame.get().getLocalPush().setType(type);
        cardgame.get().getLocalPush().setRemainTime(remainTime);
        cardgame.get().getLocalPush().setTitle(title);
        cardgame.get().getLocalPush().setMsg(msg);
        cardgame.get().getLocalPush().setUrl(url);
        // Only the exact string "add" schedules; any other operation, including null, cancels.
        if ("add".equals(operation))
            cardgame.get().getLocalPush().setSchedulePush();
        else
            cardgame.get().getLocalPush().cancelSchedulePush();
    }

    @JavascriptInterface
    public void updateFreeGacha(final int num) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // Visibility changes only while gachaEnter is set, and the flag is cleared after
                // every run, so one update applies per setting of the flag; for example num 3 with
                // the flag set shows the badge, and a following call with 0 changes nothing.
                if(CardGameActivity.gachaEnter) {
                    if (num > 0)
                        CardGameActivity.gacha.setVisibility(View.VISIBLE);
                    else
                        CardGameActivity.gacha.setVisibility(View.INVISIBLE);

                }
                CardGameActivity.gachaEnter = false;
            }
        };

        _handler.post(update);
    }

    @JavascriptInterface
    public void updateFriendGreeting(final int num) {
        final CardGameActivity gameActivity = cardgame.get();
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Zero or negative counts hide the badge; INVISIBLE keeps its layout space.
                if (num > 0)
                    gameActivity.friendNotification().setVisibility(View.VISIBLE);
                else
                    gameActivity.friendNotification().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * check network on timeout
     */
    @JavascriptInterface
    public void timeout(){
        ConnectivityManager cm = (ConnectivityManager) cardgame.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts as online only when an active network exists and is connected or connecting.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            cardgame.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The path is set to "/" before onTopGameClicked is called with a null view,
                    // so that handler must not rely on its argument.
                    cardgame.get().setUrl("/");
                    cardgame.get().onTopGameClicked(null);
                }
            });
        } else {
            ((GameWebView) browser).loadFullURL("file:///android_asset/timeout.html");
        }
    }

    @JavascriptInterface
    public void theme(String theme, int loop, float fadeTime) {
        // Theme name and loop count are forwarded to the activity.
        cardgame.get().playSoundTheme(theme, loop);

    }

    @JavascriptInterface
    public void sound(String sound) {
        CardGameApplication.getInstance().musicPlayer.playEffect(sound);
    }

    @JavascriptInterface
    public void completed(String webpage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // prepare must precede myLooper, which returns null on a thread without a
                    // looper; any exception here is swallowed.
                    Looper.prepare();
                    // Nothing is posted to this looper, so it quits at once and the thread ends.
                    Looper.myLooper().quitSafely();

                    Looper.loop();

                } catch (Exception e) {
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void appui(final String action) {
        final CardGameActivity gameActivity = cardgame.get();
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The action string is passed unchanged to the activity on the UI thread.
                gameActivity.animateHeaderAndFooter(action);
            }
        });
    }

    @JavascriptInterface
    public void unlockArchievement(String achievement, String quantity) {
        Log.d("SignIn", "unlockArchievement");
        // Runs directly on the calling thread, not posted to the UI thread.
        cardgame.get().unlock(achievement, quantity);
    }

    @JavascriptInterface
    public void hideShowGoogleButton(final String param) {
        final CardGameActivity gameActivity = cardgame.get();
        Utils.LogD("JInterface", "hideShowGoogleButoon:" + param);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "invisible" hides; any other value, including null, shows
                // the button.
                if ("invisible".equals(param))
                    gameActivity.setHideShowGoogle(View.INVISIBLE);
                else
                    gameActivity.setHideShowGoogle(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void hideShowTopButton(final String param) {
        Utils.LogD("JInterface", "hideShowGoogleButoon:" + param);
        final CardGameActivity gameActivity = cardgame.get();
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("invisible".equals(param))
                    gameActivity.setHideShowButtonTop(View.INVISIBLE);
                else
                    gameActivity.setHideShowButtonTop(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        final CardGameActivity gameActivity = cardgame.get();
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted because WebView methods must run on the UI thread; passing true also
                // removes disk-cached files.
                browser.clearCache(true);
                Toast.makeText(gameActivity.getApplication(), R.string.clear_cache, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void appflyertrack(String eventName, String data) {
        try {
            // data must be JSON object text; malformed input throws JSONException, caught below,
            // and no event is tracked.
            JSONObject json = new JSONObject(data);
            String memId = json.optString("memId");
            // A non-empty memId from the payload replaces the stored one when they differ ignoring
            // case; empty or missing falls back to the stored id. For example payload "abc" with
            // stored "ABC" leaves storage as is but tracks with "abc".
            if (!TextUtils.isEmpty(memId)) {
                if (!memId.equalsIgnoreCase(CardGameActivity._instance.getMemId())) {
                    CardGameActivity._instance.setMemId(memId);
                }
            } else {
                memId = CardGameActivity._instance.getMemId();
            }

            // The whole payload, memId key included, becomes the event's parameter map.
            Map<String, Object> map = jsonToMap(json);
            Appflyer.getInstance().trackEvent(memId, eventName, map, CardGameActivity._instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty HashMap when given the JSONObject.NULL sentinel, otherwise the map produced
     * by Utils.toMap.
     */
    private static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();
        if(json != JSONObject.NULL)
            retMap = Utils.toMap(json);
        return retMap;
    }
}

/*
 * Sets up and drives the game's WebView. Config applies the settings, builds one shared map of
 * extra request headers, installs the page and chrome clients, exposes a JavaScript bridge and
 * starts the first load. Later loads go through loadUrl, which prefixes Configs.GAME_URL to a
 * path, or through loadFullURL for absolute URLs. Both sign the URL with setSessionKey and, on the
 * first load after layout, add the view's measured size as headers. Config must run before any of
 * these, because the header map and the orientation listener are created there.
 */
package jp.evrabex.ayakashi.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import jp.evrabex.ayakashi.CardGameActivity;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.R;
import jp.evrabex.ayakashi.Utils;
import jp.evrabex.ayakashi.domain.DialogChangeDomain;
import jp.evrabex.ayakashi.sdk.TapjoyManager;
import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.cardgame.core.adr.common.Application;

public class GameWebView extends WebView {
	/**
	 * Set from the utmacdma query parameter of the loginSuccess URL; while it is empty, no
	 * x-utmacdmu header or cookie is produced.
	 */
	private String __utmacdma = "";
	/**
	 * Null until Config runs. After that, every later load shares this one map, so a header put
	 * here, such as x-utmacdmu, is sent again until it is replaced.
	 */
	private Map<String, String> extraHeadersHTTPS;
	private TapjoyManager tapjoyManager;
    private OrientationEventListener mOrientationEventListener;
	private int width = 0;
	private int height = 0;

	/**
	 * realWidth stays 0 until a load happens after layout, so the size capture is retried on each
	 * load until then.
	 */
	private int realWidth = 0;
	private int realHeight = 0;
	public boolean isLandscape = false;
	private DialogChangeDomain dialog;

	public GameWebView(Context context) {
		super(context);
	}

	public GameWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GameWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// dialog exists only if Configs.DEBUG was on when Config ran.
		if (Configs.DEBUG)
			dialog.longPress(event);
		return super.onTouchEvent(event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void Config() {
		// The cast requires the view to be hosted by a CardGameActivity.
		final CardGameActivity context = (CardGameActivity) getContext();
		if (Configs.DEBUG)
			dialog = new DialogChangeDomain(getContext());

        context.enableCookies();

		final ImageView headerLoadingImageView = (ImageView) context.findViewById(R.id.header_loading_image_view);
		final ProgressBar headerLoadingView = (ProgressBar) context.findViewById(R.id.header_loading_view);

        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(true);

        // WebView settings.
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setBuiltInZoomControls(false);
        settings.setNeedInitialFocus(false);
        settings.setLoadWithOverviewMode(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        setBackgroundToTransparent();

        // The app cache is capped at 8 MiB (1024 * 1024 * 8 bytes) and kept in the app's cache
        // directory.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        // This replaces the NORMAL algorithm set above, so NARROW_COLUMNS is the one in effect.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setUseWideViewPort(true);

        // Save user's authentication data.
        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        // Save DOM storage.
        settings.setDomStorageEnabled(true);

        String url = context.getTopURL();
        context.setUrl(url);

        // Ten fixed headers go out with each load; loadUrl, loadFullURL and setSessionKey later
        // add the size and session headers to the same map.
        extraHeadersHTTPS = new HashMap<String, String>();
        extraHeadersHTTPS.put("uuid", CardGameApplication.getInstance().getUuid());
        extraHeadersHTTPS.put("usertoken", CardGameApplication.getInstance().getUserToken());
        extraHeadersHTTPS.put("userinfo", CardGameApplication.getInstance().getUserInfo());
        extraHeadersHTTPS.put("bundleId", CardGameApplication.getInstance().getHardBundleId());
        extraHeadersHTTPS.put("appId", CardGameApplication.getInstance().getHardGameId());
        extraHeadersHTTPS.put("x-webviewwidth", CardGameApplication.getInstance().getDeviceWidth(context));
        extraHeadersHTTPS.put("x-webviewheight", String.valueOf(CardGameApplication.getInstance().getHeightDevice()));
        extraHeadersHTTPS.put("version", CardGameApplication.getInstance().appVersion());
        extraHeadersHTTPS.put("X-PixelRatio", CardGameApplication.getInstance().getDensityDpi());
        extraHeadersHTTPS.put("X-DeviceAccess", "Android");

        setWebViewClient(new GameWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The flag makes the swap to the spinner happen once per load instead of on every
                // progress step, and reaching 100 resets it for the next load.
                if(newProgress == 100){
                    headerLoadingImageView.setClickable(true);
                    headerLoadingView.setClickable(true);

                    headerLoadingImageView.setVisibility(View.VISIBLE);
                    headerLoadingView.setVisibility(View.INVISIBLE);
                    isStartAnimation = false;
                }else{
                    if(!isStartAnimation){
                        headerLoadingImageView.setClickable(false);
                        headerLoadingView.setClickable(false);
                        headerLoadingImageView.setVisibility(View.INVISIBLE);
                        headerLoadingView.setVisibility(View.VISIBLE);
                        isStartAnimation = true;
                    }
                }
            }
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every requesting origin; the false argument means the grant
                // is not remembered.
                callback.invoke(origin, true, false);
            }
        });

        // Pages reach the JSInterface object as window.GNTJS.
        addJavascriptInterface(new JSInterface(this), "GNTJS");

        getSettings().setUserAgentString(CardGameApplication.getInstance().getUserAgent());

        clearSslPreferences();

        // This calls the two-argument WebView overload directly, so the first load gets neither
        // the size headers nor a session key.
        loadUrl(Configs.GAME_URL + url, extraHeadersHTTPS);

        // Created but not enabled here; GameWebViewClient enables it on pages whose URL contains
        // app=landscape. Orientation arrives in degrees, and the unknown value -1 falls in neither
        // range.
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                Utils.LogD("onOrientationChanged", Integer.toString(orientation));
                // Near 270 degrees the page is told once and the listener then turns itself off.
                // Near 90 degrees the listener stays on and calls the page on every change inside
                // that range.
                if(orientation < 290 && orientation > 250){
                    loadJavaScript("javascript:requestLandscape(270)");
                    disable();
                }else if(orientation > 70 && orientation < 110){
                    loadJavaScript("javascript:requestLandscape(90)");
                }
            }
        };
	}

	private boolean isStartAnimation;

	private void setBackgroundToTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
        setBackgroundDrawable(null);
        // On API 11 to 17 the view is switched to a software layer through a reflected
        // setLayerType call; any failure is printed and the layer type is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                java.lang.reflect.Method m = View.class.getMethod("setLayerType", int.class, Paint.class);
                m.invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Hashes the URL followed directly by the token with MD5. The digest is sent both as the
	 * x-utmacdmu header and as a cookie for the URL's domain. Without a token the header keeps
	 * whatever value it already had.
	 */
	public void setSessionKey(String url) {
		if (__utmacdma != null && !__utmacdma.equals("")) {
			String data = Application.computeMD5(url + __utmacdma);
			extraHeadersHTTPS.put("x-utmacdmu", data);

			writeCookie(url);
		}
	}

	private void writeCookie(String url) {
		if (!"".equals(__utmacdma)) {
			String data = Application.computeMD5(url + __utmacdma);
			data = "x-utmacdmu=" + data;
			try {
				// The cookie is set on the domain name only, and it is skipped if the URL cannot
				// be parsed.
				url = CardGameActivity.getDomainName(url);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setCookie(url, data);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only for the game's root URL, with or without a trailing slash, compared ignoring case.
	 */
	public boolean isTopPage() {
		if (getUrl() != null
				&& (getUrl().equalsIgnoreCase(Configs.GAME_URL + "/") || getUrl()
						.equalsIgnoreCase(Configs.GAME_URL))) {
			return true;
		}
		return false;
	}

	@Override
	public void loadUrl(String url) {
		// Callers pass a path, because this override always prefixes Configs.GAME_URL to what it
		// gets.
		url = Configs.GAME_URL + url;
		setSessionKey(url);
		// Before Config the map is null and this line throws NullPointerException. After Config it
		// holds at least ten entries, so the else branch runs.
		if (extraHeadersHTTPS.isEmpty()) {
			super.loadUrl(url, extraHeadersHTTPS);
		} else {
			// The size is captured once, on the first load after the view has a non-zero width.
			if (realWidth == 0) {
				realHeight = getHeight();
				realWidth = getWidth();
				extraHeadersHTTPS.put("x-realwebviewheight",
						String.valueOf(realHeight));
				extraHeadersHTTPS.put("x-realwebviewwidth",
						String.valueOf(realWidth));
			}
			super.loadUrl(url, extraHeadersHTTPS);
		}
	}

	public void loadJavaScript(String js) {
		// Going through super skips the override, so a javascript: URL is not prefixed with
		// Configs.GAME_URL.
		super.loadUrl(js);
	}

	public void loadFullURL(String url) {
		if (!extraHeadersHTTPS.isEmpty()) {
			setSessionKey(url);
			if (realWidth == 0) {
				realHeight = getHeight();
				realWidth = getWidth();
				extraHeadersHTTPS.put("x-realwebviewheight",
						String.valueOf(realHeight));
				extraHeadersHTTPS.put("x-realwebviewwidth",
						String.valueOf(realWidth));
			}
			super.loadUrl(url, extraHeadersHTTPS);
		} else {
			super.loadUrl(url, extraHeadersHTTPS);
		}
	}

	public void setUtmacdma(String utmacdma) {
		__utmacdma = utmacdma;
	}

	/**
	 * Returns the live map, so any change a caller makes affects later loads.
	 */
	public Map<String, String> getExtraHeadersHTTPS() {
		return extraHeadersHTTPS;
	}

	/**
	 * Creates the manager on the first call made with init true; with false it returns null until
	 * then.
	 */
	public TapjoyManager getTapjoyManager(boolean init) {
		if (tapjoyManager == null && init) {
			tapjoyManager = new TapjoyManager(getContext());
		}
		return tapjoyManager;
	}

    public OrientationEventListener getOrientationEventListener() {
        return mOrientationEventListener;
    }
}

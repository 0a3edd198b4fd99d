package jp.evrabex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for Google Play's in-app billing service (billing API v3, reached by binding
 * "com.android.vending.billing.InAppBillingService.BIND" in package com.android.vending).
 * It answers as Play does for a user who does not pay: in-app billing is supported, a buy screen
 * comes back cancelled by the user (RESULT_CANCELED, RESPONSE_CODE 1), nothing is owned, and
 * consuming an unknown token fails (ITEM_NOT_OWNED). The store itself has no way to be paid: only a
 * subclass in test code, overriding {@link #buy(String, String)}, can hand back a purchase (made
 * with {@link #own(String, String)}). Signatures are a SHA-256 digest of the purchase data, not
 * Google's RSA signature.
 *
 * Under Robolectric, Activity.startIntentSenderForResult only records the buy screen
 * (ShadowActivity.getLastIntentSenderRequest); {@link #deliverLastBuyResult(Activity)} plays the
 * user's return from it, or read {@link #lastBuyResult()} and call onActivityResult yourself.
 */
public class GooglePlayStore extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_PACKAGE = "com.android.vending";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Application context = RuntimeEnvironment.getApplication();
    /** Owned purchases: purchase token -> purchase data (JSON). */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private Instrumentation.ActivityResult lastBuyResult = null;

    /** Registers the store with Robolectric as the installed Play billing service. */
    public static <T extends GooglePlayStore> T install(T store) {
        Intent bind = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(PLAY_PACKAGE, "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    /** Installs the unpaid store. */
    public static GooglePlayStore install() {
        return install(new GooglePlayStore());
    }

    /**
     * What the buy screen hands back for a buy of sku with the server's payload: the user's
     * cancel. A test subclass overrides it, e.g. {@code new ActivityResult(RESULT_OK, own(sku, payload))}.
     */
    protected Instrumentation.ActivityResult buy(String sku, String developerPayload) {
        return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
    }

    /**
     * Makes sku owned with this payload (new order id and token) and returns Play's purchase result
     * data for it: RESPONSE_CODE 0, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE.
     */
    protected synchronized Intent own(String sku, String developerPayload) {
        String token = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 18))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, json);
        return new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", sign(json));
    }

    /** The result of the last buy screen (null before any buy). */
    public synchronized Instrumentation.ActivityResult lastBuyResult() {
        return lastBuyResult;
    }

    /** The user returns from the last buy screen the activity started: its onActivityResult runs. */
    public void deliverLastBuyResult(Activity activity) {
        Instrumentation.ActivityResult result = lastBuyResult();
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        if (result == null || screen == null) {
            throw new IllegalStateException("No buy screen was started");
        }
        shadowOf(activity).callOnActivityResult(screen.requestCode, result.getResultCode(), result.getResultData());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (apiVersion < 3 || !"inapp".equals(type) || sku == null || !context.getPackageName().equals(packageName)) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        if (owns(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return answer;
        }
        Instrumentation.ActivityResult result = buy(sku, developerPayload);
        synchronized (this) {
            lastBuyResult = result;
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PLAY_PACKAGE)
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String json : owned.values()) {
                skus.add(productId(json));
                data.add(json);
                signatures.add(sign(json));
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchaseToken != null && owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private synchronized boolean owns(String sku) {
        for (String json : owned.values()) {
            if (sku.equals(productId(json))) {
                return true;
            }
        }
        return false;
    }

    private static String productId(String json) {
        try {
            return new JSONObject(json).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

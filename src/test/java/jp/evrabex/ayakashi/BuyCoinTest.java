package jp.evrabex.ayakashi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.evrabex.ayakashi.settings.Configs;
import jp.evrabex.stubs.GooglePlayStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: buying coins from app://buycoin through the account picker, Google Play and the game server. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinTest extends AppTestCase {

    /** Play as a paying user: the buy screen hands back a purchase, with the server's payload or a forged one. */
    static class PaidStore extends GooglePlayStore {
        /**
         * Volatile because the test thread sets it while the store may read it on another thread;
         * null means the server's payload is used.
         */
        volatile String forgedPayload;

        @Override
        protected Instrumentation.ActivityResult buy(String sku, String payload) {
            return new Instrumentation.ActivityResult(Activity.RESULT_OK,
                    own(sku, forgedPayload != null ? forgedPayload : payload));
        }
    }

    private String callback;

    @Before
    public void callbackOnGameServer() {
        // JUnit runs the superclass @Before first, so GAME_URL already points at this test's
        // GameServer.
        callback = Configs.GAME_URL + "/shop/done";
    }

    /** The web asks for a buy; the user picks an account; returns once Play's buy screen is up. */
    private void openBuyScreen(CardGameActivity game, String sku) throws Exception {
        // Remembered so the wait below sees a new buy screen request, even on a second purchase in
        // the same test.
        final ShadowActivity.IntentSenderRequest before = shadowOf(game).getLastIntentSenderRequest();
        // True means the app handled the link itself. The callback is encoded so it stays one
        // query parameter.
        assertTrue(shadowOf(game.browser).getWebViewClient().shouldOverrideUrlLoading(game.browser,
                "app://buycoin?packageId=" + sku + "&callbackUrl=" + Uri.encode(callback)));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(InAppBillingV3.REQUEST_CODE_SELECT_ACCOUNT, picker.requestCode);
        // An empty RESULT_OK intent is enough for the flow to go on after the picker.
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != before);
        // Shows the payload request carried the sku taken from the link.
        assertEquals(sku, server.last("/api/getDeveloperPayload").params.get("productId"));
    }

    /** Waits for a showing alert dialog other than previous and checks its title. */
    private AlertDialog awaitDialog(AlertDialog previous, int title) throws Exception {
        // getLatestAlertDialog keeps returning the earlier dialog, so the wait needs one that is
        // showing and differs from previous.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && d.isShowing();
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // getTitle returns a CharSequence, so it is turned into a String before comparing.
        assertEquals(app.getString(title), String.valueOf(shadowOf(d).getTitle()));
        return d;
    }

    private int owned() {
        // Asks Play API version 3 for in-app purchases with no continuation token and counts
        // INAPP_PURCHASE_DATA_LIST; 0 after a buy means it was consumed.
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void job12_unpaidBuyAsksGetAccountsThenPickerThenEndsInCancelDialog() throws Exception {
        CardGameActivity game = startGame();
        // startGame granted GET_ACCOUNTS, so it is withdrawn here to make the buy ask for it
        // again.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(game.browser).getWebViewClient().shouldOverrideUrlLoading(game.browser,
                "app://buycoin?packageId=coin100&callbackUrl=" + Uri.encode(callback));
        shadowOf(Looper.getMainLooper()).idle();
        // the description dialog, then the request; nothing starts before it is granted
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        // Positive on the explanation dialog leads to the permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The grant is reported to the activity by hand, as the system would do after the user's
        // choice.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(InAppBillingV3.REQUEST_CODE_SELECT_ACCOUNT, picker.requestCode);
        // The link's parameters are held in static fields of CardGameActivity until Play answers.
        assertEquals("coin100", CardGameActivity.packageCoin);
        assertEquals(callback, CardGameActivity.callbackUrl);
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != null);
        assertEquals("coin100", server.last("/api/getDeveloperPayload").params.get("productId"));
        // The default store answers with a cancel, so no verification runs and no coins are
        // credited.
        store.deliverLastBuyResult(game);
        awaitDialog(null, R.string.title_purchase_cancel);
        assertNull(server.last("/api/verifySignatureAndUpdatePurchase"));
        assertEquals(0, server.coins());
    }

    @Test
    public void job12_paidBuyIsVerifiedConsumedCreditedAndOkLoadsCallback() throws Exception {
        // Replaces the store from @Before, and reassigning the field keeps owned() asking the
        // store now in use.
        store = GooglePlayStore.install(new PaidStore());
        CardGameActivity game = startGame();
        openBuyScreen(game, "coin100");
        store.deliverLastBuyResult(game);
        AlertDialog done = awaitDialog(null, R.string.title_purchase_successful);
        assertNotNull(server.last("/api/verifySignatureAndUpdatePurchase"));
        // coin100 credits 100 coins, and the purchase is consumed, so Play holds nothing.
        assertEquals(100, server.coins());
        assertEquals(0, owned());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(callback, shadowOf(game.browser).getLastLoadedUrl());
    }

    @Test
    public void job12_payloadMismatchAndFailedAddCoinEndInFailureDialog() throws Exception {
        PaidStore paid = GooglePlayStore.install(new PaidStore());
        store = paid;
        CardGameActivity game = startGame();
        // A payload the server never issued must fail before crediting: the purchase is left
        // unconsumed and addCoinAndroid is never called.
        paid.forgedPayload = "not-issued-by-the-server";
        openBuyScreen(game, "coin100");
        store.deliverLastBuyResult(game);
        AlertDialog failed = awaitDialog(null, R.string.title_purchase_fail);
        assertEquals(1, owned()); // not consumed: the receipt stays with Play
        assertNull(server.last("/api/addCoinAndroid"));

        paid.forgedPayload = null;
        // Puts /api/addCoinAndroid in failPaths with status 200; the call is still made below, but
        // no coins are credited.
        server.failPaths.put("/api/addCoinAndroid", 200);
        openBuyScreen(game, "coin500");
        store.deliverLastBuyResult(game);
        // Passing the earlier failure dialog makes the wait need a new one for this second
        // purchase.
        awaitDialog(failed, R.string.title_purchase_fail);
        assertNotNull(server.last("/api/addCoinAndroid"));
        assertEquals(0, server.coins());
    }

    @Test
    public void job12_purchaseStillOwnedIsConsumedAndCreditedAtNextSetup() throws Exception {
        store = GooglePlayStore.install(new PaidStore());
        grantPermissions();
        // Built directly instead of through startGame, so the controller can destroy this activity
        // before Play's result is delivered.
        ActivityController<CardGameActivity> first = Robolectric.buildActivity(CardGameActivity.class).setup();
        openBuyScreen(first.get(), "coin100"); // paid, but the game ends before the result comes back
        first.pause().stop().destroy();
        assertEquals(1, owned());

        startGame();
        // Setup of the next activity finds the owned purchase, credits it and consumes it without
        // any user step, and the assertion below shows no dialog appeared.
        waitFor(() -> server.coins() == 100 && owned() == 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

/*
 * Checks that each helper's CallAPI sends exactly one request to the local GameServer, with the
 * expected path, HTTP method, parameters and common headers, and that the listener receives a
 * parsed response of the expected class. send starts a call with a fresh Rec and blocks until a
 * success or a failure is recorded. row builds on send to check one table entry against
 * server.received and server.last. The main test runs its rows in a fixed order, because later
 * rows reuse a payload and a transaction id that earlier checks capture into a shared array. A
 * second test covers a non-200 reply, a 200 reply with an error status, and cancelling a slow
 * request.
 */
package jp.evrabex.cardgame.core.adr.api.helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import jp.evrabex.ayakashi.AppTestCase;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.*;
import jp.evrabex.cardgame.core.adr.common.Device;
import jp.evrabex.stubs.GameServer;

import static org.junit.Assert.*;

/** Job 19: every Helper*.CallAPI against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelperCallApiTest extends AppTestCase {

    /** What a listener was told (callbacks come on the helper's thread). */
    static class Rec implements ResponseListener {
        /**
         * These fields are volatile so the test thread, polling done(), sees writes made by the
         * callback thread without extra locking.
         */
        volatile Response response;
        volatile String failure;
        /**
         * A counter rather than a flag, so the cancel test can prove that a second cancelRequest
         * adds no second callback.
         */
        final AtomicInteger canceled = new AtomicInteger();

        public void onResponseSuccess(Request request, Response r) { response = r; }
        public void onResponseFailed(Request request, String msg) { failure = msg; }
        public void onResponseCanceled(Request request) { canceled.incrementAndGet(); }
        /**
         * A cancel does not count as done, so send would keep waiting on a canceled call; the
         * cancel test therefore drives its helper directly instead of through send.
         */
        boolean done() { return response != null || failure != null; }
    }

    /**
     * Starts one helper call, handing it the listener that records the outcome.
     */
    interface Call { void run(ResponseListener l) throws Exception; }
    /**
     * Optional extra assertions on the typed response and on the request the server recorded.
     */
    interface Check<R> { void check(R r, GameServer.Received q) throws Exception; }

    /**
     * Returns once the listener holds a response or a failure; a cancel alone never ends the wait.
     */
    private Rec send(Call call) throws Exception {
        Rec rec = new Rec();
        call.run(rec);
        waitFor(rec::done);
        return rec;
    }

    /** One row of the table: the call, what the server must see, what the listener must get. */
    private <R extends Response> void row(String path, String method, Class<R> type, Call call, Check<R> check,
                                          String... params) throws Exception {
        // The count is taken before sending, so the row can assert that exactly one new request
        // reached the server.
        int before = server.received.size();
        Rec rec = send(call);
        assertNull(path + " failed", rec.failure);
        // This compares exact classes, so a subclass of the expected response type would fail the
        // row.
        assertEquals(path, type, rec.response.getClass());
        assertTrue(path + ": " + rec.response.getErrorMsg(), rec.response.isSuccess());
        assertEquals(path, before + 1, server.received.size());
        GameServer.Received q = server.last(path);
        assertNotNull(path + " not received", q);
        assertEquals(path, method, q.method);
        // params are flat name/value pairs: for example, "advId", "adv 1&x" asserts that
        // q.params.get("advId") equals "adv 1&x". An odd count would throw at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            assertEquals(path + " " + params[i], params[i + 1], q.params.get(params[i]));
        }
        CardGameApplication a = CardGameApplication.getInstance();
        // Every request must carry these headers. The values are read from the application
        // singleton at check time, so uuid and user token must not change between sending and
        // checking.
        String[] headers = {"appid", "ayakashi", "uuid", a.getUuid(), "usertoken", a.getUserToken(),
                "bundleid", "jp.evrabex.ayakashi", "version", "1.0.0", "x-deviceaccess", "Android",
                "x-pixelratio", Device.getDensityDpi(), "user-agent", a.getUserAgent()};
        for (int i = 0; i < headers.length; i += 2) {
            assertEquals(path + " header " + headers[i], headers[i + 1], q.headers.get(headers[i]));
        }
        // A null check skips the extra assertions, as the addAndroidAchievement, logBuyCoin and
        // usecoinconfirm rows do.
        if (check != null) {
            // The cast cannot fail here, because the exact class was asserted equal above.
            check.check(type.cast(rec.response), q);
        }
    }

    @Test
    public void job19_everyHelperSendsItsRequestAndHandsBackTheParsedResponse() throws Exception {
        // A lambda cannot assign a captured local variable, so values carried between rows go
        // through this array. v[0] is set by the getDeveloperPayload row and read by the verify
        // and addCoin rows; v[1] is set by the usecoin row and read by the usecoinconfirm row.
        final String[] v = new String[2]; // payload, transaction id
        // Server state is set before any row runs, so the update, tutorial and unread rows have
        // fixed expectations: a newest version of 1.2 against the app's 1.0.0 gives
        // isHaveNewVersion true, and an unread count of 7 gives a badge of 7.
        server.newestVersion = "1.2";
        server.mustUpdate = true;
        server.tutorialCompleted = true;
        server.unreadCount = 7;

        // The value contains a space and an ampersand, so getting it back unchanged in both the
        // parameter and the message shows it is encoded and decoded intact.
        row("/api/advid", "POST", ResponseAddAdvertisingId.class, l -> new HelperAddAdvertisingId().CallAPI(l, "adv 1&x"),
                (r, q) -> assertEquals("advId saved: adv 1&x", r.getMessage()), "advId", "adv 1&x");
        row("/api/addAndroidAchievement", "POST", ResponseAddAndroidAchievement.class,
                l -> new HelperAddAndroidAchievement().CallAPI(l, "a1,a2", "g1"), null, "ids", "a1,a2", "playerId", "g1");
        row("/api/getAndroidAchievement", "POST", ResponseGetAndroidAchievement.class,
                l -> new HelperGetAndroidAchievement().CallAPI(l, "g1"), (r, q) -> {
                    assertEquals(2, r.getArrayKey().size());
                    assertTrue(r.getArrayKey().contains("a2"));
                    assertEquals("unlocked", r.getArrayValue().get(0));
                }, "googleId", "g1");
        // The check reads server.tokens, showing that the server stored the token and did not just
        // echo it.
        row("/api/addfcmtoken", "POST", ResponseAddToken.class, l -> new HelperAddToken().CallAPI(l, "ayakashi", "tok-1"),
                (r, q) -> assertEquals("[tok-1]", server.tokens.toString()), "appId", "ayakashi", "token", "tok-1");
        // GET rows expect their parameters to arrive just as POST parameters do, through q.params.
        row("/api/amazonPurchaseVerify", "GET", ResponseAmazonPurchaseVerify.class,
                l -> new HelperAmazonPurchaseVerify().CallAPI(l, "u1", "coin100", "req1", "ptok", "true"),
                (r, q) -> assertEquals("success", r.getStatusVerify()),
                "userId", "u1", "sku", "coin100", "requestId", "req1", "purchaseToken", "ptok", "isSandbox", "true");
        row("/api/amazonPurchaseVerifyV2", "GET", ResponseAmazonPurchaseVerifyV2.class,
                l -> new HelperAmazonePurchaseVerifyV2().CallAPI(l, "u1", "coin100", "rc1", "req2", "false", "120"),
                (r, q) -> assertEquals("success", r.getStatusVerify()), "userId", "u1", "productId", "coin100",
                "receiptId", "rc1", "requestId", "req2", "isSandbox", "false", "actualPrice", "120");
        row("/api/checkCompleteTutorial", "POST", ResponseCheckCompleteTutorial.class,
                l -> new HelperCheckCompleteTutorial().CallAPI(l), (r, q) -> assertTrue(r.isCompleted()));
        row("/api/isOnFlurry", "POST", ResponseCheckFlurryStatus.class,
                l -> new HelperCheckFlurryStatus().CallAPI(l), (r, q) -> assertTrue(r.isFlurryON()));
        row("/api/forceUpdate", "POST", ResponseCheckUpdate.class, l -> new HelperCheckUpdate().CallAPI(l, "ayakashi", "1.0.0"),
                (r, q) -> {
                    assertTrue(r.isHaveNewVersion());
                    assertTrue(r.isMustUpdate());
                    assertEquals("1.2", r.getLatestVersion());
                    // The update URL must end with the appId passed to the helper.
                    assertTrue(r.getUpdateUrl().endsWith("id=ayakashi"));
                }, "appId", "ayakashi", "version", "1.0.0");
        row("/api/fetchsound", "POST", ResponseCheckUpdateSounds.class, l -> new HelperCheckUpdateSounds().CallAPI(l),
                (r, q) -> {
                    assertEquals(3, r.getSoundInfo().size());
                    // Index 1 is an effect sound with order 1, and index 2 is background music
                    // with order 0, matching the server's list.
                    ResponseCheckUpdateSounds.SoundItemInfo gacha = r.getSoundInfo().get(1), bgm = r.getSoundInfo().get(2);
                    assertTrue(gacha.isEffect());
                    assertEquals(1, gacha.getOrder());
                    // The client must report the MD5 that the server computed over the bytes it
                    // serves for that file.
                    assertEquals(GameServer.md5(server.sounds.get("gacha.wav")), gacha.getMd5Adr());
                    assertFalse(bgm.isEffect());
                    assertEquals(0, bgm.getOrder());
                    assertTrue(bgm.getFileAdr().endsWith("/sound/bgm01.wav"));
                });
        row("/api/encodeAES", "POST", ResponseGetLobiAccountInfo.class, l -> new HelperGetLobiAccountInfo().CallAPI(l),
                (r, q) -> {
                    assertTrue(r.getName().startsWith("player-"));
                    assertFalse(r.getIv().isEmpty());
                });
        row("/api/getStickers", "POST", ResponseGetStickers.class, l -> new HelperGetStickers().CallAPI(l),
                (r, q) -> assertEquals("cry", r.getStickerGroups().get(0).getStickers().get(1).getValue()));
        row("/api/mbgsdk/tmpcredentical", "POST", ResponseGetTemporaryCredentical.class,
                l -> new HelperGetTemporaryCredentical().CallAPI(l), (r, q) -> assertEquals(36, r.getTemporaryToken().length()));
        row("/api/getUnRead", "POST", ResponseGetUnreadMessage.class, l -> new HelperGetUnreadMessage().CallAPI(l),
                (r, q) -> assertEquals(7, r.getBadgeNum()));
        row("/api/logBuyCoin", "POST", ResponseLogBuyCoin.class, l -> new HelperLogBuyCoin().CallAPI(l, "bought 100", "r1"),
                null, "message", "bought 100", "requestId", "r1");
        row("/api/logSnsPost", "GET", ResponseLogSnsPost.class, l -> new HelperLogSnsPost().CallAPI(l, "42", "twitter"),
                (r, q) -> {
                    assertEquals("posted to twitter", r.getMessage());
                    assertEquals("Reward for post 42", r.getRewardInfo().get(0).getItemName());
                }, "id", "42", "snsName", "twitter");
        row("/api/getHeaderFooter", "GET", ResponseNewSkin.class, l -> new HelperNewSkin().CallAPI(l, "header", "android"),
                (r, q) -> {
                    assertEquals("skin-header", r.getSkinId());
                    assertEquals("header_mypage", r.getImgInfo().get(1).name);
                }, "type", "header", "device", "android");
        // The assignment inside the lookup stores the payload in v[0] and then asserts that the
        // server mapped it to coin100. Later rows depend on it, so this row must run before them.
        row("/api/getDeveloperPayload", "GET", ResponsePurchasePayload.class, l -> new HelperPurchasePayload().CallAPI(l, "coin100"),
                (r, q) -> assertEquals("coin100", server.payloads.get(v[0] = r.getDeveloperPayload())), "productId", "coin100");
        // Built from v[0] after the previous row has filled it. sig is the Base64 of the SHA-256
        // digest of data's UTF-8 bytes, and the row asserts that both arrive unchanged as
        // signedData and signature.
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"coin100\",\"purchaseState\":0,\"developerPayload\":\"" + v[0] + "\"}";
        String sig = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        row("/api/verifySignatureAndUpdatePurchase", "GET", ResponsePurchaseVerify.class,
                l -> new HelperPurchaseVerify().CallAPI(l, data, sig), (r, q) -> assertEquals(v[0], r.getDeveloperPayload()),
                "signedData", data, "signature", sig);
        // The price is sent with a yen sign, "¥150", and the check expects a numeric price of 150
        // in the response.
        row("/api/addCoinAndroid", "GET", ResponsePurchaseAddCoin.class, l -> new HelperPurchaseAddCoin().CallAPI(l, v[0], "¥150"),
                (r, q) -> {
                    assertEquals(100, r.getAddedCoin());
                    assertEquals(100, r.getTotalCoin());
                    assertEquals(150, r.getPrice());
                }, "payload", v[0], "actualPrice", "¥150");
        row("/api/mbgsdk/verifycredentical", "POST", ResponseSendOAuthVerifier.class,
                l -> new HelperSendOAuthVerifier().CallAPI(l, "code-1"), (r, q) -> assertEquals("code-1", r.getVerificationCode()),
                "verificationCode", "code-1");
        // mended slip: it used to build a RequestUseCoin (/api/mbgsdk/usecoin)
        row("/api/verifyTmpCredentical", "POST", ResponseUseCoin.class, l -> new HelperSendTokenAndVerifier().CallAPI(l, "vc-1"),
                (r, q) -> assertNull(server.last("/api/mbgsdk/usecoin")), "verificationCode", "vc-1");
        // Stores the transaction id in v[1]. The row above asserted that /api/mbgsdk/usecoin was
        // not yet received, so this row must come after it.
        row("/api/mbgsdk/usecoin", "POST", ResponseUseCoin.class, l -> new HelperUseCoin().CallAPI(l, "use 10"),
                (r, q) -> assertNotNull(v[1] = r.getTransactionId()), "data", "use 10");
        // v[1] is read when this statement runs, which is after the usecoin row has filled it.
        row("/api/mbgsdk/usecoinconfirm", "POST", ResponseUseCoinConfirm.class,
                l -> new HelperUseCoinConfirm().CallAPI(l, v[1]), null, "transactionId", v[1]);
    }

    @Test
    public void job19_failuresAndCancelAreReported() throws Exception {
        // a non-200 answer
        server.failPaths.put("/api/isOnFlurry", 500);
        // With a 500 configured, the listener gets only a failure string built from the code, and
        // no response.
        Rec rec = send(l -> new HelperCheckFlurryStatus().CallAPI(l));
        assertEquals("Response ErrorCode: 500", rec.failure);
        assertNull(rec.response);

        // a 200 with an error status: handed over, not successful, with the server's message
        server.failPaths.put("/api/getUnRead", 200);
        // With a 200 configured for a failing path, the response is still delivered, but isSuccess
        // is false and the server's error message is carried through.
        rec = send(l -> new HelperGetUnreadMessage().CallAPI(l));
        assertFalse(rec.response.isSuccess());
        assertEquals("failed on purpose: /api/getUnRead", rec.response.getErrorMsg());

        // cancel while the server is slow: one cancel reported, the late answer dropped
        server.delayMs = 700;
        Rec slow = new Rec();
        HelperGetStickers helper = new HelperGetStickers();
        helper.CallAPI(slow);
        // Waits up to 5000 ms until the server has the request, so the cancel hits a call that is
        // already in flight.
        assertNotNull(server.await("/api/getStickers", 5000));
        helper.cancelRequest();
        // The second cancel must not report again; the next assertion expects exactly one cancel.
        helper.cancelRequest();
        assertEquals(1, slow.canceled.get());
        // Sleeping 1500 ms, longer than the 700 ms delay, gives the late answer time to arrive, so
        // the null checks show it was dropped rather than merely not yet received.
        Thread.sleep(1500);
        assertNull(slow.response);
        assertNull(slow.failure);
    }
}

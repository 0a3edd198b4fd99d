/*
 * Robolectric tests of core library pieces: the Application version, hash and encryption helpers;
 * the Device id, user agent and density; the Network and Screen broadcast listeners; skin
 * download, storage and cleanup through HelperNewSkin, DownloadSkinAsyncTask and StorageSkin; and
 * the billing containers and PermissionUtil. The tests use the app and the server from
 * AppTestCase. The skin test gets both its skin list and its image links from that server.
 * broadcast idles the main looper after each send, so receivers have run before the assertions.
 */
package jp.evrabex.cardgame.core.adr.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.evrabex.ayakashi.AppTestCase;
import jp.evrabex.ayakashi.CardGameApplication;
import jp.evrabex.ayakashi.PermissionUtil;
import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.helpers.HelperNewSkin;
import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.api.responses.ResponseNewSkin;
import jp.evrabex.cardgame.core.adr.billing.rakuten.obj.BillingException;
import jp.evrabex.cardgame.core.adr.billing.rakuten.obj.ProductDetail;
import jp.evrabex.cardgame.core.adr.billing.rakuten.obj.Purchase;
import jp.evrabex.cardgame.core.adr.billing.rakuten.obj.PurchasedItems;
import jp.evrabex.cardgame.core.adr.skin.DownloadSkinAsyncTask;
import jp.evrabex.cardgame.core.adr.skin.DownloadSkinListener;
import jp.evrabex.cardgame.core.adr.skin.StorageSkin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the core library's common and skin parts. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest extends AppTestCase {

    @Test
    public void job20_applicationVersionsHashesAndToken() {
        // Version and package name must match the test app that AppTestCase runs.
        assertEquals("1.0.0", Application.currentVersion());
        assertEquals("jp.evrabex.ayakashi", Application.packageName());
        // known values computed outside (RFC 1321 / FIPS 180 "abc"; sha1(sha1(md5)))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Application.computeMD5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Application.computeSHA1("abc"));
        assertEquals("bbc714ba6d68b278520ba10ccf2bc6255f37d396", Application.computeUUIDHash("abc"));
        // 4-byte seed (nextInt + 1 = 5), then the chars xor'ed with E >> 8 (E = (E + c) * 1 + 2), Base64, URL-encoded
        Random saved = Application.mEncryptRandom;
        // The replacement Random always returns 4, so the seed and the output are fixed; it is
        // restored in finally so other tests keep the original generator.
        Application.mEncryptRandom = new Random() {
            @Override
            public int nextInt(int bound) {
                return 4;
            }
        };
        try {
            assertEquals("AAAABWFiY2VkZw%3D%3D%0A", Application.encryptWithBase64("abcdef"));
        } finally {
            Application.mEncryptRandom = saved;
        }
    }

    @Test
    public void job20_deviceIdsUserAgentAndDensities() {
        // These three cases show the order Device.getUUID uses: the telephony device id when it is
        // readable, and the Android id when the device id is "unknown" or the phone-state
        // permission is refused.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(tm).setDeviceId("358240051111110");
        assertEquals("358240051111110", Device.getUUID());
        shadowOf(tm).setDeviceId("unknown");
        assertEquals("9774d56d682e549c", Device.getUUID());
        // The device id is set back to a valid value, so only the refused permission can explain
        // the fallback on the next assertion.
        shadowOf(tm).setDeviceId("358240051111110");
        shadowOf(tm).setReadPhoneStatePermission(false); // READ_PHONE_STATE refused: the Android id
        assertEquals("9774d56d682e549c", Device.getUUID());

        // The app's user agent is the device user agent plus a space and "package/version".
        assertEquals(Device.getUserAgent() + " jp.evrabex.ayakashi/1.0.0", CardGameApplication.getInstance().getUserAgent());

        // Changing qualifiers changes the reported density: getDensity returns the bucket name,
        // and getDensityDpi returns the scale factor as text, so xxhdpi gives "3.0" and ldpi gives
        // "0.75".
        RuntimeEnvironment.setQualifiers("xxhdpi");
        assertEquals("xxhdpi", Device.getDensity());
        assertEquals("3.0", Device.getDensityDpi());
        RuntimeEnvironment.setQualifiers("ldpi");
        assertEquals("ldpi", Device.getDensity());
        assertEquals("0.75", Device.getDensityDpi());
    }

    @Test
    public void job20_networkAndScreenListenersReportChanges() {
        // Both listeners append to one list, so the assertion also checks the order in which
        // network and screen events arrive.
        List<Object> seen = new ArrayList<>();
        Network network = new Network(seen::add);
        Screen screen = new Screen(seen::add);
        network.startListening();
        network.startListening(); // a second start registers nothing more
        screen.startListening();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With EXTRA_NO_CONNECTIVITY true, NOT_CONNECTED is reported from the extra alone.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // A connected Wi-Fi network is set before the next broadcast, so the state the receiver
        // asks for is CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // no extra: the state is asked for
        // With no active network info, isConnected is false and the following broadcast reports
        // NOT_CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Network.isConnected());
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Exactly five entries also shows that the duplicate startListening registered no second
        // receiver, which would have doubled each network event.
        assertEquals(Arrays.asList(Network.NETWORK_STATUS.NOT_CONNECTED, Network.NETWORK_STATUS.CONNECTED,
                Network.NETWORK_STATUS.NOT_CONNECTED, Screen.SCREEN_STATUS.SCREEN_OFF, Screen.SCREEN_STATUS.USER_PRESENT), seen);

        // After both stop, further broadcasts, including a screen-on one, add nothing, so the size
        // stays at 5.
        network.stopListening();
        screen.stopListening();
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(5, seen.size());
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idling it runs the receivers now.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job20_skinImagesDownloadedStoredAndReadBack() throws Exception {
        final ResponseNewSkin[] skin = new ResponseNewSkin[1];
        new HelperNewSkin().CallAPI(new ResponseListener() {
            public void onResponseSuccess(Request request, Response response) { skin[0] = (ResponseNewSkin) response; }
            public void onResponseFailed(Request request, String response) { }
            public void onResponseCanceled(Request request) { }
        }, "footer", null);
        waitFor(() -> skin[0] != null);
        assertNull(server.last("/api/getHeaderFooter").params.get("device"));
        // ImgItemInfo is an inner class, so it is built through the response instance. The broken
        // entry is inserted first, so the download starts with a failing item.
        ResponseNewSkin.ImgItemInfo broken = skin[0].new ImgItemInfo();
        broken.name = "footer_gone";
        broken.link = "http://" + server.host() + "/missing.png";
        skin[0].getImgInfo().add(0, broken);

        // Thread-safe lists, because the download callbacks may run off the test thread.
        final List<String> saved = new CopyOnWriteArrayList<>();
        final List<Exception> errors = new CopyOnWriteArrayList<>();
        final boolean[] finished = {false};
        new DownloadSkinAsyncTask(new DownloadSkinListener() {
            public void onDownloadCompeleted() { finished[0] = true; }
            public void onDownloadError(Exception e) { errors.add(e); }
            public void onDownloadItemError() { }
            public void onDownloadItemCompeleted(Bitmap bitmap, String name, String skinId, String date) {
                // Each downloaded bitmap is saved before it is recorded as name@skinId/date, so
                // the storage checks below find it.
                StorageSkin.saveNoMediaFile(app, bitmap, name, skinId, date);
                saved.add(name + "@" + skinId + "/" + date);
            }
        }, skin[0]).execute();
        waitFor(() -> finished[0]);
        // The two good images come in list order after the broken one, and the broken link
        // produced exactly one onDownloadError without stopping the rest.
        assertEquals(Arrays.asList("footer_top@skin-footer/20240101", "footer_mypage@skin-footer/20240101"), saved);
        assertEquals(1, errors.size()); // the broken link is reported and the rest still come

        File dir = DirStorage.getSkinCacheDirectory(app, "skin-footer");
        // A stored image's file name is name_date.png, inside the cache directory for that skin
        // id.
        assertTrue(new File(dir, "footer_top_20240101.png").isFile());
        assertTrue(StorageSkin.hasImg(app, "footer_mypage", "20240101", "skin-footer"));
        // The image read back must keep the 16-pixel width and the corner colours of the served
        // image.
        Bitmap back = ((BitmapDrawable) StorageSkin.getDrawable(app, "footer_top", "20240101", "skin-footer")).getBitmap();
        assertEquals(16, back.getWidth());
        assertEquals(0xff3060a0, back.getPixel(0, 0));
        assertEquals(0xffe0c040, back.getPixel(15, 15));

        // stored images are left out of a later download; a newer date clears the older ones
        StorageSkin.deleteDownloadedItem(app, skin[0]);
        // deleteDownloadedItem removed every entry already stored, leaving only the broken one.
        assertEquals(1, skin[0].getImgInfo().size());
        assertEquals("footer_gone", skin[0].getImgInfo().get(0).name);
        // Passing a newer date removes images that were stored under an older date.
        StorageSkin.deleteOutOfDateImgs(app, "skin-footer", "20250101");
        assertFalse(StorageSkin.hasImg(app, "footer_top", "20240101", "skin-footer"));
    }

    @Test
    public void job20_purchasedItemsBillingExceptionAndPermissionRule() throws Exception {
        // Purchases are keyed by product id, so the second coin100 purchase replaces the first and
        // only two purchases remain.
        PurchasedItems items = new PurchasedItems();
        items.addPurchase(new Purchase("inapp", "{\"productId\":\"coin100\",\"developerPayload\":\"p1\"}", "s1"));
        items.addPurchase(new Purchase("inapp", "{\"productId\":\"coin100\",\"developerPayload\":\"p2\"}", "s2"));
        items.addPurchase(new Purchase("subs", "{\"productId\":\"pass\"}", "s3"));
        items.addProductDetails(new ProductDetail("{\"productId\":\"pass\"}"));
        assertEquals("p2", items.getPurchase("coin100").getDeveloperPayload()); // same product: replaced
        // Filtering by item type returns only the inapp products.
        assertEquals(Arrays.asList("coin100"), items.getAllOwnedProductIds("inapp"));
        assertEquals(2, items.getAllPurchases().size());
        assertTrue(items.hasDetails("pass"));
        items.erasePurchase("pass");
        // Erasing an id that is not held is allowed and changes nothing; after erasing pass, only
        // coin100 is owned.
        items.erasePurchase("none");
        assertEquals(Arrays.asList("coin100"), items.getAllOwnedProductIds());

        // A response code of 6 makes a result whose isFailure is true, and the message passed in
        // is kept.
        BillingException e = new BillingException(6, "Billing unavailable", new IllegalStateException());
        assertEquals("Billing unavailable", e.getMessage());
        assertTrue(e.getResult().isFailure());
        assertEquals(6, e.getResult().getResponse());

        // An empty result array counts as not granted; every entry must be PERMISSION_GRANTED for
        // true, and any denied entry gives false.
        assertFalse(PermissionUtil.verifyPermissions(new int[0]));
        assertTrue(PermissionUtil.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }
}

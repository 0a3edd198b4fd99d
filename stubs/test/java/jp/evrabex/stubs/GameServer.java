package jp.evrabex.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the game's server: a JDK HttpServer on 127.0.0.1 (free port) answering every /api
 * path of the core library's Request classes with the JSON fields their Response classes read.
 * Answers are computed from what the request carries: versions compared, payloads issued then
 * checked inside the signed purchase data, coins credited, tokens kept. It also serves the sound
 * files it lists (/sound/&lt;id&gt;.wav) and small PNGs for skins and stickers (/skin/&lt;name&gt;.png).
 * GET requests carry their parameters in the query, POST ones in a form-urlencoded body (Helper).
 */
public class GameServer {

    /** One request as the server saw it. Header names are lower-cased. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Received(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.headers = Collections.unmodifiableMap(headers);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    public static final String[] EFFECT_SOUNDS = {"button", "gacha"};
    public static final String[] BACKGROUND_SOUNDS = {"bgm01"};

    // State tests may set.
    public volatile String newestVersion = "1.0";
    public volatile boolean mustUpdate = false;
    public volatile boolean fullSSL = false;
    public volatile boolean tutorialCompleted = false;
    public volatile boolean flurryOn = true;
    public volatile int unreadCount = 0;
    public volatile long coinsPerPurchase = 100;
    /** Price answered when addCoinAndroid gets no actualPrice (Play's purchase data has none). */
    public volatile long purchasePrice = 120;
    public volatile long soundsUpdatedAt = 1L;
    public volatile boolean wrongSoundMd5 = false;
    public volatile long delayMs = 0;
    /** path -> HTTP code: 200 answers {"status":"error"}, any other code is sent as it is. */
    public final Map<String, Integer> failPaths = new ConcurrentHashMap<>();

    // Records, read-only for tests.
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    /** Issued developer payload -> product id. */
    public final Map<String, String> payloads = new ConcurrentHashMap<>();
    /** Served sound files: file name ("button.wav") -> bytes. */
    public final Map<String, byte[]> sounds;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, String> verified = new ConcurrentHashMap<>();
    private final Set<String> credited = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> achievements = new ConcurrentHashMap<>();
    private final Set<String> transactions = ConcurrentHashMap.newKeySet();
    private long coins;
    private final byte[] png;
    private HttpServer server;
    private ExecutorService executor;

    private GameServer() throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        int freq = 440;
        for (String id : EFFECT_SOUNDS) {
            files.put(id + ".wav", wav(freq += 110, 800));
        }
        for (String id : BACKGROUND_SOUNDS) {
            files.put(id + ".wav", wav(freq += 110, 8000));
        }
        sounds = Collections.unmodifiableMap(files);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16 * 16; i++) {
            image.setRGB(i % 16, i / 16, i % 16 < 8 ? 0x3060a0 : 0xe0c040);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
    }

    public static GameServer start() throws IOException {
        GameServer s = new GameServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "GameServer");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        s.server.start();
        return s;
    }

    /** "127.0.0.1:port", what Configs.setDomain takes. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized long coins() {
        return coins;
    }

    /** The latest request for path, or null. */
    public Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    /** Waits until a request for path has arrived; returns the latest one, or null on timeout. */
    public Received await(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Received r;
        while ((r = last(path)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return r;
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            Map<String, String> headers = new LinkedHashMap<>();
            for (String name : ex.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
            }
            received.add(new Received(ex.getRequestMethod(), path, params, headers));
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }

            Integer fail = failPaths.get(path);
            if (fail != null) {
                send(ex, fail, "application/json", json(error("failed on purpose: " + path)));
            } else if (path.startsWith("/sound/") && sounds.containsKey(path.substring(7))) {
                send(ex, 200, "audio/wav", sounds.get(path.substring(7)));
            } else if (path.startsWith("/skin/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png);
            } else {
                Map<String, Object> answer = answer(path, params, headers);
                send(ex, answer == null ? 404 : 200, "application/json",
                        json(answer == null ? error("no such path: " + path) : answer));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json", json(error(e.toString())));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> p, Map<String, String> headers) throws Exception {
        switch (path) {
            case "/api/forceUpdate": {
                String version = p.containsKey("version") ? p.get("version") : headers.get("version");
                String newest = newestVersion;
                boolean newer = newest != null && compareVersions(newest, version) > 0;
                return ok("newest_version", newest, "update_flag", newer, "force_flag", newer && mustUpdate,
                        "title", newer ? "Update available" : "",
                        "message", newer ? "Version " + newest + " is available (installed: " + version + ")." : "",
                        "update_url", "https://play.google.com/store/apps/details?id=" + p.get("appId"),
                        "ssl", fullSSL);
            }
            case "/api/fetchsound": {
                List<Object> eff = new ArrayList<>();
                List<Object> bg = new ArrayList<>();
                for (String id : EFFECT_SOUNDS) {
                    eff.add(sound(id, 2));
                }
                for (String id : BACKGROUND_SOUNDS) {
                    bg.add(sound(id, 1));
                }
                return ok("listEff", eff, "listBg", bg);
            }
            case "/api/isOnFlurry":
                return ok("flurry", flurryOn);
            case "/api/checkCompleteTutorial":
                return ok("check", tutorialCompleted);
            case "/api/addfcmtoken":
                if (isEmpty(p.get("token"))) {
                    return error("token missing");
                }
                tokens.add(p.get("token"));
                return ok("msg", "token saved");
            case "/api/getDeveloperPayload": {
                if (isEmpty(p.get("productId"))) {
                    return error("productId missing");
                }
                String payload = UUID.randomUUID().toString().replace("-", "");
                payloads.put(payload, p.get("productId"));
                return ok("payload", payload, "productId", p.get("productId"));
            }
            case "/api/verifySignatureAndUpdatePurchase":
                return verify(p.get("signedData"), p.get("signature"));
            case "/api/addCoinAndroid":
                return addCoin(p.get("payload"), p.get("actualPrice"));
            case "/api/advid":
                return isEmpty(p.get("advId")) ? error("advId missing") : ok("msg", "advId saved: " + p.get("advId"));
            case "/api/addAndroidAchievement": {
                if (isEmpty(p.get("playerId")) || isEmpty(p.get("ids"))) {
                    return error("playerId or ids missing");
                }
                Set<String> set = achievements.get(p.get("playerId"));
                if (set == null) {
                    achievements.put(p.get("playerId"), set = ConcurrentHashMap.newKeySet());
                }
                for (String id : p.get("ids").split(",")) {
                    if (id.trim().length() > 0) {
                        set.add(id.trim());
                    }
                }
                return ok("count", set.size());
            }
            case "/api/getAndroidAchievement": {
                Map<String, Object> unlocked = new LinkedHashMap<>();
                Set<String> set = achievements.get(String.valueOf(p.get("googleId")));
                if (set != null) {
                    for (String id : set) {
                        unlocked.put(id, "unlocked");
                    }
                }
                return ok("achievement", unlocked);
            }
            case "/api/amazonPurchaseVerify":
                return isEmpty(p.get("purchaseToken")) ? error("purchaseToken missing")
                        : ok("sku", p.get("sku"), "requestId", p.get("requestId"));
            case "/api/amazonPurchaseVerifyV2":
                return isEmpty(p.get("receiptId")) ? error("receiptId missing")
                        : ok("productId", p.get("productId"), "requestId", p.get("requestId"));
            case "/api/encodeAES": {
                byte[] iv = new byte[16];
                new java.security.SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("GameServerAesKey".getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(iv));
                String uuid = String.valueOf(headers.get("uuid"));
                return ok("type", "lobi", "info", map("iv", Base64.getEncoder().encodeToString(iv),
                        "ex_id_encrypt", Base64.getEncoder().encodeToString(cipher.doFinal(uuid.getBytes(StandardCharsets.UTF_8))),
                        "name", "player-" + (uuid.length() > 8 ? uuid.substring(0, 8) : uuid)));
            }
            case "/api/getStickers":
                return ok("groups", Collections.singletonList(map("id", 1, "name", "Basic", "updateAt", 1,
                        "stickers", new Object[]{map("value", "smile", "image", url("/skin/smile.png")),
                                map("value", "cry", "image", url("/skin/cry.png"))})));
            case "/api/getHeaderFooter": {
                String type = p.containsKey("type") ? p.get("type") : "footer";
                return ok("date", "20240101", "skinId", "skin-" + type, "type", type,
                        "list_button", new Object[]{map("name", type + "_top", "link", url("/skin/" + type + "_top.png")),
                                map("name", type + "_mypage", "link", url("/skin/" + type + "_mypage.png"))});
            }
            case "/api/getUnRead":
                return ok("msg", unreadCount);
            case "/api/logBuyCoin":
                return ok("requestId", p.get("requestId"));
            case "/api/logSnsPost":
                return isEmpty(p.get("snsName")) ? error("snsName missing")
                        : ok("msg", "posted to " + p.get("snsName"), "rewards", Collections.singletonList(
                                map("itemName", "Reward for post " + p.get("id"), "img", url("/skin/reward.png"))));
            case "/api/mbgsdk/tmpcredentical":
                return ok("code", UUID.randomUUID().toString());
            case "/api/mbgsdk/verifycredentical":
                return isEmpty(p.get("verificationCode")) ? error("verificationCode missing")
                        : ok("code", p.get("verificationCode"));
            case "/api/verifyTmpCredentical":
                return isEmpty(p.get("verificationCode")) ? error("verificationCode missing") : ok("transactionId", newTransaction());
            case "/api/mbgsdk/usecoin":
                return isEmpty(p.get("data")) ? error("data missing") : ok("transactionId", newTransaction());
            case "/api/mbgsdk/usecoinconfirm":
                return transactions.contains(String.valueOf(p.get("transactionId")))
                        ? ok("transactionId", p.get("transactionId")) : error("unknown transactionId");
            default:
                return null;
        }
    }

    /**
     * The signature must be GooglePlayStore's (Base64 of the SHA-256 of the data, in place of
     * Google's RSA one), and the payload inside the data one this server issued, for the same product.
     */
    private synchronized Map<String, Object> verify(String signedData, String signature) {
        if (isEmpty(signedData) || isEmpty(signature)) {
            return error("signedData or signature missing");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signedData.getBytes(StandardCharsets.UTF_8));
            if (!Base64.getEncoder().encodeToString(digest).equals(signature)) {
                return error("signature does not match signedData");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(signedData).getAsJsonObject();
        } catch (Exception e) {
            return error("signedData is not a JSON object");
        }
        String payload = text(data, "developerPayload");
        String product = payloads.get(String.valueOf(payload));
        if (product == null) {
            return error("developerPayload was not issued here");
        }
        if (data.has("productId") && !product.equals(text(data, "productId"))) {
            return error("productId does not match the payload");
        }
        if (data.has("purchaseState") && data.get("purchaseState").getAsInt() != 0) {
            return error("purchase is not in the purchased state");
        }
        verified.put(payload, payload);
        for (String key : new String[]{"orderId", "purchaseToken"}) {
            if (!isEmpty(text(data, key))) {
                verified.put(text(data, key), payload);
            }
        }
        return ok("payload", payload);
    }

    /** key is the purchase's payload (or its orderId / purchaseToken); each verified purchase is credited once. */
    private synchronized Map<String, Object> addCoin(String key, String actualPrice) {
        String payload = key == null ? null : verified.get(key);
        if (payload == null) {
            return error("purchase not verified");
        }
        if (!credited.add(payload)) {
            return error("purchase already credited");
        }
        long price = purchasePrice;
        String digits = actualPrice == null ? "" : actualPrice.replaceAll("[^0-9.]", "");
        if (digits.matches("[0-9]*\\.?[0-9]+")) {
            price = Math.round(Double.parseDouble(digits));
        }
        long added = coinsPerPurchase;
        coins += added;
        return ok("addedCoin", added, "totalCoin", coins, "price", price, "productId", payloads.get(payload));
    }

    private Map<String, Object> sound(String id, int priority) {
        String file = id + ".wav";
        return map("id", id, "name", id, "fileAdr", url("/sound/" + file),
                "md5Adr", wrongSoundMd5 ? md5(new byte[0]) : md5(sounds.get(file)),
                "updateAt", soundsUpdatedAt, "priority", priority);
    }

    private String newTransaction() {
        String id = UUID.randomUUID().toString();
        transactions.add(id);
        return id;
    }

    private String url(String path) {
        return "http://" + host() + path;
    }

    /** Builds an ordered map from key/value pairs. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("status", "success");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> error(String msg) {
        return map("status", "error", "msg", msg);
    }

    /** JSON with non-ASCII escaped, so the client's default charset cannot garble it. */
    private byte[] json(Map<String, Object> m) {
        StringBuilder sb = new StringBuilder();
        for (char c : gson.toJson(m).toCharArray()) {
            sb.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Compares dotted versions by their numbers: "1.10" > "1.9", "1.0" == "1". */
    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("[^0-9]+");
        String[] y = String.valueOf(b).split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    /** Form-urlencoded "k=v&k2=v2" as Request.getRequestParameter writes it (UTF-8). */
    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A short 8 kHz, 8-bit mono WAV tone. */
    private static byte[] wav(int freq, int samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + samples, 4);
        for (char c : "WAVEfmt ".toCharArray()) {
            out.write(c);
        }
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (40 * Math.sin(2 * Math.PI * freq * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}

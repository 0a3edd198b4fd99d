/*
 * Static helpers for the app's version and package name, hex SHA-1 and MD5 digests, and a small
 * stream cipher whose output is prefixed with its seed, then Base64-encoded and URL-encoded. The
 * version and cipher helpers read CommonConfig, so its application, context and key pair must be
 * set first. Each public helper catches its own exceptions, passes them to Logger.e and returns a
 * fallback, usually the empty string.
 */
package jp.evrabex.cardgame.core.adr.common;

import android.content.pm.PackageInfo;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class Application {

    /**
     * Needs both CommonConfig.getApplication and getApplicationContext set; if either is null or
     * the package lookup fails, the result is the empty string.
     */
    public static String currentVersion() {
        String ver = "";
        try {
            String pkgName = CommonConfig.getApplication().getPackageName();
            PackageInfo pkg = CommonConfig.getApplicationContext().getPackageManager()
                    .getPackageInfo(pkgName, 0);
            ver = pkg.versionName;
        } catch (Exception e) {
            Logger.e(e);
        }
        return ver;
    }

    public static String packageName() {
        return CommonConfig.getApplicationContext().getPackageName();
    }

    /**
     * Hashes the string's default-charset bytes and returns 40 lowercase hex characters; a null
     * argument throws inside the try, so the result stays empty.
     */
    public static String computeSHA1(String data) {
        String sha1 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data.getBytes());
            byte[] sha1_digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sha1_digest.length; i++) {
                int anInteger = sha1_digest[i] & 0xff;
                String hexstr = Integer.toHexString(anInteger);
                // Integer.toHexString drops a leading zero, so the byte 0x0a alone gives "a"; the
                // padding keeps two digits per byte.
                while (hexstr.length() < 2) {
                    hexstr = "0" + hexstr;
                }
                sb.append(hexstr);
            }
            sha1 = sb.toString();
        } catch (Exception e) {
            Logger.e(e);
        }
        return sha1;
    }

    /**
     * Same hex encoding as computeSHA1 but with MD5, giving 32 hex characters, or the empty string
     * on failure.
     */
    public static String computeMD5(String data) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes());
            byte[] md5_digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5_digest.length; i++) {
                int anInteger = md5_digest[i] & 0xff;
                String hexstr = Integer.toHexString(anInteger);
                while (hexstr.length() < 2) {
                    hexstr = "0" + hexstr;
                }
                sb.append(hexstr);
            }
            md5 = sb.toString();
        } catch (Exception e) {
            Logger.e(e);
        }
        return md5;
    }

    /**
     * Chains the digests over their hex text: MD5 of the input, then SHA-1 of that 32-character
     * string, then SHA-1 again, so the result is 40 hex characters.
     */
    public static String computeUUIDHash(String uuid) {
        String hash = computeMD5(uuid);
        hash = computeSHA1(hash);
        hash = computeSHA1(hash);
        return hash;
    }

    /**
     * Big-endian split, e.g. 0x01020304 becomes {1, 2, 3, 4}; encryptWithBase64 uses it for the
     * 4-byte seed header.
     */
    static byte[] internalInt2ByteArray(int i) {
        byte[] arr = new byte[4];
        arr[3] = (byte) (i & 0x000000FF);
        arr[2] = (byte) ((i >> 8) & 0x000000FF);
        arr[1] = (byte) ((i >> 16) & 0x000000FF);
        arr[0] = (byte) ((i >> 24) & 0x000000FF);
        return arr;
    }

    /**
     * Reads a signed byte as unsigned, e.g. (byte) 0xF0, which is -16, becomes 240.
     */
    static int internalByte2Int(byte aByte) {
        int anInteger = ((int) aByte) & 0xFF;
        return anInteger;
    }

    /**
     * Reads a short as unsigned, e.g. (short) -1 becomes 65535; the cipher uses this to keep its
     * state within 16 bits.
     */
    static int internalShort2Int(short aShort) {
        int anInteger = ((int) aShort) & 0xFFFF;
        return anInteger;
    }

    /**
     * One cipher step: XORs the char with the high byte of the 16-bit state, then advances the
     * state to ((state + output) * C1 + C2), truncated to 16 bits. With the default keys 1 and 2,
     * state 5 and 'A' (65): 5 >> 8 is 0, so 'A' comes out unchanged and the state becomes (5 + 65)
     * * 1 + 2 = 72.
     */
    static char internalEncryptChar(char cKey, AtomicInteger internalE) {
        int nE = internalE.get();
        int nKey = internalShort2Int((short) cKey);
        int nOut = nKey ^ (nE >> 8);
        char cOut = (char) nOut;
        // The state is fed with the output char rather than the input char, so anyone holding the
        // output and the seed can rebuild every state in turn.
        nE += cOut;
        nE = CommonConfig.getEncryptKeyC1()
                * nE + CommonConfig.getEncryptKeyC2();
        nE = internalShort2Int((short) nE);
        internalE.set(nE);
        return cOut;
    }

    /**
     * Runs the chars through internalEncryptChar in order with one shared state, so each output
     * char depends on all earlier ones; the result has the same length as the input.
     */
    static String internalEncryptString(String strKey, int nE) {
        AtomicInteger internalE = new AtomicInteger(nE);
        char[] keyChars = strKey.toCharArray();
        // Copied from the input only to get an array of the right length; every slot is
        // overwritten in the loop.
        char[] outChars = strKey.toCharArray();

        for (int i = 0; i < strKey.length(); i++) {
            outChars[i] = internalEncryptChar(keyChars[i], internalE);
        }
        return new String(outChars);
    }

    static Random mEncryptRandom = new Random();

    public static String encryptWithBase64(String strKey) {
        String result = "";
        // The seed is in 1..28, so its high byte is 0 and the first char always passes through
        // unchanged.
        int nRand = mEncryptRandom.nextInt(28) + 1;
        String encrypted = internalEncryptString(strKey, nRand);
        // With UTF-8, the Android default charset, any cipher char above 0x7F takes two or three
        // bytes in the payload.
        byte[] outByteNo4 = encrypted.getBytes();
        // The layout is a 4-byte big-endian seed followed by the payload, e.g. seed 7 gives the
        // header 00 00 00 07.
        byte[] byteheader = internalInt2ByteArray(nRand);
        byte[] outByte = new byte[outByteNo4.length + byteheader.length];
        System.arraycopy(byteheader, 0, outByte, 0, byteheader.length);
        System.arraycopy(outByteNo4, 0, outByte, byteheader.length,
                outByteNo4.length);
        try {
            // Flag 0 is Base64.DEFAULT, which wraps lines; URL encoding then escapes those line
            // breaks and the +, / and = characters. If encoding fails, the empty string is
            // returned.
            result = URLEncoder.encode(Base64.encodeToString(outByte, 0),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(e);
        }
        return result;
    }

}

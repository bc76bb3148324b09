/*
 * Signs requests by MD5-hashing a body joined with a shared uid, token and timestamp, or by
 * hashing a URL-encoded key-value map. The body signers hash once, keep the middle 24 hex
 * characters and hash again. The static uid and token are read on every call, so they must be
 * assigned before signing.
 */
package com.dalsazo.data.adapter.utils;

import com.dalsazo.core.utils.DDLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignUtils {

    /**
     * Appended to every body signature and returned as the uid entry by generateMapSign.
     */
    public static String mUid = "";
    public static String mToken = "";

    public static String generateSign(String body, String timestamp) {
        String sign = body + "&uid=" + mUid + "&timestamp" + "=" + timestamp + "&token=" + mToken;
        // the token is masked so it never reaches the log
        DDLog.i("generateMapSign sign:" + body + "&uid=" + mUid + "&timestamp=" + timestamp + "&token=***");
        sign = md5(sign);
        DDLog.i("generateMapSign 11 sign:" + sign);
        // From a 32-character hex digest, indexes 4 through 27 are kept, so 24 characters go into
        // the second hash.
        sign = sign.substring(4, 28);
        DDLog.i("generateMapSign 22 sign:" + sign);
        sign = md5(sign);
        DDLog.i("generateMapSign 33 sign:" + sign);

        return sign;
    }

    public static HashMap<String, String> generateMapSign(String body) {
        // Milliseconds since the epoch; it is returned with the signature so the same signed
        // string can be rebuilt.
        String timestamp = System.currentTimeMillis() + "";
        String sign = body + "&uid=" + mUid + "&timestamp" + "=" + timestamp + "&token=" + mToken;
        // the token is masked so it never reaches the log
        DDLog.i("generateMapSign sign:" + body + "&uid=" + mUid + "&timestamp=" + timestamp + "&token=***");
        sign = md5(sign);
        DDLog.i("generateMapSign 11 sign:" + sign);
        sign = sign.substring(4, 28);
        DDLog.i("generateMapSign 22 sign:" + sign);
        sign = md5(sign);
        DDLog.i("generateMapSign 33 sign:" + sign);

        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("sign", sign);
        signMap.put("timestamp", timestamp);
        signMap.put("uid", mUid);

        DDLog.i("generateMapSign 33 signMap:" + signMap);

        return signMap;
    }


    public static String genSign(Map<String, String> data) throws UnsupportedEncodingException {
        Set<String> keys = data.keySet();
        List<String> keysList = new ArrayList<String>(keys);
        String sign = "";
        for (int i = 0; i < keysList.size(); i++) {
            // Pairs are joined with no separator in the map's own iteration order, so a=1 and b=2
            // give a=1b=2.
            sign += keysList.get(i) + "=" + data.get(keysList.get(i));
        }
        // Encoding turns each = into %3D before hashing.
        String url = URLEncoder.encode(sign, "UTF-8");
        return md5(url);
    }

    public static String md5(String string) {
        String md5Key;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            md5Key = bytesToHexString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            md5Key = String.valueOf(string.hashCode());
        }
        return md5Key;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes ff, and a
            // one-digit result such as a is padded to 0a.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

}

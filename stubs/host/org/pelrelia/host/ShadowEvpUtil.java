// Stand-in for the platform's native library lib_98platform (EvpUtil's natives), which is not
// here: a Robolectric shadow. The server's base URL is the setting "platform.url" (default
// http://127.0.0.1:PORT, PORT the setting "platform.port", 18098). It has no app key of its own:
// getAppInfo answers the string resource unchanged. DES is handed on to the project's DESUtil
// with this stand-in's key.
package org.pelrelia.host;

import cn.syrerel.platform.util.DESUtil;
import cn.syrerel.platform.util.EvpUtil;
import cn.syrerel.platform.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EvpUtil.class)
public class ShadowEvpUtil {
    private static final String DES_KEY = "98pfKey!";
    private static final String DES_IV = "98pfIv00";

    @Implementation
    protected static String getHttpUrl(int index) {
        return System.getProperty("platform.url",
                "http://127.0.0.1:" + System.getProperty("platform.port", "18098")) + "/" + index + "/";
    }

    @Implementation
    protected static String getDataPath(int index) {
        switch (index) {
            case EvpUtil.PATH_DB: return "98platform/db";
            case EvpUtil.PATH_HEAD: return "98platform/avatar";
            default: return "98platform/device";
        }
    }

    @Implementation
    protected static String getAppInfo(String cmd) {
        return cmd;
    }

    @Implementation
    protected static String encrypt(int cryptType, String data) {
        switch (cryptType) {
            case EvpUtil.CRYPT_TYPE_MD5: return md5(data);
            case EvpUtil.CRYPT_TYPE_DES_CBC: return DESUtil.encryptCbc(DES_KEY, DES_IV, data);
            default: return DESUtil.encrypt(DES_KEY, data);
        }
    }

    @Implementation
    protected static String decrypt(int cryptType, String data) {
        switch (cryptType) {
            case EvpUtil.CRYPT_TYPE_DES_CBC: return DESUtil.decryptCbc(DES_KEY, DES_IV, data);
            case EvpUtil.CRYPT_TYPE_DES_ECB: return DESUtil.decrypt(DES_KEY, data);
            default: return "";
        }
    }

    /** MD5 of the non-empty key=value pairs, in the given order, joined by '&', plus the key. */
    @Implementation
    protected static String getSign(String[] keys, String[] values, String signKey) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null || keys[i].isEmpty() || values[i] == null || values[i].isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(keys[i]).append('=').append(values[i]);
        }
        return md5(text.append(signKey).toString());
    }

    @Implementation
    protected static String httpSignedQuery(String[] keys, String[] values, String sign) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null && !keys[i].isEmpty()) {
                query.append(keys[i]).append('=').append(values[i] == null ? "" : values[i]).append('&');
            }
        }
        return query.append("sign=").append(sign).toString();
    }

    public static String md5(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return StringUtil.bin2hex(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

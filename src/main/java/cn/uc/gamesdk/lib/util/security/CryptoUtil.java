package cn.uc.gamesdk.lib.util.security;

import android.util.Base64;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.HttpRequester;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * 请求字段的加密：1为用SDK服务器公钥RSA加密后Base64，2为仅Base64
 */
public class CryptoUtil {
    public static final String CLASS_NAME = "CryptoUtil";

    /** 向SDK服务器索取公钥的service */
    public static final String SERVICE_PUBLIC_KEY = "sys.publicKey";

    private static volatile PublicKey publicKey;

    public static String encrypt(int securityFmt, String value) throws Exception {
        byte[] bytes = value.getBytes("UTF-8");
        if (securityFmt == 1) {
            if (publicKey == null) {
                updatePublicKey();
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            bytes = cipher.doFinal(bytes);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static synchronized boolean updatePublicKey() {
        ApiResult result = HttpRequester.request(null, SERVICE_PUBLIC_KEY, "{}", "core_3.4.7");
        if (!result.isSuccess() || !(result.getData() instanceof JSONObject)) {
            Logger.info(CLASS_NAME, "updatePublicKey", "取公钥失败：" + result.getMessage());
            return false;
        }
        try {
            byte[] key = Base64.decode(((JSONObject) result.getData()).getString("publicKey"),
                    Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            return true;
        } catch (Exception e) {
            Logger.error(CLASS_NAME, "updatePublicKey", "公钥不可用", e);
            return false;
        }
    }
}

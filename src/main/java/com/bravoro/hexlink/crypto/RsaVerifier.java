package com.bravoro.hexlink.crypto;

import android.util.Base64;

import com.bravoro.hexlink.log.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks an RSA (SHA1withRSA) signature over UTF-8 text against a Base64 X.509 public key.
 */
public final class RsaVerifier {

    /**
     * @return true only when the Base64 signature verifies; any malformed input gives false
     */
    public static boolean verify(String content, String base64Sign, String base64PublicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(base64Sign, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.error("payment", e);
            return false;
        }
    }
}

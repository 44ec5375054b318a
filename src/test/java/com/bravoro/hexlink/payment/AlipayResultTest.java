package com.bravoro.hexlink.payment;

import android.util.Base64;

import com.bravoro.hexlink.crypto.RsaVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlipayResultTest {

    static String sign(KeyPair keys, String text) throws Exception {
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initSign(keys.getPrivate());
        rsa.update(text.getBytes("UTF-8"));
        return Base64.encodeToString(rsa.sign(), Base64.NO_WRAP);
    }

    @Test
    public void onlyTheSignersKeyVerifiesTheSignedText() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String signature = sign(keys, "partner=\"1\"&total_fee=\"0.01\"");

        assertTrue(RsaVerifier.verify("partner=\"1\"&total_fee=\"0.01\"", signature, publicKey));
        assertFalse(RsaVerifier.verify("partner=\"1\"&total_fee=\"9.99\"", signature, publicKey));
        assertFalse(RsaVerifier.verify("partner=\"1\"&total_fee=\"0.01\"", "not base64 !", publicKey));
    }

    @Test
    public void aPaidResultNotSignedWithAlipaysKeyFailsTheCheck() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String info = "partner=\"1\"&out_trade_no=\"INV1\"&success=\"true\"";
        String forged = sign(generator.generateKeyPair(), info);
        AlipayResult result = new AlipayResult("resultStatus={9000};memo={};result={" + info
                + "&sign_type=\"RSA\"&sign=\"" + forged + "\"}");

        assertEquals("9000", result.resultStatus);
        assertFalse(result.success);
    }
}

/*
 * Parses the semicolon-separated result string returned by the Alipay SDK into resultStatus, memo
 * and result. It then verifies the RSA signature inside result against a fixed public key. success
 * holds only that verification outcome and is read, with the other fields, by
 * AlipayPayment.handleResult.
 */
package com.bravoro.hexlink.payment;

import android.text.TextUtils;

import com.bravoro.hexlink.crypto.RsaVerifier;
import com.bravoro.hexlink.log.Logger;

import org.json.JSONObject;

public final class AlipayResult {
    String resultStatus = null;
    public String memo = null;
    String result = "";
    /**
     * Stays false unless the raw string is non-empty and verification passes.
     */
    boolean success = false;

    public AlipayResult(final String rawResult) {
        if (!TextUtils.isEmpty(rawResult)) {
            // Segments look like name={value}. Because "resultStatus" also starts with "result",
            // the second branch runs for the status segment too. result therefore holds whatever
            // the last segment starting with "result" yields.
            final String[] resultParams = rawResult.split(";");
            for (final String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractField(resultParam, "resultStatus");
                }

                if (resultParam.startsWith("result")) {
                    result = extractField(resultParam, "result");
                }

                if (resultParam.startsWith("memo")) {
                    memo = extractField(resultParam, "memo");
                }
            }

            success = verifySign(result);
        }
    }

    @Override
    public final String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * @param rawResult    原字符串
     * @param fieldPattern 需要提取字段
     */
    private static String extractField(final String rawResult, final String fieldPattern) {
        // Returns the text between "name={" and the segment's last "}", e.g. "memo={ok}" gives
        // "ok".
        final String newPattern = fieldPattern + "={";
        final int behindIndex = rawResult.indexOf(newPattern);
        return rawResult.substring(behindIndex + newPattern.length(), rawResult.lastIndexOf("}"));
    }

    /**
     * 验证支付宝返回字符串进行签名，并进行处理
     *
     * @param infoToSign
     *         参与支付的字符串
     * @return 是否验证通过
     */
    private static boolean verifySign(final String infoToSign) {
        boolean result = false;
        try {
            // 获取需要进行验证的字符串
            final JSONObject resultJson = parseParams(infoToSign, "&");
            // The signed content is everything before "&sign_type=", so sign_type must directly
            // follow the signed fields. A missing marker throws, which is caught below and returns
            // false.
            final String signedInfo = infoToSign.substring(0, infoToSign.indexOf("&sign_type="));
            // Quotes are stripped because the values arrive quoted, in the same form AlipayPayment
            // builds.
            final String signType = resultJson.getString("sign_type").replace("\"", "");
            final String sign = resultJson.getString("sign").replace("\"", "");
            // Only an RSA sign type is checked; any other type leaves result false.
            if (signType.equalsIgnoreCase("RSA")) {
                result = RsaVerifier.verify(signedInfo, sign,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
            }
        } catch (Exception e) {
            // Any exception, including a missing sign or sign_type key, is logged and yields
            // false.
            Logger.error("payment", e);
        }
        return result;
    }

    /**
     * 按分隔符将原始参数解析为JSONObject
     */
    private static JSONObject parseParams(final String rawParams, final String regex) {
        final JSONObject result = new JSONObject();
        try {
            // Each pair is split at its first "=". The value is the rest of the segment, so values
            // containing "=" keep them. A segment with no "=" throws, and the partly filled object
            // is returned.
            final String[] splitRawParams = rawParams.split(regex);
            for (int i = 0; i < splitRawParams.length; i++) {
                final String[] keyValues = splitRawParams[i].split("=");
                result.put(keyValues[0], splitRawParams[i].substring(keyValues[0].length() + 1));
            }
        } catch (Exception e) {
            Logger.error("payment", e);
        }
        return result;
    }
}

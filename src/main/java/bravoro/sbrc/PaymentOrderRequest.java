/*
 * Builds, signs and carries the query string for a payment order, and exposes its fields. The
 * signing constructor turns merchant, order code, type, price in cents, subject, remarks and extra
 * JSON into a URL-encoded query, hashes it together with a secret and appends the hash. The other
 * constructor takes an already built query and reads its fields back. Either way, the query string
 * is what performRequest hands to the service, and parsePrice and appendPrice convert between
 * cents and decimal text.
 */
package bravoro.sbrc;

import android.net.Uri;
import android.os.RemoteException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 支付请求数据结构和请求方法。
 */
@SDKExported
public abstract class PaymentOrderRequest extends AsyncRequest<PaymentOrderResponse> {
    /**
     * 支付类型。
     */
    @SDKExported
    public static enum Type {
        /**
         * 积分购买
         */
        kCredit("CREDIT"),
        kProp("PROP"),
        /**
         * VIP
         */
        kVip("VIP");
        /**
         * This is the text that toString writes into the query and that parse matches: CREDIT,
         * PROP or VIP.
         */
        final String mRepresentation;

        Type(String representation) {
            mRepresentation = representation;
        }

        @Override
        public final String toString() {
            return mRepresentation;
        }

        /**
         * Matching is exact and case-sensitive; any other text, including null, gives null.
         */
        public static final Type parse(String representation) {
            if (kCredit.mRepresentation.equals(representation)) {
                return kCredit;
            } else if (kProp.mRepresentation.equals(representation)) {
                return kProp;
            } else if (kVip.mRepresentation.equals(representation)) {
                return kVip;
            } else {
                return null;
            }
        }
    }

    /**
     * 支付请求类型代号。
     */
    public final static int kPaymentOrderTypeCode = 0x6f70;
    public final static int kPaymentConfirmTypeCode = 0x6370;

    private final long mMerchantId;
    private final long mPriceRmbCents;
    private final String mSubject;
    private final String mRemarks;
    private final String mOrderCode;

    public final String query;

    /**
     * Null becomes an empty value. Anything else goes through toString, so a Type contributes its
     * representation and a JSONObject its JSON text, encoded as UTF-8 form data with spaces as
     * '+'.
     */
    private final static String encodeUriComponent(Object component) {
        try {
            return component != null ? URLEncoder.encode(component.toString(), "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private final static char[] kHexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Returns the uppercase hex SHA-1 of the UTF-8 bytes: 20 digest bytes give 40 characters, and
     * a byte 0xAB becomes 'A' then 'B'. An empty string comes back if the platform has no SHA1
     * digest.
     */
    private final static String sign(String queryWithoutSignature) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.update(queryWithoutSignature.getBytes(Charset.forName("UTF-8")));
            byte[] digest = sha1.digest();
            char[] hexStr = new char[digest.length * 2];
            for (int i = 0, len = digest.length; i < len; ++i) {
                // Masking with 0xff removes sign extension, so the shift yields the high nibble, 0
                // to 15, even for negative bytes.
                int leftHalf = digest[i] & 0xff;
                hexStr[i * 2] = kHexDigits[leftHalf >>> 4];
                hexStr[i * 2 + 1] = kHexDigits[digest[i] & 0xf];
            }
            return new String(hexStr);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Converts decimal yuan text to cents, keeping at most two fractional digits: "720" gives
     * 72000, "720.5" gives 72050, "720.59" gives 72059 and "720.599" also gives 72059. Null, or
     * text with no digits before the point, gives 0, and a negative result such as "-5" is clamped
     * to 0.
     */
    final static long parsePrice(String price) {
        if (price == null) return 0;
        long priceRmbCents = 0;
        try {
            final int decimal = price.indexOf('.');
            final int len = price.length();
            if (decimal < 0) {
                // no decimal points
                priceRmbCents = Long.parseLong(price, 10) * 100;
            } else {
                priceRmbCents = Long.parseLong(price.substring(0, decimal), 10) * 100;
                // parse cents
                switch (len - decimal) {
                case 0: case 1:
                    // e.g. 720.
                    break;
                case 2:
                    // e.g. 720.5
                    priceRmbCents += (price.charAt(decimal + 1) - '0') * 10;
                    break;
                default:
                    // e.g. 720.59
                    // digits beyond the cents (e.g. 720.599) are ignored.
                    priceRmbCents += Long.parseLong(price.substring(decimal + 1, decimal + 3));
                    break;
                }
            }
        } catch (NumberFormatException e) {
            // return 0 if any parse error happens
        }
        return Math.max(0, priceRmbCents);
    }

    public static final void appendPrice(StringBuilder sb, long priceRmbCents) {
        // Writes cents back as yuan with exactly two decimals, so 72050 gives 720.50 and 5 gives
        // 0.05.
        sb.append(priceRmbCents / 100);
        sb.append('.');
        sb.append(String.format("%02d", priceRmbCents % 100));
    }

    /**
     * Fields are always written in this fixed order, and the signature is computed over these
     * exact bytes, so reordering or re-encoding a field changes the signature. The builder is
     * returned open so the caller can append to it.
     */
    public static StringBuilder buildQueryString(long merchantId, String orderCode,
                                                 Type orderType, long priceRmbCents,
                                                 String subject, String remarks,
                                                 JSONObject dataJsonObject) {
        if (priceRmbCents < 0) {
            throw new InvalidParameterException("priceRmbCents must be nonnegative");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("merchantId=");
        sb.append(merchantId);
        sb.append("&merchantOrderNo=");
        sb.append(encodeUriComponent(orderCode));
        sb.append("&orderType=");
        sb.append(encodeUriComponent(orderType));
        sb.append("&amount=");
        appendPrice(sb, priceRmbCents);
        sb.append("&subject=");
        sb.append(encodeUriComponent(subject));
        sb.append("&remarks=");
        sb.append(encodeUriComponent(remarks));
        sb.append("&extraData=");
        sb.append(encodeUriComponent(dataJsonObject));
        return sb;
    }

    public PaymentOrderRequest(long merchantId, String signSecret,
                               String orderCode, Type orderType, long priceRmbCents,
                               String subject, String remarks, JSONObject dataJsonObject) {
        if (priceRmbCents < 0) {
            throw new IllegalArgumentException("priceRmbCents must be nonnegative");
        }

        StringBuilder sb = buildQueryString(merchantId, orderCode, orderType, priceRmbCents, subject,
                                            remarks, dataJsonObject);
        // The secret is hashed after the other fields but never written into the query; the
        // signature goes last, after everything it covers.
        String signature = sign(sb + "&signSecret=" + signSecret);
        sb.append("&signature=");
        sb.append(signature);

        query = sb.toString();
        mMerchantId = merchantId;
        mPriceRmbCents = priceRmbCents;
        mSubject = subject;
        mRemarks = remarks;
        mOrderCode = orderCode;
    }

    /**
     * Rebuilds a request from a query produced by the signing constructor. A dummy base URL lets
     * Uri parse the query. merchantId, amount, subject and signature must be present or
     * IllegalArgumentException is thrown, and a non-numeric merchantId throws
     * NumberFormatException. Remarks and merchantOrderNo may be missing and then read as null.
     */
    public PaymentOrderRequest(String query) {
        this.query = query;

        Uri uriHelper = Uri.parse("http://www.example.com/?" + query);
        if (uriHelper.getQueryParameter("merchantId") == null) {
            throw new IllegalArgumentException("'merchantId' is missing");
        }
        mMerchantId = Long.parseLong(uriHelper.getQueryParameter("merchantId"));
        final String rmbStr = uriHelper.getQueryParameter("amount");
        if (rmbStr == null) {
            throw new IllegalArgumentException("'amount' is missing");
        }
        mPriceRmbCents = parsePrice(rmbStr);
        mSubject = uriHelper.getQueryParameter("subject");
        if (mSubject == null) {
            throw new IllegalArgumentException("'subject' is missing");
        }
        if (uriHelper.getQueryParameter("signature") == null) {
            throw new IllegalArgumentException("'signature' is missing");
        }
        mRemarks = uriHelper.getQueryParameter("remarks");
        mOrderCode = uriHelper.getQueryParameter("merchantOrderNo");
    }

    /**
     * 获取价格，单位为分。
     * @return 非负的支付金额。
     */
    public final long priceRmbCents() {
        return mPriceRmbCents;
    }

    /**
     * 获取商品名称。
     * @return 商品名称。
     */
    public final String subject() {
        return mSubject;
    }

    /**
     * 获取备注信息。
     * @return 备注信息。
     */
    public final String remarks() {
        return mRemarks;
    }

    /**
     * 获取原始订单号。
     * @return 原始订单号。
     */
    public final String orderCode() {
        return mOrderCode;
    }

    /**
     * 获取商户ID。
     * @return 商户ID。
     */
    public final long merchantId() {
        return mMerchantId;
    }

    /**
     * Sends the stored query unchanged, so requests built either way reach the service in the same
     * form.
     */
    @Override
    final int performRequest(long deviceId, long seq, long expiration,
                             ISbrcService service, ISbrcServiceCallback callback)
    throws RemoteException {
        return service.requestPaymentOrder(callback, deviceId, seq, expiration, this.query);
    }
}

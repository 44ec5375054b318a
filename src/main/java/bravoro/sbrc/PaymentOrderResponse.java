/*
 * Holds the result of a payment order as immutable public fields, filled either from the service's
 * JSON reply or with only an error message. create reads each field leniently: missing numbers
 * become 0, missing strings become empty, and unparsable dates or extra data become null. Only
 * text that is not a JSON object makes it return null.
 */
package bravoro.sbrc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单结果数据结构
 */
@SDKExported
public class PaymentOrderResponse {
    /**
     * 支付方式。
     */
    @SDKExported
    public static enum Method {
        kOther, k910app, kAlipay, kWeChat;

        /**
         * Maps the service's method strings; any other text, or null, gives kOther, never null.
         */
        public static final Method parse(String representation) {
            if ("SHOUMENG".equals(representation)) {
                return k910app;
            } else if ("ALIPAY".equals(representation)) {
                return kAlipay;
            } else if ("WECHAT".equals(representation)) {
                return kWeChat;
            } else {
                return kOther;
            }
        }
    }

    /**
     * 时间使用北京时间。
     */
    private static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    static {
        // The zone must be set before any parse; without it the text would be read in the device's
        // default zone and the resulting Date would shift.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /**
     * 支付订单号。
     */
    public final long orderId;
    /**
     * 商户号。
     */
    public final long merchantId;
    /**
     * 商户订单号。
     */
    public final String orderCode;
    /**
     * 支付金额*100。
     */
    public final long priceRmbCents;
    /**
     * 支付类型。
     */
    public final PaymentOrderRequest.Type orderType;
    /**
     * 支付方法。
     */
    public final Method method;
    /**
     * 下单时间。解析失败时为{@code null}。
     */
    public final Date orderDate;
    /**
     * 完成时间。
     */
    public final Date completionDate;
    /**
     * 商品名称。
     */
    public final String subject;
    /**
     * 备注。
     */
    public final String remarks;
    /**
     * 扩展数据。
     */
    public final JSONObject extraData;
    /**
     * 错误信息
     */
    public final String errorMessage;

    private PaymentOrderResponse(long orderId, long merchantId, String orderCode,
                                 long priceRmbCents, PaymentOrderRequest.Type orderType,
                                 Method method, Date orderDate, Date completionDate,
                                 String subject, String remarks, JSONObject extraData,
                                 String errorMessage) {
        this.orderId = orderId;
        this.merchantId = merchantId;
        this.orderCode = orderCode;
        this.priceRmbCents = priceRmbCents;
        this.orderType = orderType;
        this.method = method;
        this.orderDate = orderDate;
        this.completionDate = completionDate;
        this.subject = subject;
        this.remarks = remarks;
        this.extraData = extraData;
        this.errorMessage = errorMessage;
    }

    /**
     * Used for non-OK replies: every field is 0 or null except errorMessage.
     */
    public static PaymentOrderResponse createErrorOnly(String errorMessage) {
        return new PaymentOrderResponse(0, 0, null, 0, null, null, null, null, null, null, null,
                                        errorMessage);
    }

    /**
     * Despite the parameter name, the text must be a JSON object; a JSONException from it returns
     * null rather than throwing.
     */
    public static PaymentOrderResponse create(String queryString) {
        try {
            JSONObject json = new JSONObject(queryString);
            final long orderId = json.optLong("orderId", 0);
            final long merchantId = json.optLong("merchantId", 0);
            // optString yields an empty string, not null, for a missing key.
            final String orderCode = json.optString("merchantOrderNo");
            // An unknown orderType leaves the field null.
            final PaymentOrderRequest.Type orderType =
                    PaymentOrderRequest.Type.parse(json.optString("orderType"));
            // The amount goes through the same cents parser as requests, so "0.5" becomes 50 and
            // bad text becomes 0.
            final long priceRmbCents = PaymentOrderRequest.parsePrice(json.optString("amount"));
            final String subject = json.optString("subject");
            final String remarks = json.optString("remarks");
            final String dataString = json.optString("extraData");
            JSONObject extraData;
            // The extra data arrives as a string holding nested JSON. A missing key gives an empty
            // string, which fails to parse and leaves extraData null.
            if (dataString != null) {
                try {
                    extraData = new JSONObject(dataString);
                } catch (JSONException e) {
                    // extraData is null if parse error.
                    extraData = null;
                }
            } else {
                extraData = null;
            }
            Date orderDate = null;
            try {
                // Locking on the shared formatter keeps concurrent create calls from corrupting
                // its internal calendar. A missing time parses as empty text and leaves the date
                // null.
                synchronized (sDateFormat) {
                    orderDate = sDateFormat.parse(json.optString("orderTime"));
                }
            } catch (ParseException e) {
                // orderDate is null if parse error.
            }
            final Method method = Method.parse(json.optString("paymentMethod"));
            Date completionDate = null;
            try {
                synchronized (sDateFormat) {
                    completionDate = sDateFormat.parse(json.optString("completeTime"));
                }
            } catch (ParseException e) {
                // completionDate is null if parse error.
            }
            // A missing errMsg leaves an empty string, not null.
            final String errorMessage = json.optString("errMsg");

            return new PaymentOrderResponse(orderId, merchantId, orderCode, priceRmbCents, orderType,
                                            method, orderDate, completionDate,
                                            subject, remarks, extraData, errorMessage);
        } catch (JSONException e) {
            return null;
        }
    }
}

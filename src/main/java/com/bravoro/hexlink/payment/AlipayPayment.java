/*
 * Pays an order through the Alipay SDK. The base class calls doPayment once the server order
 * exists. It builds a quoted key=value order string from the request and the server-assigned
 * invoiceId, has the backend sign it, appends the signature, and runs PayTask.pay on a new thread.
 * The SDK's raw result goes to handleResult, which parses it with AlipayResult and ends the
 * payment through the base class's cancelOrder, succeed or fail. If signing yields an empty
 * string, doPayment posts a failure and sends code 400 to the getSbrcClient() client without
 * reaching the SDK.
 */
package com.bravoro.hexlink.payment;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.alipay.sdk.app.PayTask;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.http.HttpUtils;

import bravoro.sbrc.PaymentOrderRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlipayPayment extends PaymentMethodHandler {
    Activity activity;
    private int methodCode;

    public AlipayPayment(final Activity context, final int methodCode) {
        super(methodCode, "ALIPAY");
        activity = context;
        this.methodCode = methodCode;
    }

    /**
     * Wraps a value in double quotes without escaping; every order field uses this form, e.g.
     * quote("12") gives "\"12\"".
     */
    private static String quote(final String orString) {
        return "\"" + orString + "\"";
    }

    /**
     * 产生完整的charge单
     */
    private final String buildOrderInfo(final PaymentOrderRequest request) {
        // invoiceId is filled by createOrder before doPayment runs, so this method must not run
        // earlier; a null invoiceId would become the text "null".
        final String outTradeNo = quote(invoiceId + "");
        final String subject = quote(request.subject());
        String body;
        try {
            // On an encoding failure, body becomes a literal message without quotes, unlike the
            // other fields.
            body = quote(URLEncoder.encode(request.remarks(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = "Encoding UTF-8 Error";
        }
        // Cents are divided as a float and printed with Float.toString, e.g. 1999 gives "19.99"
        // and 100 gives "1.0".
        final String total_fee = quote("" + request.priceRmbCents() / 100.0F);
        final String notify_url = quote(URLEncoder.encode("https://api.store.example/payment-notify/alipay"));

        // This exact string is signed and then passed to PayTask with the signature appended, so
        // it must not change between signing and paying.
        final StringBuilder orderInfo = new StringBuilder()
                .append("partner=").append(quote("YOUR_ALIPAY_PARTNER_ID")).append("&")
                .append("out_trade_no=").append(outTradeNo).append("&")
                .append("subject=").append(subject).append("&")
                .append("body=").append(body).append("&")
                .append("total_fee=").append(total_fee).append("&")
                .append("notify_url=").append(notify_url).append("&")
                // 接口名称： mobile.securitypay.pay
                .append("service=\"mobile.securitypay.pay\"").append("&")
                .append("_input_charset=\"UTF-8\"").append("&")
                // 支付类型： 1
                .append("payment_type=\"1\"").append("&")
                .append("seller_id=\"").append("YOUR_ALIPAY_PARTNER_ID").append("\"").append("&")
                /** 支付超时， 统一设置为15分钟。 */
                .append("it_b_pay=\"").append(15 + "m").append("\"");

        return new String(orderInfo);
    }

    /**
     * 请求服务器返回签名
     */
    private static final String requestSign(final String infoToSign) {
        // Posts the order string as preSignStr and blocks on the reply, so it must run off the
        // main thread. Here it runs inside createOrder on the network thread that PaymentDialog
        // posts to. It returns signResult from the JSON body, or "" on a non-2xx status, malformed
        // JSON or an I/O error.
        final OkHttpClient client = HttpUtils.getClient();
        final FormBody body = new FormBody.Builder().add("preSignStr", infoToSign).build();
        final Request req =
                new Request.Builder().url("https://api.store.example/orders/sign").method("POST", body).build();
        try {
            final Response response = client.newCall(req).execute();
            if (response.isSuccessful()) {
                final String bodyStr = response.body().string();
                final JSONObject json = new JSONObject(bodyStr);
                return json.getString("signResult");
            } else {
                return "";
            }
        } catch (JSONException e) {
            Logger.error("payment", e);
        } catch (IOException e) {
            Logger.error("payment", e);
        }
        return "";
    }

    @Override
    protected final void doPayment(final PaymentOrderRequest request) {
        //添加支付宝支付的网络处理
        final String orderInfo = buildOrderInfo(request);

        // requestAndSignString
        final String signedContent = AlipayPayment.requestSign(orderInfo);
        // An empty string stands for every signing failure. The result is posted to the EventBus
        // via postResult, and the failure is reported to the getSbrcClient() client with code 400.
        if (TextUtils.isEmpty(signedContent)) {
            final String msg = activity.getString(R.string.error_fail_in_connect_server);
            this.postResult(new PaymentResult(methodCode, false, msg));
            HexlinkController.getSbrcClient().sendPaymentResult(methodCode,
                    400,
                    activity.getString(R.string.error_fail_in_connect_server));
            return;
        }
        // The signature is appended after signing, so it covers everything before "&sign=".
        final String orderInfo2 = orderInfo + "&sign=" + quote(signedContent) + "&" + "sign_type=" + quote("RSA");
        //做支付处理
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // Gives this new worker thread a Looper before the SDK call. A second prepare on
                // the same thread would throw, which is why each payment gets its own thread.
                Looper.prepare();
                final PayTask alipay = new PayTask(activity);
                // pay blocks until the SDK returns, and the result is handled on this same worker
                // thread.
                final String result = alipay.pay(orderInfo2);
                handleResult(result);
            }
        };

        final Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 处理支付宝返回的接口
     */
    protected final void handleResult(final String result) {
        // This default message is used when no branch below sets checkPass.
        final String defaltMsg = activity.getResources().getString(R.string.ali_signature_error);
        boolean checkPass = false;
        if (result != null) {
            final AlipayResult payResult = new AlipayResult(result);
            // Status "6001" is handled as a cancellation. The order is cancelled on the server
            // from this worker thread, and a failed result is registered, but cancelOrder posts no
            // EventBus event.
            if ("6001".equals(payResult.resultStatus)) {
                // 传递后台处理
                activity.getString(R.string.cancel_payment);
                // 取消charge
                this.cancelOrder(payResult.memo);
                checkPass = true;
            } else {
                // success here is only the outcome of AlipayResult's signature check, not the
                // payment status. Unverified results skip to the default failure below.
                if (payResult.success) {
                    // 检查是否通过
                    final String resultStatus = payResult.resultStatus;

                    // Only "9000" calls succeed; any other verified status passes the memo to
                    // fail.
                    if ("9000".equals(resultStatus)) {
                        this.succeed("");
                        checkPass = true;
                    } else {
                        // 支付失败
                        activity.getString(R.string.payment_fail);
                        fail(payResult.memo);
                        checkPass = true; // 设置为不再处理
                    }
                }
            }
        }
        // 其余情况
        if (!checkPass) {
            activity.getString(R.string.payment_fail);
            this.fail(defaltMsg);
        }
    }
}

/*
 * Pays through the WeChat open SDK, after the constructor registers the app id with an IWXAPI.
 * doPayment runs after createOrder has filled orderJson. It builds a PayReq from the server's
 * prepayId, a random nonce and the current time, gets the sign from the backend, sets itself as
 * WXPayEntryActivity.responseListener and sends the request. handleResponse maps the SDK's error
 * code to succeed, fail or cancelOrder. isPackageInstalled asks PackageManager whether a package
 * exists, and PaymentDialog uses it to gate this method.
 */
package com.bravoro.hexlink.payment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.RandomStrings;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import bravoro.sbrc.PaymentOrderRequest;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WechatPayment extends PaymentMethodHandler {
    private static String appId = "YOUR_WECHAT_APP_ID";
    private static String partnerId = "YOUR_WECHAT_PARTNER_ID";

    final IWXAPI api;
    final Activity activity;
    /**
     * Static and set just before sendReq; nothing in this class resets it.
     */
    public static boolean paySent = false;

    public WechatPayment(final Activity activity, final int methodCode) {
        super(methodCode, "WECHAT");
        this.activity = activity;
        this.api = WXAPIFactory.createWXAPI(activity, null);

        this.api.registerApp(appId);
    }

    @Override
    protected final void doPayment(final PaymentOrderRequest request) {

        Logger.error("wx", "doPayment:" + request);
        try {
            final PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            // prepayId comes from the createOrder reply, and a missing key throws JSONException
            // into the failure path.
            req.prepayId = orderJson.getString("prepayId");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = RandomStrings.randomString(RandomStrings.CharsetType.LETTERS_AND_DIGITS);
            // Seconds since the epoch, padded with spaces to width 10, e.g. 1234567890123 ms gives
            // "1234567890".
            req.timeStamp = String.format("%10d", System.currentTimeMillis() / 1000L);
            // The sign covers the fields set above, so they must all be filled before this call.
            req.sign = signRequest(req);

            Logger.error("wx", "generatePayment:" + req);

            Logger.error("wx", "doPayment sendReq:" + req);
            // Set before sendReq so that WXPayEntryActivity can route the SDK response back to
            // handleResponse.
            WXPayEntryActivity.responseListener = this;
            paySent = true;
            this.api.sendReq(req);
            Logger.error("wx", "doPayment sendReq success");
            return;
        } catch (final JSONException e) {
            Logger.error("payment", e);
        } catch (final ExecutionException e) {
            Logger.error("payment", e);
        } catch (final InterruptedException e) {
            Logger.error("payment", e);
        } catch (final IOException e) {
            Logger.error("payment", e);
        }

        // 进行错误处理
        final String msg = activity.getString(R.string.payment_fail);
        activity.getString(R.string.payment_fail);
        fail(msg);
    }

    /**
     * 微信支付需要的签名信息。
     */
    private final static String signRequest(final PayReq req) throws ExecutionException, InterruptedException, JSONException, IOException {
        final OkHttpClient client = HttpUtils.getClient();
        // The form fields are exactly the PayReq fields, under lowercase names.
        final FormBody body = new FormBody.Builder().add("appid", req.appId).add("noncestr", req.nonceStr).add("package", req.packageValue).add("partnerid", req.partnerId).add("prepayid", req.prepayId).add("timestamp", req.timeStamp).build();

        final Request r = new Request.Builder().url("https://api.store.example/orders/sign?method=wechat").method("POST", body).build();
        try {
            final Response response = client.newCall(r).execute();
            if (response.isSuccessful()) {
                final String signResultStr = response.body().string();
                final JSONObject json = new JSONObject(signResultStr);
                return json.getString("signResult");
            } else {
                return "";
            }
        } catch (final JSONException e) {
            Logger.error("payment", e);
        } catch (final IOException e) {
            Logger.error("payment", e);
        }
        return "";
    }

    public final void handleResponse(final BaseResp baseDes) {
        Logger.error("payment", "wx handleResult:" + baseDes.errCode);
        // ERR_OK calls succeed, ERR_COMM fails with the SDK's errStr, and user cancellation calls
        // cancelOrder, which registers a result but posts no event. Any other code fails with the
        // generic text.
        switch (baseDes.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 支付成功
                succeed(activity.getString(R.string.payment_success));
                break;
            // 支付失败
            case BaseResp.ErrCode.ERR_COMM:
                // 普遍性错误
                activity.getString(R.string.payment_fail);
                fail(baseDes.errStr);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                final String msg = activity.getString(R.string.cancel_payment);
                activity.getString(R.string.cancel_payment);
                cancelOrder(msg);
                break;
            }
            default: {
                final String msg = activity.getString(R.string.payment_fail);
                activity.getString(R.string.payment_fail);
                fail(msg);
                break;
            }
        }
    }

    public final static boolean isWechatInstalled(final Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public final static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException means the package is absent, so this returns false.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Base for the payment methods. createOrder posts the user identity, the method name and the
 * request's query parameters to the orders endpoint. It stores orderJson, orderId and invoiceId
 * from the reply, then calls the subclass's doPayment, which relies on those fields. Subclasses
 * finish through succeed, fail or cancelOrder. succeed and fail register a PaymentResult and post
 * it on the EventBus after 500 ms, while cancelOrder only registers it.
 */
package com.bravoro.hexlink.payment;

import android.content.Context;
import android.net.Uri;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.user.UserAccount;

import bravoro.sbrc.PaymentOrderRequest;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentMethodHandler {
    private final UserAccount userInfo;
    protected int orderId;
    protected String invoiceId;
    protected JSONObject orderJson;
    protected final String methodName;
    public final int methodId;

    PaymentMethodHandler(final int methodId, final String methodName) {
        this.userInfo = HexlinkController.getDeviceCache();
        this.methodId = methodId;
        this.methodName = methodName;
    }

    /**
     * 请求创建支付订单
     */
    public final void createOrder(final PaymentOrderRequest request, final Context appCtx) throws ExecutionException, InterruptedException, JSONException, IOException {
        final OkHttpClient client = HttpUtils.getClient();
        final FormBody.Builder builder = new FormBody.Builder()
                .add("uuid", String.valueOf(this.userInfo.uuid))
                .add("userId", this.userInfo.userId)
                .add("paymentMethod", methodName);
        // The "/?" prefix makes Uri read the text as a query, e.g. "a=1&b=2" adds fields a and b.
        // Each name is added once, with its first value.
        final Uri uri = Uri.parse("/?" + request.query);
        final Set<String> names = uri.getQueryParameterNames();

        for (final String name : names) {
            builder.add(name, uri.getQueryParameter(name));
        }

        final FormBody req = builder.build();
        final Request httpRequest =
                new Request.Builder().url("https://api.store.example/orders").method("POST", req).build();

        try {
            // A synchronous call, so the caller must be off the main thread. The status code isn't
            // checked, and a non-JSON body takes the JSONException path.
            final Response response = client.newCall(httpRequest).execute();
            final String responseStr = response.body().string();
            orderJson = new JSONObject(responseStr);
            orderId = orderJson.getInt("orderId");
            invoiceId = orderJson.getString("currentInvoiceId");
            doPayment(request);
        } catch (JSONException e) {
            Logger.error(e);
            HexlinkController.getSbrcClient().sendPaymentResult(methodId,
                    400,
                    appCtx.getResources().getString(R.string.cancel_payment));
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * 获取订单URL
     */
    public final String getOrderUrl() {
        return "https://api.store.example/orders/" + orderId;
    }

    /**
     * 报告结果，通知用户
     */
    protected final void postResult(final PaymentResult result) {
        // Registered at once, so that PaymentDialog's back button sees it; the event follows 500
        // ms later on a background thread.
        PaymentResultRegistry.register(result);
        HexlinkController.postBackgroundDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PaymentEvent(result, methodId, PaymentEvent.PaymentEventType.TYPE_RESULT));
            }
        }, 500L);
    }

    /**
     * 通过细节执行支付
     */
    protected abstract void doPayment(final PaymentOrderRequest request);

    protected final void succeed(final String message) {
        postResult(new PaymentResult(methodId, true, message));
        // Success is reported with code 0 and a null message.
        HexlinkController.getSbrcClient().sendPaymentResult(methodId, 0, null);
    }

    /**
     * 取消订单
     */
    protected final void cancelOrder(final String message) {
        final OkHttpClient client = HttpUtils.getClient();
        // Posts status 2 to the order URL, which needs the orderId from createOrder. The failed
        // result is registered but no event is posted. The response is closed, and an I/O error is
        // ignored.
        final FormBody body = new FormBody.Builder().add("status", "2").build();
        final Request req = new Request.Builder().url(getOrderUrl()).method("POST", body).build();
        PaymentResultRegistry.register(new PaymentResult(methodId, false, message));
        try {
            client.newCall(req).execute().close();
        } catch (IOException e) {
            // 取消订单失败，无需处理
            return;
        }
    }

    protected final void fail(final String message) {
        postResult(new PaymentResult(methodId, false, message));
    }
}

package com.bravoro.hexlink.payment;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.CheckedTextView;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.ControlActivity;
import com.bravoro.hexlink.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import bravoro.sbrc.PaymentOrderRequest;
import bravoro.sbrc.client.DummyPaymentOrderRequest;
import stubs.api.ApiServer;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentDialogTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        server.proxyThisMachine();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        server.stop();
    }

    @After
    public void unpaidAgain() {
        PayTask.cashier = PayTask.UNPAID;
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            // also lets the app's delayed posts come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    /** The TV's order, signed with the merchant's secret as the TV side does. */
    public static DummyPaymentOrderRequest order(String subject, long cents) throws Exception {
        String query = PaymentOrderRequest.buildQueryString(1001, "M" + cents, PaymentOrderRequest.Type.kVip,
                cents, subject, "one month", new JSONObject()).toString();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest((query + "&signSecret=stand-in-merchant-secret").getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return new DummyPaymentOrderRequest(query + "&signature=" + hex);
    }

    static ApiServer.Order find(String subject) {
        for (ApiServer.Order o : server.orders.values()) {
            if (subject.equals(o.form.get("subject"))) {
                return o;
            }
        }
        throw new AssertionError("no order " + subject);
    }

    /** The TV asks for a payment; the dialog opens over the control screen and Alipay is chosen. */
    static Dialog payWithAlipay(ControlActivity control, int requestId, String subject, long cents) throws Exception {
        // the phone is on the Wi-Fi
        shadowOf((ConnectivityManager) control.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EventBus.getDefault().post(new PaymentEvent(order(subject, cents), requestId, PaymentEvent.PaymentEventType.TYPE_ORDER));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(subject, ((TextView) dialog.findViewById(R.id.payment_subject)).getText().toString());
        dialog.findViewById(R.id.method_alipay).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        return dialog;
    }

    @Test
    public void anUnpaidAlipayOrderFailsAndLeavingTellsTheTvFour() throws Exception {
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        final Dialog dialog = payWithAlipay(control, 7, "Unpaid", 1234);
        assertEquals("\u00a5 12.34", ((TextView) dialog.findViewById(R.id.payment_price)).getText().toString());
        assertTrue(PaymentDialog.isPaying);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.payment_result_title) != null;
            }
        });
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(control.getString(R.string.payment_fail),
                ((TextView) result.findViewById(R.id.payment_result_title)).getText().toString());
        assertEquals(control.getString(R.string.ali_signature_error),
                ((TextView) result.findViewById(R.id.payment_result_content)).getText().toString());
        ApiServer.Order order = find("Unpaid");
        assertEquals("ALIPAY", order.form.get("paymentMethod"));
        assertEquals(0, order.status);

        dialog.findViewById(R.id.payment_back).performClick();
        assertEquals(4, PaymentResultRegistry.find(7).code);
        assertFalse(PaymentDialog.isPaying);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCancelCancelsTheOrderAndAForgedPaidAnswerIsRefused() throws Exception {
        final ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        PayTask.cashier = new PayTask.Cashier() {
            @Override
            public String pay(String orderInfo) {
                return "resultStatus={6001};memo={user cancelled};result={}";
            }
        };
        payWithAlipay(control, 8, "Cancelled", 100);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PaymentResultRegistry.find(8) != null;
            }
        });
        assertEquals("user cancelled", PaymentResultRegistry.find(8).message);
        // the app keeps the result first and tells the order server afterwards
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("Cancelled").status == 2;
            }
        });

        PayTask.cashier = new PayTask.Cashier() {
            @Override
            public String pay(String orderInfo) {
                return "resultStatus={9000};memo={};result={" + orderInfo.replace("sign_type=\"RSA\"", "")
                        + "&success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}";
            }
        };
        payWithAlipay(control, 9, "Forged", 100);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PaymentResultRegistry.find(9) != null;
            }
        });
        assertFalse(PaymentResultRegistry.find(9).success);
        assertEquals(control.getString(R.string.ali_signature_error), PaymentResultRegistry.find(9).message);
    }

    @Test
    public void weChatIsOfferedByTheFeatureFlagButNeedsTheApp() throws Exception {
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        EventBus.getDefault().post(new PaymentEvent(order("VIP", 500), 10, PaymentEvent.PaymentEventType.TYPE_ORDER));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.method_wechat).performClick();
        assertEquals(control.getString(R.string.app_is_not_installed), ShadowToast.getTextOfLatestToast());

        // with WeChat there, its order is made and signed, and WeChat's answer comes back through
        // the pay callback screen
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("0123")};
        shadowOf(control.getPackageManager()).installPackage(wechat);
        dialog.findViewById(R.id.method_wechat).performClick();
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.method_wechat)).isChecked());
        shadowOf((ConnectivityManager) control.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.findViewById(R.id.confirm).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WXPayEntryActivity.responseListener != null;
            }
        });
        assertEquals("WECHAT", find("VIP").form.get("paymentMethod"));
        assertTrue(server.requests.contains("POST api.store.example/orders/sign?method=wechat"));

        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancel);
        assertEquals(2, find("VIP").status);
        assertEquals(control.getString(R.string.cancel_payment), PaymentResultRegistry.find(10).message);
    }
}

package com.bravoro.hexlink.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravoro.hexlink.payment.WechatPayment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay's callback screen: WeChat opens it with the pay result, which is handed to the
 * WechatPayment that sent the request, and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static WechatPayment responseListener = null;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (responseListener != null) {
            responseListener.handleResponse(resp);
            responseListener = null;
        }
        finish();
    }
}

package com.bravoro.hexlink.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.FeatureConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.payment.WechatPayment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a share request and either opens the system chooser directly or first asks whether to
 * share to WeChat or to other apps. The constructor parses the JSON into ShareData and sets valid
 * only when parsing succeeds. show() then picks the path, and onClick carries out the choice from
 * the list.
 */
public final class ShareDialog implements DialogInterface.OnClickListener{
    ShareData shareData;
    Context context;
    boolean valid = false;

    public ShareDialog(Context context, JSONObject jsonObject){
        try {
            // The whole request is logged at error level, even when parsing succeeds.
            Logger.error("share", "shareData=" + jsonObject);
            this.context = context;
            shareData = new ShareData(jsonObject);
            valid = true;
        } catch (JSONException e) {
            // A parse failure shows a toast and leaves valid false, so later show() calls do
            // nothing.
            Toast.makeText(context, context.getString(R.string.share_unsupport), Toast.LENGTH_SHORT).show();
            Logger.error("share", e);
            valid = false;
        }
    }

    public final void show(Context context){
        if(valid){
            // The list is skipped, and the chooser opened, when the flag is on or WeChat is not
            // installed.
            if(FeatureConfig.flagTwo.enabled || !WechatPayment.isWechatInstalled(context)){
                ShareHelper.share(context, shareData);
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.share_title);
                // Passing this as the listener routes item taps to onClick below.
                builder.setItems(new String[]{
                        context.getString(R.string.share_to_wechat),
                        context.getString(R.string.share_to_others)
                }, this);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }

        }
    }


    /**
     * i is the list index: 0 is WeChat and 1 is other apps, matching the item order in show().
     * Uses the context from the constructor, not the one given to show(). The share may download
     * its image, so it is made on the app's background thread, not the UI thread.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, final int i) {
        HexlinkController.postBackground(new Runnable() {
            @Override
            public void run() {
                switch (i) {
                    case 0:
                        IWXAPI api = WeChatShare.getApi(context.getApplicationContext());
                        BaseReq req = WeChatShare.buildRequest(shareData);
                        // buildRequest gives null only for TypeUnknown.
                        if (req == null) {
                            Toast.makeText(context, context.getString(R.string.share_unsupport), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        api.sendReq(req);
                        break;
                    case 1:
                        ShareHelper.share(context, shareData);
                        break;
                }
            }
        });
    }
}

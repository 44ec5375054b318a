/*
 * Lists share targets in a grid and runs the chosen target's action when its cell is tapped. The
 * target list is static, so it outlives each activity instance. The class initializer puts the two
 * WeChat entries first when FeatureConfig.flagOne is on and the SMS entry last. Every onResume
 * then adds or removes the WeChat entries depending on that flag and on whether WeChat is
 * installed. refreshShareItems redraws the grid from the list, reusing existing cells where it
 * can.
 */
package com.bravoro.hexlink.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.FeatureConfig;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.payment.WechatPayment;
import com.bravoro.hexlink.share.ShareAction;
import com.bravoro.hexlink.share.ShareData;
import com.bravoro.hexlink.share.WeChatShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseDialogActivity {

    /**
     * Stored in each cell's tag so a reused cell can be relabelled without looking up its views
     * again.
     */
    static final class ShareViewHolder {
        public TextView label;
        public ImageView icon;
    }

    private static final ArrayList<ShareAction> shareItems = new ArrayList<>(6);

    private GridLayout shareGrid;
    private LayoutInflater inflater;

    /**
     * Filled with the launcher icon bitmap on the first Moments share and reused by every later
     * one, across activity instances.
     */
    private static Bitmap icon = null; // 缓存的icon图片

    private static final ShareAction wechatItem = new ShareAction(R.string.share_to_wechat, R.drawable.share_logo_wechat) {

        @Override
        public void perform(Context context) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            WXMediaMessage msg = new WXMediaMessage();
            WXWebpageObject webpage = new WXWebpageObject();
            String url = "http://www.vendor.example/download/?utm_source=android&utm_medium=qrcode&utm_campaign=hexlink_client#once";
            webpage.webpageUrl = url;

            msg.mediaObject = webpage;
            msg.title = HexlinkApplication.getInstance().getResources().getString(R.string.share_hexlink_title);
            msg.description = HexlinkApplication.getInstance().getResources().getString(R.string.share_hexlink_content);

            req.message = msg;
            // WXSceneSession sends the web page into a WeChat chat rather than to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;

            WeChatShare.getApi(context.getApplicationContext()).sendReq(req);
        }
    };

    private static final ShareAction wechatMomentsItem = new ShareAction(R.string.share_to_wechat_moments,
            R.drawable.share_logo_wechat_moments) {

        @Override
        public void perform(Context context) {

            try {
                JSONObject shareObj = new JSONObject();
                shareObj.put("ShareApiLevel", 1);
                shareObj.put("ShareType", 0);
                shareObj.put("ShareTitle", HexlinkApplication.getInstance().getResources().getString(R.string.share_hexlink_title));
                shareObj.put("ShareContent", HexlinkApplication.getInstance().getResources().getString(R.string.share_hexlink_content));
                shareObj.put("ShareUrl", "http://www.vendor.example/download/?utm_source=android&utm_medium=qrcode&utm_campaign=hexlink_client#once");
                // The placeholder text is not the image: the bitmap is assigned to shareData.image
                // once the ShareData object exists.
                shareObj.put("ShareImage", "initialize after shareDate created");

                ShareData shareData = new ShareData(shareObj);

                if (icon == null) {
                    icon = ((BitmapDrawable) HexlinkApplication.getInstance().getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
                }
                shareData.image = icon;

                WeChatShare.getApi(context.getApplicationContext()).sendReq(WeChatShare.buildRequest(shareData));
            } catch (JSONException e) {
                // A failure while building the payload is logged, and no request is sent.
                Logger.error("share", e);
            }

        }
    };

    private static final ShareAction smsItem = new ShareAction(R.string.share_to_sms, R.drawable.share_logo_message) {

        @Override
        public void perform(Context context) {
            // An empty sms: URI opens a messaging app with no recipient, with the shared text
            // prefilled from sms_body.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", HexlinkApplication.getInstance().getResources().getString(R.string.share_hexlink_content));
            context.startActivity(smsIntent);
        }

    };

    static {
        if (FeatureConfig.flagOne.enabled) {
            // Each entry is inserted at index 0, so adding Moments before WeChat leaves the order
            // WeChat, Moments, then SMS.
            shareItems.add(0, wechatMomentsItem);
            shareItems.add(0, wechatItem);
        }
        shareItems.add(smsItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        inflater = LayoutInflater.from(this);
        shareGrid = (GridLayout) findViewById(R.id.shareAppLayout);
        shareGrid.removeAllViews();

        refreshShareItems();

        setTouchListener(R.id.share_back, null);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The static list may already hold the WeChat entries from an earlier instance or resume,
        // so they are looked up by label id; if either one is present, the method returns without
        // adding or redrawing.
        if (FeatureConfig.flagOne.enabled && WechatPayment.isWechatInstalled(this)) {
            for (ShareAction item : shareItems) {
                if ((item.labelResId == R.string.share_to_wechat_moments || item.labelResId == R.string.share_to_wechat)) {
                    // 微信项已存在
                    return;
                }
            }
            shareItems.add(0, wechatMomentsItem);
            shareItems.add(0, wechatItem);
            refreshShareItems();
        } else {
            // When the flag is off or WeChat is missing, both entries are removed through the
            // iterator, which avoids a ConcurrentModificationException. The grid is redrawn only
            // if something was removed.
            boolean hasChanged = false;
            Iterator<ShareAction> shareItemIterator = shareItems.iterator();
            while (shareItemIterator.hasNext()) {
                ShareAction item = shareItemIterator.next();
                if (item.labelResId == R.string.share_to_wechat_moments || item.labelResId == R.string.share_to_wechat) {
                    shareItemIterator.remove();
                    hasChanged = true;
                }
            }
            if (hasChanged) {
                refreshShareItems();
            }
        }
    }

    private void refreshShareItems() {
        // Cells are reused only when the list has grown past the grid's child count; otherwise the
        // grid is emptied and rebuilt. For example, with one SMS cell and three items, cell 0 is
        // relabelled as WeChat and cells 1 and 2 are inflated. Going from three items back to one
        // clears the grid and inflates a single cell.
        if (shareItems.size() <= shareGrid.getChildCount()) {
            shareGrid.removeAllViews();
        }

        for (int i = 0; i < shareItems.size(); ++i) {
            View convertView = shareGrid.getChildAt(i);
            ViewGroup parent = shareGrid;
            final ShareAction item = shareItems.get(i);

            ShareViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_share, parent, false);
                holder = new ShareViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.appstart_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.appstart_icon);
                convertView.setTag(holder);
                parent.addView(convertView);
            }

            // The listener is set on every pass, reused cells included, so a relabelled cell runs
            // the action of its new item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    item.perform(ShareActivity.this);
                }
            });
            holder = (ShareViewHolder) convertView.getTag();

            holder.label.setText(item.labelResId);
            holder.label.setTextColor(0xFF666666);
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 14);
            // descResId serves as the icon drawable, matching the second constructor argument of
            // each entry.
            holder.icon.setImageResource(item.descResId);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the share screen and consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

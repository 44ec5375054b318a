package com.bravoro.hexlink.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns ShareData into a WeChat SDK send request and holds the single API handle used to send it.
 * getApi creates and registers the handle on first use and reuses it afterwards. buildRequest
 * posts URLs and images to the timeline, with an optional thumbnail, and text to a chat session.
 * It returns null for unknown types, which ShareDialog reports as unsupported. Building may
 * download or decode the share image, because getImage is called for every type.
 */
public final class WeChatShare {
    private static String appId = "YOUR_WECHAT_APP_ID";
    private static IWXAPI api = null;

    /**
     * Only the first context is used; later calls return the same handle whatever context they
     * pass.
     */
    public static final IWXAPI getApi(Context context){
        if(api == null){
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    public static final SendMessageToWX.Req buildRequest(final ShareData shareData){
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage message = new WXMediaMessage();
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        String title = shareData.title;
        // Called for all types, including text, so an image download can happen here even when the
        // text message never uses it.
        Bitmap thumbNail = shareData.getImage();
        switch (shareData.type){
            case TypeUrl:
                WXWebpageObject webpage = new WXWebpageObject();
                if(shareData.url != null){
                    webpage.webpageUrl = shareData.url;
                }
                message.mediaObject = webpage;
                if(thumbNail != null){
                    // The same full Bitmap serves as the thumbnail.
                    message.setThumbImage(thumbNail);
                }
                message.title = title;
                req.message = message;
                break;
            case TypeImage:
                WXImageObject image = new WXImageObject();
                byte[] imageBytes;
                if(shareData.imageBytes == null) {
                    // The first build compresses the image at PNG 100 and caches the bytes on
                    // shareData, so later builds reuse them. With no image, an empty array is sent
                    // and nothing is cached.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if(shareData.getImage() != null){
                        shareData.getImage().compress(Bitmap.CompressFormat.PNG, 100, baos);
                        shareData.imageBytes = baos.toByteArray();
                        imageBytes = shareData.imageBytes;
                    }else{
                        imageBytes = baos.toByteArray();
                    }

                }else{
                    imageBytes = shareData.imageBytes;
                }
                image.imageData = imageBytes;
                message.mediaObject = image;
                if(thumbNail != null){
                    message.setThumbImage(thumbNail);
                }
                message.title = title;
                req.message = message;
                break;
            case TypeText:
                String text = shareData.content;
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;
                WXMediaMessage textMessage = new WXMediaMessage();
                textMessage.mediaObject = textObj;
                textMessage.description = text;
                req.message = textMessage;
                // Text overrides the timeline scene set above and goes to a chat session.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            default:
                // Returning null tells ShareDialog to show the unsupported toast.
                req = null;
        }
        return req;
    }

}

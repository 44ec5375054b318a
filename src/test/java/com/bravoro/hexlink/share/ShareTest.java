package com.bravoro.hexlink.share;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.model.ModeHolder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static final String PAGE = "{\"ShareType\":0,\"ShareApiLevel\":2,\"ShareTitle\":\"Film\","
            + "\"ShareUrl\":\"http://m.example-video.example/play/1\"}";
    static final String TEXT = "{\"ShareType\":2,\"ShareApiLevel\":2,\"ShareTitle\":\"Hello from the TV\"}";
    static final String IMAGE = "{\"ShareType\":1,\"ShareApiLevel\":2,\"ShareTitle\":\"Poster\","
            + "\"ShareImageUri\":\"http://img.example-video.example/poster.png\"}";

    /** With WeChat on the phone, the TV shares this: the share dialog it opens. */
    static AlertDialog shareDialog(String share) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature("00")};
        shadowOf(activity.getPackageManager()).installPackage(wechat);

        EventBus.getDefault().post(new ModeHolder(share, ModeHolder.Mode.FIRST));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void withWeChatTheDialogOffersItAndTextGoesToAChat() throws Exception {
        AlertDialog dialog = shareDialog(TEXT);
        assertEquals(dialog.getContext().getString(R.string.share_to_wechat), shadowOf(dialog).getItems()[0].toString());

        SendMessageToWX.Req text = WeChatShare.buildRequest(new ShareData(new JSONObject(TEXT)));
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        assertTrue(text.message.mediaObject instanceof WXTextObject);
        SendMessageToWX.Req page = WeChatShare.buildRequest(new ShareData(new JSONObject(PAGE)));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        assertEquals("http://m.example-video.example/play/1", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
    }

    @Test
    public void aWeChatShareDownloadsItsImageOffTheScreensThread() throws Exception {
        final ApiServer server = new ApiServer();
        server.proxyThisMachine();
        try {
            AlertDialog dialog = shareDialog(IMAGE);

            // the image comes only after 3 s; the screen does not wait for it
            server.hold("/poster.png");
            new Thread(() -> {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                server.release("/poster.png");
            }).start();
            long start = System.nanoTime();
            shadowOf(dialog).clickOnItem(0);
            assertTrue(System.nanoTime() - start < 2_000_000_000L);
            for (int i = 0; i < 1500 && !server.requests.contains("GET img.example-video.example/poster.png"); i++) {
                Thread.sleep(20);
            }
            assertTrue(server.requests.contains("GET img.example-video.example/poster.png"));
        } finally {
            System.clearProperty("http.proxyHost");
            server.stop();
        }
    }
}

package com.bravoro.hexlink.card;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.card.custom.CustomWebCard;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.jsbridge.JsBridge;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.sync.SyncManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.api.ApiServer;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebCardsTest {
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
    public void forgetTheTv() {
        HexlinkController.getInstance().currentDevice = null;
        AppRegistry.clearAll();
    }

    @Test
    public void theVideoCardCastsOnlyVideoPages() throws Exception {
        SyncManager.find("KEY_CAST_VIDEO_REGEX").reload();
        TvDevice tv = new TvDevice(new InetSocketAddress("127.0.0.1", 9));
        tv.state = TvConnectionState.CONNECTED;
        HexlinkController.getInstance().currentDevice = tv;
        VideoCard.setSite((short) 0);
        VideoCard card = Robolectric.buildActivity(VideoCard.class).setup().get();
        WebView web = (WebView) card.findViewById(R.id.webView_live);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://api.tvcast.example/app/video-portal.html", shadow.getLastLoadedUrl());
        assertEquals(0.5f, card.findViewById(R.id.video_cast).getAlpha(), 0f);

        String page = "http://m.example-video.example/play/3";
        shadow.getWebViewClient().onPageStarted(web, page, null);
        assertEquals(1f, card.findViewById(R.id.video_cast).getAlpha(), 0f);
        web.loadUrl(page);
        // without the TV's player the phone asks the parse service for the video itself
        card.onClickCast(null);
        String parse = "GET videoparse.example/decode/?url=" + page;
        for (int i = 0; i < 250 && !server.requests.contains(parse); i++) {
            Thread.sleep(20);
        }
        assertTrue(server.requests.toString(), server.requests.contains(parse));
    }

    @Test
    public void theLiveCardGivesItsPageTheBridgeAndAppEvents() {
        LiveCard card = Robolectric.buildActivity(LiveCard.class).setup().get();
        WebView web = (WebView) card.findViewById(R.id.webView_live);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://api.tvcast.example/live/index", shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("_hexlink") instanceof JsBridge);

        shadow.getWebViewClient().onPageFinished(web, "https://api.tvcast.example/live/index");
        // the page info, then the synced page script when there is one
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
        EventBus.getDefault().post(new AppStateChanged("com.example.nowhere"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:if(window.onAppOperation){onAppOperation('com.example.nowhere','');}", shadow.getLastLoadedUrl());
    }

    @Test
    public void theDeveloperCardOpensTheAddressLastEntered() {
        CustomWebCard card = Robolectric.buildActivity(CustomWebCard.class).setup().get();
        WebView web = (WebView) card.findViewById(R.id.web_content);
        assertEquals("http://dev.example/docs/card.html", shadowOf(web).getLastLoadedUrl());
        ((EditText) card.findViewById(R.id.textReload)).setText(" http://dev.example/my card.html");
        card.refreshPage(null);
        assertEquals("http://dev.example/mycard.html", shadowOf(web).getLastLoadedUrl());

        card = Robolectric.buildActivity(CustomWebCard.class).setup().get();
        web = (WebView) card.findViewById(R.id.web_content);
        assertEquals("http://dev.example/mycard.html", shadowOf(web).getLastLoadedUrl());
    }
}

package com.bravoro.hexlink.webview;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.ActionParser;
import com.bravoro.hexlink.http.CleanupTask;
import com.bravoro.hexlink.jsbridge.JsBridge;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.api.ApiServer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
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

    @Test
    public void aPlayablePageGetsTheBridgeItsScriptsAndTheCastButton() throws Exception {
        new CleanupTask().run();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String page = "http://m.example-video.example/play/1";
        assertTrue(activity.handleAction(PageTag.unknown, ActionParser.parse(page)));
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) activity.findViewById(R.id.webView_content);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageFinished(web, page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.castVideo).getVisibility());

        // the domain's script runs a while after the page
        for (int i = 0; i < 100 && !shadow.getLastLoadedUrl().contains("data-hexlink"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(shadow.getLastLoadedUrl().contains("data-hexlink"));

        JsBridge bridge = (JsBridge) shadow.getJavascriptInterface("_hexlink");
        assertEquals("com.example.live", bridge.getFilter().resolveAction("//{\"action\":\"com.example.live.PLAY\"}"));
        assertNull(bridge.getFilter().resolveAction("//{\"action\":\"com.example.evil.RUN\"}"));

        shadow.getWebViewClient().onPageFinished(web, "http://elsewhere.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.castVideo).getVisibility());

        // Back with no redirects goes back one page
        shadow.pushEntryToHistory(page);
        shadow.pushEntryToHistory("http://m.example-video.example/play/2");
        shadow.pushEntryToHistory("http://m.example-video.example/play/3");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("http://m.example-video.example/play/2", web.getUrl());

        // a url with no scheme, or an opaque one, is unrecognized
        assertEquals(ActionParser.ActionType.UNRECOGNIZED, ActionParser.parse("discover").type);
        assertEquals(ActionParser.ActionType.UNRECOGNIZED, ActionParser.parse("mailto:tv@home.example").type);
    }
}

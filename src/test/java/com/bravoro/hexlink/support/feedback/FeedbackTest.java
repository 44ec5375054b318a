package com.bravoro.hexlink.support.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.sdk.android.feedback.windvane.CustomHybirdActivity;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.activities.SingleWebViewActivity;
import com.bravoro.hexlink.support.ScreenshotSaver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.api.ApiServer;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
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

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    volatile ScreenshotSaver.ScreenshotResult screenshot;

    @Test
    public void theWebScreensFeedbackLinkOpensFeedbackWhoseSelfCheckReportIsUploaded() throws Exception {
        SingleWebViewActivity web = Robolectric.buildActivity(SingleWebViewActivity.class,
                new Intent().putExtra("EXTRA_START_URL", "http://www.product-site.example/faq.html")).setup().get();
        WebView page = findWebView(web.getWindow().getDecorView());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hexlink://feedback"));
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(CustomHybirdActivity.class.getName(), opened.getComponent().getClassName());

        Activity feedback = Robolectric.buildActivity(CustomHybirdActivity.class, opened).setup().get();
        feedback.findViewById(R.id.feedback_check).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestDialog() != null && !DiagnosticReporter.getInstance().collecting;
            }
        });
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(feedback.getString(R.string.self_check_report_ask_upload), shadowOf(ask).getTitle().toString());

        // Send uploads what the self check collected, and the ticket's link goes into the chat
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final WebView chat = findWebView(feedback.getWindow().getDecorView());
        await(() -> String.valueOf(shadowOf(chat).getLastLoadedUrl()).contains("Self-check report"));
        String id = server.reports.keySet().iterator().next();
        String message = shadowOf(chat).getLastLoadedUrl().replace("\\/", "/");
        assertTrue(message, message.matches(".*Self-check report " + id + ": http\\S*/reports/" + id + "\".*"));
        // the report, the phone's properties and its log, written by the phone's own tools
        Map<String, String> report = server.reports.get(id);
        assertTrue(report.get("report.json").contains("\"versionCode\":24100"));
        assertTrue(report.get("property.txt").contains("[ro.product.cpu.abi]: ["));
        assertTrue(report.get("report.log").contains("--------- beginning of main"));
    }

    @Subscribe
    public void onEvent(ScreenshotSaver.ScreenshotResult result) {
        screenshot = result;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTvScreenshotIsSavedAndAnnounced() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().register(this);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 9, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            byte[] jpeg = out.toByteArray();
            ScreenshotSaver.startCapture();
            ScreenshotSaver.saveScreenshot(jpeg);
            assertEquals(ScreenshotSaver.ScreenshotResult.SUCCESS, screenshot.status);
            assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(screenshot.file.toPath()));
            assertTrue(!ScreenshotSaver.isCapturing());

            ScreenshotSaver.saveScreenshot(new byte[0]);
            assertEquals(ScreenshotSaver.ScreenshotResult.ICON_NOT_RECEIVED, screenshot.status);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

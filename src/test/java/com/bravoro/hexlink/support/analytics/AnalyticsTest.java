package com.bravoro.hexlink.support.analytics;

import com.bravoro.hexlink.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screenEventsAndBackgroundCrashesAreRecorded() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("MobclickAgent", "page start main"));

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        }, "worker");
        worker.start();
        worker.join();
        for (int i = 0; i < 500 && !(logged("GAv4", "&ec=View", "&ea=enter")
                && logged("GAv4", "&ec=UncaughtException", "IllegalStateException")); i++) {
            Thread.sleep(20);
        }
        assertTrue(logged("GAv4", "&ec=View", "&ea=enter", "content tag:main"));
        assertTrue(logged("GAv4", "&ec=UncaughtException", "IllegalStateException"));
        assertTrue(worker.getState() == Thread.State.TERMINATED);
    }
}

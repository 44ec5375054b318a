package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import bravoro.sbrc.client.AppUpdateType;
import bravoro.sbrc.client.InstallProgress;

import com.bravoro.hexlink.blanksystem.TvRig;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone's app requests and the TV's answers, and installs on the TV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-mdpi")
public class AppRequestsTest {
    private static final String kGame = "com.example.game0";
    private final SbrcLoopback.Tv mTv = new SbrcLoopback.Tv();
    private final SbrcLoopback.Phone mPhone = new SbrcLoopback.Phone();
    /** Where the stand-in store serves its games. */
    private static final String kStore = "http://apps.tvstore.example/apk/";

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @After
    public void tearDown() {
        mPhone.destroy();
        mTv.stop();
    }

    /** The next answer, passing over the progress of another download. */
    private Object[] answer(int id) {
        Object[] answer;
        do {
            answer = mPhone.calls.await("async");
        } while (!answer[0].equals(id) && answer[2] instanceof InstallProgress);
        assertEquals(id, answer[0]);
        return answer;
    }

    @Test
    public void appRequestsAreAnswered() throws Exception {
        final InetSocketAddress tv = SbrcLoopback.connect(mPhone);
        final byte[] screen = { 1, 2, 3 };
        mTv.binder.setCallback(SbrcLoopback.callback(new SbrcLoopback.Calls(), screen));

        // the service lists, starts, removes and plays nothing itself: each is unsupported (3)
        final int[] unsupported = {
            mPhone.requestListApps(20000), mPhone.requestQuickListApps(20000),
            mPhone.requestFlexibleListApps(20000), mPhone.requestStartApp(kGame, 20000),
            mPhone.requestUninstallApp(kGame, 20000), mPhone.requestGetAppIcon(kGame, (short) 96, 20000),
            mPhone.requestMedia("http://example.com/a.mp4", 20000),
        };
        for (int id : unsupported) assertEquals(AsyncRequest.kUnsupported, answer(id)[1]);

        // the screenshot comes from the TV app
        assertArrayEquals(screen, (byte[]) answer(mPhone.requestScreenshot(20000))[2]);

        // the TV's own icon
        mTv.binder.setIcon(new byte[] { 9, 8 });
        mPhone.requestAppIcon(tv);
        assertArrayEquals(new byte[] { 9, 8 }, (byte[]) mPhone.calls.await("icon")[0]);
        assertEquals(AsyncRequest.kInvalid, answer(mPhone.requestInstallApp(kGame, "no url", 3, 20000))[1]);
    }

    @Test
    public void installDownloadsReportsProgressAndCanBeCancelled() throws Exception {
        SbrcLoopback.connect(mPhone);

        final int install = mPhone.requestInstallApp(kGame, kStore + kGame + ".apk", 1, 20000);
        assertEquals(AppUpdateType.kDownloading, mPhone.calls.await("appUpdate")[0]);
        InstallProgress progress;
        do {
            final Object[] reply = answer(install);
            assertEquals(0, reply[1]);
            progress = (InstallProgress) reply[2];
        } while (progress.status == InstallProgress.Status.kDownloading);
        assertEquals(InstallProgress.Status.kInstalling, progress.status);
        assertEquals(AppUpdateType.kInstalling, mPhone.calls.await("appUpdate")[0]);
        progress = (InstallProgress) answer(install)[2];
        assertEquals(InstallProgress.Status.kFinished, progress.status);
        final Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // a download in progress blocks a second one and can be cancelled
        TvRig.api.hold("/apk/com.example.game1.apk");
        final int slow = mPhone.requestInstallApp("com.example.game1", kStore + "com.example.game1.apk", 1, 20000);
        mPhone.calls.await("appUpdate");
        answer(slow);
        assertEquals(AsyncRequest.kBlocked,
                answer(mPhone.requestInstallApp("com.example.game1", kStore + "com.example.game1.apk", 1, 20000))[1]);
        final int cancel = mPhone.requestCancelInstallApp("com.example.game1", 20000);
        assertEquals(0, answer(cancel)[1]);
        assertEquals(AppUpdateType.kDownloadCanceled, mPhone.calls.await("appUpdate")[0]);
        TvRig.api.release("/apk/com.example.game1.apk");
        final Object[] last = answer(slow);
        assertEquals(AsyncRequest.kCanceled, last[1]);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

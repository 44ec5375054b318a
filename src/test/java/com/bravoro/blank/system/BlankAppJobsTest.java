package com.bravoro.blank.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.blank.system.action.FileAction;
import com.bravoro.blank.system.action.ListAction;
import com.bravoro.blank.system.action.NameAction;
import com.bravoro.blank.system.action.StreamAction;
import com.bravoro.blank.system.action.TextAction;
import com.bravoro.blank.system.action.TypeAction;
import com.bravoro.blank.system.discovery.ProbeRegistry;
import com.bravoro.blank.system.util.LaunchSpec;
import com.bravoro.blank.system.util.TvVendor;
import com.google.common.util.concurrent.ListenableFuture;

import com.bravoro.hexlink.blanksystem.TvRig;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Jobs: launch, install by URL, push an APK, cancel an install, uninstall, list the TV's apps; and a
 * screenshot request, which no peer supports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlankAppJobsTest {

    /** Where the stand-in store serves its games. */
    private static final String GAME = "http://apps.tvstore.example/apk/com.example.";

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    private final List<StandInTv> tvs = new ArrayList<>();
    private final String shellSetting = System.getProperty("blanksystem.shell.dir");

    private final BlankSystem system = new BlankSystem() {
        @Override
        public void onAddressUpdated(InetAddress addr) {
        }

        @Override
        public void onConnected(SocketAddress remote, ConnectReason cause) {
        }

        @Override
        public void onDisconnected(SocketAddress remote, DisconnectReason cause) {
        }
    };

    static final class Progress extends ActionBase.ProgressListener {
        final List<ActionBase.TaskStatus> statuses = new ArrayList<>();

        @Override
        protected void onUpdate(ActionBase.ProgressType type, long current, long total, ActionBase.TaskStatus status) {
            synchronized (statuses) {
                statuses.add(status);
            }
        }

        ActionBase.TaskStatus last() {
            synchronized (statuses) {
                return statuses.get(statuses.size() - 1);
            }
        }
    }

    @After
    public void stop() throws Exception {
        system.restart(InetAddress.getByName("127.0.0.99"));
        for (StandInTv tv : tvs) tv.close();
        BlankDiscoveryTest.restore("blanksystem.shell.dir", shellSetting);
    }

    private StandInTv connect(Brand brand) throws Exception {
        StandInTv tv = StandInTv.start(brand);
        tvs.add(tv);
        system.restart(tv.address).get(10, TimeUnit.SECONDS);
        if (brand == Brand.MAGICBOX) {
            // the app store module is announced right after the session starts
            for (int i = 0; i < 100 && system.getDownloadSupport() == SupportTypes.SupportLevel.NO; i++) {
                Thread.sleep(50);
            }
        }
        return tv;
    }

    @Test
    public void launchesAnApp() throws Exception {
        StandInTv tv = connect(Brand.MAGICBOX);
        LaunchSpec spec = LaunchSpec.parse("com.standin.video/com.standin.video.Main");
        assertEquals(SupportTypes.SupportLevel.YES, system.getSupport(new TypeAction(spec)));
        system.performFeature(new TypeAction(spec), null).get(10, TimeUnit.SECONDS);
        assertNotNull(tv.await("launch:com.standin.video"));
    }

    @Test
    public void installsAnAppByUrl() throws Exception {
        StandInTv tv = connect(Brand.MAGICBOX);
        Progress progress = new Progress();
        // in the positions the app passes them: download URL, package, app name, version, icon URL, user
        system.performRequest(GAME + "game0.apk", "com.example.game0", "Game", 1, "http://apps.tvstore.example/icon/com.example.game0.png",
                null, progress).get(20, TimeUnit.SECONDS);
        assertNotNull(tv.await("install:com.example.game0 " + GAME + "game0.apk"));
        assertTrue(progress.statuses.contains(ActionBase.TaskStatus.DOWNLOADING));
        assertEquals(ActionBase.TaskStatus.FINISHED, progress.last());
        assertEquals(Integer.valueOf(1), tv.apps.get("com.example.game0"));
    }

    @Test
    public void cancelsAnInstall() throws Exception {
        StandInTv tv = connect(Brand.MAGICBOX);
        Progress progress = new Progress();
        TvRig.api.hold("/apk/com.example.game1.apk");
        ListenableFuture<Progress> install = system.performRequest(GAME + "game1.apk", "com.example.game1", "Slow", 1,
                null, null, progress);
        assertNotNull(tv.await("install:com.example.game1"));
        TextAction cancel = new TextAction();
        new PeerActionTask(system, system.findPeers(cancel), cancel, "com.example.game1").run();
        assertNotNull(tv.await("cancel:com.example.game1"));
        TvRig.api.release("/apk/com.example.game1.apk");
        install.get(10, TimeUnit.SECONDS);
        assertEquals(ActionBase.TaskStatus.CANCELED, progress.last());
        assertFalse(tv.apps.containsKey("com.example.game1"));
    }

    @Test
    public void uninstallsAnApp() throws Exception {
        StandInTv tv = connect(Brand.MAGICBOX);
        tv.apps.put("com.standin.old", 1);
        system.performFeature(new NameAction("com.standin.old"), null).get(10, TimeUnit.SECONDS);
        assertNotNull(tv.await("uninstall:com.standin.old"));
        assertFalse(tv.apps.containsKey("com.standin.old"));
    }

    @Test
    public void listsTheTvsApps() throws Exception {
        StandInTv tv = connect(Brand.MAGICBOX);
        tv.apps.put("com.standin.video", 1);
        tv.apps.put("com.standin.music", 1);
        ArrayList<ApplicationInfo> apps = new ArrayList<>();
        system.performFeature(new ListAction(), apps).get(20, TimeUnit.SECONDS);
        assertEquals(2, apps.size());
        assertEquals("com.standin.video", apps.get(0).packageId);
        assertEquals(LaunchSpec.parse("com.standin.music/"), apps.get(1).launchAction);
    }

    @Test
    public void pushesAndInstallsAnApkFile() throws Exception {
        System.setProperty("blanksystem.shell.dir", new File("stubs/adb").getAbsolutePath());
        File apk = File.createTempFile("standin", ".apk");
        apk.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[5000]);
        }
        StandInTv adb = connect(Brand.ADB);
        Progress progress = new Progress();
        system.performFeature(new FileAction<Progress>(apk, "com.standin.apk", null), progress).get(20, TimeUnit.SECONDS);
        assertEquals("apk:" + apk.getAbsolutePath(), adb.await("apk:"));

        StandInTv mitv = connect(Brand.MITV);
        progress = new Progress();
        system.performFeature(new FileAction<Progress>(apk, "com.standin.apk", null), progress).get(20, TimeUnit.SECONDS);
        assertEquals("apk:5000 bytes", mitv.await("apk:"));
        assertTrue(progress.statuses.contains(ActionBase.TaskStatus.UPLOADING));
        assertEquals(ActionBase.TaskStatus.FINISHED, progress.last());
    }

    @Test
    public void screenshotIsReportedUnsupported() throws Exception {
        connect(Brand.MAGICBOX);
        assertEquals(SupportTypes.SupportLevel.NO, system.getSupport(new StreamAction()));
        try {
            system.performFeature(new StreamAction(), new ByteArrayOutputStream()).get(10, TimeUnit.SECONDS);
            throw new AssertionError("screenshot taken");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof UnsupportedOperationException);
        }
    }

    @Test
    public void aBoxThatHasNotAnnouncedItsStoreNeitherListsNorLaunches() throws Exception {
        // before the box announces its app store module, listing and launching report false
        InetAddress box = InetAddress.getByName("127.0.0.201");
        try (ServerSocket silent = new ServerSocket(13510, 50, box)) {
            BlankPeer peer = ProbeRegistry.findProbe(TvVendor.MAGICBOX).createSystem(null, system);
            assertTrue(peer.connect(box, 0));
            try {
                assertFalse(peer.listApplications(new ArrayList<ApplicationInfo>()));
                assertFalse(peer.launchApp(LaunchSpec.parse("com.standin.video/")));
            } finally {
                peer.close();
            }
        }
    }
}

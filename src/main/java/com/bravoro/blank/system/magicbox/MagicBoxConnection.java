/*
 * Implements BlankPeer for the box over one TCP connection to port 13510. connect opens the
 * socket, starts a PacketReader thread that parses incoming packets for the MagicBox client and
 * the callback, and then writes a client-info packet. Key, app-store and heartbeat packets all go
 * out through the shared static output stream. The app-store operations look up one fixed module
 * key in the client's modules map and address their packet to that module's id. Heartbeats run on
 * a private HandlerThread and are paced by onResult, which the reader calls as this object's
 * StatusListener, while close takes all of this down again.
 */
package com.bravoro.blank.system.magicbox;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.bravoro.blank.system.ApplicationInfo;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.blank.system.magicbox.packet.ClientInfoPacket;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_GetListRequest;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_InstallCancelRequest;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_InstallRequest;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_OpenAppRequest;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_UninstallRequest;
import com.bravoro.blank.system.magicbox.packet.KeyEventPacket;
import com.bravoro.blank.system.magicbox.packet.SeqPacket;
import com.bravoro.blank.system.util.LaunchSpec;
import com.bravoro.blank.system.util.TvVendor;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Talks to the box over TCP 13510. output and sessionId are static, so all instances share one
 * stream. close on any instance clears it for all.
 */
public final class MagicBoxConnection extends BlankPeer implements PacketReader.StatusListener {
    /**
     * Read by the static writeBytes as well; connect replaces it and close sets it to null.
     */
    static DataOutputStream output;
    /**
     * aliyun已分配过的sessionid
     */
    public static int sessionId;
    /**
     * Its seq grows by one per beat, and onResult compares reported results against it so that
     * answers to older beats are ignored.
     */
    SeqPacket heartbeatPacket;
    private KeyEventPacket keyPacket;
    private Socket socket;
    private InetSocketAddress remoteAddress;
    private MagicBox appStoreClient;
    private InputStream inputStream;
    private MagicBoxCallback listener;
    private PacketReader reader;
    private HandlerThread heartbeatThread;
    private Handler heartbeatHandler;
    private Runnable heartbeatTask;

    public MagicBoxConnection(MagicBoxCallback listener) {
        this.listener = listener;
    }

    /**
     * Reuses keyPacket for every key, stamping the current sessionId and the key code, then writes
     * and flushes through writeBytes. It returns false when not connected, when there is no
     * stream, when the code is not positive, or when the write fails.
     */
    @Override public boolean sendKey(int action) {
        // 最后的检查主要是用来排除(-1, 0)，但是重复(慢)探测的行为。
        if (!isConnected() || output == null || action <= 0) return false;
        // The packet is built once per connection. Its key is refreshed from sessionId on every send.
        // close drops it, so the next connection rebuilds it.
        if (keyPacket == null) {
            keyPacket = new KeyEventPacket();
            keyPacket.action = KeyEventPacket.KeyAction.keyClick;
        }
        keyPacket.key = sessionId;
        keyPacket.keyCode = action;
        ByteBuffer buffer = keyPacket.encode();
        ((Buffer) buffer).rewind();
        return writeBytes(buffer.array());
    }

    @Override
    public boolean connect(InetAddress address, int serverId) {
        // Stored before connecting, so getRemoteAddress reports the last address tried even if the
        // connect failed.
        remoteAddress = new InetSocketAddress(address, 13510);
        try {
            // close sets socket to null, so a reconnect after close gets a fresh Socket.
            if (socket == null) {
                socket = new Socket();
            }
            Log.d("blankSystem", "-----connect 天猫  " + address);
            socket.setTcpNoDelay(true);
            // The 60 s read timeout applies to the reader's blocking reads on this socket, while
            // the 3000 ms limit bounds only the TCP handshake.
            socket.setSoTimeout(60 * 1000);
            socket.connect(remoteAddress, 3000);
            if (isConnected()) {
                // Each new connection starts with sessionId -1, which key and heartbeat packets
                // carry in their key field until it is reassigned.
                sessionId = -1;
                Log.d("blankSystem", "magic box connected");
                output = new DataOutputStream(socket.getOutputStream());
                inputStream = socket.getInputStream();
                // A new client per connection; it is handed to the reader below, and the app-store
                // methods later read its modules map.
                appStoreClient = new MagicBox(listener);
                heartbeatThread = new HandlerThread("magicHeartBeat");
                heartbeatThread.start();
                // Heartbeats get their own looper thread, so their socket writes never run on the
                // caller's thread.
                heartbeatHandler = new Handler(heartbeatThread.getLooper());
                heartbeatPacket = new SeqPacket();
                // Nothing in connect posts this task; since heartbeatHandler and heartbeatTask are
                // private, onResult is the only place it is scheduled.
                heartbeatTask = new Runnable() {
                    @Override public void run() {
                        // seq is bumped before encoding so each beat carries a new number, and
                        // only a result for that newest number schedules the next one.
                        heartbeatPacket.seq++;
                        heartbeatPacket.key = sessionId;
                        Log.d("magic", "heardBeat seq: " + heartbeatPacket.seq);
                        final ByteBuffer buffer = heartbeatPacket.encode();
                        ((Buffer) buffer).rewind();
                        try {
                            // A failed write is only logged; the task does not reschedule itself.
                            output.write(buffer.array());
                        } catch (Exception e) {
                            Log.d("magic", "send heartbeat packet exception: " + e.toString());
                        }
                    }
                };
                // The reader starts before the client-info packet goes out, so it is already
                // consuming the input stream when the box answers.
                reader = new PacketReader(inputStream, appStoreClient, listener, this);
                reader.start();
                ClientInfoPacket clientInfoPacket = new ClientInfoPacket();
                clientInfoPacket.name = "ali-tvhelper";
                clientInfoPacket.clientType = "android";
                ByteBuffer buffer = clientInfoPacket.encode();
                ((Buffer) buffer).rewind();
                output.write(buffer.array());
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure, such as a connect timeout or a failed write, tears down whatever was
            // already set up, including the heartbeat thread and the reader.
            close();
            return false;
        }
        return true;
    }

    /**
     * Runs in this order: quit the heartbeat looper and drop queued beats, stop the reader, shut
     * down both socket directions, then close the streams and the socket. An exception skips the
     * remaining steps, but the finally block still nulls output, inputStream and socket, so
     * isConnected reports false afterwards.
     */
    @Override public void close() {
        try {
            if (heartbeatThread != null) {
                heartbeatThread.getLooper().quit();
                heartbeatThread = null;
            }
            if (heartbeatHandler != null) {
                heartbeatHandler.removeCallbacksAndMessages(null);
                heartbeatHandler = null;
            }
            if (reader != null) {
                // Interrupt alone does not wake a thread blocked in a java.io socket read;
                // shutting down the input below makes such reads return end of stream.
                reader.stopped = true;
                reader.interrupt();
                reader = null;
            }
            if (socket != null) {
                if (!socket.isInputShutdown()) {
                    socket.shutdownInput();
                }
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
            }
            if (output != null) {
                output.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Exception e) {
        } finally {
            output = null;
            inputStream = null;
            socket = null;
        }
        keyPacket = null;
        Log.d("blankSystem", "magic box disconnect");
    }

    @Override public boolean isConnected() {
        // Socket.isConnected stays true even after the socket is closed, which is why isClosed is
        // checked first.
        return !(socket == null || socket.isClosed()) && socket.isConnected();
    }

    /**
     * Uses whichever connection last set the shared output. It flushes after each write and
     * returns false when no stream exists or the write throws.
     */
    public static boolean writeBytes(final byte[] data) {
        if (output != null) {
            try {
                output.write(data);
                output.flush();
                return true;
            } catch (Exception e) {
                Log.d("blankSystem", "magic box writes failed--: \n" + e.toString());
            }
        }
        return false;
    }

    @Override public boolean uninstall(String packageName) {
        // FIXME: 需要确认下有没有apk卸载的消息返回
        if (!isConnected() || output == null || appStoreClient == null) return false;
        try {
            MagicBox client = appStoreClient;
            // Without the app-store module there is no module id to address the request to, so the
            // call fails without sending anything.
            if (!client.modules.containsKey("com.yunos.idc.appstore")) return false;
            IdcPacket_UninstallRequest request = new IdcPacket_UninstallRequest();
            request.packageName = packageName;
            boolean sent = MagicBox.sendRawPacket(request, client.modules.get("com.yunos.idc.appstore").moduleId);
            if (!sent) {
                if (client.connector != null) {
                }
            } else {
                // The package is recorded only after a successful send.
                client.uninstallingPackage = packageName;
            }
            return sent;
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException thrown while preparing or sending the request is
            // reported as false.
            return false;
        }
    }

    /**
     * Only the result for the newest heartbeat seq counts. When the box answered it, the next beat
     * waits 20 s; otherwise it is sent at once.
     */
    @Override public void onResult(int seq, boolean answered) {
        // The null check drops results that arrive after close; a seq other than the current
        // heartbeatPacket.seq belongs to an older beat and schedules nothing.
        if (heartbeatHandler != null && seq == heartbeatPacket.seq) {
            if (answered) {
                heartbeatHandler.postDelayed(heartbeatTask, 20 * 1000);
            } else {
                heartbeatHandler.post(heartbeatTask);
            }
        }
    }

    @Override public TvVendor getType() {
        return TvVendor.MAGICBOX;
    }

    @Override public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public void installFromUrl(String packageName, String url, String appName, String iconUrl, ActionBase.ProgressListener progressListener) {
        MagicBox client = appStoreClient;
        client.installListener = progressListener;
        if (!client.modules.containsKey("com.yunos.idc.appstore")) {
            Log.d("magic", "doInstallPakcetByUrl->install module is not contain");
            client.onInstallStatus(180000, 0);
        } else {
            if (packageName == null || url == null) {
                throw new IllegalArgumentException("doInstallByPackageName packageName & apkUrl can not be null !");
            }
            ModuleInfo module = client.modules.get("com.yunos.idc.appstore");
            IdcPacket_InstallRequest request = new IdcPacket_InstallRequest();
            request.packageName = packageName;
            request.apkUrl = url;
            request.appName = appName;
            request.iconUrl = iconUrl;
            if (!MagicBox.sendRawPacket(request, module.moduleId)) {
                Log.d("magic", "doInstallPakcetByUrl->send install packet failed");
                client.onInstallStatus(26, 0);
            } else {
                // The package is recorded only after the request was sent.
                client.trackedPackage = packageName;
            }
        }
        // getUnchecked waits with no timeout and rethrows a failed completion as an unchecked
        // exception.
        Futures.getUnchecked(progressListener.completion);
    }

    @Override public void cancelInstall(String extra) {
        MagicBox client = appStoreClient;
        // The empty check comes first, so an empty name throws even when the module is missing.
        // Otherwise a missing module makes the call a silent no-op, and the send result is
        // ignored.
        if (TextUtils.isEmpty(extra)) {
            throw new IllegalArgumentException("doCancelInstallByPackageName packageName is null");
        }
        if (client.modules.containsKey("com.yunos.idc.appstore")) {
            IdcPacket_InstallCancelRequest request = new IdcPacket_InstallCancelRequest();
            request.packageName = extra;
            MagicBox.sendRawPacket(request, client.modules.get("com.yunos.idc.appstore").moduleId);
        }
    }

    @Override public boolean launchApp(LaunchSpec _spec) {
        // An ACTIVITY spec sends its component as the package to open and returns true whatever
        // sendRawPacket reports. A SERVICE spec hands its action to launchRemoteService with the
        // string "null" as the second argument. Other start types, or a missing component or
        // action, return false.
        switch (_spec.startType) {
            case ACTIVITY: {
                if (appStoreClient != null && _spec.component.isPresent()) {
                    // FIXME: 确认下应用启动的返回结果
                    MagicBox client = appStoreClient;
                    String packageName = _spec.component.get();
                    if (TextUtils.isEmpty(packageName)) {
                        throw new IllegalArgumentException("doOpenAppByPackageName packageName is null");
                    }
                    ModuleInfo module = client.modules.get("com.yunos.idc.appstore");
                    // A missing module gives false here, while an empty package name above throws.
                    if (module == null) return false;
                    IdcPacket_OpenAppRequest request = new IdcPacket_OpenAppRequest();
                    request.packageName = packageName;
                    MagicBox.sendRawPacket(request, module.moduleId);
                    return true;
                }
                break;
            }
            case SERVICE: {
                if (appStoreClient != null && _spec.action.isPresent()) {
                    MagicBox.launchRemoteService(_spec.action.get(), "null");
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override public boolean listApplications(ArrayList<ApplicationInfo> dst) {
        if (appStoreClient != null) {
            MagicBox client = appStoreClient;
            if (!client.modules.containsKey("com.yunos.idc.appstore")) return false;
            // 只有第一个设置 future 的调用者发送获取列表的请求，其余调用者等待同一个结果。
            ListenableFuture<List<AppInfo>> future;
            // When two callers arrive together, the one whose compare-and-set moves pendingAppList
            // from null to its new future sends the request. The other sees that non-null future
            // on its next pass and waits on it. A weak compare-and-set may fail spuriously, so a
            // failed attempt simply loops and reads again.
            do {
                future = client.pendingAppList.get();
                if (future == null) {
                    SettableFuture<List<AppInfo>> newFuture = SettableFuture.create();
                    if (((AtomicReference) client.pendingAppList).weakCompareAndSet(null, newFuture)) {
                        IdcPacket_GetListRequest request = new IdcPacket_GetListRequest();
                        // A single page of up to 1000 entries is requested.
                        request.pageSize = 1000;
                        MagicBox.sendRawPacket(request, client.modules.get("com.yunos.idc.appstore").moduleId);
                        future = newFuture;
                        break;
                    }
                }
            } while (future == null);
            List<AppInfo> list;
            try {
                // Each caller waits at most 10 s; a timeout, a failure or a null list all return
                // false before anything is added to dst.
                list = future.get(10L, TimeUnit.SECONDS);
                if (list == null) return false;
            } catch (Exception e) {
                Log.d("BlankSystem", "Received exception when listing app from YunOS13510.", e);
                return false;
            }
            for (AppInfo info : list) {
                ApplicationInfo app2 = new ApplicationInfo();
                app2.name = info.appName;
                app2.packageId = info.packageName;
                app2.launchAction = LaunchSpec.parse(info.packageName + "/");
                app2.versionCode = Optional.of(info.versionCode);
                // systemApp and hiddenApp are the inverses of the box's removable and visible
                // flags.
                app2.systemApp = !info.canRemove;
                app2.hiddenApp = !info.canShow;
                // iconUrl is overwritten only when the box sent one.
                if (info.iconUrl != null) {
                    app2.iconUrl = info.iconUrl;
                }
                dst.add(app2);
            }
            return true;
        }
        return false;
    }

    /**
     * Every key feature is reported as supported.
     */
    @Override public SupportTypes.SupportLevel getKeySupport(int feature) {
        return SupportTypes.SupportLevel.YES;
    }

    /**
     * These levels follow the current client: with no client, or a client without the app-store
     * module, each app-store operation reports NO.
     */
    @Override public SupportTypes.SupportLevel getUrlInstallSupport() {
        return appStoreClient != null && appStoreClient.hasAppStoreModule()
                ? SupportTypes.SupportLevel.YES
                : SupportTypes.SupportLevel.NO;
    }

    @Override public SupportTypes.SupportLevel getCancelInstallSupport() {
        return appStoreClient != null && appStoreClient.hasAppStoreModule()
                ? SupportTypes.SupportLevel.YES
                : SupportTypes.SupportLevel.NO;
    }

    @Override public SupportTypes.SupportLevel getListSupport() {
        // Listing reports BADLY even when the module is present.
        return appStoreClient != null && appStoreClient.hasAppStoreModule()
                ? SupportTypes.SupportLevel.BADLY
                : SupportTypes.SupportLevel.NO;
    }

    @Override public SupportTypes.SupportLevel getUninstallSupport() {
        return appStoreClient != null && appStoreClient.hasAppStoreModule()
                ? SupportTypes.SupportLevel.YES
                : SupportTypes.SupportLevel.NO;
    }

    /**
     * SERVICE needs an action and ACTIVITY needs a component; any further parts lower YES to
     * BADLY, and every other start type is NO.
     */
    @Override public SupportTypes.SupportLevel getLaunchSupport(LaunchSpec spec) {
        if (appStoreClient == null || !appStoreClient.hasAppStoreModule()) {
            return SupportTypes.SupportLevel.NO;
        }
        switch (spec.startType) {
            case SERVICE: {
                if (!spec.action.isPresent()) return SupportTypes.SupportLevel.NO;
                if (spec.component.isPresent() || spec.data.isPresent() || spec.uri.isPresent() || spec.hasExtras) {
                    // 对于 MagicBox，可以根据其他 Spec 查找服务，但一般没有一个应用会匹配得上。
                    return SupportTypes.SupportLevel.BADLY;
                } else {
                    return SupportTypes.SupportLevel.YES;
                }
            }
            case ACTIVITY: {
                if (!spec.component.isPresent()) return SupportTypes.SupportLevel.NO;
                if (spec.hasOptionalParts()) {
                    // 支持，但不够好。
                    return SupportTypes.SupportLevel.BADLY;
                } else {
                    // 对应用启动控制完美。
                    return SupportTypes.SupportLevel.YES;
                }
            }
            default:
                // 设备不支持启动其他组件。
                return SupportTypes.SupportLevel.NO;
        }
    }

}

package com.bravoro.blank.system.upload;

import com.google.common.io.ByteStreams;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.action.ActionBase.ProgressListener;
import com.bravoro.blank.system.action.ActionBase.TaskStatus;
import com.bravoro.blank.system.util.TvVendor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Peer for the Xiaomi box. It holds the TCP link on which the box answers the same ping that
 * MiTvProbe sends; when that link drops without close, the listener hears NETWORK_FAILURE. APK
 * files are posted over HTTP on port 6095, the port that also serves the device name.
 */
public final class MiTvRemote extends BlankPeer {

    private static final byte[] PING = {2, 0, 0, 2, 0, 0};

    private final PeerListener listener;
    private volatile Socket socket;
    private InetSocketAddress remoteAddress;

    public MiTvRemote(PeerListener listener, NoopCallback callback) {
        this.listener = listener;
    }

    @Override
    public boolean connect(InetAddress address, int port) {
        remoteAddress = new InetSocketAddress(address, port);
        final Socket link = new Socket();
        try {
            link.setTcpNoDelay(true);
            link.connect(remoteAddress, 3000);
            link.getOutputStream().write(PING);
            ByteStreams.readFully(link.getInputStream(), new byte[PING.length]);
        } catch (IOException e) {
            try {
                link.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        socket = link;
        new Thread("MiTvLink") {
            @Override
            public void run() {
                try {
                    InputStream in = link.getInputStream();
                    while (in.read() != -1) {
                    }
                } catch (IOException ignored) {
                }
                // Only a link that close did not end counts as lost.
                if (socket == link) {
                    socket = null;
                    try {
                        link.close();
                    } catch (IOException ignored) {
                    }
                    listener.onPeerDisconnected(MiTvRemote.this, remoteAddress, PeerListener.DisconnectReason.NETWORK_FAILURE);
                }
            }
        }.start();
        return true;
    }

    @Override
    public boolean isConnected() {
        Socket link = socket;
        return link != null && !link.isClosed();
    }

    @Override
    public void close() {
        Socket link = socket;
        socket = null;
        if (link != null) {
            try {
                link.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public TvVendor getType() {
        return TvVendor.MITV;
    }

    @Override
    public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public SupportLevel getApkPushSupport() {
        return SupportLevel.YES;
    }

    /**
     * Uploads the file; the box installs it and answers 200 when done.
     */
    @Override
    public void pushApk(File file, String target, String appName, ProgressListener progress) {
        progress.setStatus(TaskStatus.UPLOADING);
        Request request = new Request.Builder()
                .url("http://" + remoteAddress.getAddress().getHostAddress() + ":6095/request?action=install")
                .post(new ApkRequestBody(file, progress))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            progress.setStatus(response.isSuccessful() ? TaskStatus.FINISHED : TaskStatus.INVALID);
        } catch (IOException e) {
            progress.setStatus(TaskStatus.DISCONNECTED);
        }
    }
}

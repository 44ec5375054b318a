/*
 * Tracks TV peers on the network: it finds them with probes, connects to them, reconnects after
 * network failures and sends remote actions to a connected peer that supports them. restart()
 * drops every peer and pending connect, keeps the cached probe results for one address that carry
 * data, probes that address again and passes each result through peerConnector. It returns a
 * future for the first peer that connects. Probe results pass through deviceRecorder into
 * devicesByAddress, which is guarded by locking on itself. getSupport, findPeers and
 * performFeature read connectedPeers, and performFeature tries candidate peers on the executor
 * until one carries out the action.
 */
package com.bravoro.blank.system;

import android.content.Context;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.net.InetAddresses;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableScheduledFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.blank.system.action.FileAction;
import com.bravoro.blank.system.action.InstallAction;
import com.bravoro.blank.system.action.KeyAction;
import com.bravoro.blank.system.action.RemoteAction;
import com.bravoro.blank.system.discovery.DeviceProbe;
import com.bravoro.blank.system.discovery.ProbeRegistry;
import com.bravoro.blank.system.discovery.SkyTvProbe;
import com.bravoro.blank.system.magicbox.MagicBoxCallback;
import com.bravoro.blank.system.skytv.SkyTvDiscovery;
import com.bravoro.blank.system.util.TvVendor;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BlankSystem implements DeviceFoundListener, PeerListener {

    /**
     * Keeps only results that exist and carry probe data; restart uses it to decide which cached
     * results can be connected again without a new probe.
     */
    private static final Predicate<DeviceProbe.ProbeResult> validDevicePredicate = new Predicate<DeviceProbe.ProbeResult>() {
        @Override
        public boolean apply(DeviceProbe.ProbeResult input) {
            return input != null && input.data != null;
        }
    };

    /**
     * Works only for a ByteArrayOutputStream; any other stream makes the cast throw
     * ClassCastException.
     */
    public static final Function<OutputStream, byte[]> toByteArray = new Function<OutputStream, byte[]>() {
        @Override
        public byte[] apply(OutputStream input) {
            return ((ByteArrayOutputStream)input).toByteArray();
        }
    };

    /**
     * Phases held in state. restart sets ACTIVE for its connect pass, which stops deviceRecorder
     * from calling onAddressUpdated; stopScan puts it back to IDLE.
     */
    public static final class State {
        public static final int IDLE = 1;
        public static final int SCANNING = 2;
        public static final int ACTIVE = 3;
        private State() {}
        private static final int[] VALUES = {IDLE, SCANNING, ACTIVE};
    }

    /**
     * Copy-on-write, so loops in restart, getSupport and findPeers each see a snapshot while
     * connects and retries add or remove peers on other threads.
     */
    private final CopyOnWriteArrayList<BlankPeer> connectedPeers = new CopyOnWriteArrayList<BlankPeer>();
    /**
     * Connect attempts and delayed reconnects; restart cancels and clears them, then fills the
     * list with its own attempts and watches them.
     */
    private final ArrayList<ListenableFuture<BlankPeer>> pendingConnects = new ArrayList<ListenableFuture<BlankPeer>>();

    public final ListeningScheduledExecutorService scheduler;
    public final ListeningExecutorService executor;
    public Context context;

    public BlankSystem() {
        // Ten threads run probes and delayed reconnects, and the cached pool runs blocking
        // connects and feature calls. The pool that Executors returns is not a listening executor,
        // so it gets wrapped with listeningDecorator.
        ScheduledExecutorService exec = Executors.newScheduledThreadPool(10, new ThreadFactoryBuilder()
                .setNameFormat("BS-scan-%d").build());
        scheduler = (exec instanceof ListeningScheduledExecutorService) ? (ListeningScheduledExecutorService) exec : MoreExecutors.listeningDecorator(exec);
        executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat("BS-connect-%d").build()));
    }

    public abstract void onAddressUpdated(InetAddress addr);

    /**
     * Triggered when a connection to the TV system has been established.
     * Note that whether this code is called on the main (UI) thread, or some other
     * thread, is *not specified*.
     */
    public abstract void onConnected(SocketAddress remote, ConnectReason cause);

    /**
     * Triggered when the connection to the TV system has been cut. This might be from
     * the remote end, or some other cause.
     */
    public abstract void onDisconnected(SocketAddress remote, DisconnectReason cause);

    /**
     * Peer disconnected from us (remotely or due to network failure).
     */
    @Override
    public void onPeerDisconnected(
            BlankPeer peer,
            final SocketAddress address,
            DisconnectReason reason) {
        // If connection unexpectedly fails, we retry with a growing delay until the limit is reached.
        if (reason == DisconnectReason.NETWORK_FAILURE) {
            // Only a network failure removes the peer and schedules a reconnect. Each attempt
            // waits for the value held before the 2000 ms step: 0, 2000, … 18000 ms. A failed
            // attempt comes back here with the old peer, so after ten attempts retryDelay reaches
            // 22000 and the reason becomes PEER_SHUTDOWN with no retry.
            connectedPeers.remove(peer);

            final long delay = peer.retryDelay;
            peer.retryDelay += 2000;
            if (peer.retryDelay >= 22000) {
                reason = DisconnectReason.PEER_SHUTDOWN;
            }
            else {
                ListenableScheduledFuture delayedRetry = scheduler.schedule(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // No retry runs if the old peer reconnected on its own or the address has
                        // no host and port to probe; a peer type with no registered probe ends the
                        // retries without a report.
                        if (!peer.isConnected() && address instanceof InetSocketAddress) {
                            DeviceProbe probe = ProbeRegistry.findProbe(peer.getType());
                            if (probe != null) {
                                InetSocketAddress sAddress = (InetSocketAddress) address;
                                if (probe.probe(sAddress, DeviceProbe.ProbeMode.CONNECT)) {
                                    // A fresh peer is created, and attachPeer resets its
                                    // retryDelay to 0, so a later failure of that peer starts the
                                    // backoff again from 0 ms.
                                    BlankPeer newPeer = probe.createSystem(null, BlankSystem.this);
                                    if (newPeer.connect(sAddress.getAddress(), sAddress.getPort())) {
                                        attachPeer(newPeer, ConnectReason.NETWORK_RECOVER);
                                        return null;
                                    }
                                }
                                // Probe or connect failed: re-enter with the old peer so the next,
                                // longer delay is scheduled and onDisconnected fires again.
                                onPeerDisconnected(peer, address, DisconnectReason.NETWORK_FAILURE);
                            }
                        }
                        return null;
                    }
                }, delay, TimeUnit.MILLISECONDS);
                // Tracked so that restart can cancel a reconnect that is still waiting.
                pendingConnects.add(delayedRetry);
            }
        }
        // Every disconnect is reported, including each failed retry; once the retries run out, the
        // last report carries PEER_SHUTDOWN.
        onDisconnected(address, reason);
    }

    /**
     * Called when a newly connected peer has to be added to our collection.
     */
    public void attachPeer(BlankPeer peer, ConnectReason reason) {
        // Resetting retryDelay gives the newly attached peer the full backoff sequence, starting
        // at 0 ms.
        connectedPeers.add(peer);
        peer.retryDelay = 0;
        onConnected(peer.getRemoteAddress(), reason);
    }

    /**
     * Called when a scan operation discovers a TV system.
     * @param addr TV address.
     * @param port TV system port.
     * @param name Device name, or null.
     * @param type The type of the TV system.
     * @param probeData Data stored with the probe result.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onDeviceFound(InetAddress addr, int port, String name, TvVendor type, Object probeData) {
        // Only SKYTV is accepted, and any other vendor throws. Unlike deviceRecorder, this path
        // reports the address even while a connect pass is ACTIVE.
        if (type == TvVendor.SKYTV) {
            InetSocketAddress address = new InetSocketAddress(addr, port);
            // A missing name gets a fixed default; an existing entry is overwritten, unlike
            // DeviceNameCallback.
            deviceNames.put(address, name == null ? "\u521b\u7ef4" : name);
            DeviceProbe.ProbeResult result = new DeviceProbe.ProbeResult(SkyTvProbe.INSTANCE, address, probeData);
            synchronized (devicesByAddress) {
                devicesByAddress.put(addr, result);
            }
            onAddressUpdated(addr);
        }
        else {
            throw new RuntimeException("onAddDevices() only supports Obbetia!");
        }
    }

    // The address passed to the last restart.
    private InetAddress localAddress = InetAddresses.fromInteger(0);

    public SkyTvDiscovery scanner = null;
    // Handed to each MagicBox connection for what the box reports, such as its text input.
    public MagicBoxCallback magicBoxCallback;
    // Pending scan operations.
    public final ArrayList<ListenableFuture<DeviceProbe.ProbeResult>> pendingScans = new ArrayList<ListenableFuture<DeviceProbe.ProbeResult>>();
    public final ConcurrentHashMap<InetSocketAddress, String> deviceNames = new ConcurrentHashMap<InetSocketAddress, String>();

    // Probe results by device address.
    public final Multimap<InetAddress, DeviceProbe.ProbeResult> devicesByAddress = HashMultimap.create();

    public volatile int state = State.IDLE;

    /**
     * Applied to each probe future. A result is stored under its host address, and a null result
     * passes through unchanged; peerConnector later turns a null into a failed connect.
     */
    private final Function<DeviceProbe.ProbeResult, DeviceProbe.ProbeResult> deviceRecorder = new Function<DeviceProbe.ProbeResult, DeviceProbe.ProbeResult>() {
        @Override
        public DeviceProbe.ProbeResult apply(DeviceProbe.ProbeResult result) {
            if (result != null) {
                InetAddress addr = result.address.getAddress();
                synchronized (devicesByAddress) {
                    devicesByAddress.put(addr, result);
                }

                // Addresses are not reported while a connect pass is active.
                if (state != State.ACTIVE) {
                    onAddressUpdated(addr);
                }
            }
            return result;
        }
    };

    public void stopScan() {
        // Cancels with interruption. The state returns to IDLE even when no scans were pending.
        synchronized (pendingScans) {
            for (ListenableFuture<DeviceProbe.ProbeResult> f : pendingScans) {
                f.cancel(true);
            }
            pendingScans.clear();
        }
        state = State.IDLE;
    }

    public void scanAddress(
            InetAddress address,
            DeviceProbe.ProbeMode mode,
            Collection<ListenableFuture<DeviceProbe.ProbeResult>> scanList) {
        // One future per registered probe for this address. Each is chained to deviceRecorder on
        // the thread that completes it, so a result is stored as soon as its probe finishes.
        Collection<ListenableFuture<DeviceProbe.ProbeResult>> du =
                ProbeRegistry.discoverAll(address, this.scheduler, mode);

        for (ListenableFuture<DeviceProbe.ProbeResult> f : du) {
            scanList.add(Futures.transform(f, deviceRecorder, MoreExecutors.directExecutor()));
        }
    }

    /**
     * Return a list of TV systems based on network address.
     */
    public List<DeviceProbe.ProbeResult> getDevices(InetAddress address) {
        // Copied under the lock so callers can iterate without holding it; an address with no
        // results gives an empty list.
        synchronized (devicesByAddress) {
            Collection<DeviceProbe.ProbeResult> res = devicesByAddress.get(address);
            return ImmutableList.copyOf(res);
        }
    }

    public Set<TvVendor> getDeviceTypes(InetAddress address) {
        List<DeviceProbe.ProbeResult> results = getDevices(address);
        if (results.isEmpty()) {
            return Collections.emptySet();
        }
        else {
            ImmutableSet.Builder<TvVendor> builder = ImmutableSet.builder();
            // Duplicate vendor types from several results for one address collapse into one entry
            // of the set.
            for (DeviceProbe.ProbeResult result : results) {
                builder.add(result.probe.getType());
            }
            return builder.build();
        }
    }

    public Set<TvVendor> getConnectedDeviceTypes() {
        ImmutableSet.Builder<TvVendor> builder = ImmutableSet.builder();
        for (BlankPeer peer : connectedPeers) {
            builder.add(peer.getType());
        }
        return builder.build();
    }

    /**
     * Discover Blank TVs and connect to them.
     */
    public ListenableFuture<?> restart(InetAddress address) {
        // With USER_DISCONNECT, onPeerDisconnected neither removes the peer nor schedules a retry;
        // it only reports onDisconnected before the peer is closed, and the list is cleared after
        // the loop.
        for (BlankPeer peer : connectedPeers) {
            onPeerDisconnected(peer, peer.getRemoteAddress(), DisconnectReason.USER_DISCONNECT);
            peer.close();
        }
        connectedPeers.clear();

        synchronized (pendingConnects) {
            for (ListenableFuture<BlankPeer> f : pendingConnects) {
                f.cancel(true);
            }
            pendingConnects.clear();
        }

        // stopScan cancels outstanding scans and leaves IDLE; setting ACTIVE afterwards keeps
        // deviceRecorder from reporting addresses during the connect pass.
        state = State.IDLE;
        stopScan();
        state = State.ACTIVE;

        localAddress = address;
        Collection<DeviceProbe.ProbeResult> draw;
        // Cached results for this address are taken out and only those with probe data are put
        // back. The filter is a view over the removed collection, which is no longer part of the
        // multimap.
        synchronized (devicesByAddress) {
            Collection<DeviceProbe.ProbeResult> readd =
                    devicesByAddress.removeAll(address);
            draw = Collections2.filter(readd, validDevicePredicate);
            devicesByAddress.replaceValues(address, draw);
        }

        // Attempts are new CONNECT-mode probes plus already finished futures for each kept cached
        // result, so cached devices are tried without probing again.
        ArrayList<ListenableFuture<DeviceProbe.ProbeResult>> attempts = new ArrayList<ListenableFuture<DeviceProbe.ProbeResult>>();
        scanAddress(address, DeviceProbe.ProbeMode.CONNECT, attempts);
        for (DeviceProbe.ProbeResult result : draw) {
            attempts.add(Futures.immediateFuture(result));
        }

        synchronized (pendingConnects) {
            for (ListenableFuture<DeviceProbe.ProbeResult> f : attempts) {
                // peerConnector runs on the thread that completes the probe future, but it only
                // hands the blocking connect to executor.
                ListenableFuture<BlankPeer> connect = Futures.transformAsync(f, peerConnector, MoreExecutors.directExecutor());
                pendingConnects.add(connect);
            }
            // pendingConnects was cleared above, so the future watches only this pass. It yields
            // the first peer that connects and fails only when every attempt has failed, carrying
            // the last failure; with no attempts at all, it fails at once with
            // NoSuchElementException.
            return FutureUtils.firstSuccessful(pendingConnects);
        }
    }

    /**
     * A null probe result becomes a failed future with SocketTimeoutException, which counts as one
     * failure for firstSuccessful. Otherwise the peer is built from the probe data and connected
     * on executor; a false connect also fails with SocketTimeoutException, and a success is
     * attached as USER_CONNECT before the future completes.
     */
    private final AsyncFunction<DeviceProbe.ProbeResult, BlankPeer> peerConnector = new AsyncFunction<DeviceProbe.ProbeResult, BlankPeer>() {
        @Override
        public ListenableFuture<BlankPeer> apply(final DeviceProbe.ProbeResult probeResult) throws Exception {
            if (probeResult == null) {
                return Futures.immediateFailedFuture(new SocketTimeoutException());
            }

            return executor.submit(new Callable<BlankPeer>() {
                @Override
                public BlankPeer call() throws Exception {
                    BlankPeer peer = probeResult.probe.createSystem(
                            probeResult.data, BlankSystem.this);

                    if (!peer.connect(probeResult.address.getAddress(), probeResult.address.getPort())) {
                        throw new SocketTimeoutException();
                    }

                    attachPeer(peer, ConnectReason.USER_CONNECT);
                    return peer;
                }
            });
        }
    };

    public SupportLevel getSupport(RemoteAction<?> action) {
        // Returns the highest level among connected peers by enum order NO < BADLY < YES, and NO
        // when there are none. Example: peers answering BADLY and YES give YES.
        SupportLevel top = SupportLevel.NO;
        for (BlankPeer system : connectedPeers) {
            SupportLevel support = action.getSupport(system);
            top = support.compareTo(top) > 0 ? support : top;
        }
        return top;
    }

    public Collection<BlankPeer> findPeers(RemoteAction<?> action) {
        // enumKeys keeps the levels in declaration order, so values() lists every BADLY peer
        // before any YES peer. Peers at NO are left out, and peers at the same level keep the
        // order of connectedPeers.
        ListMultimap<SupportLevel, BlankPeer> map = MultimapBuilder.enumKeys(SupportLevel.class).arrayListValues().build();
        for (BlankPeer system : connectedPeers) {
            SupportLevel support = action.getSupport(system);
            if (support != SupportLevel.NO) {
                map.put(support, system);
            }
        }
        return map.values();
    }

    public <T> ListenableFuture<T> performFeature(final RemoteAction<T> feature, final T parameters) {
        // The candidate list is fixed when the call is made, so peers attached later are not
        // tried.
        final Collection<BlankPeer> peers = findPeers(feature);
        // Created on the caller's thread so that a failure on the executor carries the caller's
        // stack as its cause.
        final RuntimeException stackTrace = new RuntimeException("(This is the original stack trace)");
        return executor.submit(new Callable<T>() {
            @Override
            public T call() throws UnsupportedOperationException {
                // Tries the peers in findPeers order until one returns true; the future then
                // yields the passed parameters, not a result of the action. With no candidates, or
                // when every peer returns false, it fails with UnsupportedOperationException.
                for (BlankPeer peer : peers) {
                    if (feature.execute(peer, parameters)) {
                        return parameters;
                    }
                }
                throw new UnsupportedOperationException(
                        "Cannot perform feature: " + feature,
                        stackTrace);
            }
        });
    }

    public ListenableFuture<?> sendKey(int keycode) {
        // The parameter is null, so a successful future yields null.
        return performFeature(new KeyAction(keycode), null);
    }

    public SupportLevel getDownloadSupport() {
        // The action is built with null fields only to ask each peer for its support level; it is
        // never executed here.
        return getSupport(new InstallAction(null, null, null, 0, null, null));
    }

    public SupportLevel getInstallSupport() {
        // Same pattern, asking peers about support for a FileAction.
        return getSupport(new FileAction(null, null, null));
    }

    public <T extends ActionBase.ProgressListener> ListenableFuture<T> performRequest(
            String downloadUrl, String packageName,
            String appName,
            int versionCode,
            String iconUrl,
            String defaultName,
            T progress) {
        // The progress listener is both the action's parameter and the future's result, so on
        // success the caller gets its own listener back.
        InstallAction request = new InstallAction(
                downloadUrl,
                packageName,
                appName,
                versionCode,
                iconUrl,
                defaultName);
        return performFeature(request, progress);
    }
}

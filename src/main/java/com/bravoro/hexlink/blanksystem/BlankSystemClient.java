package com.bravoro.hexlink.blanksystem;

import android.view.KeyEvent;
import android.content.Context;

import com.velraria.connect.ConnectCallbackAdapter;
import com.velraria.connect.DeviceManager;
import com.velraria.connect.TvConnectCallbackAdapter;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.bravoro.blank.system.ApplicationInfo;
import com.bravoro.blank.system.BlankSystem;
import com.bravoro.blank.system.CandidateScanCallback;
import com.bravoro.blank.system.CandidateScanTask;
import com.bravoro.blank.system.DeviceNameCallback;
import com.bravoro.blank.system.FutureUtils;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.blank.system.action.KeyAction;
import com.bravoro.blank.system.action.ListAction;
import com.bravoro.blank.system.action.StreamAction;
import com.bravoro.blank.system.action.TypeAction;
import com.bravoro.blank.system.common.BlankSystemType;
import com.bravoro.blank.system.discovery.DeviceProbe;
import com.bravoro.blank.system.magicbox.MagicBoxCallback;
import com.bravoro.blank.system.magicbox.packet.ImeStartPacket;
import com.bravoro.blank.system.network.NetworkScanner;
import com.bravoro.blank.system.skytv.SkyTvDiscovery;
import com.bravoro.blank.system.util.LaunchSpec;
import com.bravoro.blank.system.util.TvVendor;
import com.bravoro.hexlink.listener.CompletionListener;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.BlankSystemAvailableMessage;
import com.bravoro.hexlink.devicedetail.FastInstallDialog;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.market.model.MarketItem;
import com.bravoro.hexlink.sbrc.TvApp;
import com.bravoro.hexlink.support.ScreenshotSaver;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.support.feedback.DiagnosticMessage;
import com.obbetia.core.session.ConnectionManager;
import com.obbetia.discovery.result.CommandManager;

import bravoro.sbrc.client.InstallProgress;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Drives a BlankSystem session for the connected TV. An anonymous subclass names newly found
 * addresses and announces them on the EventBus. It also moves known TvDevice entries between
 * CONNECTED and INTERRUPTED as links drop and return. Key presses, launch specs, installs,
 * screenshots and app listing go through that session, and several fall back to the Sbrc client
 * from HexlinkController when support is NO or a request fails. attachContext assigns the context
 * and scanner that startDiscovery reads. Guava callbacks run on the direct executor, so they
 * execute on whichever thread completes the future.
 */
public class BlankSystemClient implements KeyDispatcher.Callback, MagicBoxCallback {
    final HexlinkController controller;
    public final KeyDispatcher serverFinder;
    public final BlankSystem blankSystem;
    /**
     * Static and shared: ConnectCallback overwrites it after each connection attempt, so it holds
     * only the latest outcome.
     */
    static DiagnosticMessage lastConnectionInfo;

    static {
        lastConnectionInfo = new DiagnosticMessage("Blanksystem lastConnectionInfo init");
    }

    public BlankSystemClient() {
        super();
        this.controller = HexlinkController.getInstance();
        // Inside this anonymous subclass, this and super refer to the BlankSystem, so getDevices,
        // deviceNames and executor are its members.
        this.blankSystem = new BlankSystem() {
            @Override
            public final void onAddressUpdated(final InetAddress address) {
                if(address == null) {
                    Logger.warn("MultiBlankSystemClient onServerAvailable a null address");
                    return;
                }

                List<DeviceProbe.ProbeResult> devices = super.getDevices(address);
                ListenableFuture nameFuture;

                if(devices.isEmpty()) {
                    // With no probe result there is nothing to ask, so a fixed default name is
                    // used.
                    nameFuture = Futures.immediateFuture("智能电视");
                }
                else {
                    // enumKeys orders keys by SupportLevel declaration, so the loop below visits
                    // probes grouped by support level in that order.
                    ListMultimap<SupportTypes.SupportLevel, DeviceProbe.ProbeResult> probesBySupport =
                            MultimapBuilder.enumKeys(SupportTypes.SupportLevel.class).arrayListValues().build();
                    Iterator iterator = devices.iterator();
                    while(true) {
                        if(!iterator.hasNext()) {
                            break;
                        }

                        DeviceProbe.ProbeResult result = (DeviceProbe.ProbeResult)iterator.next();
                        probesBySupport.put(result.probe.getSupport(), result);
                    }


                    ArrayList probes = new ArrayList();
                    // Reuse a known name if one exists, otherwise ask every probe and take the first answer
                    for(Iterator valuesIterator = probesBySupport.values().iterator(); ; ) {
                        if(!valuesIterator.hasNext()) {
                            if(probes.isEmpty()) {
                                nameFuture = Futures.immediateFuture("智能电视");
                            }
                            else {
                                nameFuture = FutureUtils.firstSuccessful(probes);
                            }
                            break;
                        }

                        DeviceProbe.ProbeResult result = (DeviceProbe.ProbeResult)valuesIterator.next();
                        // A cached name wins at once; probes already started for earlier entries
                        // keep running, but their answers are not used for this announcement.
                        String knownName = this.deviceNames.get(result.address);
                        if(knownName != null) {
                            nameFuture = Futures.immediateFuture(knownName);
                            break;
                        }
                        ListenableFuture probe = result.probe.getDeviceName(result.address, this.executor);
                        probes.add(probe);
                        // Every started probe also reports to its own DeviceNameCallback, whether
                        // or not its answer is the one chosen.
                        Futures.addCallback(probe, new DeviceNameCallback(this, result), MoreExecutors.directExecutor());
                    }
                }

                Futures.addCallback(nameFuture, new FutureCallback<Object>() {
                    @Override
                    public final void onSuccess(Object name) {
                        // The announcement pairs the discovered host with port 5555 and the
                        // resolved name.
                        EventBus.getDefault().post(new BlankSystemAvailableMessage(new InetSocketAddress(address, 5555), ((String)name)));
                    }

                    @Override
                    public final void onFailure(Throwable error) {
                        // If naming fails, nothing is posted, so this address is never announced.
                        Logger.error(error);
                    }
                }, MoreExecutors.directExecutor());
            }

            @Override
            public final void onDisconnected(SocketAddress remote, PeerListener.DisconnectReason reason) {
                // Addresses the controller does not know are ignored.
                TvDevice connectedDevice = BlankSystemClient.this.controller.findDeviceByAddress(remote);
                if (connectedDevice != null) {
                    switch (reason) {
                        case PEER_SHUTDOWN:
                        case NETWORK_FAILURE:
                            // Only a CONNECTED device becomes INTERRUPTED, and only for peer
                            // shutdown or network failure; other reasons and states leave it as it
                            // is.
                            if (connectedDevice.state == TvConnectionState.CONNECTED) {
                                connectedDevice.state = TvConnectionState.INTERRUPTED;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public final void onConnected(SocketAddress localAddress, PeerListener.ConnectReason reason) {
                TvDevice connectedDevice = BlankSystemClient.this.controller.findDeviceByAddress(localAddress);
                if (connectedDevice != null) {
                    switch (reason) {
                        case USER_CONNECT:
                        case NETWORK_RECOVER:
                            // Only an INTERRUPTED device is restored, so a device that was not
                            // connected before the drop is never marked connected here.
                            if (connectedDevice.state == TvConnectionState.INTERRUPTED) {
                                connectedDevice.state = TvConnectionState.CONNECTED;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // The dispatcher gets this client as its listener.
        this.serverFinder = new KeyDispatcher();
        this.serverFinder.listener = this;
        // The MagicBox's text input requests come back through onImeStart/onImeFinish.
        this.blankSystem.magicBoxCallback = this;
    }

    /**
     * Sets the context first, then builds the SkyTvDiscovery scanner around the system;
     * startDiscovery reads both.
     */
    public final void attachContext(Context context) {
        this.blankSystem.context = context;
        BlankSystem system = this.blankSystem;
        system.scanner = new SkyTvDiscovery(system);
    }

    public final void startDiscovery(ArrayList<InetAddress> addresses) {
        BlankSystem system = this.blankSystem;
        // Stops any running scan and empties the device and name caches, so each discovery starts
        // from nothing.
        system.stopScan();
        synchronized(system.devicesByAddress) {
            system.devicesByAddress.clear();
        }

        system.deviceNames.clear();
        system.state = BlankSystem.State.SCANNING;
        SkyTvDiscovery discovery = system.scanner;
        // The DeviceManager is fetched on first use and kept on the scanner for later calls.
        if(discovery.manager == null) {
            discovery.manager = DeviceManager.getInstance();
        }

        DeviceManager manager = discovery.manager;
        DeviceManager.DeviceConnectListener listener = discovery.listener;

        // Both adapters share one manager and listener; the first goes to the connection
        // dispatcher, the second to the TV command registry.
        ConnectCallbackAdapter adapter = new ConnectCallbackAdapter(manager, listener);
        TvConnectCallbackAdapter tvAdapter = new TvConnectCallbackAdapter(manager, listener);
        ConnectionManager connectionManager = manager.connectorHolder.manager;
        connectionManager.dispatcher.channel = adapter;
        connectionManager.dispatcher.address = null;
        if(4000 < 0) {
            connectionManager.dispatcher.timeoutMs = 0;
        }
        else {
            connectionManager.dispatcher.timeoutMs = 4000;
        }

        // Each call starts a new connection worker thread here and a new command worker thread
        // below.
        connectionManager.thread = new Thread(connectionManager.new ConnectionWorker());
        connectionManager.thread.start();
        CommandManager commandManager = manager.tvHolder.tvClient;
        commandManager.registry.request = tvAdapter;
        commandManager.registry.address = null;
        if(4000 < 0) {
            commandManager.registry.timeout = 0;
        }
        else {
            // Both workers get a 4000 ms timeout.
            commandManager.registry.timeout = 4000;
        }

        commandManager.workerThread = new Thread(commandManager.new CommandWorker());
        commandManager.workerThread.start();

        // The given addresses are scanned in DISCOVERY mode while holding pendingScans' lock, and
        // each scan receives that same collection.
        synchronized (system.pendingScans) {
            for(InetAddress address : addresses) {
                system.scanAddress(address, DeviceProbe.ProbeMode.DISCOVERY, system.pendingScans);
            }
        }

        final List<InetAddress> candidates = NetworkScanner.getCandidateAddresses(system.context);
        // Addresses already scanned above are removed, so the background CandidateScanTask probes
        // only the remaining ones.
        candidates.removeAll(addresses);
        Futures.addCallback(system.scheduler.submit(new CandidateScanTask(system, candidates)), new CandidateScanCallback(system), MoreExecutors.directExecutor());
    }

    @Override
    public final void sendKey(final int keyCode) {
        // The support level reported for this key code picks the route.
        SupportTypes.SupportLevel support = this.blankSystem.getSupport(new KeyAction(keyCode));
        switch (support) {
            case NO:
                // NO uses the legacy client only.
                HexlinkController.getSbrcClient().pressKey(keyCode);
                break;
            case BADLY:
                // BADLY prefers the legacy client while its session is connected.
                if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
                    HexlinkController.getSbrcClient().pressKey(keyCode);
                    break;
                }
                // Falls through: the legacy client is not available, so use the new protocol
            case YES:
                Futures.addCallback(this.blankSystem.sendKey(keyCode), new FutureCallback<Object>() {
                    @Override
                    public final void onSuccess(Object result) {
                        if(keyCode == KeyEvent.KEYCODE_POWER) {
                            // A successful power key also disconnects the current device in the
                            // controller.
                            BlankSystemClient.this.controller.disconnectDevice();
                        }
                    }

                    @Override
                    public final void onFailure(Throwable error) {
                        Logger.error("newProtocol", error);
                        TvDevice device = HexlinkController.getInstance().getConnectedDevice();
                        if(device != null) {
                            Logger.error("newProtocol", device.address + " type:" + BlankSystemClient.this.blankSystem.getDeviceTypes(device.address.getAddress()));
                        }

                        // A failed send is retried once through the legacy client, after logging
                        // the connected device's address and types.
                        HexlinkController.getSbrcClient().pressKey(keyCode);
                    }
                }, MoreExecutors.directExecutor());
                break;
            // Any other level sends nothing.
            default:
                break;
        }
    }

    /**
     * The MagicBox asks for text: OperateActivity opens its input dialog.
     */
    @Override
    public final void onImeStart(ImeStartPacket packet) {
        EventBus.getDefault().post(new ImeEvent(ImeEvent.Type.IME_START, BlankSystemType.MAGICBOX, packet));
    }

    @Override
    public final void onImeFinish() {
        // The finish event carries no packet, unlike IME_START.
        EventBus.getDefault().post(new ImeEvent(ImeEvent.Type.IME_FINISH, BlankSystemType.MAGICBOX, null));
    }

    public final void sendLaunchSpec(LaunchSpec spec) {
        // No progress listener is given and the returned future is not observed, so this method
        // sees no result.
        this.blankSystem.performFeature(new TypeAction(spec), null);
    }

    public final SupportTypes.SupportLevel getSupportLevel(LaunchSpec spec) {
        return this.blankSystem.getSupport(new TypeAction(spec));
    }

    /**
     * Availability is judged by the file-install support check alone.
     */
    public final boolean isAvailable() {
        return this.blankSystem.getInstallSupport() != SupportTypes.SupportLevel.NO;
    }

    /**
     * Sends an install request through performRequest. Progress updates the MarketItem registered
     * under packageName, success calls callback, and failure hands the same request and callback
     * to the legacy client.
     */
    final void startInstallation(final String packageName, final String downloadUrl, final int versionCode, final String appName, final String iconUrl, String avatarUrl, final CompletionListener callback) {
        class InstallProgressListener extends ActionBase.ProgressListener {
            @Override
            protected final void onUpdate(ActionBase.ProgressType type, long current, long total, ActionBase.TaskStatus status) {
                // The progress byte is 0 by default, 1 while installing, and 2 when finished or
                // already installed. Updates for a packageName missing from MarketAppRegistry are
                // dropped.
                int progressState = 0;
                MarketItem item = MarketAppRegistry.get(packageName);
                if(item != null) {
                    switch(status) {
                        case NEEDS_USER_AUTHORIZATION: {
                            // When the TV asks for authorisation, a dialog request is posted; the
                            // user's input restarts the whole installation with it in the
                            // avatarUrl position, under a new listener.
                            EventBus.getDefault().post(new FastInstallDialog.CallbackHolder(new FastInstallDialog.InputCallback() {
                                @Override
                                public final void onInput(String userId) {
                                    BlankSystemClient.this.startInstallation(packageName, downloadUrl, versionCode, appName, iconUrl, userId, callback);
                                }
                            }));
                            break;
                        }
                        case INSTALLING: {
                            progressState = 1;
                            break;
                        }
                        case ALREADY_INSTALLED:
                        case FINISHED: {
                            progressState = 2;
                            break;
                        }
                        default:
                            break;
                    }

                    // Progress is stored for every status, including the authorisation case, which
                    // carries state 0.
                    item.setInstallProgress(new InstallProgressWrapper(type, new InstallProgress(current,
                                total, ((byte)progressState))));
                }
            }
        }

        // Analytics events for start, success and failure all carry the connected device types.
        AnalyticsReporter.sendEvent("V2BlankSystemStartInstallation", "type:" + this.blankSystem.getConnectedDeviceTypes());
        Futures.addCallback(this.blankSystem.performRequest(downloadUrl, packageName, appName, versionCode, iconUrl, avatarUrl,
                new InstallProgressListener()), new FutureCallback<Object>() {
            @Override
            public final void onSuccess(Object result) {
                if(callback != null) {
                    callback.onSuccess();
                }

                AnalyticsReporter.sendEvent("V2BlankSystemInstallSuccess", "type:" + blankSystem.getConnectedDeviceTypes());
            }

            @Override
            public final void onFailure(Throwable error) {
                // The legacy call has no avatarUrl parameter, so a user id entered in the dialog
                // does not reach it.
                HexlinkController.getSbrcClient().requestInstallAppWithIcon(packageName, downloadUrl, versionCode, appName, iconUrl, callback);
                AnalyticsReporter.sendEvent("V2BlankSystemInstallFailed", "type:" + blankSystem.getConnectedDeviceTypes());
            }
        }, MoreExecutors.directExecutor());
    }

    public final boolean takeScreenshot() {
        // The result only says whether the stream feature is supported; the capture finishes later
        // in a callback.
        boolean supported = this.blankSystem.getSupport(new StreamAction()) != SupportTypes.SupportLevel.NO;
        if(supported) {
            BlankSystem system = this.blankSystem;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The stream is written into the ByteArrayOutputStream, and BlankSystem.toByteArray
            // turns the result into bytes before the callbacks run.
            Futures.addCallback(Futures.transform(system.performFeature(new StreamAction(), stream), BlankSystem.toByteArray, MoreExecutors.directExecutor()),
                    new FutureCallback<byte[]>() {
                @Override
                public final void onSuccess(byte[] image) {
                    ScreenshotSaver.saveScreenshot(image);
                }

                @Override
                public final void onFailure(Throwable error) {
                    Logger.error("screenshot failure", error);
                    AnalyticsReporter.sendEventWithLabel("V2ClickScreenShot", "ScreenShotFailed", "type:" + BlankSystemClient.this.blankSystem.getConnectedDeviceTypes());
                    // After logging and an analytics event, the capture is requested again through
                    // the legacy client.
                    HexlinkController.getSbrcClient().requestScreenshot();
                }
            }, MoreExecutors.directExecutor());
        }

        return supported;
    }

    public final Set<TvVendor> getDevices() {
        // Returns the vendor types of connected TVs, not device entries.
        return this.blankSystem.getConnectedDeviceTypes();
    }

    public final boolean loadDevices() {
        // Without list support no request is made and false is returned; true only means the
        // request was sent.
        if(this.blankSystem.getSupport(new ListAction()) == SupportTypes.SupportLevel.NO) {
            return false;
        }

        ArrayList target = new ArrayList();
        Futures.addCallback(this.blankSystem.performFeature(new ListAction(), target), new FutureCallback() {
            @Override
            public final void onSuccess(Object listObj) {
                ArrayList list = (ArrayList)listObj;
                AppRegistry.getInstance();
                // A null list leaves both registries as they were.
                if(list != null) {
                    synchronized(AppRegistry.recentApps) {
                        AppRegistry.recentApps.clear();
                    }

                    synchronized(AppRegistry.installedApps) {
                        // recentApps is locked alone to clear it, then locked again per app while
                        // installedApps is held, nesting the two locks in that order.
                        AppRegistry.installedApps.clear();
                        Iterator iter = list.iterator();
                        while(true) {
                            if(!iter.hasNext()) {
                                break;
                            }

                            TvApp app = new TvApp(((ApplicationInfo)iter.next()));
                            synchronized(AppRegistry.recentApps) {
                                // The first four apps in list order become recent: a list of six
                                // fills recentApps with the first four and installedApps with all
                                // six.
                                if(AppRegistry.recentApps.size() < 4) {
                                    AppRegistry.recentApps.add(app);
                                }
                            }

                            AppRegistry.installedApps.add(app);
                            AppRegistry.checkInstallStateById(app.packageName);
                        }
                    }

                    // Posted once, after both lists are rebuilt.
                    EventBus.getDefault().post(new AppRegistry.AppRemovedEvent());
                }
            }

            @Override
            public final void onFailure(Throwable error) {
            }
        }, MoreExecutors.directExecutor());

        return true;
    }
}

/*
 * Central static hub for TV control: it owns three handler threads (control, background and
 * network), lazily creates the SBRC remote client, the BlankSystem client and the controller
 * singleton, and routes each TV action over the channel the current device supports. initialize()
 * starts the threads. On the background thread it then builds the helpers, schedules the
 * auto-connect and ping timers, creates both clients and the singleton, and starts discovery. The
 * singleton holds the connection state. connectDevice sets currentDevice and starts both the SBRC
 * and BlankSystem connections, and later EventBus events mark the device connected, clear its
 * connected flag or drop it. Installs and screenshots prefer one channel and fall back to the
 * other, while uninstalls are sent to both. SBRC replies are matched to tasks by request ID in
 * ScreenConfig.tasksByRequestId.
 */
package com.bravoro.hexlink.blanksystem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.BlankSystem;
import com.bravoro.blank.system.PeerActionTask;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.action.NameAction;
import com.bravoro.blank.system.action.TextAction;
import com.bravoro.blank.system.util.LaunchSpec;
import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.PingTask;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.DeviceManager;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.EmptyMessage;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.market.model.MarketItem;
import com.bravoro.hexlink.plugin.PluginManager;
import com.bravoro.hexlink.plugin.SerialInstallSession;
import com.bravoro.hexlink.prompt.ConnectPrompt;
import com.bravoro.hexlink.receiver.NetworkStateHolder;
import com.bravoro.hexlink.sbrc.SbrcProtectedThread.InputModeMapping;
import com.bravoro.hexlink.sbrc.TvApp;
import com.bravoro.hexlink.store.ExtensionAppLoader;
import com.bravoro.hexlink.listener.CompletionListener;
import com.bravoro.hexlink.model.DisconnectMessage;
import com.bravoro.hexlink.task.AppNotInstalledCheckTask;
import com.bravoro.hexlink.task.GetAppIconTask;
import com.bravoro.hexlink.home.ControlMode;
import com.bravoro.hexlink.strategy.CardSet;
import com.bravoro.hexlink.strategy.StrategyEntry;
import com.bravoro.hexlink.home.preview.PreviewManager;
import com.bravoro.hexlink.support.ContextHolder;
import com.bravoro.hexlink.support.CrashReporter;
import com.bravoro.hexlink.support.DeviceServices;
import com.bravoro.hexlink.support.ScreenshotSaver;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.support.feedback.DiagnosticMessage;
import com.bravoro.hexlink.http.CleanupTask;
import com.bravoro.hexlink.user.UserAccount;

import bravoro.sbrc.Brands;
import bravoro.sbrc.client.ServerMetadata;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Timer;

public class HexlinkController
{
    /**
     * Posted on the default EventBus when an action needs a device or installed apps.
     * ensureConnected posts CONNECT with the services package, and checkAppsInstalled posts APPS
     * with the caller's package list, which may be null.
     */
    public static class ConnectRequestEvent
    {
        public static final class RequestType
        {
            public static final int CONNECT = 1;
            public static final int APPS = 2;
            private static final int[] VALUES = {CONNECT, APPS};

            /**
             * Returns a copy, so callers cannot change the shared VALUES array.
             */
            public static int[] values()
            {
                return VALUES.clone();
            }

            protected RequestType()
            {
            }
        }

        public final int type;
        public final String[] args;

        public ConnectRequestEvent(int type, String... args)
        {
            this.type = type;
            this.args = args;
        }
    }

    /**
     * Both client fields are volatile so the double-checked locking in getSbrcClient and
     * getBlankSystem hands other threads a fully built client.
     */
    private static volatile RemoteController sbrcClient;
    private static volatile BlankSystemClient blankSystem;

    /**
     * Created when the class loads but started only by the matching start*Thread method. Each
     * handler below is bound to its thread's looper after the start.
     */
    private static final HandlerThread controlThread = new HandlerThread("Control");
    private static final HandlerThread backgroundThread = new HandlerThread("HexlinkBackgroundThread");
    private static final HandlerThread networkThread = new HandlerThread("NetworkGreenThread");

    public static final ConnectionStatus systemHelper = new ConnectionStatus();

    /**
     * Becomes true in onEvent(SbrcOnConnectMessage) once a current device is marked CONNECTED. No
     * code here sets it back to false.
     */
    private static boolean deviceReady = false;

    public static final DeviceManager deviceFinder = new DeviceManager();
    private static final UserAccount deviceCache = new UserAccount();

    private static DeviceServices vibrationHelper;
    private static ContextHolder mediaNotifier;

    /**
     * These stay null until the matching start*Thread runs. Each post* method checks for null and
     * starts the thread first.
     */
    private static Handler backgroundHandler;
    private static Handler networkHandler;
    static Handler controlHandler;

    /**
     * Volatile for the double-checked locking in getInstance. AutoConnectTask reads this field
     * directly rather than calling getInstance.
     */
    volatile static HexlinkController instance = null;
    static boolean started = false;

    public static int retryCount = 0;
    public static int maxRetries = 0;

    /**
     * Field initializers, including preferences, run before this body, so the stored control mode
     * can be read here. An empty stored name, or one that no longer matches a ControlMode
     * constant, falls back to TOUCH_WITH_BUTTON.
     */
    private HexlinkController()
    {
        String controlModeName = preferences.getString("PREF_EX_CONTROL_MODE", "");
        if (!TextUtils.isEmpty(controlModeName))
        {
            try
            {
                controlMode = ControlMode.valueOf(controlModeName);
            }
            catch (IllegalArgumentException e)
            {
                // if the ControlMode removed or name changed, catch a
                // illegalArgumentException
                Logger.error("error when try to load prefer control mode, may the control no longer. use default value. ErrorString is:" + controlModeName);
                controlMode = ControlMode.TOUCH_WITH_BUTTON;
            }
        }
        else
        {
            controlMode = ControlMode.TOUCH_WITH_BUTTON;
        }
        // Registration activates the @Subscribe handlers below. The isRegistered check matters
        // because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The crash handler is installed first so that uncaught exceptions on the threads started next
     * are reported. The three start calls create the handlers that the post calls below depend on.
     */
    public static final void initialize()
    {
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());

        startBackgroundThread();
        startNetworkThread();
        startControlThread();

        // Runs on the background thread, so mediaNotifier and vibrationHelper stay null until it
        // has run. vibrate checks for that null.
        postBackground(new Runnable()
        {
            @Override
            public final void run()
            {
                final HexlinkApplication application = HexlinkApplication.getInstance();
                mediaNotifier = new ContextHolder(application);
                vibrationHelper = new DeviceServices(application);

                // 背景タイマー
                Timer backgroundTimer = new Timer("Hexlink-Background-Timer");
                // The timer runs on its own thread, not on the background handler. AutoConnectTask
                // fires once, 4000 ms after scheduling. PingTask fires immediately and then at a
                // fixed rate every 3627 ms.
                backgroundTimer.schedule(new AutoConnectTask(), 4000);
                backgroundTimer.scheduleAtFixedRate(new PingTask(), 0, 3627);

                // BlankSystem
                getBlankSystem().attachContext(application);
                // SBRC
                getSbrcClient();
                // Calling the getters here creates the SBRC client and the controller singleton on
                // the background thread. The singleton's EventBus handlers are therefore in place
                // before scanServers starts discovery.
                getInstance();

                scanServers();
            }
        });

        // Queued on the network thread, so these two can run before or alongside the background
        // runnable above.
        postNetwork(new CleanupTask());
        postNetwork(new ExtensionAppLoader());
    }

    /**
     * A thread can be started only once. If it has already finished, start throws
     * IllegalThreadStateException, which is only logged. getLooper waits until a live
     * HandlerThread has prepared its looper, so the handler is bound to that thread's queue.
     */
    private static final void startControlThread()
    {
        if (controlThread != null && !controlThread.isAlive())
        {
            try
            {
                controlThread.start();
            }
            catch (IllegalThreadStateException e)
            {
                Logger.error("thread", e);
            }
        }
        if (controlHandler == null)
        {
            controlHandler = new Handler(controlThread.getLooper());
        }
    }

    /**
     * Same start-then-bind pattern as startControlThread, for the background thread.
     */
    private static final void startBackgroundThread()
    {
        if (backgroundThread != null && !backgroundThread.isAlive())
        {
            try
            {
                backgroundThread.start();
            }
            catch (IllegalThreadStateException e)
            {
                Logger.error("thread", e);
            }
        }
        if (backgroundHandler == null)
        {
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Same start-then-bind pattern, for the network thread.
     */
    private static final void startNetworkThread()
    {
        if (networkThread != null && !networkThread.isAlive())
        {
            try
            {
                networkThread.start();
            }
            catch (IllegalThreadStateException e)
            {
                Logger.error("thread", e);
            }
        }
        if (networkHandler == null)
        {
            networkHandler = new Handler(networkThread.getLooper());
        }
    }

    /**
     * Double-checked creation under the RemoteController class lock. The client is built with the
     * application instance.
     */
    public static final RemoteController getSbrcClient()
    {
        if (sbrcClient == null)
        {
            synchronized (RemoteController.class)
            {
                if (sbrcClient == null)
                {
                    sbrcClient = new RemoteController(HexlinkApplication.getInstance());
                }
            }
        }
        return sbrcClient;
    }

    public static final UserAccount getDeviceCache()
    {
        return deviceCache;
    }

    /**
     * Adds the file to the MediaStore image collection and then broadcasts a media-scan request
     * for it. If insertImage throws FileNotFoundException, the error is logged and the broadcast
     * is skipped.
     */
    public static final void saveImageToGallery(File pVideoFile)
    {
        ContextHolder notifier = mediaNotifier;
        try
        {
            MediaStore.Images.Media.insertImage(notifier.context.getContentResolver(),
                    pVideoFile.getAbsolutePath(), pVideoFile.getName(), null);
            notifier.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.fromFile(pVideoFile)));
        }
        catch (FileNotFoundException e)
        {
            Logger.error("notify", e);
        }
    }

    /**
     * Returns false when the system reports no Wi-Fi network info at all.
     */
    public static final boolean isWifiConnected(Context context)
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi == null ? false : mWifi.isConnected();
    }

    public static boolean isDeviceReady()
    {
        return deviceReady;
    }

    /**
     * Vibrates for 300 ms, but only after the background setup has built the helper, a vibrator
     * exists, and the "PREFS_Vibrator" preference is true or unset.
     */
    public static final void vibrate()
    {
        if (vibrationHelper != null)
        {
            DeviceServices helper = vibrationHelper;
            if (helper.vibrator != null && helper.preferences.getBoolean("PREFS_Vibrator", true))
            {
                helper.vibrator.vibrate(300L);
            }
        }
    }

    /**
     * Returns an empty string when the package manager cannot find this app's own package.
     */
    public static final String getAppVersionName(Context context)
    {
        String versionName = "";
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return versionName;
    }

    /**
     * Uses its own class lock, separate from getSbrcClient's lock, so creating one client never
     * waits on the other.
     */
    public static final BlankSystemClient getBlankSystem()
    {
        if (blankSystem == null)
        {
            synchronized (BlankSystemClient.class)
            {
                if (blankSystem == null)
                {
                    // attachContext runs before the instance is published, so other threads never
                    // get an instance without a context.
                    BlankSystemClient client = new BlankSystemClient();
                    client.attachContext(HexlinkApplication.getInstance());
                    blankSystem = client;
                }
            }
        }
        return blankSystem;
    }

    /**
     * Posting queues the runnable at the end of the control thread's looper, so runnables run one
     * at a time in the order they were posted.
     */
    public static final void postControl(Runnable runnable)
    {
        if (controlHandler == null)
            startControlThread();
        controlHandler.post(runnable);
    }

    public static final void postBackground(Runnable runnable)
    {
        if (backgroundHandler == null)
        {
            startBackgroundThread();
        }
        backgroundHandler.post(runnable);
    }

    /**
     * The delay is in milliseconds and is counted by the background thread's looper.
     */
    public static final void postBackgroundDelayed(Runnable runnable, long delayMillis)
    {
        if (backgroundHandler == null)
        {
            startBackgroundThread();
        }
        backgroundHandler.postDelayed(runnable, delayMillis);
    }

    public static final void postNetwork(Runnable runnable)
    {
        if (networkHandler == null)
        {
            startNetworkThread();
        }
        networkHandler.post(runnable);
    }

    /**
     * The first call runs the private constructor, which reads the saved control mode and
     * registers the instance with EventBus.
     */
    public static HexlinkController getInstance()
    {
        if (instance == null)
        {
            synchronized (HexlinkController.class)
            {
                if (instance == null)
                {
                    instance = new HexlinkController();
                }
            }
        }
        return instance;
    }

    public static DeviceManager getDeviceFinder()
    {
        return deviceFinder;
    }

    /**
     * Matches only the IP address and ignores ports, so a socket address with any port matches a
     * device with the same IP. Returns the first match, or null for an address that is not an
     * InetSocketAddress or matches nothing.
     */
    public static TvDevice findDeviceByAddress(SocketAddress addr)
    {
        if (addr instanceof InetSocketAddress)
        {
            for (TvDevice dev : deviceFinder.getDevices())
            {
                if (((InetSocketAddress) addr).getAddress().equals(dev.address.getAddress()))
                {
                    return dev;
                }
            }
        }
        return null;
    }

    /**
     * Set by connectDevice and cleared by disconnectDevice, both under the instance lock. Other
     * methods here read it without taking the lock.
     */
    public TvDevice currentDevice = null;

    /**
     * Holding the instance lock keeps connect and disconnect from interleaving. Any earlier device
     * is disconnected first, which also clears the app registry and the announce flags. The device
     * is then marked CONNECTING and both channels are started. It becomes CONNECTED only when an
     * SbrcOnConnectMessage arrives later.
     */
    public final void connectDevice(TvDevice dev)
    {
        synchronized (this)
        {
            if (dev == null)
            {
                Logger.error("try to connect a null device!");
            }
            else
            {
                disconnectDevice();

                currentDevice = dev;
                dev.state = TvConnectionState.CONNECTING;

                // SBRC proper
                RemoteController sbrc = getSbrcClient();
                // The server check runs synchronously on the caller's thread while the lock is
                // held. A non-null pair supplies the name (first) and the server metadata (second)
                // applied to the device below. A null result closes the SBRC session instead.
                Pair<String, ServerMetadata> result = RemoteController.checkServer(dev);
                new StringBuilder("sbrc connect:").append(dev.address).append(" name=").append(dev.name)
                        .append(" result=").append(result);
                if (result != null)
                {
                    sbrc.sbrcSession.connect(dev.address);

                    final short brand = dev.brand;
                    ServerMetadata metaData = result.second;
                    if (metaData != null)
                    {
                        // For example, major 2, minor 1, revision 0 and build 37 format as
                        // "TvVersion 2.1.0(37)".
                        String version = String.format("TvVersion %d.%d.%d(%d)",
                                metaData.libVersionMajor,
                                metaData.libVersionMinor,
                                metaData.libVersionRevsion,
                                metaData.libBuildVersion);
                        AnalyticsReporter.sendEventWithLabel("V2ConnectSbrc",
                                "V2StartConnectSbrc",
                                String.format("Brand:%d(%s), %s",
                                        brand, Brands.toSimplifiedChineseName(brand),
                                        version));
                    }

                    dev.setName(result.first);
                    dev.setServerMetadata(result.second);
                }
                else
                {
                    sbrc.sbrcSession.disconnect();
                }

                // BlankSystem
                BlankSystemClient bsc = getBlankSystem();
                if (dev == null)
                {
                    BlankSystemClient.lastConnectionInfo = new DiagnosticMessage("try to connect a null device in BlankSystem");
                    Logger.error("try to connect a null device via BlankSystem!");
                }
                else
                {
                    InetAddress addr = dev.address.getAddress();
                    // BlankSystem is restarted against the device's IP only. With the direct
                    // executor, ConnectCallback runs on whichever thread completes the restart
                    // future.
                    Futures.addCallback(bsc.blankSystem.restart(addr), new ConnectCallback(bsc, dev), MoreExecutors.directExecutor());
                }

                AnalyticsReporter.sendEvent(
                        "V2ConnectTvCount",
                        "Brand:" + dev.brand);
            }
        }
    }

    /**
     * Marks the old device DISCONNECTED, forgets it, clears the installed-app registry and both
     * connection flags, and posts EmptyMessage so subscribers can react.
     */
    public final void disconnectDevice()
    {
        synchronized (this)
        {
            if (currentDevice != null)
            {
                currentDevice.state = TvConnectionState.DISCONNECTED;
            }
            currentDevice = null;
            AppRegistry.getInstance().clearAll();
            connectionAnnounced = false;
            hasConnected = false;

            EventBus.getDefault().post(new EmptyMessage());
        }
    }

    /**
     * Returns DISCONNECTED when there is no device. Otherwise it returns the device's own state,
     * which may be CONNECTING.
     */
    public final int getConnectionState()
    {
        return (currentDevice == null) ? TvConnectionState.DISCONNECTED : currentDevice.state;
    }

    /**
     * A device that is still CONNECTING is returned. Only a missing device or one marked
     * DISCONNECTED gives null.
     */
    public final synchronized TvDevice getConnectedDevice()
    {
        if (currentDevice == null)
        {
            return null;
        }
        else if (currentDevice.state == TvConnectionState.DISCONNECTED)
        {
            return null;
        }
        else
        {
            return currentDevice;
        }
    }

    /**
     * Trigger a scan to discover TVs in the network.
     */
    public static void scanServers()
    {
        // blank
        getBlankSystem().startDiscovery(deviceFinder.getAddresses());
        // sbrc
        getSbrcClient().sbrcSession.scanServers();
    }

    /**
     * Default value used until the constructor applies the saved mode. Change it through
     * setControlMode so the change is posted and saved.
     */
    public ControlMode controlMode = ControlMode.TOUCH_WITH_BUTTON;

    /**
     * Supplies defaultConfig and specialConfig, from which onEvent(SbrcOnConnectMessage) builds
     * backupConfig for each connected device.
     */
    public final CardConfigLoader mediaState = new CardConfigLoader();
    public final PreviewManager inputController = new PreviewManager();

    public boolean hasConnected = false; // true after a successful connection
    /**
     * Makes the connect prompt hide and hasConnected turn true only once per connection.
     * disconnectDevice resets it.
     */
    private boolean connectionAnnounced = false;

    public final SharedPreferences preferences = HexlinkApplication.getInstance()
            .getSharedPreferences("hexlink", Context.MODE_PRIVATE);


    /**
     * Returns false and does nothing when the mode is unchanged. Otherwise it posts the old/new
     * pair and saves the enum name, which the constructor later turns back into a ControlMode with
     * valueOf. apply writes to disk asynchronously.
     */
    public final boolean setControlMode(ControlMode newMode)
    {
        if (newMode != controlMode)
        {
            ControlMode oldMode = controlMode;
            controlMode = newMode;
            EventBus.getDefault().post(new ControlMode.ModePair(oldMode, newMode));

            // store the current mode
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PREF_EX_CONTROL_MODE", String.valueOf(controlMode));
            editor.apply();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The key is sent only through BlankSystem, on the background thread rather than the caller's
     * thread.
     */
    public final void sendKeyCode(final int keyCode)
    {
        postBackground(new Runnable()
        {
            @Override
            public void run()
            {
                getBlankSystem().sendKey(keyCode);
            }
        });
    }

    /**
     * SBRC is used when the device's connected flag is set, except for specs that have a component
     * and data but no optional parts. Those specs, and any spec when SBRC is not connected, go to
     * BlankSystem if the device supports it and the support level is not NO. Otherwise the spec is
     * dropped. For example, a component-plus-data spec on a device with both flags set takes the
     * BlankSystem path.
     */
    public final void handleInputEvent(LaunchSpec spec)
    {
        if (spec != null)
        {
            TvDevice device = currentDevice;
            if (device != null && device.connected
                    && !(spec.hasComponentAndData() && !spec.hasOptionalParts()))
            {
                getSbrcClient().requestStartApp(spec.source);
            }
            else if (device != null && device.blankSystem
                    && getBlankSystem().getSupportLevel(spec) != SupportTypes.SupportLevel.NO)
            {
                getBlankSystem().sendLaunchSpec(spec);
            }
        }
    }

    /**
     * Same channel choice as handleInputEvent, but SBRC receives the raw string while BlankSystem
     * receives it parsed into a LaunchSpec. Null or empty input is ignored.
     */
    public final void handleInputString(String spec)
    {
        if (!TextUtils.isEmpty(spec))
        {
            TvDevice device = currentDevice;
            if (device != null && device.connected)
            {
                getSbrcClient().requestStartApp(spec);
            }
            else if (device != null && device.blankSystem)
            {
                LaunchSpec intent = LaunchSpec.parse(spec);
                if (getBlankSystem().getSupportLevel(intent) != SupportTypes.SupportLevel.NO)
                {
                    getBlankSystem().sendLaunchSpec(intent);
                }
            }
        }
    }

    /**
     * Drives a serial install through the session queue. Each call pops one app, announces it and
     * installs it, and both the success and failure callbacks call installNext again, so a failed
     * app does not stop the rest. When the queue is empty, SessionMarker is posted and the plugin
     * session is cleared.
     */
    public final void installNext(final SerialInstallSession session)
    {
        final MarketApp installing;
        if (session.queue.isEmpty())
        {
            // end
            EventBus.getDefault().post(new SerialInstallSession.SessionMarker());
            installing = null;
        }
        else
        {
            installing = session.queue.pop();
            EventBus.getDefault().post(new SerialInstallSession.SessionItem(installing.packageName));
        }

        if (installing == null)
        {
            PluginManager.clearSession();
        }
        else
        {
            installApp(installing, new CompletionListener()
            {
                @Override
                public void onSuccess()
                {
                    // Launching happens only when the session is flagged finished. With SBRC
                    // connected, an app already in the registry is launched right away. Otherwise
                    // its package name is queued in pendingUpdates.
                    if (session.finished)
                    {
                        TvDevice device = currentDevice;
                        if (device != null && device.connected)
                        {
                            TvApp app =
                                    AppRegistry.getInstance().findInstalledApp(installing.packageName);
                            if (app != null)
                            {
                                handleInputEvent(app.launchAction);
                            }
                            else
                            {
                                // launch it once the TV reports the app as installed
                                sbrcClient.sbrcSession.pendingUpdates.add(installing.packageName);
                            }
                        }
                        else
                        {
                            // Without an SBRC connection only the services package is launched, by
                            // component string. handleInputString can then reach it only through
                            // BlankSystem.
                            if ("bravoro.sbrc.services".equals(installing.packageName))
                            {
                                handleInputString("bravoro.sbrc.services/bravoro.sbrc.activities.MainActivity");
                            }
                        }
                    }
                    installNext(session);
                }

                @Override
                public void onFailure()
                {
                    installNext(session);
                }
            });
        }
    }

    /**
     * Runs on the network thread. When BlankSystem is available, only the package name is used and
     * the download details come from MarketAppRegistry. Otherwise every item field is passed to
     * installViaSbrc.
     */
    public final void installApp(final MarketItem item, final CompletionListener listener)
    {
        postNetwork(new Runnable()
        {
            @Override
            public void run()
            {
                if (getBlankSystem().isAvailable())
                {
                    String packageName = item.getPackageName();
                    installFromMarket(packageName, listener);
                }
                else
                {
                    String packageName = item.getPackageName();
                    String downloadUrl = item.getDownloadUrl();
                    int versionCode = item.getVersionCode();
                    String displayName = item.getDisplayName();
                    String iconUrl = item.getIconUrl();
                    installViaSbrc(packageName, downloadUrl, versionCode,
                            displayName, iconUrl, listener);
                }
            }
        });
    }

    // downloads the package itself and hands it to the BlankSystem
    private static void installFromMarket(String packageName, CompletionListener listener)
    {
        // Reports failure through the listener, which may be null, when BlankSystem has no install
        // support or the package is missing from MarketAppRegistry.
        BlankSystemClient bsc = getBlankSystem();
        if (bsc.blankSystem.getInstallSupport() == SupportTypes.SupportLevel.NO)
        {
            if (listener != null)
            {
                listener.onFailure();
            }
        }
        else
        {
            MarketApp app = MarketAppRegistry.get(packageName);
            if (app == null)
            {
                Logger.error("install app not found:" + packageName);
                if (listener != null)
                {
                    listener.onFailure();
                }
            }
            else
            {
                // The app is marked Installing before the download starts. The interceptor is
                // added to a client built for this call alone, so its progress reports through
                // InstallProgressRelay belong to this one download. enqueue returns at once, and
                // ApkDownloadCallback receives the response and the listener.
                app.setState(InstallState.Installing);
                Request request = new Request.Builder().url(app.downloadUrl).build();
                InstallProgressRelay progressListener = new InstallProgressRelay(bsc, app);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                ProgressInterceptor interceptor = new ProgressInterceptor(bsc, progressListener);
                clientBuilder.interceptors().add(interceptor);
                clientBuilder.build().newCall(request).enqueue(new ApkDownloadCallback(bsc, listener, app));
            }
        }
    }

    // lets the BlankSystem download the package if it can, otherwise asks the TV over SBRC
    private static void installViaSbrc(String packageName, String downloadUrl, int versionCode,
            String displayName, String iconUrl, CompletionListener listener)
    {
        BlankSystemClient bsc = getBlankSystem();
        if (bsc.blankSystem.getDownloadSupport() != SupportTypes.SupportLevel.NO)
        {
            // Both paths pass the listener on, so BlankSystemClient or RemoteController reports
            // completion.
            bsc.startInstallation(packageName, downloadUrl, versionCode, displayName, iconUrl, null, listener);
        }
        else
        {
            getSbrcClient().requestInstallAppWithIcon(packageName, downloadUrl, versionCode, displayName, iconUrl, listener);
        }
    }

    /**
     * Cancels the install over SBRC, then runs a TextAction carrying the package name against the
     * peers BlankSystem finds for that action, on BlankSystem's own executor.
     */
    public static void removeAppFromSystem(final String packageName)
    {
        getSbrcClient().requestCancelInstall(packageName);

        BlankSystem bs = getBlankSystem().blankSystem;
        TextAction action = new TextAction();
        Collection<BlankPeer> peers = bs.findPeers(action);
        bs.executor.execute(new PeerActionTask(bs, peers, action, packageName));
    }

    /**
     * Sent over both channels. BlankSystem support is checked with a NameAction that has no
     * package, then UninstallCallback receives the result. The empty-name check applies only to
     * the SBRC request, which has a 20000 ms timeout.
     */
    public static void requestUninstall(final String packageName)
    {
        final BlankSystemClient bsc = getBlankSystem();
        if (bsc.blankSystem.getSupport(new NameAction(null)) != SupportTypes.SupportLevel.NO)
        {
            Futures.addCallback(
                    bsc.blankSystem.performFeature(new NameAction(packageName), null),
                    new UninstallCallback(bsc), MoreExecutors.directExecutor());
        }

        RemoteController sbrc = getSbrcClient();
        if (TextUtils.isEmpty(packageName))
        {
            Logger.error("can not request an empty string");
        }
        else
        {
            // The map's lock is held across both the request and the put, so any code that also
            // locks the map sees the new request ID only together with its check task.
            synchronized (ScreenConfig.tasksByRequestId)
            {
                int requestId = sbrc.sbrcSession.requestUninstallApp(packageName, 20000L);
                AppNotInstalledCheckTask task = new AppNotInstalledCheckTask(requestId, packageName);
                ScreenConfig.tasksByRequestId.put(requestId, task);
            }
        }
    }

    /**
     * SBRC only. The request is registered under its request ID, with the app kind and a 20000 ms
     * timeout, inside the same map lock as requestUninstall.
     */
    public static void requestAppIcon(final String launchAction)
    {
        RemoteController sbrc = getSbrcClient();
        if (TextUtils.isEmpty(launchAction))
        {
            Logger.error("can not request an empty string");
        }
        else
        {
            final int requestId;
            synchronized (ScreenConfig.tasksByRequestId)
            {
                requestId = sbrc.sbrcSession.requestGetAppIcon(launchAction, (short) TvApp.KIND_APP, 20000L);
                GetAppIconTask task = new GetAppIconTask(requestId, launchAction);
                ScreenConfig.tasksByRequestId.put(requestId, task);
            }
            new StringBuilder("requestAppIcon ").append(requestId).append(",launchAction=").append(launchAction);
        }
    }

    public static void sendLaunchRequest(final String launchAction)
    {
        getSbrcClient().requestMedia(launchAction);
    }

    /**
     * Capture saving is started before either request. SBRC is asked only when BlankSystem's
     * takeScreenshot returns false.
     */
    public static void takeScreenshot()
    {
        ScreenshotSaver.startCapture();
        BlankSystemClient bc = getBlankSystem();
        if (!bc.takeScreenshot())
        {
            getSbrcClient().requestScreenshot();
        }
    }

    /**
     * Any current device counts, even one still CONNECTING. Only a missing device returns false,
     * and when notification is true it posts a CONNECT request naming the services package.
     */
    public boolean ensureConnected(boolean notification)
    {
        if (currentDevice == null)
        {
            if (notification)
            {
                EventBus.getDefault().post(new ConnectRequestEvent(ConnectRequestEvent.RequestType.CONNECT, "bravoro.sbrc.services"));
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns true only when a device exists, the SBRC server check on it is non-null, and every
     * listed package is in the registry (a null list skips that check). For example, with packages
     * "a" and "b" and only "a" installed, it posts APPS with both names when notification is true
     * and returns false. A missing device returns early after ensureConnected's CONNECT event,
     * without an APPS event.
     */
    public boolean checkAppsInstalled(boolean notification, String... packages)
    {
        if (!ensureConnected(notification))
        {
            return false;
        }
        else if (currentDevice != null && sbrcClient.checkServer(currentDevice) != null)
        {
            if (packages == null)
            {
                return true;
            }
            else
            {
                boolean ready = true;
                for (final String pkg : packages)
                {
                    if (AppRegistry.getInstance().findInstalledApp(pkg) == null)
                    {
                        // not ready
                        ready = false;
                    }
                }
                if (ready)
                {
                    return true;
                }
            }
        }

        if (notification)
        {
            EventBus.getDefault().post(new ConnectRequestEvent(ConnectRequestEvent.RequestType.APPS, packages));
        }
        return false;
    }

    // the events handler
    @Subscribe
    public void onEvent(SbrcOnConnectMessage e)
    {
        // Ignored when there is no current device. Otherwise the device is marked CONNECTED, a
        // card configuration is chosen for its brand and channel, analytics are recorded, the
        // connect prompt is hidden once per connection, and deviceReady is set.
        if (currentDevice != null)
        {
            currentDevice.state = TvConnectionState.CONNECTED;

            final short brand = currentDevice.brand;
            CardConfigLoader cardConfig = mediaState;
            final int channel = currentDevice.getChannel();

            new StringBuilder("device changed:").append(brand).append(",").append(channel);
            // default -> special type, default -> channel, answer = the max priority, or
            // null.
            CardSet backupConfig = new CardSet(cardConfig.defaultConfig);
            StrategyEntry newBackupItems = cardConfig.specialConfig.findBrand(brand);
            StrategyEntry matchChannel = cardConfig.specialConfig.findChannel(channel);
            // If only one of the brand and channel entries exists, it is used. If both exist, the
            // higher priority wins, and a tie keeps the brand entry. For example, brand priority 3
            // and channel priority 5 choose the channel entry.
            if (newBackupItems == null)
            {
                newBackupItems = matchChannel;
            }
            else if (matchChannel != null)
            {
                newBackupItems =
                        newBackupItems.priority >= matchChannel.priority ? newBackupItems
                                : matchChannel;
            }
            // Each field left null in the chosen entry keeps the value backupConfig took from
            // defaultConfig. So an entry with only cards still has the default suggest and
            // preview.
            if (newBackupItems != null)
            {
                if (newBackupItems.cards != null)
                    backupConfig.cards = newBackupItems.cards;
                if (newBackupItems.suggest != null)
                    backupConfig.suggest = newBackupItems.suggest;
                if (newBackupItems.preview != null)
                    backupConfig.preview = newBackupItems.preview;
            }
            // The chosen configuration is stored, its stores are registered, and it is posted as a
            // CardSet.Holder for subscribers.
            cardConfig.backupConfig = backupConfig;
            CardConfigLoader.registerStores(cardConfig.backupConfig);
            EventBus.getDefault().post(new CardSet.Holder(cardConfig.backupConfig));

            // The preference defaults to true and is set to false on first use, so the new-user
            // event is sent once per preference store.
            if (preferences.getBoolean("PREF_isFirstTimeOnConnect", true))
            {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("PREF_isFirstTimeOnConnect", false);
                edit.apply();
                AnalyticsReporter.sendEventWithLabel(
                        "V2NewUsers",
                        "onConnect",
                        "Brand:" + currentDevice.brand);
            }
            String activeDate = preferences.getString("PREF_LAST_DAY_CONNECT_TIME",
                    "");
            // Comparing the formatted local day string means at most one active-user event per
            // calendar day, however many connects happen.
            String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            if (!now.equals(activeDate))
            {
                preferences.edit().putString("PREF_LAST_DAY_CONNECT_TIME", now)
                        .apply();
                AnalyticsReporter.sendEventWithLabel(
                        "V2ActiveUsers",
                        "onConnect",
                        "Brand:" + currentDevice.brand
                                + ", BlankSystem:" + blankSystem.getDevices());
            }

            // Repeated connect messages for the same connection do not post the prompt event
            // again, because only disconnectDevice resets the flag.
            if (!connectionAnnounced)
            {
                EventBus.getDefault().post(new ConnectPrompt.VisibilityEvent(false));
                hasConnected = true;
                connectionAnnounced = true;
            }
            deviceReady = true;
        }
    }

    /**
     * Only clears the device's connected flag. Unlike disconnectDevice, it keeps currentDevice,
     * its state and the app registry.
     */
    @Subscribe
    public void onEvent(DisconnectMessage e)
    {
        if (currentDevice != null)
        {
            currentDevice.setConnected(false);
        }
    }

    /**
     * MODE_STANDARD sets selected and MODE_DEFAULT clears it. MODE_ARROW_KEYS and any other value
     * leave it unchanged.
     */
    @Subscribe
    public void onEvent(InputModeMapping m)
    {
        if (currentDevice != null)
        {
            final int inputMode = m.inputMode;
            switch (inputMode)
            {
                case InputModeMapping.InputMode.MODE_ARROW_KEYS:
                    break;
                case InputModeMapping.InputMode.MODE_STANDARD:
                    currentDevice.selected = true;
                    break;
                case InputModeMapping.InputMode.MODE_DEFAULT:
                    currentDevice.selected = false;
                    break;
            }
        }
    }

    /**
     * The SBRC session is told about every network change. Only the CONNECTED and DISCONNECTED
     * states also drop the current device, and other states or a null state leave it in place.
     */
    @Subscribe
    public void onEvent(NetworkStateHolder m)
    {
        getSbrcClient().sbrcSession.notifyNetworkReconfigured();

        if (m.state != null)
        {
            switch (m.state)
            {
                case CONNECTED:
                case DISCONNECTED:
                    disconnectDevice();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Compares references, so only an event for the same device object as currentDevice triggers
     * the disconnect.
     */
    @Subscribe
    public void onEvent(TvDevice.StateChanged m)
    {
        if (currentDevice == m.device)
        {
            disconnectDevice();
        }
    }
}

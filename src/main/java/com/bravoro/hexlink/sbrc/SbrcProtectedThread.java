/*
 * Holds the static handlers that HexlinkSbrcClient calls for SBRC callbacks. Most of them turn a
 * callback into an EventBus post of a message type that subscribers act on. Because the handlers
 * are static, they run on whatever thread invoked the callback. Each instance only carries the
 * owning client and the "hexlink" SharedPreferences, which the client reaches through the instance
 * that ensureThread returns.
 */
package com.bravoro.hexlink.sbrc;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.activities.ControlActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.payment.PaymentEvent;
import com.bravoro.hexlink.model.AppInfoRecord;
import com.bravoro.hexlink.model.DisconnectMessage;
import com.bravoro.hexlink.model.ModeHolder;
import com.bravoro.hexlink.model.ToggleMessage;
import com.bravoro.hexlink.task.SbrcTask;
import com.bravoro.hexlink.support.feedback.DiagnosticMessage;

import bravoro.sbrc.DisconnectReason;
import bravoro.sbrc.PaymentOrderRequest;
import bravoro.sbrc.ShareType;
import bravoro.sbrc.UserInterfaceMode;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public final class SbrcProtectedThread extends Thread {

    private static long threadCounter = 0;

    /**
     * Static and shared; HexlinkSbrcClient.onConnect replaces it on each connection.
     */
    static DiagnosticMessage lastConnectionLog =
            new DiagnosticMessage("Sbrc lastConnection init");

    final HexlinkSbrcClient owner;

    /**
     * Read and written by the client to keep the address of the last connected server.
     */
    final SharedPreferences prefs = HexlinkApplication.getInstance().getSharedPreferences("hexlink", Context.MODE_PRIVATE);

    public SbrcProtectedThread(final HexlinkSbrcClient owner) {
        super("SbrcThread");
        this.owner = owner;
    }

    /**
     * Posts a ToggleMessage tagged State.OFF carrying the requested flag; toggleAccelerometer
     * below uses State.ON.
     */
    public static void toggleMotionDetector(boolean on) {
        ControlActivity.setMotionEnabled(on);
        EventBus.getDefault().post(new ToggleMessage(ToggleMessage.State.OFF, on));
    }

    public static void toggleAccelerometer(boolean on) {
        ControlActivity.setAccelerometerEnabled(on);
        EventBus.getDefault().post(new ToggleMessage(ToggleMessage.State.ON, on));
    }

    protected static void handleAppIcon() {
    }

    /**
     * Only peer disconnects and peer timeouts are posted; all other reasons are dropped.
     */
    protected static void handleDisconnect(final DisconnectReason reason) {
        switch (reason) {
            case kPeerDisconnect:
                final DisconnectMessage message = new DisconnectMessage(reason);
                EventBus.getDefault().post(message);
                break;
            case kPeerTimeout:
                EventBus.getDefault().post(new DisconnectMessage(reason));
                break;
            default:
                break;
        }
    }

    /**
     * Only kHtmlImage is acted on: the phone vibrates and the bytes are decoded as UTF-8 and
     * posted as a FIRST-mode ModeHolder.
     */
    protected static void handleShare(final ShareType type, final byte[] content) {
        Logger.error("Hexlink_Info", "onShareRequest");
        if (ShareType.kHtmlImage == type) {
            HexlinkController.vibrate();
            String htmlString = new String(content, Charset.forName("UTF-8"));
            EventBus.getDefault().post(new ModeHolder(htmlString, ModeHolder.Mode.FIRST));
        }
    }

    protected static void handlePaymentOrder(final int requestId,
                                             final PaymentOrderRequest request) {
        HexlinkController.vibrate();
        EventBus.getDefault().post(new PaymentEvent(
                request,
                requestId,
                PaymentEvent.PaymentEventType.TYPE_ORDER));
    }

    /**
     * Looks the task up by replyKey and passes it the error code and response. An id with no task
     * is only logged.
     */
    protected static void handleAsyncResponse(final int replyKey,
                                             final int errorCode, final Object response) {
        new StringBuilder(" Async Task Response, replyKey:").append(replyKey).append(";errorCode:").append(errorCode);
        SbrcTask task;
        // Requests register their task under this lock, so an answer waits for its task.
        synchronized (ScreenConfig.tasksByRequestId) {
            task = ScreenConfig.tasksByRequestId.get(replyKey);
        }
        if (task != null) {
            task.handleResult(errorCode, response);
        } else {
            String error = "AsyncResponse Task " + replyKey + " had been cost";
            Logger.error("newTask", error);
        }
    }

    protected static void handleInterfaceModeChange(final UserInterfaceMode fromMode,
                                                    final UserInterfaceMode toMode) {
        // A null mode on either side is logged with the other side's interaction types instead of
        // being posted.
        if (fromMode!=null && toMode!=null) {
            EventBus.getDefault()
                    .post(new InputModeMapping(fromMode, toMode));
        } else {
            StringBuilder error = new StringBuilder();
            error.append("UserInterfaceMode get a null! ");
            error.append("fromMode=").append(fromMode == null ? "null" : Arrays.toString(fromMode.interactionTypes)).append(" ");
            error.append("-> toMode=").append(toMode == null ? "null" : Arrays.toString(toMode.interactionTypes));
            Logger.error(error.toString());
        }
    }

    /**
     * Carries both modes, plus an integer input mode taken from the target mode, to EventBus
     * subscribers.
     */
    public static class InputModeMapping {

        final public int inputMode;
        final UserInterfaceMode fromMode;
        final UserInterfaceMode toMode;

        public InputModeMapping(UserInterfaceMode fromMode, UserInterfaceMode toMode) {
            this.fromMode = fromMode;
            this.toMode = toMode;
            
            // The first interaction type of the target mode decides the input mode.
            UserInterfaceMode.InteractionType interactionType = toMode.interactionTypes[0];

            // For example, if the first type is kArrowKeys, inputMode becomes MODE_ARROW_KEYS (3);
            // any type other than the two named ones gives MODE_DEFAULT (1). toMode must hold at
            // least one interaction type, or the indexing above throws.
            switch (interactionType) {
                case kArrowKeys:
                    inputMode = InputMode.MODE_ARROW_KEYS;
                    break;
                case kStandard:
                    inputMode = InputMode.MODE_STANDARD;
                    break;
                default:
                    inputMode = InputMode.MODE_DEFAULT;
            }

        }

        public final static class InputMode {

            public final static int MODE_DEFAULT = 0x01;
            public final static int MODE_STANDARD = 0x02;
            public final static int MODE_ARROW_KEYS = 0x03;

            private final static int[] modes = new int[]{MODE_DEFAULT, MODE_STANDARD, MODE_ARROW_KEYS};

            public static int[] getModes() {
                // Returns a copy, so callers cannot change the shared array.
                return modes.clone();
            }

            protected InputMode() {
            }

        }
    }

    /**
     * Only command 0 is handled: its arg is sent through the blank system's server finder.
     */
    protected static void handleBlankSystemCommand(int command, int arg) {
        if (command == 0) {
            HexlinkController.getBlankSystem().serverFinder.send(arg);
        }
    }

    /**
     * Wraps the request in an AppInfoRecord and posts it as a SECOND-mode ModeHolder;
     * handleEndInputText posts THIRD with the same replyKey to close it.
     */
    protected static void handleStartInputText(int replyKey, int inputType, int inputCheck, String hint, String text) {
        AppInfoRecord record = new AppInfoRecord(replyKey, inputType, inputCheck, hint, text);
        ModeHolder holder = new ModeHolder(ModeHolder.Mode.SECOND, replyKey, record);
        EventBus.getDefault().post(holder);
    }

    protected static void handleEndInputText(int replyKey) {
        ModeHolder holder = new ModeHolder(ModeHolder.Mode.THIRD, replyKey, null);
        EventBus.getDefault().post(holder);
    }


}

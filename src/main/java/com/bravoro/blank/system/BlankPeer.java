package com.bravoro.blank.system;

import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.blank.system.util.LaunchSpec;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Represents a connection to a TV system.
 */
public abstract class BlankPeer implements PeerConnection, SupportTypes {
    /**
     * Milliseconds before the next reconnect; BlankSystem adds 2000 per network failure and resets
     * it to 0 on attach.
     */
    long retryDelay = 0;

    /**
     * Every capability defaults to unsupported, so a subclass reports only what it overrides.
     */
    public boolean supportsFeature(int feature) {
        return false;
    }

    public boolean supportsService(String service) { return false; }

    public SupportLevel getFeatureSupport(int feature) {
        return SupportLevel.NO;
    }

    public SupportLevel getPairingSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getInputSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getMediaSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getPowerSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getAudioSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getAppSupport(LaunchSpec spec) {
        return SupportLevel.NO;
    }

    public SupportLevel getVideoSupport() {
        return SupportLevel.NO;
    }

    /**
     * Send a request to the TV. This default implementation reports UNRECOGNIZED.
     * @param progress Receives the status of the request.
     */
    public void sendRequest(
            String downloadUrl,
            String packageId,
            String versionCode,
            String className,
            ActionBase.ProgressListener progress) {
        // progress must be non-null; the default rejects the request instead of ignoring it.
        progress.setStatus(ActionBase.TaskStatus.UNRECOGNIZED);
    }

    public void sendFile(File input, String target, String mimeType, ActionBase.ProgressListener progress) {
        progress.setStatus(ActionBase.TaskStatus.UNRECOGNIZED);
    }

    public void handleMessage(String message) {}

    public boolean isAppSupported(LaunchSpec spec) {
        return false;
    }

    public boolean saveState(OutputStream os) {
        return false;
    }

    /**
     * Returns false when listing is unsupported; the list is then left untouched.
     */
    public boolean listApplications(ArrayList<ApplicationInfo> list) {
        return false;
    }
}

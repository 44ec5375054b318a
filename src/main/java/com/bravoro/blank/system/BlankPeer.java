/*
 * Base for one connection to a TV with every capability switched off: support queries answer NO,
 * actions return false, URL installs and APK pushes report UNRECOGNIZED to the listener, and
 * cancelling does nothing. Subclasses override only what their TV handles, and BlankSystem keeps
 * the connected peers and routes actions to them by support level.
 */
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
     * Milliseconds to wait before the next reconnect attempt. BlankSystem adds 2000 after each
     * network failure and resets it to 0 when the peer is attached; it is package-private so only
     * that backoff code changes it.
     */
    long retryDelay = 0;

    public boolean sendKey(int feature) {
        return false;
    }

    public boolean uninstall(String service) { return false; }

    public SupportLevel getKeySupport(int feature) {
        return SupportLevel.NO;
    }

    public SupportLevel getUrlInstallSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getApkPushSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getCancelInstallSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getListSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getUninstallSupport() {
        return SupportLevel.NO;
    }

    public SupportLevel getLaunchSupport(LaunchSpec spec) {
        return SupportLevel.NO;
    }

    public SupportLevel getScreenshotSupport() {
        return SupportLevel.NO;
    }

    /**
     * Asks the TV to download and install the app. This default implementation reports UNRECOGNIZED.
     * @param progress Receives the status of the request.
     */
    public void installFromUrl(
            String packageName,
            String downloadUrl,
            String appName,
            String iconUrl,
            ActionBase.ProgressListener progress) {
        progress.setStatus(ActionBase.TaskStatus.UNRECOGNIZED);
    }

    public void pushApk(File input, String target, String appName, ActionBase.ProgressListener progress) {
        progress.setStatus(ActionBase.TaskStatus.UNRECOGNIZED);
    }

    public void cancelInstall(String packageName) {}

    public boolean launchApp(LaunchSpec spec) {
        return false;
    }

    public boolean takeScreenshot(OutputStream os) {
        return false;
    }

    public boolean listApplications(ArrayList<ApplicationInfo> list) {
        return false;
    }
}

/*
 * Drives a device by running adb command lines through ShellCommand. connect stores the address
 * and sets a local flag once adb connect returns without throwing. sendKey and pushApk then target
 * host:5555 with adb -s. IOException and InterruptedException become a false return or an INVALID
 * listener status.
 */
package com.bravoro.blank.system.adb;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.action.ActionBase.ProgressListener;
import com.bravoro.blank.system.action.ActionBase.TaskStatus;
import com.bravoro.blank.system.util.ShellCommand;
import com.bravoro.blank.system.util.TvVendor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class AdbRemote extends BlankPeer {
	
	private InetAddress address;
	
	private boolean connected = false;
	
	@Override
	public SocketAddress getRemoteAddress() {
		// Before connect, address is null and InetSocketAddress then stands for the wildcard
		// address; this value keys ActionBase's addressNames map.
		return new InetSocketAddress(
			this.address,
			5555
		);
	}
	
	@Override
	public boolean sendKey(final int keyCode) {
		try {
			// For keyCode 4 this runs adb -s <host>:5555 shell input keyevent 4; true only means
			// runCommand returned without throwing.
			ShellCommand.runCommand(
				String.format(
					"adb -s %1$s:%2$s shell input keyevent %3$s",
					this.address.getHostAddress(),
					5555,
					keyCode
				)
			);
			return true;
		} catch (final IOException | InterruptedException e) {
			return false;
		}
	}

	@Override
	public SupportLevel getKeySupport(final int keyCode) {
		return SupportLevel.BADLY;
	}
	
	@Override
	public boolean connect(final InetAddress address, final int port) {
		try {
			// The port argument is unused; only the host reaches adb connect.
			ShellCommand.runCommand(
				"adb connect "
				+ 
				address.getHostAddress()
			);
			this.connected = true;
			this.address = address;
			return true;
		} catch (final IOException | InterruptedException e) {
			return false;
		}
	}
	
	@Override
	public void close() {
		// The flag is cleared before the command, so isConnected reports false even if adb
		// disconnect throws.
		this.connected = false;
		try {
			ShellCommand.runCommand("adb disconnect");
		} catch (final IOException | InterruptedException e) {
			// Disconnect failures are ignored
		}
	}
	
	@Override
	public boolean isConnected() {
		return this.connected;
	}
	
	@Override
	public TvVendor getType() {
		return TvVendor.ADB;
	}
	
	@Override
	public SupportLevel getApkPushSupport() {
		return SupportLevel.YES;
	}
	
	@Override
	public void pushApk(final File file, final String deviceFileName, final String appName, final ProgressListener listener) {
		listener.setStatus(TaskStatus.UPLOADING);
		try {
			// adb connect runs again before the install; deviceFileName and appName are not used,
			// and install -r takes the file's absolute path.
			ShellCommand.runCommand(
				"adb connect "
				+ 
				this.address.getHostAddress()
			);
			ShellCommand.runCommand(
				String.format(
					"adb -s %1$s:%2$s install -r %3$s",
					this.address.getHostAddress(),
					5555,
					file.getAbsolutePath()
				)
			);
		} catch (final IOException | InterruptedException e) {
			listener.setStatus(TaskStatus.INVALID);
		}
	}
}

/*
 * Holds the client-side state for a remote box link: the registry of online modules that
 * PacketReader fills, futures waiting for app-store replies, and the package whose install
 * progress is being tracked. onInstallStatus turns app-store status codes into task statuses for
 * the progress listener and clears tracking once a terminal status arrives. The static send
 * methods stamp each packet with the session id from MagicBoxConnection and write its encoded
 * bytes out.
 */
package com.bravoro.blank.system.magicbox;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.util.concurrent.SettableFuture;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.blank.system.magicbox.packet.IdcPacketException;
import com.bravoro.blank.system.magicbox.packet.LaunchIntentPacket;
import com.bravoro.blank.system.magicbox.packet.ModuleDataPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class MagicBox {

	/**
	 * Receives install progress; it is cleared together with trackedPackage on a terminal status,
	 * so it must be set again for each install.
	 */
	public ActionBase.ProgressListener installListener;

	// 当前在线的module
	public     HashMap<String, ModuleInfo> modules = new HashMap<String, ModuleInfo>();

	// 待特定包的状态
	public final ConcurrentHashMap<String, SettableFuture<Boolean>> pendingStatusCallbacks = new ConcurrentHashMap<String, SettableFuture<Boolean>>();

	// 当前正在接收进度events的packageName
	public String trackedPackage = null;

	// 可操作Activity
	public MagicBoxCallback connector;

	//刚请求卸载的包名
	public String uninstallingPackage = null;


	public MagicBox(MagicBoxCallback connector) {
		this.connector = connector;
	}

	// 正在等待应答的applist
	public final AtomicReference<SettableFuture<List<AppInfo>>> pendingAppList = new AtomicReference<SettableFuture<List<AppInfo>>>(null);


	/**
	 * 当前是否有可用App Store
	 */
	public final boolean hasAppStoreModule() {
		// True only after PacketReader has registered an online module info packet with this name.
		return  this.modules.containsKey("com.yunos.idc.appstore");
	}

	/**
	 * Unlisted codes stay INVALID. Example: the reader passes 24 (0x18) for an install reply with
	 * result 3, which maps to NO_INTERNET with progress 0.
	 */
	public final void onInstallStatus(final int appStoreStatus, int progress) {
		// 映射到 status
		ActionBase.TaskStatus s = ActionBase.TaskStatus.INVALID;
		switch (appStoreStatus) {
		case 0x12: s = ActionBase.TaskStatus.FINISHED;  break;
		case 0x02: // installing
		case 0x04: s = ActionBase.TaskStatus.INSTALLING;  break;
		case 0x06: // downloading
		case 0x08:
		case 0x0A:
		case 0x0E: s = ActionBase.TaskStatus.DOWNLOADING; break;
		case 0x18: s = ActionBase.TaskStatus.NO_INTERNET; break;
		case 0x0C: s = ActionBase.TaskStatus.CANCELED;    break;
		case 180000: s = ActionBase.TaskStatus.UNRECOGNIZED; break;
		}


		if (null != this.installListener) {
			this.installListener.update(ActionBase.ProgressType.ABSTRACT, progress, 100L, s);
		}

		// After a terminal status, later status packets for the package are ignored and the
		// listener is dropped.
		if (s.isTerminal()) {
			this.trackedPackage = null;
			this.installListener = null;
		}

		if (s.isFailure()) {
		}
		else if (s.isTerminal()) {
		}
	}

	/**
	 * Wraps the user packet as module data addressed to moduleId. A non-positive payload length or
	 * a remote failure returns false; otherwise the result of writeBytes is returned.
	 */
	public static boolean sendRawPacket(IIdcVConnPacket userPacket, int moduleId) {
		final ModuleDataPacket packet = new ModuleDataPacket();
		packet.moduleId = moduleId;
		try { // 建立payload
			userPacket.b();
			int payloadLen = userPacket.a();
			if (payloadLen <= 0)
				throw new IdcPacketException("user packet len is " + payloadLen + ", should be positive");

			// 申请指定长度的bytebuffer
			packet.data = ByteBuffer.allocate(payloadLen);
			// 序列化user packet
			userPacket.c(packet.data.array());

		} catch (IdcPacketException e) {
			Log.e("magic", "build packet payload failed", e);
			return false;
		} catch (RemoteException e) {
			Log.e("magic", "build packet payload failed", e);
			return false;
		}

		// The key is the session id, which stays -1 until the reader sees its first valid header.
		packet.key = MagicBoxConnection.sessionId;
		ByteBuffer b = packet.encode();
		b.rewind();
		return MagicBoxConnection.writeBytes(b.array());
	}


	public static void launchRemoteService (String act, String extraStr) throws IllegalArgumentException{
		// Calls made before a session exists are dropped silently, without validating the
		// arguments.
		if (-1 == MagicBoxConnection.sessionId) return;

		if (TextUtils.isEmpty(act) || TextUtils.isEmpty(extraStr)) throw new IllegalArgumentException("launchRemoteService action is null || extraStr is null");

		Log.d("magic", "act: ["+act+"], extra: ["+extraStr+"]");

		LaunchIntentPacket packet = new LaunchIntentPacket();
		packet.action = act;
		packet.extra = extraStr;
		packet.launchType = LaunchIntentPacket.LaunchType.service;

		packet.key = MagicBoxConnection.sessionId;
		ByteBuffer b = packet.encode();
		b.rewind();
		// The write result is not reported to the caller.
		MagicBoxConnection.writeBytes(b.array());
	}
}

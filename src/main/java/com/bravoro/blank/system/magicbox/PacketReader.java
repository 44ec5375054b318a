/*
 * A background thread reads framed packets from the box's input stream. Each frame begins with a
 * 16-byte header of four ints: a fixed marker, the session key, the packet id and the total frame
 * length including the header. The first valid header sets the global session id and launches a
 * remote service. The body is then read in chunks, decoded into a packet type chosen by id, and
 * the result goes to the status listener, the UI callback or the shared MagicBox state. The loop
 * ends on the stop flag or an I/O error; any other exception skips only the current frame.
 */
package com.bravoro.blank.system.magicbox;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.util.concurrent.SettableFuture;
import com.bravoro.blank.system.magicbox.packet.BaseIdcPacket;
import com.bravoro.blank.system.magicbox.packet.ClientInfoPacket;
import com.bravoro.blank.system.magicbox.packet.CursorPacket;
import com.bravoro.blank.system.magicbox.packet.DeviceInfoPacket;
import com.bravoro.blank.system.magicbox.packet.EmptyIdcPacket;
import com.bravoro.blank.system.magicbox.packet.EmptyPacket;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_AppStatus;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_GetAppInfoResponse;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_GetListResponse;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_InstallResponse;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_OpenAppResponse;
import com.bravoro.blank.system.magicbox.packet.IdcPacket_UninstallResponse;
import com.bravoro.blank.system.magicbox.packet.ImeStartPacket;
import com.bravoro.blank.system.magicbox.packet.ImeActionPacket;
import com.bravoro.blank.system.magicbox.packet.KeyEventPacket;
import com.bravoro.blank.system.magicbox.packet.ModuleDataPacket;
import com.bravoro.blank.system.magicbox.packet.ModuleInfoPacket;
import com.bravoro.blank.system.magicbox.packet.ModuleSyncPacket;
import com.bravoro.blank.system.magicbox.packet.SeqPacket;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 数据包接收线程
 * 
 */
public final class PacketReader extends Thread {
	/**
	 * 输入流
	 */
	private InputStream input;
	/**
	 * 数据包头
	 */
	private EmptyIdcPacket header;
	/**
	 * 结束线程标志
	 */
	volatile boolean stopped;

	/**
	 * Shared state this thread mutates: the module registry, pending futures and the tracked
	 * package. When it is null, all module packets are ignored.
	 */
	private MagicBox manager;
	//通知UI
	private MagicBoxCallback callback;

	/**
	 * Called with (0, false) once when the session is first set up, and with (seq, true) for each
	 * decoded sequence packet.
	 */
	private StatusListener statusListener;
	public static interface StatusListener {
		public void onResult(int what, boolean success);
	}

	/**
	 * 初始化数据包接收线程
	 * @param in
	 *            输入流
	 */
	public PacketReader(InputStream in, MagicBox manager, MagicBoxCallback callback, StatusListener listener) {
		this.input = in;
		stopped = false;
		header = new EmptyIdcPacket();
		this.manager = manager;
		this.callback = callback;
		this.statusListener = listener;
	}

	@Override
	public void run() {
		super.run();
		// 先分配好接收包头的空间（包头固定16字节）
		byte[] headBuf = new byte[16];
		// The flag is only checked between reads, so a read that is already blocked is not cut
		// short by setting it.
		while (!stopped) {
			try {
				int totalRead = 0;
				// 读包头
				do {
					if (stopped)
						return;
					// 实际读取了的长度
					int l = input.read(headBuf, totalRead, headBuf.length
							- totalRead);
					// A short read is allowed and the loop continues until all 16 bytes are in;
					// end of stream throws EOFException, which ends the thread.
					if (l == -1) throw new EOFException();
					totalRead += l;
				} while (totalRead < headBuf.length);

				ByteBuffer headerBuffer = ByteBuffer.wrap(headBuf);
				//解析包头
				BaseIdcPacket head = header;
				// 先判包头是否有效
				boolean isValid = (headerBuffer != null) && (headerBuffer.position() == 0)
						&& ((headerBuffer.capacity() - headerBuffer.position()) >= 16);

				// Stays -1 when the marker does not match or the declared length is below 16.
				long packageLen = -1;
				if (isValid) {
					// ByteBuffer reads these ints big-endian by default.
					final int dataVer = headerBuffer.getInt();
					Log.d("magic", "magic number: " + dataVer);
					if (dataVer != 130311)
						packageLen = -1;
					else {
						// The header object is reused across frames, so after a bad marker, key
						// and id keep the previous frame's values; such a frame is skipped below
						// anyway.
						head.key = headerBuffer.getInt();
						head.id = headerBuffer.getInt();
						packageLen = headerBuffer.getInt();
						if (packageLen < 16)
							packageLen = -1;
					}
				}
				// sessionId must be set before launchRemoteService, because that method returns
				// early while the id is -1.
				if (-1 == MagicBoxConnection.sessionId && -1 != packageLen) {
					MagicBoxConnection.sessionId = header.key;
					try {
						// The extra is the literal text "null", which passes the non-empty check.
						MagicBox.launchRemoteService("yunos.appstore.startprocessservice", "null");
					} catch (IllegalArgumentException e) {}

					if (null != this.statusListener) statusListener.onResult(0, false);
				}
				int packetId =  header.id;
				Log.d("blankSystem", "packetId: " + packetId);

				// Only the 16 header bytes have been consumed, so the next read starts directly
				// after them.
				if (packageLen < 16) {
					Log.d("blankSystem", "invalid package length: " + packageLen);
					continue;
				}

				// 按实际收到的数据逐块存放整个package
				ByteArrayOutputStream packageOut = new ByteArrayOutputStream();
				// 把之前的包头也更新
				packageOut.write(headBuf, 0, headBuf.length);
				// 预测还需要读取的长度
				int left = (int) packageLen - headBuf.length;
				// Example: packageLen 5000 gives left 4984, read as a 4096-byte chunk and then 888
				// bytes; packageLen 16 gives left 0, so only the header is decoded.
				if (left > 0) {
					// 分块读取数据部分
					byte[] chunk = new byte[Math.min(left, 4096)];
					
					totalRead = 0;
					// 多次读取包数据，直到读满为止
					do {
						if (stopped)
							return;
						// The read is capped at the bytes still missing, so none of the next
						// frame's bytes are taken.
						int l = input.read(chunk, 0, Math.min(chunk.length, left - totalRead));
						if (l == -1) throw new EOFException();
						packageOut.write(chunk, 0, l);
						totalRead += l;
					} while (totalRead < left);
				}
				byte[] packageBytes = packageOut.toByteArray();
				//分配足够空间存放整个package
				ByteBuffer packageBuffer = ByteBuffer.allocate(packageBytes.length);
				// 填充整个包，以准备解析该包
				packageBuffer.put(packageBytes);
				if (left > 0) {
					// totalRead equals left here, so the whole body is logged.
					Log.d("blankSystem", "data: " + new String(packageBytes, headBuf.length, totalRead, "utf-8"));
				}
				// Ids outside this list are still read in full and then discarded, which keeps the
				// stream aligned on frame boundaries.
				final boolean validPacketId;
				switch (packetId) {
				case 10000:
				case 10100:
				case 10200:
				case 10500:
				case 10600:
				case 10700:
				case 10800:
				case 10900:
				case 20000:
				case 20100:
				case 20200:
					validPacketId = true;
					break;
				default:
					validPacketId = false;
					break;
				}
				if (validPacketId) {
					BaseIdcPacket packet;
					switch (packetId) {
					case 10000:
						packet = new ClientInfoPacket();
						break;
					case 10100:
						packet = new DeviceInfoPacket();
						break;
					case 10200:
						packet = new SeqPacket();
						break;
					case 10500:
						packet = new KeyEventPacket();
						break;
					case 10600:
						packet = new ImeStartPacket();
						break;
					case 10700:
						packet = new EmptyPacket();
						break;
					case 10800:
						packet = new CursorPacket();
						break;
					case 10900:
						packet = new ImeActionPacket();
						break;
					case 20000:
						packet =  new ModuleInfoPacket();
						break;
					case 20100:
						packet =  new ModuleDataPacket();
						break;
					case 20200:
						packet =  new ModuleSyncPacket();
						break;
					default:
						packet = null;
						break;
					}

					// 解析包数据
					if (packet.decode(packageBuffer)) {
						// Ids 10000, 10100, 10500, 10800, 10900 and 20200 are decoded but trigger
						// nothing.
						switch (packetId) {
						case 10000:
							break;
						case 10100:
							break;
						case 10200:
							SeqPacket sp = (SeqPacket) packet;
							// The sequence number is passed as the "what" argument.
							if (null != this.statusListener) statusListener.onResult(sp.seq, true);
							break;
						case 10500:
							break;
						case 10600:
							if (null != callback) {
								callback.onImeStart((ImeStartPacket) packet);
							}
							break;
						case 10700:
							if (null != callback) {
								callback.onImeFinish();
							}
							break;
						case 10800:
							break;
						case 10900:
							break;
						case 20000:
							if (null != manager) {
								ModuleInfoPacket info = (ModuleInfoPacket) packet;
								Log.d("blankSystem", "decodeModuleInfo: " + info.describePayload());
								// 只登记新出现的可见module
								if (info.online && !manager.modules.containsKey(info.moduleName)) {
									ModuleInfo module = new ModuleInfo();
									// Only online modules reach this point, so visible is always
									// true.
									module.visible = info.online;
									module.packageName = info.moduleName;
									module.moduleId = info.moduleId;
									module.state = info.version;
									// The packet's version is stored as state and its extProp as
									// label.
									module.label = info.extProp;
									manager.modules.put(module.packageName, module);
									// App Store上线后发送同步包
									if (-1 != MagicBoxConnection.sessionId && "com.yunos.idc.appstore".equalsIgnoreCase(info.moduleName)) {
										Log.d("magic", "---sendConnSynPacket---");
										ModuleSyncPacket sync = new ModuleSyncPacket();
										sync.moduleId = info.moduleId;
										sync.key = MagicBoxConnection.sessionId;
										ByteBuffer syncBuffer = sync.encode();
										syncBuffer.rewind();
										MagicBoxConnection.writeBytes(syncBuffer.array());
									}
								}
							}
							break;
						case 20100:
							if (null != manager) {
								byte[] data = ((ModuleDataPacket) packet).data.array();
								// The payload needs at least 8 bytes before its type is read.
								if (data != null && data.length >= 8) {
									// App Store数据的前4字节为其包类型
									int appStorePacketId = ByteBuffer.wrap(data).getInt();
									Log.d("magic", "app store packetId: " + appStorePacketId);
									Log.d("magic", "decodeAppOperateInfo: " + appStorePacketId);
									switch (appStorePacketId) {
									case 3: {
										IdcPacket_GetAppInfoResponse response = new IdcPacket_GetAppInfoResponse();
										response.parse(data);
										// remove ensures each future is completed once; replies
										// for packages with no waiting future are dropped.
										SettableFuture<Boolean> pending = manager.pendingStatusCallbacks.remove(response.packageName);
										if (pending != null) {
											pending.set(Boolean.valueOf(response.appIsExist));
										}
										break;
									}
									case 5: {
										IdcPacket_GetListResponse response = new IdcPacket_GetListResponse();
										response.parse(data);
										SettableFuture<List<AppInfo>> pending = manager.pendingAppList.getAndSet(null);
										if (pending != null) {
											pending.set(response.apps);
										}
										break;
									}
									case 8: {
										IdcPacket_InstallResponse response = new IdcPacket_InstallResponse();
										response.parse(data);
										// Only result 3 is acted on; it is reported as status 24,
										// which onInstallStatus maps to NO_INTERNET.
										if (3 == response.result) {
											manager.onInstallStatus(24, 0);
										}
										break;
									}
									case 9:
										if (!TextUtils.isEmpty(manager.trackedPackage)) {
											IdcPacket_AppStatus status = new IdcPacket_AppStatus();
											status.parse(data);
											// Package names are compared with exact case here,
											// unlike the uninstall check below.
											if (manager.trackedPackage.equals(status.packageName)) {
												Log.d("magic", "handlerAppStatusResponse  status:" + status.appStatus);
												manager.onInstallStatus(status.appStatus, status.progress);
											}
										}
										break;
									case 12: {
										IdcPacket_UninstallResponse response = new IdcPacket_UninstallResponse();
										response.parse(data);
										if (manager.uninstallingPackage != null && manager.uninstallingPackage.equalsIgnoreCase(response.packageName)) {
											manager.uninstallingPackage = null;
										}
										break;
									}
									case 15: {
										IdcPacket_OpenAppResponse response = new IdcPacket_OpenAppResponse();
										response.parse(data);
										if (null != manager.connector) {
										}
										break;
									}
									default:
										break;
									}
								}
							}
							break;
						case 20200: 
							break;
						default:
							break;
						}
					}
				}
			} catch (IOException e) {
				// EOFException lands here too, so the thread ends without telling the listener.
				Log.d("blankSystem", "magic box read failed........" + e.toString());
				return;
			} catch (Exception e) {
				// Any other failure is logged and the loop goes on to the next frame from wherever
				// the stream now stands.
				Log.d("blankSystem", "magic box read maybe failed........", e);
			}
		}
	}
}

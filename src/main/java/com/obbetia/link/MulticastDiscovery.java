/*
 * Finds service providers over UDP on port 1980 and asks a chosen provider for a connection.
 * onConnectAttempt sends an "SQ" query to a multicast group, and optionally to a derived broadcast
 * address, then hands each reply to a listener on its own thread until the wait ends.
 * discoverServer sends the same query to one fixed address and returns the first "SF" answer.
 * tryService repeats a "CONREQ" request until the provider accepts or refuses, or until a local
 * failure packet ends the wait. The helper threads end their receive loops by injecting a "fialed"
 * packet into the caller's own socket.
 */
package com.obbetia.link;

import com.obbetia.discovery.result.ConnectResult;
import com.obbetia.core.session.DeviceFoundListener;
import com.obbetia.core.session.DeviceInfo;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import com.google.common.net.InetAddresses;

public final class MulticastDiscovery extends DeviceClient {
	
	/**
	 * Stays null when the configured name cannot be resolved, because the constructor swallows the
	 * lookup error.
	 */
	InetAddress multicastAddress;
	/**
	 * Received datagrams longer than this are cut to 512 bytes by DatagramSocket.receive before
	 * parsing.
	 */
	private final int bufferSize = 512;
	
	public MulticastDiscovery() {
		try {
			multicastAddress = InetAddress.getByName(System.getProperty("obbetia.multicast.address", "239.253.0.1"));
		} catch (UnknownHostException ex) {
		}
	}
	
	@Override
	public final void onConnectAttempt(long timeOut, DeviceFoundListener listener, InetAddress target) {
		// The same service-list encoding is used in discoverServer: names are prepended, so keys
		// [a, b] become "b/a/".
		reset();
		DatagramSocket socket = null;
		PacketReceiver receiver = null;
		try {
			StrBundle request = new StrBundle();
			String[] names = new String[services.size()];
			services.keySet().toArray(names);
			String serviceFields = "";
			for (int i = 0; i < names.length; i++) {
				serviceFields = names[i] + "/" + serviceFields;
			}
			request.put("command", "SQ");
			request.put("services", serviceFields);
			String text = request.toString();
			socket = new DatagramSocket();
			// A timeout of zero makes receive block with no limit, so the receiver thread only
			// stops when the socket is closed.
			socket.setSoTimeout(0);
			// 接收外面发来的UDP数据包
			receiver = new PacketReceiver(socket, listener);
			receiver.start();
			DatagramPacket packet = new DatagramPacket(text.getBytes(), text.length(), multicastAddress,
					1980);
			socket.send(packet);
			// 如果指定了IP，则也向该IP所在网段的广播地址发一包数据
			if (target != null) {
				InetAddress its = toMappedAddress(target);
				if (its != null) {
					DatagramPacket p = new DatagramPacket(text.getBytes(), text.length(), its,
							1980);
					socket.send(p);
				}
			}
			// 等待一段时间关闭UDP
			if (timeOut > 0)
				Thread.sleep(timeOut);
			else
				Thread.sleep(1000 * 60);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing the socket makes the blocked receive in PacketReceiver throw, which ends its
			// loop even before running is cleared.
			if (socket != null)
				socket.close();
			if (receiver != null)
				receiver.running = false;
		}
	}

	private static InetAddress toMappedAddress(InetAddress its) {
		// The setting "obbetia.subnet.broadcast.address" replaces the derived address.
		String setting = System.getProperty("obbetia.subnet.broadcast.address");
		if (setting != null) {
			return InetAddresses.forString(setting);
		}
		byte[] addr = its.getAddress();
		InetAddress target = null;
		// Check if the address is a IPv4 address
		if (addr.length == 4) {
			// Set the last two octets to 255
			addr[2] = -1;
			addr[3] = -1;
			try {
				target = InetAddress.getByAddress(addr);
			} catch (UnknownHostException ex) {
				ex.printStackTrace();
			}
		}
		return target;
	}

	@Override
	protected final ConnectResult tryService(ProviderInfo providerInfo, BaseService service, long timeOut,
			String clientName) {
		// Stays FAILED when providerInfo is null, so no request is sent in that case.
		ConnectResult result = ConnectResult.FAILED;
		if (providerInfo != null) {
			StrBundle request = new StrBundle();
			request.put("command", "CONREQ");
			request.put("client", clientName);
			request.put("service", service.serviceName);
			String text = request.toString();
			UdpTransport transport = null;
			RequestRepeater repeater = null;
			try {
				transport = new UdpTransport();
				transport.socket.setSoTimeout(0);
				byte[] xx = text.getBytes();
				// spDesc holds the provider's host address, as set by parseResponse.
				InetAddress providerAddress = InetAddress.getByName(providerInfo.spDesc);
				DatagramPacket packet = new DatagramPacket(xx, xx.length, providerAddress,
						1980);
				// 循环发送
				repeater = new RequestRepeater(transport.socket, packet, timeOut);
				// The repeater sends the request at once and again after 2 seconds. After a
				// further timeOut milliseconds it injects a failure response, so this loop ends
				// after about 2 s plus timeOut.
				repeater.start();
				while (true) {
					byte[] recv_xx = new byte[bufferSize];
					DatagramPacket recvPacket = new DatagramPacket(recv_xx, recv_xx.length);
					// Packets that cannot be parsed, and "accepted" or "refused" replies from any
					// other host, are ignored, and the loop waits again.
					transport.socket.receive(recvPacket);
					// 解析服务端返回的数据
					try {
						StrBundle bundle = new StrBundle(recvPacket.getData(), recvPacket.getLength());
						String response = bundle.get("response");
						boolean fromProvider = providerAddress.equals(recvPacket.getAddress());
						if ("accepted".equals(response) && fromProvider) {
							// 服务端允许连接
							if (service.transport != null) {
								service.transport.disconnect();
								service.transport = null;
							}
							service.transport = transport; // 替换新的transport
							if (service.bufferSize > 0)
								service.transport.setBufferSize(service.bufferSize);
							service.transport.setListener(service);
							// 连接服务
							transport.connect(providerInfo.spName, recvPacket.getAddress().getHostAddress(),
									recvPacket.getPort());
							result = ConnectResult.CONNECTED;
							break;
						} else if ("refused".equals(response) && fromProvider) {
							// 被服务端拒绝
							result = ConnectResult.REFUSED;
							break;
						} else if ("fialed".equals(response)) {
							// 失败
							result = ConnectResult.FAILED;
							break;
						}
					} catch (Exception ee) {
					}
				}

			} catch (Exception e) {
				result = ConnectResult.FAILED;
			} finally {
				if (repeater != null)
					repeater.running = false;
				// After a successful connect, the socket now belongs to service.transport and must
				// stay open.
				if (result != ConnectResult.CONNECTED && transport != null && transport.socket != null)
					transport.socket.close();
			}
		}
		return result;
	}

	public final DeviceInfo discoverServer() {
		DatagramSocket socket = null;
		DeviceInfo conInfo = null;
		reset();
		ServiceAnnouncer sender = null;
		try {
			StrBundle request = new StrBundle();
			String[] names = new String[services.size()];
			services.keySet().toArray(names);
			String serviceFields = "";
			for (int i = 0; i < names.length; i++) {
				serviceFields = names[i] + "/" + serviceFields;
			}
			request.put("command", "SQ");
			request.put("services", serviceFields);
			String text = request.toString();
			socket = new DatagramSocket();
			socket.setSoTimeout(0);
			// 发送UDP查询包
			DatagramPacket packet = new DatagramPacket(text.getBytes(), text.length(),
					InetAddress.getByName(System.getProperty("obbetia.groupowner.address", "192.168.49.1")),
					1980);
			// The announcer sends twice, 2 seconds apart, and after 5 more seconds injects an SF
			// packet named "fialed", so discovery gives up after about 7 seconds.
			sender = new ServiceAnnouncer(socket, packet);
			sender.start();
			// 接收服务端回应，忽略非SF的数据包
			while (true) {
				byte[] xx = new byte[bufferSize];
				DatagramPacket recvPacket = new DatagramPacket(xx, xx.length);
				try {
					socket.receive(recvPacket);
					String data = new String(recvPacket.getData(), 0, recvPacket.getLength());
					Message message = new Message(data);
					String command = message.getField("command");
					// Only packets whose command is not "SF" keep the loop going. Every other
					// outcome reaches one of the breaks.
					if (!"SF".equals(command)) {
						continue;
					}
					String spName = message.getField("name");
					if (!"fialed".equals(spName)) {
						conInfo = parseResponse(recvPacket);
						break;
					}
				} catch (Exception ex) {
					System.out.println(ex.toString());
				}
				// This is reached by the injected failure packet or by any receive or parse
				// exception, and the method then returns null.
				conInfo = null;
				break;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			if (socket != null)
				socket.close();
			if (sender != null)
				sender.running = false;
		}
		return conInfo;
	}

	// 解析服务端返回的响应包
	private DeviceInfo parseResponse(DatagramPacket recvPacket) {
		DeviceInfo devInfo = null;
		String data = new String(recvPacket.getData());
		data = data.substring(0, recvPacket.getLength());
		StrBundle bundle = new StrBundle(recvPacket.getData(), recvPacket.getLength());
		String command = bundle.get("command");
		// The SF branch makes a DeviceInfo from the name, the version and the sender's IP. The
		// BROADCAST branch makes one only when the provider lists every local service. Any other
		// command gives null.
		if (command.equals("SF")) {
			ProviderInfo providerInfo = new ProviderInfo();
			providerInfo.spName = bundle.get("name");
			providerInfo.version = bundle.getInt("version");
			providerInfo.spDesc = recvPacket.getAddress().getHostAddress();
			// 代表有名称
			if (providerInfo.spName != null) {
				String[] sgs = providerInfo.spName.split("\\|");
				// 名称包含Android或不是三段格式时，使用默认名称加服务端地址
				if (providerInfo.spName.contains("Android") || sgs.length != 3) {
					providerInfo.spName = "default" + "|" + "default" + "|" + providerInfo.spDesc;
				}
			}
			devInfo = new DeviceInfo(providerInfo);
		} else if (command.equals("BROADCAST")) {
			// 在收到服务端的广播包时，解析服务端支持的服务
			String sServices = bundle.get("services");
			String[] names = new String[services.size()];
			services.keySet().toArray(names);
			// 遍历服务端是否支持客户端所有服务
			for (int i = 0; i < names.length; i++) {
				// This is a substring test on the raw services field, so a local name that appears
				// inside a longer listed name also passes.
				if (!sServices.contains(names[i]))
					return null;
			}

			ProviderInfo providerInfo = new ProviderInfo();
			providerInfo.spName = bundle.get("spname");
			providerInfo.version = bundle.getInt("spversion");
			providerInfo.spDesc = recvPacket.getAddress().getHostAddress();
			devInfo = new DeviceInfo(providerInfo);
		}
		return devInfo;
	}

	// 重复发送查询包，超时后向本地socket发送失败消息
	private final class ServiceAnnouncer extends Thread {
		/**
		 * Set to false by the owning method so that later sends, and the failure packet, are
		 * skipped once the wait is over.
		 */
		boolean running = true;
		private final DatagramSocket socket;
		private final DatagramPacket packet;
		private final long delay;

		public ServiceAnnouncer(DatagramSocket socket, DatagramPacket packet) {
			this.socket = socket;
			this.packet = packet;
			this.delay = 5000; // 5 seconds
		}

		@Override
		public final void run() {
			try {
				socket.send(packet);
				Thread.sleep(2000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// 再次发送
			if (running) {
				try {
					socket.send(packet);
					Thread.sleep(delay);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// 5秒多之后，通知连接已经失败
			if (running) {
				StrBundle failed = new StrBundle();
				failed.put("command", "SF");
				failed.put("name", "fialed");
				DatagramSocket updSocket = null;
				try {
					updSocket = new DatagramSocket();
					// 连续发送三次
					byte[] buffer_x = failed.toString().getBytes();
					// The failure packet is addressed to the query socket's own local address, so
					// the blocked receive in discoverServer wakes up. It is sent three times in
					// case copies are lost.
					DatagramPacket pkt = new DatagramPacket(buffer_x, buffer_x.length,
							socket.getLocalSocketAddress());
					updSocket.send(pkt);
					updSocket.send(pkt);
					updSocket.send(pkt);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (updSocket != null)
						updSocket.close();
				}
			}
		}
	}

	// 重复发送连接请求，超时后向本地socket发送失败结果
	private final class RequestRepeater extends Thread {
		boolean running = true;
		private final DatagramSocket socket;
		private final DatagramPacket packet;
		private final long delay;

		public RequestRepeater(DatagramSocket socket, DatagramPacket packet, long timeOut) {
			this.socket = socket;
			this.packet = packet;
			this.delay = timeOut;
		}

		@Override
		public final void run() {
			try {
				socket.send(packet);
				Thread.sleep(2000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Skipped when tryService has already finished and cleared running during the first
			// 2-second sleep.
			if (running) {
				try {
					socket.send(packet);
					Thread.sleep(this.delay);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// 超时之后，发送连接失败的结果
			if (running) {
				StrBundle failed = new StrBundle();
				failed.put("response", "fialed");
				DatagramSocket updSocket = null;
				try {
					updSocket = new DatagramSocket();
					// 连续发送三次
					byte[] xx = failed.toString().getBytes();
					// This packet carries the "response" key that the tryService loop checks,
					// unlike the "name" marker used by ServiceAnnouncer.
					DatagramPacket pkt = new DatagramPacket(xx, xx.length, socket.getLocalSocketAddress());
					updSocket.send(pkt);
					updSocket.send(pkt);
					updSocket.send(pkt);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (updSocket != null)
						updSocket.close();
				}
			}
		}
	}

	// UDP数据包的线程解析
	private final class PacketHandler extends Thread {
		private final DatagramPacket packet;
		private final DeviceFoundListener listener;

		public PacketHandler(DatagramPacket packet, DeviceFoundListener listener) {
			this.packet = packet;
			this.listener = listener;
		}
		
		@Override
		public final void run() {
			// Each packet gets its own handler thread, so listener.onFound can run concurrently
			// from several threads and must allow that.
			DeviceInfo deviceInfo = parseResponse(packet);
			if (listener != null && deviceInfo != null){
				listener.onFound(deviceInfo);
			}
		}

	}

	private final class PacketReceiver extends Thread {
		boolean running = true;
		private final DatagramSocket socket;
		private final DeviceFoundListener listener;

		public PacketReceiver(DatagramSocket socket, DeviceFoundListener listener) {
			this.socket = socket;
			this.listener = listener;
		}

		@Override
		public final void run() {
			while (running) {
				// A fresh buffer for each packet is needed because the handler thread reads the
				// packet's data after this loop has moved on.
				byte[] xx = new byte[bufferSize];
				DatagramPacket packet = new DatagramPacket(xx, xx.length);
				// 接收外面发来的UDP数据包
				try {
					socket.receive(packet);
					new PacketHandler(packet, listener).start();
				} catch (Exception ex) {
					System.out.println(ex.toString());
					// Any receive failure, including the one caused by closing the socket, ends
					// the thread for good.
					break;
				}
			}
		}
	}

}

/*
 * Finds service providers and opens sessions with them over UDP, exchanging JSON text on port
 * 1980. searchDevice asks one group-owner address and blocks until the first reply; handleRequest
 * multicasts and broadcasts the same FINDSP search and passes each reply to a callback on its own
 * thread; connectSession sends CONNECTSP and, on acceptance, connects the handler's new
 * UdpTransport to the replying endpoint. For both blocking calls a helper thread resends the
 * request. If that thread is not stopped after its waits, it sends a "fialed" reply to the
 * caller's own socket so the pending receive returns. A MulticastListener on port 1983 starts with
 * each onReset call, including the one in the constructor.
 */
package com.obbetia.discovery;

import com.obbetia.discovery.address.ProviderInfo;
import com.obbetia.discovery.result.ConnectResult;
import com.obbetia.discovery.result.ServiceInfo;
import com.obbetia.discovery.result.ServiceInfoCallback;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public final class DiscoveryClient extends BaseClient {
    /**
     * Receive buffer length for every receive here; DatagramSocket.receive cuts a longer datagram
     * to its first 512 bytes, which can leave the JSON text incomplete.
     */
    private final int packetSize = 512;
    /**
     * Joined by MulticastListener and used as the first target of handleRequest; set once in the
     * constructor and left null if the name cannot be resolved.
     */
    InetAddress multicastGroup;
    /**
     * Overwritten by each onReset call with the newly started thread.
     */
    private MulticastListener multicastListener;
    /**
     * Wall-clock millis of the latest search send or connect attempt, written by
     * SearchRequestSender's thread and by connectSession, and package-visible for other readers.
     */
    long lastSearchTime;
    /**
     * Read once per datagram by MulticastListener; while it is null, multicast datagrams are
     * received and dropped without parsing.
     */
    Session listener2;

    /**
     * The group is resolved before onReset so the listener thread started there has an address to
     * join.
     */
    public DiscoveryClient() {
        try {
            // An IP literal is parsed without a name lookup. The setting "obbetia.multicast.address"
            // replaces the group.
            multicastGroup = InetAddress.getByName(System.getProperty("obbetia.multicast.address", "239.253.0.1"));
        } catch (UnknownHostException e) {
        }
        onReset();
    }

    /**
     * Returns the first provider that answers a FINDSP search sent to the group-owner address, or
     * null. The request goes out at about 0 s and 2 s; if nothing matching arrives, the sender's
     * "fialed" self-reply at about 7 s (2 s + 5 s) ends the wait. The reply's param is parsed as a
     * second JSON text holding name, version, servicesName and deviceType.
     */
    public final ServiceInfo searchDevice() {
        ServiceInfo result = null;
        DatagramSocket socket = null;
        SearchRequestSender sendThread = null;
        clearState();
        try {
            JsonMessage message = new JsonMessage();
            message.put("type", "search");
            message.put("cmd", "FINDSP");
            message.put("param", "");
            String data = message.toString();
            socket = new DatagramSocket();
            // Zero means no timeout: receive blocks until a datagram arrives or the socket closes,
            // so the sender thread's self-reply is what bounds the wait.
            socket.setSoTimeout(0);
            // The setting "obbetia.groupowner.address" replaces the default target; the reply is
            // accepted from whatever address sends it.
            DatagramPacket packet = new DatagramPacket(data.getBytes(), data.length(), InetAddress.getByName(System.getProperty("obbetia.groupowner.address", "192.168.49.1")), 1980);
            sendThread = new SearchRequestSender(socket, packet);
            // Started after the socket exists so its fallback packet can be aimed at this socket's
            // local address.
            sendThread.start();
            while (true) {
                byte[] recvBuf = new byte[this.packetSize];
                packet = new DatagramPacket(recvBuf, this.packetSize);
                try {
                    socket.receive(packet);
                    String responseData = new String(packet.getData(), 0, packet.getLength());
                    JsonMessage msg = new JsonMessage(responseData);
                    // Datagrams with any other type or cmd are skipped and the loop keeps waiting.
                    if ("search".equals(msg.get("type")) && "FINDSP".equals(msg.get("cmd"))) {
                        String param = msg.get("param");
                        // "fialed" marks the sender thread's timeout reply, so the loop ends with
                        // result still null.
                        if (!"fialed".equals(param)) {
                            ProviderInfo providerInfo = new ProviderInfo();
                            // The provider is identified only by the source IP of its reply;
                            // connectSession later resolves this text back to an address.
                            providerInfo.description = packet.getAddress().getHostAddress();
                            JsonMessage serviceMessage = new JsonMessage(param);
                            String serviceName = serviceMessage.get("name");
                            String version = serviceMessage.get("version");
                            String serviceTypeInfo = serviceMessage.get("servicesName");
                            String deviceType = serviceMessage.get("deviceType");
                            result = new ServiceInfo(serviceName, version, serviceTypeInfo, deviceType, providerInfo);
                            break;
                        }
                        break;
                    }
                } catch (Exception e) {
                    System.out.println(e.toString());
                    break;
                }
            }
            socket.close();
            // Clearing the flag before the sender's next check stops it from resending or sending
            // its self-reply.
            sendThread.running = false;
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null) {
                socket.close();
            }
            if (sendThread != null) {
                sendThread.running = false;
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
            if (sendThread != null) {
                sendThread.running = false;
            }
        }
        return result;
    }

    @Override
    protected final void onReset() {
        multicastListener = new MulticastListener();
        multicastListener.start();
    }


    @Override
    public final void handleRequest(long timeout, ServiceInfoCallback callback) {
        DatagramSocket socket = null;
        ResponseReceiver receiver = null;
        clearState();
        try {
            JsonMessage message = new JsonMessage();
            message.put("type", "search");
            message.put("cmd", "FINDSP");
            message.put("param", "");
            String data = message.toString();
            socket = new DatagramSocket();
            socket.setSoTimeout(0);
            receiver = new ResponseReceiver(socket, callback);
            receiver.start();
            socket.send(new DatagramPacket(data.getBytes(), data.length(), multicastGroup, 1980));
            // The setting "obbetia.broadcast.address" replaces the limited-broadcast default.
            InetAddress serviceAddress = InetAddress.getByName(System.getProperty("obbetia.broadcast.address", "255.255.255.255"));
            socket.send(new DatagramPacket(data.getBytes(), data.length(), serviceAddress, 1980));
            // Example: timeout 3000 waits 3 s, while timeout 0 or -1 waits 60 s.
            if (timeout > 0) {
                Thread.sleep(timeout);
            } else {
                Thread.sleep(60000);
            }
            // Closing makes the receiver's blocked receive throw, which ends its loop.
            socket.close();
            receiver.running = false;
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null) {
                socket.close();
            }
            if (receiver != null) {
                receiver.running = false;
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
            if (receiver != null) {
                receiver.running = false;
            }
        }
    }

    @Override
    protected final ConnectResult connectSession(ProviderInfo providerInfo, ConnectionHandler connectionHandler, long checkConnection, String clientName, String appName) {
        ConnectResult result;
        ConnectRequestSender sendThread = null;
        if (providerInfo != null) {
            JsonMessage message = new JsonMessage();
            message.put("type", "connect");
            message.put("cmd", "CONNECTSP");
            JsonMessage serviceMsg = new JsonMessage();
            serviceMsg.put("clientName", clientName);
            serviceMsg.put("servicesName", connectionHandler.key);
            serviceMsg.put("version", appName);
            // param carries a nested JSON text rather than an object, with the handler's key as
            // servicesName and appName sent as version.
            message.put("param", serviceMsg.toString());
            String data = message.toString();
            try {
                // The handshake runs on this transport's own socket, so the endpoint that accepts
                // becomes the session's peer.
                UdpTransport transport = new UdpTransport();
                // Any earlier transport on the handler is disconnected and replaced before the new
                // one is configured.
                if (connectionHandler.transport != null) {
                    connectionHandler.transport.disconnect();
                    connectionHandler.transport = null;
                }
                connectionHandler.transport = transport;
                // Zero or negative leaves the transport's buffer size unchanged.
                if (connectionHandler.bufferSize > 0) {
                    connectionHandler.transport.setBufferSize(connectionHandler.bufferSize);
                }
                connectionHandler.transport.setListener(connectionHandler);
                transport.socket.setSoTimeout(0);
                byte[] bytes = data.getBytes();
                // When description came from a search reply in this class it is IP text, so
                // resolving it needs no name lookup.
                DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(providerInfo.description), 1980);
                sendThread = new ConnectRequestSender(transport.socket, packet, checkConnection);
                sendThread.start();
                // Written right after the sender starts, in the same field the search sender
                // writes.
                lastSearchTime = System.currentTimeMillis();
                while (true) {
                    byte[] recvBuf = new byte[this.packetSize];
                    DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
                    // Blocks with no timeout; an error here leaves the loop through the outer
                    // catch as FAILED.
                    transport.socket.receive(recvPacket);
                    try {
                        JsonMessage responseMsg = new JsonMessage(recvPacket.getData(), recvPacket.getLength());
                        if ("connect".equals(responseMsg.get("type")) && "CONNECTSP".equals(responseMsg.get("cmd"))) {
                            // The response sits inside param as a second JSON text, the same shape
                            // the sender's self-reply uses.
                            String response = new JsonMessage(responseMsg.get("param")).get("response");
                            if ("accepted".equals(response)) {
                                // Connects to the address and port the acceptance came from, which
                                // need not be port 1980, under providerInfo.name.
                                transport.connect(providerInfo.name, recvPacket.getAddress().getHostAddress(), recvPacket.getPort());
                                result = ConnectResult.CONNECTED;
                                break;
                            } else if ("refused".equals(response)) {
                                result = ConnectResult.REFUSED;
                                break;
                            } else if ("fialed".equals(response)) {
                                result = ConnectResult.FAILED;
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e2) {
                // Errors from transport setup, resolving the address or receiving all map to
                // FAILED.
                result = ConnectResult.FAILED;
                if (sendThread != null) {
                    sendThread.running = false;
                }
            } finally {
                // Stops the sender on every path so it neither resends nor fires its self-reply
                // after a decision.
                if (sendThread != null) {
                    sendThread.running = false;
                }
            }
        } else {
            result = ConnectResult.FAILED;
        }
        return result;
    }

    /**
     * Collects replies for handleRequest until running is cleared or the socket is closed. Each
     * datagram gets a fresh buffer because its packet is handed to a handler thread that reads it
     * later.
     */
    private final class ResponseReceiver extends Thread {
        boolean running = true;
        private final DatagramSocket socket;
        private final ServiceInfoCallback callback;

        public ResponseReceiver(DatagramSocket socket2, ServiceInfoCallback serviceInfoCallback) {
            this.socket = socket2;
            this.callback = serviceInfoCallback;
        }

        @Override
        public final void run() {
            // The flag is checked only between receives, so a blocked receive ends only when the
            // socket closes and receive throws.
            while (this.running) {
                byte[] bytes = new byte[DiscoveryClient.this.packetSize];
                DatagramPacket packet = new DatagramPacket(bytes, DiscoveryClient.this.packetSize);
                try {
                    this.socket.receive(packet);
                    new ResponseHandler(packet, this.callback).start();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    // Any receive error, including the one caused by closing the socket, ends the
                    // thread.
                    return;
                }
            }
        }
    }

    /**
     * Drives searchDevice's timing: sends at once, again after 2 s, then after 5 s more sends a
     * "fialed" FINDSP reply three times to the search socket's own local address. running is
     * checked only between these steps.
     */
    private final class SearchRequestSender extends Thread {
        private final DatagramSocket socket;
        private final DatagramPacket packet;
        private final long timeout = 5000;
        boolean running = true;

        public SearchRequestSender(DatagramSocket socket1, DatagramPacket packet2) {
            this.socket = socket1;
            this.packet = packet2;
        }

        @Override
        public final void run() {
            try {
                // Set just before the first send.
                lastSearchTime = System.currentTimeMillis();
                this.socket.send(this.packet);
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (running) {
                try {
                    this.socket.send(this.packet);
                    Thread.sleep(this.timeout);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (running) {
                // no answer yet: send a failure reply to our own socket to unblock the waiting receive
                DatagramSocket socket;
                socket = null;
                JsonMessage message = new JsonMessage();
                message.put("type", "search");
                message.put("cmd", "FINDSP");
                message.put("param", "fialed");
                try {
                    socket = new DatagramSocket();
                    byte[] bytes = message.toString().getBytes();
                    // Any one copy ends searchDevice's loop; the later copies stay unread until
                    // that socket closes.
                    DatagramPacket packet = new DatagramPacket(bytes, bytes.length, this.socket.getLocalSocketAddress());
                    socket.send(packet);
                    socket.send(packet);
                    socket.send(packet);
                } catch (Exception e3) {
                    e3.printStackTrace();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        }
    }

    /**
     * Parses one reply away from the receiving thread. Packets that are not search/FINDSP give no
     * callback, and a null callback makes the thread do nothing beyond parsing.
     */
    private final class ResponseHandler extends Thread {
        private final DatagramPacket packet;
        private final ServiceInfoCallback callback;

        public ResponseHandler(DatagramPacket packet2, ServiceInfoCallback serviceInfoCallback) {
            this.packet = packet2;
            this.callback = serviceInfoCallback;
        }

        @Override
        public final void run() {
            String responseData = new String(this.packet.getData(), 0, this.packet.getLength());
            ProviderInfo providerInfo = new ProviderInfo();
            // As in searchDevice, the provider is known only by the reply's source IP.
            providerInfo.description = this.packet.getAddress().getHostAddress();
            ServiceInfo serviceInfo = null;
            JsonMessage message = new JsonMessage(responseData);
            if ("search".equals(message.get("type")) && "FINDSP".equals(message.get("cmd"))) {
                String param = message.get("param");
                JsonMessage serviceMessage = new JsonMessage(param);
                String name = serviceMessage.get("name");
                String version = serviceMessage.get("version");
                String servicesName = serviceMessage.get("servicesName");
                String deviceType = serviceMessage.get("deviceType");
                serviceInfo = new ServiceInfo(name, version, servicesName, deviceType, providerInfo);
            }
            if (this.callback != null && serviceInfo != null) {
                this.callback.onServiceInfo(serviceInfo);
            }
        }
    }

    /**
     * Same schedule as SearchRequestSender but with the caller's wait after the second send: with
     * timeout 3000 the self-reply goes out about 5 s after start. A negative timeout makes
     * Thread.sleep throw, which is printed, and the self-reply follows at once.
     */
    private final class ConnectRequestSender extends Thread {
        private final DatagramSocket socket;
        private final DatagramPacket packet;
        private final long timeout;
        boolean running = true;

        public ConnectRequestSender(DatagramSocket socket1, DatagramPacket packet2, long timeout1) {
            this.socket = socket1;
            this.packet = packet2;
            this.timeout = timeout1;
        }

        @Override
        public final void run() {
            try {
                this.socket.send(this.packet);
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (running) {
                try {
                    this.socket.send(this.packet);
                    Thread.sleep(this.timeout);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (running) {
                // no answer yet: send a failure reply to our own socket to unblock the waiting receive
                DatagramSocket sendSocket = null;
                JsonMessage message = new JsonMessage();
                message.put("type", "connect");
                message.put("cmd", "CONNECTSP");
                JsonMessage paramMsg = new JsonMessage();
                // A "fialed" response inside param is what connectSession maps to FAILED.
                paramMsg.put("response", "fialed");
                message.put("param", paramMsg.toString());
                try {
                    sendSocket = new DatagramSocket();
                    byte[] bytes = message.toString().getBytes();
                    DatagramPacket packet = new DatagramPacket(bytes, bytes.length, this.socket.getLocalSocketAddress());
                    sendSocket.send(packet);
                    sendSocket.send(packet);
                    sendSocket.send(packet);
                } catch (Exception e3) {
                    e3.printStackTrace();
                } finally {
                    if (sendSocket != null) {
                        sendSocket.close();
                    }
                }
            }
        }
    }

    /**
     * Listens on UDP port 1983 in multicastGroup for search/FINDSP datagrams, parsing them while
     * listener2 is set. Runs until the socket is closed or an error is thrown and printed.
     */
    private final class MulticastListener extends Thread {
        private MulticastSocket socket;
        private boolean stopped;

        private MulticastListener() {
            this.socket = null;
            this.stopped = false;
        }

        @Override
        public final void run() {
            try {
                this.socket = new MulticastSocket(1983);
                this.socket.setBroadcast(true);
                this.socket.joinGroup(multicastGroup);
                // TTL 10 applies only to datagrams sent from this socket, not to what it receives.
                this.socket.setTimeToLive(10);
                // Both flags are checked only before each receive, so neither interrupts a receive
                // already blocked.
                while (!stopped && !this.socket.isClosed()) {
                    byte[] recvBuf = new byte[packetSize];
                    DatagramPacket packet = new DatagramPacket(recvBuf, packetSize);
                    this.socket.receive(packet);
                    // Copied to a local once so a change made by another thread during parsing
                    // does not affect this datagram.
                    Session session = listener2;
                    if (session != null) {
                        String responseData = new String(packet.getData(), 0, packet.getLength());
                        ProviderInfo providerInfo = new ProviderInfo();
                        providerInfo.description = packet.getAddress().getHostAddress();
                        ServiceInfo serviceInfo = null;
                        JsonMessage message = new JsonMessage(responseData);
                        if ("search".equals(message.get("type")) && "FINDSP".equals(message.get("cmd"))) {
                            String param = message.get("param");
                            JsonMessage serviceMessage = new JsonMessage(param);
                            String name = serviceMessage.get("name");
                            String version = serviceMessage.get("version");
                            String servicesName = serviceMessage.get("servicesName");
                            String deviceType = serviceMessage.get("deviceType");
                            // the parsed service info is not used here
                            serviceInfo = new ServiceInfo(name, version, servicesName, deviceType, providerInfo);

                        }
                    }
                }
                this.socket.close();
                this.socket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

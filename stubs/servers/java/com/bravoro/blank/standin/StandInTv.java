package com.bravoro.blank.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in TV boxes for the blank-system brands (the boxes are devices and are not rebuilt). Each
 * brand listens on a loopback address at the brand's own port, answers its probe and name request
 * in the brand's protocol, and records what it receives: "key:", "launch:", "install:", "apk:",
 * "cancel:", "uninstall:", "list", "icon:", "command:", "input:", "connect:", "disconnect". The MagicBox
 * keeps the app list it reports, with each app's version and its icon on its icon port; an install
 * fetches the APK at the request's URL (through Java's standard proxy setting, as the box would
 * through its network), reports the fetch's progress and adds the package and version that the
 * APK's manifest names; uninstalls remove from it.
 * <p>
 * Run alone, {@code java com.bravoro.blank.standin.StandInTv} starts every brand, each on the
 * address that {@link #host} gives.
 */
public final class StandInTv implements Closeable {

    public enum Brand {
        BAIDUYING(4004), CHANGHONG(7766), HIMEDIA(8899), HONOR(7766), IQIYI(39621), KONKA(8001), LETV(9900),
        MAGICBOX(13510), MITV(6091), TCL(6553), HISENSE(7778), ADB(5555), SKYWORTH(1980);

        public final int port;

        Brand(int port) {
            this.port = port;
        }
    }

    public static final String DEVICE_NAME = "StandIn TV";

    public final Brand brand;
    public final InetAddress address;
    /** The installed apps (MagicBox): package name to version code, in the order installed. */
    public final Map<String, Integer> apps = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    private final List<String> received = new ArrayList<>();
    private final List<Closeable> closeables = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    private StandInTv(Brand brand, String host) throws IOException {
        this.brand = brand;
        this.address = InetAddress.getByName(host);
    }

    public static StandInTv start(Brand brand, String host) throws IOException {
        StandInTv tv = new StandInTv(brand, host);
        switch (brand) {
            case LETV:
                tv.udp(brand.port, tv::letv);
                break;
            case SKYWORTH:
                tv.udp(brand.port, tv::skyworth);
                break;
            case BAIDUYING:
            case HIMEDIA:
            case HONOR:
            case HISENSE:
                tv.tcp(brand.port, tv::http);
                break;
            case MAGICBOX:
                tv.tcp(brand.port, tv::magicBox);
                tv.tcp(ICON_PORT, tv::icon);
                break;
            case MITV:
                tv.tcp(brand.port, tv::miPing);
                tv.tcp(6095, tv::http);
                break;
            default:
                tv.tcp(brand.port, tv::stream);
        }
        return tv;
    }

    /** Each brand's own loopback address, so that brands sharing a port do not clash. */
    public static String host(Brand brand) {
        return "127.0.0." + (2 + brand.ordinal());
    }

    public static StandInTv start(Brand brand) throws IOException {
        return start(brand, host(brand));
    }

    public static void main(String[] args) throws IOException {
        for (Brand brand : Brand.values()) {
            StandInTv tv = start(brand);
            System.out.println(brand + " on " + tv.address.getHostAddress() + ":" + brand.port);
        }
    }

    /** Everything recorded so far, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /**
     * Waits up to 10 s for a record that starts with prefix and returns it, or null.
     */
    public synchronized String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (int seen = 0; ; ) {
            for (; seen < received.size(); seen++) {
                if (received.get(seen).startsWith(prefix)) return received.get(seen);
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    private synchronized void record(String event) {
        received.add(event);
        notifyAll();
    }

    /** Cuts every open client connection, as a network failure would. */
    public void dropClients() throws IOException {
        for (Socket socket : clients) {
            socket.close();
        }
        clients.clear();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        dropClients();
        for (Closeable c : closeables) {
            c.close();
        }
    }

    // ---------------------------------------------------------------- transports

    private interface StreamHandler {
        void serve(Socket socket) throws IOException;
    }

    private interface DatagramHandler {
        void serve(DatagramSocket socket, DatagramPacket packet, String text) throws IOException;
    }

    private void tcp(int port, StreamHandler handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        closeables.add(server);
        thread(() -> {
            while (!closed) {
                Socket socket = server.accept();
                clients.add(socket);
                thread(() -> {
                    try (Socket s = socket) {
                        handler.serve(s);
                    }
                });
            }
        });
    }

    private void udp(int port, DatagramHandler handler) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        closeables.add(socket);
        thread(() -> {
            while (!closed) {
                DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
                socket.receive(packet);
                handler.serve(socket, packet, new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        });
    }

    private interface Body {
        void run() throws IOException;
    }

    private void thread(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (IOException | RuntimeException e) {
                // a closed socket ends the loop
            }
        }, "StandInTv-" + brand);
        t.setDaemon(true);
        t.start();
    }

    private static void send(DatagramSocket socket, SocketAddress to, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }

    // ---------------------------------------------------------------- raw TCP brands

    /** Changhong, iQIYI, Konka, TCL and the ADB box. */
    private void stream(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        if (brand == Brand.TCL) {
            DataInputStream data = new DataInputStream(in);
            while (true) {
                byte[] bytes = new byte[data.readInt()];
                data.readFully(bytes);
                record("key:" + new String(bytes, StandardCharsets.UTF_8));
            }
        }
        if (brand == Brand.ADB) {
            adb(socket);
            return;
        }
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) != -1; ) {
            String text = new String(buffer, 0, n, StandardCharsets.UTF_8).trim();
            // the Changhong box takes only digits and drops a connection that sends anything else
            if (brand == Brand.CHANGHONG && !text.matches("\\d*")) return;
            if (!text.isEmpty()) record("key:" + text);
        }
    }

    /**
     * The box answers the ADB handshake; the adb stand-in tool sends its command as one text line.
     */
    private void adb(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[4];
        in.readFully(head);
        if (Arrays.equals(head, "CNXN".getBytes(StandardCharsets.US_ASCII))) {
            byte[] rest = new byte[20];
            in.readFully(rest);
            in.readFully(new byte[ByteBuffer.wrap(rest, 8, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt()]);
            ByteBuffer reply = ByteBuffer.allocate(24).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            reply.put(head).putInt(0x01000000).putInt(4096);
            socket.getOutputStream().write(reply.array());
            return;
        }
        String line = new String(head, StandardCharsets.UTF_8) + new java.io.BufferedReader(
                new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
        Matcher key = Pattern.compile("shell input keyevent (\\d+)").matcher(line);
        Matcher apk = Pattern.compile("install -r (.+)").matcher(line);
        record(key.matches() ? "key:" + key.group(1) : apk.matches() ? "apk:" + apk.group(1) : "adb:" + line);
        socket.getOutputStream().write("OK\n".getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the 6-byte ping and keeps the link open. */
    private void miPing(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] ping = new byte[6];
        while (true) {
            in.readFully(ping);
            socket.getOutputStream().write(ping);
        }
    }

    // ---------------------------------------------------------------- HTTP brands

    private void http(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String[] request = readLine(in).split(" ");
        String method = request[0];
        String target = request[1].startsWith("/") ? request[1] : "/" + request[1];
        Map<String, String> headers = new HashMap<>();
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        byte[] body = readBody(in, headers);
        String answer = answer(method, target, body);
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /** The reply body, or null for 404. */
    private String answer(String method, String target, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        switch (brand) {
            case BAIDUYING:
                if (target.equals("/AVTransport.xml")) return "<root/>";
                if (method.equals("POST") && target.equals("/AVTransport")) {
                    Matcher m = Pattern.compile("<keyCode>(.*)</keyCode>\\s*<keyAction>(.*)</keyAction>").matcher(text);
                    if (!m.find()) return null;
                    if (m.group(2).equals("down")) record("key:" + m.group(1));
                    return "<ok/>";
                }
                return null;
            case HIMEDIA:
                if (method.equals("OPTIONS")) return "";
                if (target.startsWith("/send?key=")) {
                    record("key:" + target.substring("/send?key=".length()));
                    return "";
                }
                return null;
            case HONOR:
                if (target.startsWith("/remote?key=")) {
                    record("key:" + target.substring("/remote?key=".length()));
                    return "";
                }
                return null;
            case HISENSE:
                if (!target.endsWith("..controller")) return null;
                if (method.equals("POST")) record("key:" + target.substring(1, target.length() - "..controller".length()));
                return "";
            case MITV:
                if (target.equals("/request?action=isAlive")) {
                    return "{\"code\":0,\"data\":{\"devicename\":\"" + DEVICE_NAME + "\"}}";
                }
                if (method.equals("POST") && target.equals("/request?action=install")) {
                    record("apk:" + body.length + " bytes");
                    return "{\"code\":0}";
                }
                return null;
            default:
                return null;
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) throw new EOFException();
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }

    private static byte[] readBody(DataInputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(readLine(in).trim(), 16)) > 0; ) {
                byte[] chunk = new byte[size];
                in.readFully(chunk);
                body.write(chunk);
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            byte[] bytes = new byte[Integer.parseInt(headers.get("content-length"))];
            in.readFully(bytes);
            body.write(bytes);
        }
        return body.toByteArray();
    }

    // ---------------------------------------------------------------- LeTV (UDP)

    private void letv(DatagramSocket socket, DatagramPacket packet, String text) throws IOException {
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("VERIFY_IP")) {
                send(socket, packet.getSocketAddress(), "{\"RESULT\":\"failed\"}");
            } else if (json.has("CONTROL_ACTION")) {
                record("key:" + json.getString("CONTROL_ACTION"));
            }
        } catch (JSONException ignored) {
        }
    }

    // ---------------------------------------------------------------- MagicBox (TCP 13510)

    private static final int MAGIC = 130311;
    private static final int SESSION = 4242;
    private static final int APPSTORE_MODULE = 7;
    private final Map<String, Boolean> cancelled = new HashMap<>();
    private final List<DataOutputStream> magicBoxClients = new CopyOnWriteArrayList<>();

    /** The box asks its connected phones for text, showing text in its input field (10600). */
    public void imeStart(String text) {
        ByteBuffer payload = ByteBuffer.allocate(24 + text.getBytes(StandardCharsets.UTF_8).length);
        // inputType TYPE_CLASS_TEXT, no options, action IME_ACTION_DONE, no label, no hint
        payload.putInt(1).putInt(0).putInt(6);
        putString(payload, "");
        putString(payload, "");
        putString(payload, text);
        toMagicBoxClients(10600, payload);
    }

    /** The box closes its text input (10700). */
    public void imeFinish() {
        toMagicBoxClients(10700, ByteBuffer.allocate(0));
    }

    private void toMagicBoxClients(int id, ByteBuffer payload) {
        for (DataOutputStream out : magicBoxClients) {
            try {
                frame(out, id, payload);
            } catch (IOException e) {
                magicBoxClients.remove(out); // a probe's connection, already closed
            }
        }
    }

    private void magicBox(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        magicBoxClients.add(out);
        while (true) {
            if (in.readInt() != MAGIC) return;
            in.readInt();
            int id = in.readInt();
            byte[] payload = new byte[in.readInt() - 16];
            in.readFully(payload);
            ByteBuffer buffer = ByteBuffer.wrap(payload);
            switch (id) {
                case 10000: {
                    // client info: answer with the device and announce the app store module
                    ByteBuffer info = ByteBuffer.allocate(1024);
                    info.putInt(1).putInt(SESSION).putInt(0);
                    putString(info, "{\"dev_name\":\"" + DEVICE_NAME + "\",\"dev_model\":\"standin\",\"dev_uuid\":\"1\",\"dev_ddhparamkeys\":[]}");
                    frame(out, 10100, info);
                    ByteBuffer module = ByteBuffer.allocate(256);
                    putString(module, "{\"m_name\":\"com.yunos.idc.appstore\",\"m_ver\":1,\"m_id\":" + APPSTORE_MODULE + ",\"isOnline\":true}");
                    frame(out, 20000, module);
                    break;
                }
                case 10200:
                    frame(out, 10200, ByteBuffer.allocate(4).putInt(buffer.getInt()));
                    break;
                case 10500:
                    record("key:" + buffer.getInt());
                    break;
                case 20100:
                    getString(buffer);
                    int type = buffer.getInt();
                    int seq = buffer.getInt();
                    try {
                        appStore(out, type, seq, new JSONObject(getString(buffer.remaining(), buffer)));
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void appStore(DataOutputStream out, int type, int seq, JSONObject request) throws IOException, JSONException {
        {
            String packageName = request.optString("packageName");
            switch (type) {
                case 4: {
                    record("list");
                    JSONArray list = new JSONArray();
                    synchronized (apps) {
                        for (Map.Entry<String, Integer> app : apps.entrySet()) {
                            list.put(new JSONObject().put("packageName", app.getKey()).put("appName", app.getKey())
                                    .put("versionCode", app.getValue())
                                    .put("iconUrl", "http://" + address.getHostAddress() + ":" + ICON_PORT + "/icon/" + app.getKey())
                                    .put("canRemove", true).put("canShow", true));
                        }
                    }
                    appStoreReply(out, 5, seq, new JSONObject().put("isFinished", true).put("isInterrupt", false).put("apps", list));
                    break;
                }
                case 7:
                    record("install:" + packageName + " " + request.optString("apkUrl"));
                    appStoreReply(out, 8, seq, new JSONObject().put("packageName", packageName).put("result", 0));
                    download(out, packageName, request.optString("apkUrl"));
                    break;
                case 10:
                    record("cancel:" + packageName);
                    synchronized (cancelled) {
                        cancelled.put(packageName, true);
                    }
                    break;
                case 11:
                    apps.remove(packageName);
                    record("uninstall:" + packageName);
                    appStoreReply(out, 12, seq, new JSONObject().put("result", 0).put("packageName", packageName));
                    break;
                case 14:
                    record("launch:" + packageName);
                    appStoreReply(out, 15, seq, new JSONObject().put("result", 0).put("packageName", packageName).put("uri", ""));
                    break;
                default:
                    break;
            }
        }
    }

    /** The MagicBox's icon server, which its app list names in each app's "iconUrl". */
    static final int ICON_PORT = 13511;

    /** Serves an app's icon: a PNG of one colour, taken from the package name. */
    private void icon(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String target = readLine(in).split(" ")[1];
        while (!readLine(in).isEmpty()) {
        }
        String packageName = target.substring(target.lastIndexOf('/') + 1);
        record("icon:" + packageName);
        byte[] png = stubs.api.ApiServer.png(packageName, 48, 48);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(png);
        out.flush();
    }

    /**
     * Fetches the APK with progress (downloading, 0x06), then installs it (finished, 0x12) under
     * the package and version its manifest names; a cancel stops it (0x0C), a failed fetch ends
     * it as having no network (0x18).
     */
    private void download(DataOutputStream out, String packageName, String apkUrl) {
        thread(() -> {
            try {
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(apkUrl).openConnection();
                ByteArrayOutputStream apk = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    int total = conn.getContentLength();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        apk.write(buffer, 0, n);
                        synchronized (cancelled) {
                            if (cancelled.remove(packageName) != null) {
                                status(out, packageName, 0x0C, 0);
                                return;
                            }
                        }
                        status(out, packageName, 0x06, total > 0 ? (int) (apk.size() * 99L / total) : 0);
                    }
                } catch (IOException e) {
                    status(out, packageName, 0x18, 0);
                    return;
                }
                try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
                        new java.io.ByteArrayInputStream(apk.toByteArray()))) {
                    for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        Matcher manifest = Pattern.compile("<manifest package=\"([^\"]+)\" versionCode=\"(\\d+)\"")
                                .matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                        if (entry.getName().equals("AndroidManifest.xml") && manifest.find()) {
                            apps.put(manifest.group(1), Integer.parseInt(manifest.group(2)));
                        }
                    }
                }
                status(out, packageName, 0x12, 100);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private void status(DataOutputStream out, String packageName, int status, int progress) throws IOException, JSONException {
        appStoreReply(out, 9, 0, new JSONObject().put("packageName", packageName).put("progress", progress)
                .put("appStatus", status).put("errorCode", 0));
    }

    private void appStoreReply(DataOutputStream out, int type, int seq, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] mid = ("{\"mid\":" + APPSTORE_MODULE + "}").getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(4 + mid.length + 8 + body.length);
        buffer.putInt(mid.length).put(mid).putInt(type).putInt(seq).put(body);
        frame(out, 20100, buffer);
    }

    private static void frame(DataOutputStream out, int id, ByteBuffer payload) throws IOException {
        synchronized (out) {
            out.writeInt(MAGIC);
            out.writeInt(SESSION);
            out.writeInt(id);
            out.writeInt(16 + payload.position());
            out.write(payload.array(), 0, payload.position());
            out.flush();
        }
    }

    private static void putString(ByteBuffer buffer, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buffer.putInt(bytes.length).put(bytes);
    }

    private static String getString(ByteBuffer buffer) {
        return getString(buffer.getInt(), buffer);
    }

    private static String getString(int length, ByteBuffer buffer) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- Skyworth (UDP 1980)

    /**
     * Speaks both discovery protocols on one socket: JSON {"type","cmd","param"} and "@str:k=v;".
     * Connect replies come from this socket, so the session continues on it.
     */
    private void skyworth(DatagramSocket socket, DatagramPacket packet, String text) throws IOException {
        SocketAddress from = packet.getSocketAddress();
        if (text.equals("@bye")) {
            record("disconnect");
        } else if (text.startsWith("@str:")) {
            Map<String, String> fields = new HashMap<>();
            for (String pair : text.substring(5).split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(pair.substring(0, eq), pair.substring(eq + 1).replace("%3D", "=").replace("%3B", ";"));
            }
            String command = fields.get("command");
            if ("SQ".equals(command)) {
                send(socket, from, "@str:command=SF;name=Android-" + DEVICE_NAME.replace(' ', '-') + ";version=43;");
            } else if ("CONREQ".equals(command)) {
                record("connect:" + fields.get("service"));
                send(socket, from, "@str:response=accepted;");
            } else if ("exec".equals(fields.get("action"))) {
                record("command:" + fields.get("command") + " " + fields.get("params"));
            } else if ("input".equals(fields.get("type"))) {
                record("input:" + fields.get("action") + " " + fields.get("params"));
            } else if ("query".equals(fields.get("action"))) {
                record("query:" + fields.get("attr"));
            } else if ("alivecheck".equals(fields.get("value"))) {
                send(socket, from, "@str:value=yes;");
            } else if ("@bye".equals(fields.get("value"))) {
                record("disconnect");
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            String type = json.optString("type");
            String cmd = json.optString("cmd");
            if ("search".equals(type)) {
                String param = new JSONObject().put("name", DEVICE_NAME).put("version", "43")
                        .put("servicesName", "ServerService").put("deviceType", "TV").toString();
                send(socket, from, new JSONObject().put("type", "search").put("cmd", "FINDSP").put("param", param).toString());
            } else if ("connect".equals(type) && "CONNECTSP".equals(cmd)) {
                record("connect:" + new JSONObject(json.getString("param")).getString("servicesName"));
                String param = new JSONObject().put("response", "accepted").toString();
                send(socket, from, new JSONObject().put("type", "connect").put("cmd", "CONNECTSP").put("param", param).toString());
            } else if ("connect".equals(type) && "DISCONNECTSP".equals(cmd)) {
                record("disconnect");
            } else if ("alive".equals(type)) {
                send(socket, from, new JSONObject().put("type", "response").put("cmd", "aliveCheck").put("param", "").toString());
            } else if ("command".equals(type) || "input".equals(type) || "info".equals(type)) {
                record(type + ":" + cmd + " " + json.optString("param"));
            }
        } catch (JSONException ignored) {
        }
    }
}

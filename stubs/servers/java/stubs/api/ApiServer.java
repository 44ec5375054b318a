package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's HTTP servers (TV app store, home previews, synced lists, users, app
 * updates, payment orders, support reports, downloads). It listens on a free loopback port as the
 * HTTP proxy that Java's standard setting (http.proxyHost, http.proxyPort; see {@link #proxyThisMachine})
 * sends the app's *.example hosts to, tells the hosts apart by the Host header, serves the data
 * files under stubs/servers/data/api/&lt;host&gt;/ and computes each answer from the request: store
 * paging headers, category filter and detail by id, user registration, order creation, signing
 * and state, report upload, an APK for each .apk URL (naming the package and version that the
 * data gives for that URL), a one-colour PNG for each .png URL, and the splash image with its
 * ETag. Orders start unpaid and stay so.
 */
public final class ApiServer {
    public static final File DATA = new File("stubs/servers/data/api");

    private final HttpServer server;

    /** Orders by id; each starts unpaid (status 0). */
    public final Map<Integer, Order> orders = new ConcurrentHashMap<>();
    /** Registered users: uuid to userId. */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** Uploaded reports by id: part name to the unzipped text. */
    public final Map<String, Map<String, String>> reports = new ConcurrentHashMap<>();
    /** Every request served, as "METHOD host path?query". */
    public final List<String> requests = new ArrayList<>();

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final KeyPair signingKey;

    public static final class Order {
        public final int id;
        public final Map<String, String> form;
        public volatile int status = 0;

        Order(int id, Map<String, String> form) {
            this.id = id;
            this.form = form;
        }
    }

    public ApiServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        signingKey = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        // each request on its own thread, as a real server does, so a held download stalls no other
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /**
     * Makes this server the HTTP proxy of every client in this JVM (Java's standard setting;
     * loopback addresses, such as the stand-in TVs', still go direct).
     */
    public void proxyThisMachine() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Downloads of these paths stop half way until released. */
    private final Map<String, java.util.concurrent.CountDownLatch> held = new ConcurrentHashMap<>();

    public void hold(String path) {
        held.put(path, new java.util.concurrent.CountDownLatch(1));
    }

    public void release(String path) {
        held.remove(path).countDown();
    }

    public void stop() {
        for (java.util.concurrent.CountDownLatch latch : held.values()) latch.countDown();
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> query = parseForm(rawQuery);
            String method = ex.getRequestMethod();
            synchronized (requests) {
                requests.add(method + " " + host + ex.getRequestURI().getRawPath() + (rawQuery != null ? "?" + rawQuery : ""));
            }
            if ("GET".equals(method) && path.endsWith(".apk")) {
                sendBytes(ex, "application/vnd.android.package-archive", apk("http://" + host + path), held.get(path));
                return;
            }
            if ("GET".equals(method) && path.endsWith(".png")) {
                sendBytes(ex, "image/png", png(path, 48, 48), held.get(path));
                return;
            }
            switch (host) {
                case "api.tvstore.example":
                    store(ex, path, query);
                    return;
                case "api.preview-service.example":
                    JSONObject previews = new JSONObject(read(host, "v2/preview.json"));
                    JSONArray items = previews.optJSONArray(String.valueOf(query.get("tag")));
                    send(ex, 200, String.valueOf(items != null ? items : new JSONArray()), null);
                    return;
                case "api.store.example":
                    orders(ex, path, query, "POST".equals(method) ? parseForm(body(ex)) : null);
                    return;
                case "support.vendor.example":
                    report(ex, path);
                    return;
                case "api.vendor.example":
                    if ("/hexlink/welcome".equals(path)) {
                        splash(ex, query);
                        return;
                    }
                    if ("POST".equals(method) && "/users".equals(path)) {
                        register(ex, parseForm(body(ex)));
                        return;
                    }
                    if ("/live/live-soft".equals(path)) {
                        JSONObject byChannel = new JSONObject(read(host, "live/live-soft.json"));
                        String channel = query.containsKey("tvch") ? query.get("tvch") : "1";
                        send(ex, 200, String.valueOf(byChannel.has(channel)
                                ? byChannel.get(channel) : byChannel.get("1")), null);
                        return;
                    }
                    break;
                default:
                    break;
            }
            // any other GET: the data file at the host and path
            File file = new File(new File(DATA, host), path);
            if (file.isDirectory()) {
                file = new File(file, "index.json");
            }
            if ("GET".equals(method) && file.isFile()) {
                send(ex, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), null);
            } else {
                send(ex, 404, "{\"error\":\"not found\"}", null);
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}", null);
        }
    }

    // ------------------------------------------------------------------ app store

    /** Store files: &lt;store&gt;.json = {"categories": [groups], "apps": [app objects with "categoryId"]}. */
    private void store(HttpExchange ex, String path, Map<String, String> query) throws Exception {
        String[] parts = path.substring(1).split("/");
        JSONObject store = new JSONObject(read("api.tvstore.example", parts[0] + ".json"));
        JSONArray apps = store.getJSONArray("apps");
        if ("fanhe-store".equals(parts[0])) {
            // categories at the root, a category's apps at /fanhe-store/<categoryId>, no paging
            if (parts.length < 2) {
                send(ex, 200, store.getJSONArray("categories").toString(), null);
            } else {
                send(ex, 200, inCategory(apps, parts[1]).toString(), null);
            }
            return;
        }
        if (parts.length == 2 && "categories".equals(parts[1])) {
            send(ex, 200, store.getJSONArray("categories").toString(), null);
        } else if (parts.length == 3 && "apps".equals(parts[1])) {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (parts[2].equals(String.valueOf(app.get("id")))) {
                    // the detail adds the app's "detail" keys to its list entry
                    JSONObject detail = new JSONObject(app.toString());
                    JSONObject extra = (JSONObject) detail.remove("detail");
                    for (java.util.Iterator<String> it = extra != null ? extra.keys() : null; it != null && it.hasNext(); ) {
                        String key = it.next();
                        detail.put(key, extra.get(key));
                    }
                    send(ex, 200, detail.toString(), null);
                    return;
                }
            }
            send(ex, 404, "{\"error\":\"no such app\"}", null);
        } else if (parts.length == 2 && "apps".equals(parts[1])) {
            JSONArray matching = inCategory(apps, query.get("category"));
            int perPage = query.containsKey("pagesize") ? Integer.parseInt(query.get("pagesize")) : 20;
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            int pageCount = Math.max(1, (matching.length() + perPage - 1) / perPage);
            JSONArray slice = new JSONArray();
            for (int i = (page - 1) * perPage; i < Math.min(matching.length(), page * perPage); i++) {
                slice.put(matching.get(i));
            }
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("X-Pagination-Total-Count", String.valueOf(matching.length()));
            headers.put("X-Pagination-Page-Count", String.valueOf(pageCount));
            headers.put("X-Pagination-Current-Page", String.valueOf(page));
            headers.put("X-Pagination-Per-Page", String.valueOf(perPage));
            send(ex, 200, slice.toString(), headers);
        } else {
            send(ex, 404, "{\"error\":\"not found\"}", null);
        }
    }

    private static JSONArray inCategory(JSONArray apps, String categoryId) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (categoryId == null || categoryId.equals(app.optString("categoryId"))) {
                JSONObject entry = new JSONObject(app.toString());
                entry.remove("detail");
                result.put(entry);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ users

    private void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String uuid = form.get("uuid");
        if (uuid == null || uuid.isEmpty() || form.get("nickName") == null) {
            send(ex, 400, "{\"error\":\"uuid and nickName are required\"}", null);
            return;
        }
        String userId = users.computeIfAbsent(uuid, k -> "user" + nextId.getAndIncrement());
        send(ex, 201, "{\"userId\":" + JSONObject.quote(userId) + "}", null);
    }

    // ------------------------------------------------------------------ payment orders

    private void orders(HttpExchange ex, String path, Map<String, String> query, Map<String, String> form)
            throws Exception {
        if ("/orders".equals(path) && form != null) {
            String problem = checkOrder(form);
            if (problem != null) {
                send(ex, 400, "{\"error\":" + JSONObject.quote(problem) + "}", null);
                return;
            }
            Order order = new Order(nextId.getAndIncrement(), form);
            orders.put(order.id, order);
            JSONObject reply = new JSONObject();
            reply.put("orderId", order.id);
            reply.put("currentInvoiceId", "INV" + order.id);
            if ("WECHAT".equals(form.get("paymentMethod"))) {
                reply.put("prepayId", "PREPAY" + order.id);
            }
            send(ex, 201, reply.toString(), null);
        } else if ("/orders/sign".equals(path) && form != null) {
            if ("wechat".equals(query.get("method"))) {
                TreeMap<String, String> sorted = new TreeMap<>(form);
                for (String key : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
                    if (!sorted.containsKey(key)) {
                        send(ex, 400, "{\"error\":\"missing " + key + "\"}", null);
                        return;
                    }
                }
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> e : sorted.entrySet()) {
                    text.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                text.append("key=stand-in");
                send(ex, 200, "{\"signResult\":\"" + hex(MessageDigest.getInstance("MD5")
                        .digest(text.toString().getBytes(StandardCharsets.UTF_8))) + "\"}", null);
            } else {
                String preSign = form.get("preSignStr");
                if (preSign == null || preSign.isEmpty()) {
                    send(ex, 400, "{\"error\":\"missing preSignStr\"}", null);
                    return;
                }
                Signature rsa = Signature.getInstance("SHA1withRSA");
                rsa.initSign(signingKey.getPrivate());
                rsa.update(preSign.getBytes(StandardCharsets.UTF_8));
                send(ex, 200, "{\"signResult\":\"" + Base64.getEncoder().encodeToString(rsa.sign()) + "\"}", null);
            }
        } else if (path.matches("/orders/\\d+")) {
            Order order = orders.get(Integer.parseInt(path.substring("/orders/".length())));
            if (order == null) {
                send(ex, 404, "{\"error\":\"no such order\"}", null);
                return;
            }
            if (form != null && form.containsKey("status")) {
                int status = Integer.parseInt(form.get("status"));
                // a client may only cancel (2) an order that is not paid
                if (status != 2 || order.status == 1) {
                    send(ex, 409, "{\"error\":\"refused\"}", null);
                    return;
                }
                order.status = status;
            }
            send(ex, 200, "{\"orderId\":" + order.id + ",\"status\":" + order.status + "}", null);
        } else {
            send(ex, 404, "{\"error\":\"not found\"}", null);
        }
    }

    /** The TV's order query must name a known merchant and carry its SHA-1 signature. */
    private String checkOrder(Map<String, String> form) throws Exception {
        for (String key : new String[]{"uuid", "paymentMethod", "merchantId", "amount", "subject", "signature"}) {
            if (form.get(key) == null) {
                return "missing " + key;
            }
        }
        JSONObject merchants = new JSONObject(read("api.store.example", "merchants.json"));
        String secret = merchants.optString(form.get("merchantId"), null);
        if (secret == null) {
            return "unknown merchant";
        }
        String signed = "merchantId=" + form.get("merchantId")
                + "&merchantOrderNo=" + encode(form.get("merchantOrderNo"))
                + "&orderType=" + encode(form.get("orderType"))
                + "&amount=" + form.get("amount")
                + "&subject=" + encode(form.get("subject"))
                + "&remarks=" + encode(form.get("remarks"))
                + "&extraData=" + encode(form.get("extraData"))
                + "&signSecret=" + secret;
        String expected = hex(MessageDigest.getInstance("SHA1").digest(signed.getBytes(StandardCharsets.UTF_8)));
        return expected.equals(form.get("signature")) ? null : "bad signature";
    }

    // ------------------------------------------------------------------ support reports

    private void report(HttpExchange ex, String path) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!"/reports".equals(path) || !"POST".equals(ex.getRequestMethod()) || b < 0) {
            send(ex, 400, "{\"error\":\"multipart report expected\"}", null);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] boundary = ("--" + type.substring(b + "boundary=".length()).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new LinkedHashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (name.find()) {
                if (headers.toLowerCase().contains("content-encoding: gzip")) {
                    content = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(content)));
                }
                parts.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        for (String needed : new String[]{"report.json", "property.txt", "report.log"}) {
            if (!parts.containsKey(needed)) {
                send(ex, 400, "{\"error\":\"missing part " + needed + "\"}", null);
                return;
            }
        }
        new JSONObject(parts.get("report.json")).getString("platform");
        String id = "R" + nextId.getAndIncrement();
        reports.put(id, parts);
        send(ex, 201, "{\"url\":\"/reports/" + id + "\",\"short\":{\"id\":\"" + id + "\"}}", null);
    }

    // ------------------------------------------------------------------ downloads

    /**
     * An APK for the download URL: a zip whose AndroidManifest.xml names the package and version
     * that the data files give for that URL (else the file's name and version 1), with a body of
     * 16 KB.
     */
    private static byte[] apk(String url) throws IOException {
        String name = url.substring(url.lastIndexOf('/') + 1, url.length() - ".apk".length());
        int version = 1;
        JSONObject entry = dataEntry(DATA, url);
        if (entry != null) {
            name = entry.optString("packageId", entry.optString("packageName", name));
            version = entry.optInt("versionCode", 1);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.setLevel(java.util.zip.Deflater.NO_COMPRESSION);
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + name + "\" versionCode=\"" + version + "\"/>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
            byte[] body = new byte[16384];
            new java.util.Random(name.hashCode()).nextBytes(body);
            zip.write(body);
        }
        return bytes.toByteArray();
    }

    /** The object in the data files whose "downloadUrl" is url, or null. */
    private static JSONObject dataEntry(File dir, String url) throws IOException {
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            String text = file.isDirectory() ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject found = null;
            try {
                found = file.isDirectory() ? dataEntry(file, url)
                        : text.contains("\"" + url + "\"") ? find(new org.json.JSONTokener(text).nextValue(), url) : null;
            } catch (JSONException e) {
                // not a JSON file
            }
            if (found != null) return found;
        }
        return null;
    }

    private static JSONObject find(Object json, String url) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (url.equals(object.optString("downloadUrl"))) return object;
            for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
                JSONObject found = find(object.get(it.next()), url);
                if (found != null) return found;
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                JSONObject found = find(((JSONArray) json).get(i), url);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A PNG of one colour, taken from the path, of that size. */
    public static byte[] png(String path, int width, int height) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++) image.setRGB(i % width, i / width, path.hashCode() | 0x404040);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The splash image in the size the request asks for (the phone's screen when it gives none),
     * tagged with its ETag; a request that already holds that ETag gets 304.
     */
    private static void splash(HttpExchange ex, Map<String, String> query) throws IOException {
        int width = Integer.parseInt(query.getOrDefault("width", "0"));
        int height = Integer.parseInt(query.getOrDefault("height", "0"));
        byte[] image = png("/hexlink/welcome", width > 0 ? width : 360, height > 0 ? height : 640);
        String etag;
        try {
            etag = "\"" + hex(MessageDigest.getInstance("SHA1").digest(image)) + "\"";
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("ETag", etag);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        sendBytes(ex, "image/png", image, null);
    }

    /** Sends the bytes; a held download stops half way until it is released. */
    private static void sendBytes(HttpExchange ex, String type, byte[] bytes,
            java.util.concurrent.CountDownLatch hold) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, 0, bytes.length / 2);
            out.flush();
            if (hold != null) hold.await();
            out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String read(String host, String name) throws IOException {
        return new String(Files.readAllBytes(new File(new File(DATA, host), name).toPath()), StandardCharsets.UTF_8);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            form.put(key, eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "");
        }
        return form;
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte d : digest) {
            sb.append(String.format("%02X", d & 0xff));
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int code, String text, Map<String, String> headers) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

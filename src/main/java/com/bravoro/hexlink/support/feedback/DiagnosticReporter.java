/*
 * Gathers a device diagnostic bundle and uploads it as a multipart form. collectReport runs on a
 * new thread: it writes a gzip-compressed report.json with app, screen, build, ABI and
 * network-interface details, plus the output of getprop and a logcat dump, into reportDir. It
 * wraps the three files as attachments and passes them to the caller's callback on that same
 * thread. reportCollection then posts the files with OkHttp and parses the JSON reply into a
 * FeedbackResult. The constructor sets only reportDir and the two signatures; the other public
 * fields are read when report.json is built.
 */
package com.bravoro.hexlink.support.feedback;

import android.os.Binder;
import android.os.Build;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.bravoro.blank.system.util.ShellCommand;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.http.HttpUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticReporter {
    /**
     * Created eagerly when the class loads, and nothing in this class sets it back to null, so the
     * locked branch of getInstance never runs.
     */
    private static volatile DiagnosticReporter instance =
            new DiagnosticReporter();

    public static DiagnosticReporter getInstance() {
        if (instance == null) {
            synchronized (DiagnosticReporter.class) {
                if (instance == null) {
                    instance = new DiagnosticReporter();
                }
            }
        }
        return instance;
    }

    public File reportDir;
    public String packageName;
    public String channel;
    public String versionName;
    public int versionCode;
    public String gitCommit;
    public String systemSignature;
    public String mySignature;

    private DiagnosticReporter() {
        // ScreenConfig.dataDir is read once, here; if it is null at this point, new File(null,
        // name) resolves report files against the process's working directory.
        this.reportDir = ScreenConfig.dataDir;
        this.systemSignature = "";
        this.mySignature = "";
    }

    /**
     * While this is true, further collectReport calls are ignored and their callbacks are never
     * invoked.
     */
    boolean collecting = false;

    public final void collectReport(final CollectCallback callback) {
        if (!collecting) {
            collecting = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The three files are produced one after another. Each step logs a failure and
                    // still returns its File, so an attachment can point to a missing or partial
                    // file.
                    File reportFile = generateReport();
                    File propertyFile = runShellToFile("getprop", "property.txt");
                    // The log is saved under a timestamped name such as yyyy-MM-dd_HH-mm-ss.log,
                    // but the attachment below uploads it as report.log.
                    File logFile = runShellToFile("logcat -v time -d",
                            AnalyticsReporter.getTimestamp() + ".log");
                    ReportCollection collection = new ReportCollection();
                    collection.addAttachment(new ReportAttachment(reportFile, "report.json", "report.json"));
                    collection.addAttachment(new ReportAttachment(propertyFile, "property.txt", "property.txt"));
                    collection.addAttachment(new ReportAttachment(logFile, "report.log", "report.log"));
                    // Runs on the worker thread, so a callback that touches the UI must post to
                    // the main thread itself.
                    callback.onCollected(collection);
                    collecting = false;
                }
            }).start();
        }
    }

    /**
     * Adds one form part per attachment, in insertion order, using the headers ReportAttachment
     * built. Each file is streamed as application/octet-stream, and the part's gzip
     * Content-Encoding header marks its bytes as compressed.
     */
    public final void reportCollection(ReportCollection collection, final ReportCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (ReportAttachment attachment : collection.attachments) {
            MediaType mediaType = MediaType.parse("application/octet-stream");
            File file = attachment.file;
            // A null file throws here on the caller's thread, before any request is made.
            if (file == null) {
                throw new NullPointerException("content == null");
            }
            builder.addPart(MultipartBody.Part.create(attachment.headers, RequestBody.create(mediaType, file)));
        }
        MultipartBody body = builder.build();
        Request reportRequest = new Request.Builder()
                .url("https://support.vendor.example/reports")
                .method("POST", body).build();

        // enqueue runs the call on OkHttp's dispatcher, so both callback methods run on a
        // background thread.
        this.httpClient.newCall(reportRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response r) throws IOException {
                // The body is read whatever the status code is; a reply that is not the expected
                // JSON reaches onError as a JSONException.
                String result = r.body().string();
                try {
                    FeedbackResult res = new FeedbackResult(result);
                    callback.onSuccess(res);
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Field initializers run during construction, so this client is fetched when the eager
     * singleton is created at class load.
     */
    final OkHttpClient httpClient = HttpUtils.getClient();

    /**
     * Fields are added in order until something throws. The finally block then writes whatever
     * JSON exists so far, gzip-compressed. Example: if collectNetworkInfo throws SocketException,
     * the file holds every key except "network", because "abi" is already stored.
     */
    final File generateReport() {
        File report = new File(this.reportDir, "report.json");
        JSONObject json = new JSONObject();
        try {
            json.put("platform", "Android");
            json.put("packageName", this.packageName);
            json.put("channel", this.channel);
            json.put("versionName", this.versionName);
            json.put("versionCode", this.versionCode);
            json.put("gitCommit", this.gitCommit);
            json.put("dpi", ScreenConfig.ScreenMetrics.densityDpi);
            json.put("width", ScreenConfig.ScreenMetrics.shortSide);
            json.put("height", ScreenConfig.ScreenMetrics.longSide);
            json.put("systemSignature", this.systemSignature);
            json.put("mySignature", this.mySignature);
            json.put("model", android.os.Build.MODEL);
            json.put("os", String.format("Android %s", Build.VERSION.RELEASE));
            json.put("api", Build.VERSION.SDK_INT);
            json.put("pid", android.os.Process.myPid());
            // Outside an incoming binder call, getCallingUid returns this process's own uid.
            json.put("uid", Binder.getCallingUid());
            JSONArray arrayAbis = new JSONArray();
            // API 21 and later list every supported ABI; older releases only offer the two legacy
            // fields.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (String name : Build.SUPPORTED_ABIS
                        ) {
                    arrayAbis.put(name);
                }
            } else {
                arrayAbis.put(android.os.Build.CPU_ABI);
                arrayAbis.put(android.os.Build.CPU_ABI2);
            }
            json.put("abi", arrayAbis);
            JSONArray array = collectNetworkInfo();
            json.put("network", array);
        } catch (JSONException e) {
            Logger.warn("generate report error!");
        } catch (SocketException | UnknownHostException | NullPointerException se) {
            Logger.warn("can't collect network interfaces info!");
        } finally {
            try {
                FileOutputStream fos = new FileOutputStream(report);
                try {
                    // Closing the gzip stream flushes its trailer and closes fos; the outer
                    // finally still closes fos if the write throws first.
                    GZIPOutputStream os = new GZIPOutputStream(new BufferedOutputStream(fos));
                    os.write(json.toString().getBytes());
                    os.close();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.warn("write report error!");
            }
        }
        return report;
    }

    /**
     * Produces one JSON object for each address on each interface. The "subnet" key holds the
     * broadcast address, which is null for IPv6 addresses and is then stored as the string "null".
     * getNetworkInterfaces returns null when no interfaces are found, which makes Collections.list
     * throw NullPointerException; generateReport catches that.
     */
    private static JSONArray collectNetworkInfo()
            throws UnknownHostException, SocketException, JSONException, NullPointerException {
        JSONArray array = new JSONArray();
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        for (NetworkInterface intf : Collections.list(interfaces)
                ) {
            for (InterfaceAddress addr : intf.getInterfaceAddresses()) {
                JSONObject j = new JSONObject();
                String ip = addr.getAddress() != null ?
                        addr.getAddress().toString().replace("/", "") : "null";
                String broadcast = addr.getBroadcast() != null ?
                        addr.getBroadcast().toString().replace("/", "") : "null";
                j.put("ip", ip);
                j.put("subnet", broadcast);
                // The prefix length, for example 24 for an address on a /24 IPv4 network.
                j.put("prefix", addr.getNetworkPrefixLength());
                array.put(j);
            }
        }
        return array;
    }

    /**
     * cmd is split on spaces without a shell, so pipes and quoting do not work, and its program is
     * found as ShellCommand finds adb. Only stdout is captured. On failure the returned file may be
     * missing or partial.
     */
    final File runShellToFile(String cmd, String fileName) {
        // Always written to reportDir under fileName, replacing any earlier file with that name.
        File report = new File(this.reportDir, fileName);
        try {
            Process p = Runtime.getRuntime().exec(ShellCommand.words(cmd));
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            char[] buf = new char[1024];
            StringBuilder sb = new StringBuilder();
            int len;
            // read returns -1 at end of stream, which ends the loop. Stdout is drained before
            // waitFor so the child cannot stall on a full pipe.
            while ((len = reader.read(buf)) > 0) {
                sb.append(buf, 0, len);
            }
            reader.close();
            // The exit status is ignored; only the captured text is saved.
            p.waitFor();
            String result = sb.toString();
            FileOutputStream fos = new FileOutputStream(report);
            try {
                GZIPOutputStream os = new GZIPOutputStream(new BufferedOutputStream(fos));
                os.write(result.getBytes());
                os.close();
            } finally {
                fos.close();
            }
            // Releases the child process once its output has been saved.
            p.destroy();
        } catch (IOException | InterruptedException e) {
            Logger.warn("exception when run shell:" + e.getMessage());
        }
        return report;
    }


    /**
     * Both methods are called on an OkHttp background thread.
     */
    public interface ReportCallback {
        void onSuccess(FeedbackResult result);

        void onError(Exception e);
    }

    /**
     * Called on the worker thread that collectReport started.
     */
    public interface CollectCallback {
        void onCollected(ReportCollection collection);
    }
}

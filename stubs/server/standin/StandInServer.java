package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (../shared/API.md): a small HTTP server on 127.0.0.1, state in memory, seeded
 * from standin/seed.json. Paths: api/ = domainUrl, news/ = newsdomainUrl, img/ = image host, h5/ = H5 pages,
 * res/ = JSON files, apk/ = update package. The doctor's / operator's side is done through the public methods.
 */
public class StandInServer {
    private HttpServer http;
    private ExecutorService executor;
    private Api api;
    private String base;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free port and returns the base URL "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        api = new Api(base, loadSeed(base));
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return base;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public String base() {
        return base;
    }

    /** Points the app's ConfigNetwork at a server started at base. */
    public static void pointApp(String base) {
        ConfigNetwork c = ConfigNetwork.getInstance();
        c.domainUrl = base + "api/";
        c.newsdomainUrl = base + "news/";
        c.imgHostUrl = base + "img/";
        c.agreementUrl = base + "h5/agreement/index.html";
        c.internationalUrl = base + "res/webjson.json";
        c.defaultInternationalUrl = base + "h5/international/index.html";
        c.homeTipsUrl = base + "res/tipsJsonFile.json";
    }

    private static JSONObject loadSeed(String base) throws IOException {
        byte[] b = Files.readAllBytes(new File(System.getProperty("standin.seed", "stubs/server/standin/seed.json")).toPath());
        return JSON.parseObject(new String(b, StandardCharsets.UTF_8).replace("{base}", base));
    }

    // ---- the other side (doctor, operator) and what a test reads; inquiry ids are the ints the app gets as inquery_id ----

    /** The SMS code last sent to phone and not yet used, else null. */
    public String lastCode(String phone) { return api.lastCode(phone); }

    /** An account of the old kind, signed up without a phone (phone_ok 0 until it binds one). */
    public void addAccount(String account, String password) { api.addAccount(account, password); }

    /** checkup's app block: type 0 none (default), 1 optional, 2 forced; url null = this server's APK. */
    public void setUpdate(int type, String url) { api.setUpdate(type, url); }

    /** While on, every reply but video/v2/ticket and count_video is ret 2222 with the checkup data. */
    public void setForceUpdate(boolean on) { api.force2222 = on; }

    /** A doctor takes a waiting inquiry: status 3. */
    public void acceptInquiry(int inqueryId, String doctorId) { api.accept(inqueryId, doctorId); }

    /** The doctor asks for the fee: status 1 and an order number. */
    public void askPayment(int inqueryId, double fee) { api.askPayment(inqueryId, fee); }

    /** The doctor closes the inquiry with a standard write-up and the first seed medicine: status 4. */
    public void finishInquiry(int inqueryId) { api.finish(inqueryId, null, null, null); }

    /** The doctor closes the inquiry with this diagnosis, advice, medicine advice and medicines (a prescription if any): status 4. */
    public void finishInquiry(int inqueryId, String doctorDesc, String advice, String medicineDesc, String... medicineIds) {
        api.finish(inqueryId, doctorDesc, advice, medicineDesc, medicineIds);
    }

    /** The operator cancels an inquiry: status 5. */
    public void cancelInquiry(int inqueryId) { api.cancel(inqueryId); }

    /** The last inquiry created, 0 if none. */
    public int lastInquiryId() { return api.lastInquiryId(); }

    /** Copies of the state: an inquiry, an account (by account or phone), feedbacks, count_video calls. */
    public JSONObject inquiry(int inqueryId) { return api.copy(api.inquiries.get(inqueryId)); }

    public JSONObject user(String account) { return api.copy(api.findUser(account)); }

    public List<JSONObject> feedbacks() { return api.copy(api.feedbacks); }

    public List<JSONObject> videoEvents() { return api.copy(api.videoEvents); }

    /** What setPushToken registered under a push client id (device_token, env, uid), or null. */
    public JSONObject pushClient(String clientId) { return api.copy(api.pushClients.get(clientId)); }

    /** Paths requested so far ("api/app/v2/checkup", "img/face/101.jpg@!640x854", "apk/...", ...). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(1), type = "application/json; charset=utf-8";
        requests.add(path);
        byte[] body = readAll(ex.getRequestBody()), out = null;
        try {
            if (path.startsWith("api/") || path.startsWith("news/")) {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.startsWith("multipart/")) {
                    multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), params, files);
                } else {
                    form(new String(body, StandardCharsets.UTF_8), params);
                    form(ex.getRequestURI().getRawQuery(), params);
                }
                out = utf8(JSON.toJSONString(api.call(path.substring(path.indexOf('/') + 1), params, files)));
            } else if (path.startsWith("img/")) {
                String p = path.substring(4).replaceFirst("@!.*$", "");
                File f = api.uploaded(p);
                type = f != null ? "image/jpeg" : "image/png";
                out = f != null ? Files.readAllBytes(f.toPath()) : png(p.hashCode());
            } else if (path.startsWith("h5/")) {
                String html = api.page(path.substring(3));
                type = "text/html; charset=utf-8";
                out = html == null ? null : utf8(html);
            } else if (path.startsWith("res/")) {
                out = utf8(api.resource(path.substring(4)));
            } else if (path.startsWith("apk/") && path.endsWith(".apk")) {
                out = new byte[64 * 1024];
                new Random(path.hashCode()).nextBytes(out);
                type = "application/vnd.android.package-archive";
            }
            send(ex, out == null ? 404 : 200, type, out == null ? utf8("not found") : out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", utf8(String.valueOf(e)));
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    /** "k=v&k=v", values taken as sent (the app does not URL-encode them); split at the first '='. */
    private static void form(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(m.group(1), bytes);
            } else {
                params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A tiny solid-colour 8x8 PNG, colour from seed. */
    static byte[] png(int seed) throws IOException {
        BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) im.setRGB(i % 8, i / 8, seed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}

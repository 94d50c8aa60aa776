/*
 * Stand-in for the app's server, which can't be had here (see README). It answers the app's JSON
 * requests by their "code" (never by host: the hosts file points every host the app names at
 * 127.0.0.1), from an in-memory store loaded from the seed files beside it. Multipart uploads go to the
 * code in their form (the timeline upload, which has none, by path); GETs serve stored files and the register
 * captcha. The same handler serves HTTPS on port 443: keystore.p12 and truststore.p12 (password changeit) were
 * made with keytool -genkeypair -alias stub -keyalg RSA -validity 36500 -storetype PKCS12
 * -ext SAN=dns:<every name in hosts>,ip:127.0.0.1, then -exportcert of that certificate and -importcert into the truststore.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    public static final File DIR = new File(System.getProperty("stub.server.dir", "stubs/server"));
    static final Map<String, Handler> ROUTES = new HashMap<>();

    static {
        AccountRoutes.register(ROUTES);
        HomeRoutes.register(ROUTES);
        ClassRoutes.register(ROUTES);
        RecordRoutes.register(ROUTES);
        ChatRoutes.register(ROUTES);
        CloudRoutes.register(ROUTES);
        TaskRoutes.register(ROUTES);
        PayRoutes.register(ROUTES);
    }

    private static BackendServer running;
    public final Store store;

    private BackendServer() throws Exception {
        store = new Store(DIR);
    }

    /**
     * Starts the server once per class loader; where another loader (another test sandbox) holds
     * the port already, that server goes on serving and null is returned.
     */
    public static synchronized BackendServer start() throws Exception {
        if (running != null) {
            return running;
        }
        BackendServer s = new BackendServer();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", s::serve);
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", s::serve);
            https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            https.start();
        } catch (BindException e) {
            return null;
        }
        running = s;
        return s;
    }

    /** The TLS key of keystore.p12 (a certificate for every host name in the hosts file). */
    static SSLContext tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the JVM's providers; the JDK's TLS that serves here builds its
        // table of EC groups once, from the first "EC" AlgorithmParameters, and Conscrypt's throws on binary
        // curves: the handshake then never answers. So that table is built here, without Conscrypt.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        return ssl;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 and :443");
    }

    void serve(HttpExchange ex) throws IOException {
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex);
                return;
            }
            byte[] in = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body;
            synchronized (store) {
                if ("/stub/reset".equals(ex.getRequestURI().getPath())) {
                    // tests start each class from the seed data
                    store.reset();
                    body = "ok";
                } else if (type != null && type.startsWith("multipart/form-data")) {
                    body = upload(ex.getRequestURI().getPath(), type, in);
                } else {
                    body = answer(JSON.parseObject(new String(in, StandardCharsets.UTF_8)));
                }
            }
            send(ex, 200, body.startsWith("{") ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A stored file by its path (thumbnail names "_BRE" give the picture itself), or the register captcha. */
    void get(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/apps/yzmServ")) {
            String query = ex.getRequestURI().getQuery();
            String uuid = query == null ? "" : query.replaceAll(".*uuid=([^&]*).*", "$1");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            synchronized (store) {
                store.codes.put("yzm:" + uuid, code);
            }
            send(ex, 200, "image/png", captcha(code));
            return;
        }
        byte[] file;
        synchronized (store) {
            file = store.files.get(path);
            if (file == null) {
                file = store.files.get(path.replace("_BRE", ""));
            }
        }
        if (file == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
            send(ex, 200, "png".equals(ext) ? "image/png" : "jpg".equals(ext) ? "image/jpeg" : "application/octet-stream", file);
        }
    }

    private static final Random RANDOM = new Random();

    /** The code drawn as a small PNG. */
    static byte[] captcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.drawLine(RANDOM.nextInt(80), RANDOM.nextInt(30), RANDOM.nextInt(80), RANDOM.nextInt(30));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            g.drawString(code.substring(i, i + 1), 8 + i * 17, 23 + RANDOM.nextInt(5) - 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * A multipart upload: the file is stored and served under /files/<id>.<ext>; the form, with fileUrl,
     * fileName and (for images) width/height added, goes to the handler of its code as the request data.
     * The timeline upload has no code: its caller wants the plain text "ok".
     */
    String upload(String path, String type, byte[] in) throws Exception {
        JSONObject form = new JSONObject();
        byte[] file = parts(in, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), form);
        if (file == null) {
            return answer(request(form));
        }
        String name = form.getString("fileName");
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
        String url = "/files/" + store.newId() + "." + ext.toLowerCase();
        store.files.put(url, file);
        form.put("fileUrl", url);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
        if (img != null) {
            form.put("width", String.valueOf(img.getWidth()));
            form.put("height", String.valueOf(img.getHeight()));
        }
        if (path.endsWith("/appUploadImg")) {
            return ClassRoutes.timelineUpload(store, form);
        }
        return answer(request(form));
    }

    private static JSONObject request(JSONObject form) {
        JSONObject req = new JSONObject();
        req.put("code", form.getString("code"));
        req.put("token", form.getString("token"));
        req.put("data", form);
        return req;
    }

    /** Puts the text parts of a multipart body into form and returns the file part (its name as "fileName"). */
    static byte[] parts(byte[] in, String boundary, JSONObject form) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (int at = indexOf(in, sep, 0), next; at >= 0; at = next) {
            next = indexOf(in, sep, at + sep.length);
            int headEnd = indexOf(in, blank, at);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(in, at + sep.length, headEnd - at - sep.length, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(in, headEnd + blank.length, next - 2);
            String fileName = attr(head, "filename");
            if (fileName != null) {
                file = value;
                form.put("fileName", fileName);
            } else {
                form.put(attr(head, "name"), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            int j = 0;
            while (j < what.length && in[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    /** One JSON request {code, token, data} to its reply {head:{succFlag, retMsg}, body}. */
    String answer(JSONObject req) throws Exception {
        String code = req.getString("code");
        Handler h = ROUTES.get(code);
        JSONObject head = new JSONObject();
        JSONObject reply = new JSONObject();
        reply.put("head", head);
        if (h == null) {
            head.put("succFlag", "1");
            head.put("retMsg", "未知请求 " + code);
        } else {
            try {
                reply.put("body", h.handle(new Call(code, req.getString("token"), req.getJSONObject("data"), store)));
                head.put("succFlag", "0");
                head.put("retMsg", "");
            } catch (Call.Fail f) {
                head.put("succFlag", "1");
                head.put("retMsg", f.getMessage());
            }
        }
        return JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

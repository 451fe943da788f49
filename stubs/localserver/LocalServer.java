/*
 * Stand-in for the upload, gray-config, QA and file servers the plug-in talks to (they are not here).
 * One small HTTP server on this machine: GET /files/<path> serves <root>/files/<path>; every request is
 * kept under <root>/received/ (method, path, query, headers, body) where a run can read it; each path
 * answers what its registered Answer gives, otherwise 200 "ok". startHttps serves the same over HTTPS
 * with a self-signed certificate for 127.0.0.1 that it makes with the JDK's keytool and that this
 * process then trusts, as a device trusts a server's certificate.
 *
 * Upload endpoints, answered as the plug-in's uploaders read them (see answerUploads): crash files
 * (POST, the file as the body, its fields in the query) and the error, APM and block JSON (POST) go
 * to whatever path the config or the upload prefix names and get 200; the QA server's get_dy_token,
 * upload_dy_info and upload_dy_picfiles; the account kit's identifier GET; the voice messages'
 * upload (voice/upload), whose files are then served under files/voice/; the APM gray-config
 * request (issueProfile), answered with the monitor profile the server holds (grayProfile sets it).
 *
 * Standalone: java -cp target/classes localserver.LocalServer [port] [root]
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class LocalServer {

    /** What one path answers: the status and the body. */
    public interface Answer {
        Reply answer(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The bytes of the multipart part with that name, or null. */
        public byte[] part(String name) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int part = text.indexOf("; name=\"" + name + "\"");
            if (part < 0) {
                return null;
            }
            int start = text.indexOf("\r\n\r\n", part) + 4;
            int end = text.indexOf("\r\n" + text.substring(0, text.indexOf("\r\n")), start);
            return Arrays.copyOfRange(body, start, end);
        }

        /** The request line, then the body as text, or its size when it is binary (holds a NUL). */
        @Override
        public String toString() {
            String text = new String(body, StandardCharsets.UTF_8);
            return method + " " + path + (query != null ? "?" + query : "") + "\n"
                    + (text.indexOf('\0') < 0 ? text : "(" + body.length + " bytes, binary)");
        }
    }

    public static final class Reply {
        public final int status;
        public final byte[] body;

        public Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final File root;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    public LocalServer(int port, File root) throws IOException {
        this(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), root);
    }

    private LocalServer(HttpServer server, File root) {
        this.root = root;
        new File(root, "files").mkdirs();
        new File(root, "received").mkdirs();
        this.server = server;
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        answerUploads();
    }

    private final Set<String> qaTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> identifiers = new ConcurrentHashMap<>();
    private volatile String grayProfile = "{\"enable\":1,\"monitor_options\":127,\"monitor_interval\":1,"
            + "\"monitor_times\":3600,\"upload_interval\":300}";

    /** The monitor profile (one line of JSON) that the gray-config server gives out from now on. */
    public void grayProfile(String configJson) {
        grayProfile = configJson;
    }

    /**
     * The QA server hands out a token, takes the url-encoded data only with a token it gave out,
     * then the screenshots' zip as the multipart part "picfiles"; its replies are JSON with "ret".
     * The account kit gives each device (deviceId and model as sent) one identifier, as
     * "0,<hex>". The gray-config server answers a monitor's request (JSON naming its game_id) on
     * one line with its profile as RetValue.ConfigJson. The account kit holds no DES key: the client's is a blanked literal and none is made, so the
     * identifier goes hex-coded but not encrypted.
     */
    private void answerUploads() {
        answer("/get_dy_token", request -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            qaTokens.add(token);
            return new Reply(200, "{\"ret\":true,\"token_id\":\"" + token + "\"}");
        });
        answer("/upload_dy_info", request -> qaTokens.contains(
                param(new String(request.body, StandardCharsets.UTF_8), "token_id"))
                ? new Reply(200, "{\"ret\":true}")
                : new Reply(200, "{\"ret\":false,\"info\":\"unknown token_id\"}"));
        answer("/upload_dy_picfiles", request -> request.part("picfiles") != null
                ? new Reply(200, "{\"ret\":true}")
                : new Reply(200, "{\"ret\":false,\"info\":\"no picfiles\"}"));
        answer("/api/DYMonitorApi/issueProfile", request -> new String(request.body, StandardCharsets.UTF_8)
                .contains("\"game_id\"")
                ? new Reply(200, "{\"Result\":1,\"RetValue\":{\"ConfigJson\":" + grayProfile + "}}")
                : new Reply(200, "{\"Result\":0}"));
        answer("/func/iface_user_r.aspx", request -> {
            String device = param(request.query, "deviceId") + "/" + param(request.query, "model");
            String id = identifiers.computeIfAbsent(device, d -> UUID.randomUUID().toString());
            StringBuilder hex = new StringBuilder("0,");
            for (byte b : id.getBytes(StandardCharsets.UTF_8)) {
                hex.append(String.format("%02X", b));
            }
            return new Reply(200, hex.toString());
        });
        answer("/voice/upload", this::keepVoiceFile);
    }

    /**
     * A voice message comes as the multipart part "file"; it is kept as files/voice/<its name> and
     * the answer is "0,<its url>", or "1,no file" without that part.
     */
    private Reply keepVoiceFile(Request request) throws IOException {
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String disposition = "name=\"file\"; filename=\"";
        int part = body.indexOf(disposition);
        if (part < 0) {
            return new Reply(200, "1,no file");
        }
        part += disposition.length();
        String name = new File(body.substring(part, body.indexOf('"', part))).getName();
        File file = new File(root, "files/voice/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), request.part("file"));
        return new Reply(200, "0," + url() + "files/voice/" + name);
    }

    /** A url-encoded name's value in a query or form body, or null. */
    private static String param(String encoded, String name) throws IOException {
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /** Starts a server on port (0 takes a free one) keeping its files under root. */
    public static LocalServer start(int port, String root) throws IOException {
        LocalServer local = new LocalServer(port, new File(root));
        local.server.start();
        System.out.println("local server on " + local.url());
        return local;
    }

    /** Starts an HTTPS server on port keeping its files under root; this process trusts it. */
    public static LocalServer startHttps(int port, String root) throws IOException, GeneralSecurityException,
            InterruptedException {
        File store = new File(root, "localserver.p12");
        char[] password = "localserver".toCharArray();
        if (!store.isFile()) {
            store.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-validity", "3650", "-alias", "localserver",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "localserver").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + store);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        LocalServer local = new LocalServer(https, new File(root));
        local.server.start();
        System.out.println("local server on " + local.url());
        return local;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : "target/localserver");
    }

    public String url() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public File root() {
        return root;
    }

    /** Every request so far, oldest first. */
    public List<Request> requests() {
        return requests;
    }

    /** The last request to path, or null. */
    public Request last(String path) {
        Request last = null;
        for (Request request : requests) {
            if (request.path.equals(path)) {
                last = request;
            }
        }
        return last;
    }

    public void answer(String path, Answer answer) {
        answers.put(path, answer);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                    readAll(exchange.getRequestBody()));
            keep(request);
            requests.add(request);
            Answer answer = answers.get(path);
            Reply reply;
            if (answer != null) {
                reply = answer.answer(request);
            } else if (path.startsWith("/files/")) {
                File file = new File(root, path.substring(1));
                reply = file.isFile() ? new Reply(200, Files.readAllBytes(file.toPath())) : new Reply(404, "not found");
            } else {
                reply = new Reply(200, "ok");
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Writes the request to received/<n>-<method><path>.txt, the body after a blank line. */
    private void keep(Request request) throws IOException {
        String name = String.format("%04d-%s%s.txt", count.incrementAndGet(), request.method,
                request.path.replaceAll("[^A-Za-z0-9._-]", "_"));
        try (OutputStream out = new FileOutputStream(new File(new File(root, "received"), name))) {
            StringBuilder head = new StringBuilder(request.method).append(' ').append(request.path);
            if (request.query != null) {
                head.append('?').append(request.query);
            }
            head.append('\n');
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(String.join(",", header.getValue())).append('\n');
            }
            out.write(head.append('\n').toString().getBytes(StandardCharsets.UTF_8));
            out.write(request.body);
        }
        System.out.println("local server got " + request.method + " " + request.path
                + (request.query != null ? "?" + request.query : "") + " (" + request.body.length + " bytes)");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Stand-in for the upload, gray-config, QA and file servers the plug-in talks to (they are not here).
 * One small HTTP server on this machine: GET /files/<path> serves <root>/files/<path>; every request is
 * kept under <root>/received/ (method, path, query, headers, body) where a run can read it; each path
 * answers what its registered Answer gives, otherwise 200 "ok". startHttps serves the same over HTTPS
 * with a self-signed certificate for 127.0.0.1 that it makes with the JDK's keytool and that this
 * process then trusts, as a device trusts a server's certificate.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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

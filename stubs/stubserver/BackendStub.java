package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.ixsatra.kernelCyberNorth.util.AESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the two back-end servers the app talks to: the app's API (HTTPS :443, hosts
 * api.service.example and api.reading-service.example, see AppApi) and the pen SDK's API (HTTP
 * :80, host sdk.vendor.example, see SdkApi; every answer AES-encrypted with AESUtil.Encrypt).
 * Both listen on the address in system property stub.address (default 127.0.0.1); the host names
 * reach it through a hosts file (-Djdk.net.hosts.file=stubs/hosts). Answers are computed from the
 * data file stubs/backend-data.json (system property stub.data); /media/NAME serves the
 * placeholder file stubs/media/NAME, /web/... a small page. The HTTPS certificate is made with
 * keytool at the first start into target/stub-server/ (keystore.jks, and truststore.jks for
 * -Djavax.net.ssl.trustStore, password changeit).
 */
public class BackendStub {

    private static final String PASS = "changeit";
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static JSONObject data;
    private static HttpServer https, http;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("back-end stand-in on " + System.getProperty("stub.address", "127.0.0.1")
                + ": https :443 (app API), http :80 (SDK API)");
        Thread.currentThread().join();
    }

    /**
     * Starts listening unless it already does. When the ports are held by a stand-in of another
     * class loader (another Robolectric sandbox) or process, that one is asked to give them up.
     */
    public static synchronized void start() {
        if (https != null) return;
        try {
            if (data == null) reset();
            InetAddress address = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
            SSLContext ssl = sslContext();
            for (int attempt = 0; https == null; attempt++) {
                try {
                    HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    https = server;
                } catch (BindException e) {
                    if (attempt == 50) throw e;
                    if (attempt == 0) askToStop(address);
                    Thread.sleep(100);
                }
            }
            https.createContext("/", exchange -> handle(exchange, false));
            http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            http.createContext("/", exchange -> handle(exchange, true));
            https.start();
            http.start();
        } catch (Exception e) {
            if (https != null) https.stop(0);
            https = null;
            throw new IllegalStateException("back-end stand-in did not start", e);
        }
    }

    private static void askToStop(InetAddress address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http", address.getHostAddress(), 80, "/stub-stop").openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.getResponseCode();
        } catch (IOException ignored) {
            // nothing answers: the port is taken by something else, and start fails
        }
    }

    /** Stops outside the lock: HttpServer.stop waits for a handler that may wait for the lock. */
    private static void stop() {
        HttpServer stopping, stoppingHttps;
        synchronized (BackendStub.class) {
            if (https == null) return;
            stopping = http;
            stoppingHttps = https;
            http = https = null;
        }
        stopping.stop(0);
        stoppingHttps.stop(0);
    }

    /** The live data the answers are computed from; tests may change it. */
    public static synchronized JSONObject data() {
        if (data == null) reset();
        return data;
    }

    /** Reloads the data file. */
    public static void reset() {
        try {
            String text = new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8);
            synchronized (BackendStub.class) {
                data = JSON.parseObject(text, Feature.OrderedField);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile(), e);
        }
    }

    /** Requests received, "METHOD /path key=value&key=value" with the parameters sorted, newest last. */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static File dataFile() {
        return new File(System.getProperty("stub.data", "stubs/backend-data.json"));
    }

    private static void handle(HttpExchange exchange, boolean sdk) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new TreeMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            if (sdk && path.equals("/stub-stop")) {
                send(exchange, 200, "text/plain", new byte[0]);
                new Thread(BackendStub::stop).start();
                return;
            }
            StringBuilder line = new StringBuilder(exchange.getRequestMethod()).append(' ').append(path);
            String sep = " ";
            for (Map.Entry<String, String> p : params.entrySet()) {
                line.append(sep).append(p.getKey()).append('=').append(p.getValue());
                sep = "&";
            }
            REQUESTS.add(line.toString());

            if (path.startsWith("/media/")) {
                File file = new File(new File(dataFile().getAbsoluteFile().getParentFile(), "media"),
                        path.substring(path.lastIndexOf('/') + 1));
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        send(exchange, 200, contentType(file.getName()), in.readAllBytes());
                    }
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            InetAddress client = exchange.getRemoteAddress().getAddress();
            String body, type = sdk ? "text/plain" : "application/json; charset=utf-8";
            synchronized (BackendStub.class) {
                if (path.startsWith("/web/")) {
                    body = AppApi.page(data, path);
                    type = "text/html; charset=utf-8";
                } else {
                    JSONObject answer = sdk ? SdkApi.answer(data, path, params, client) : AppApi.answer(data, path, params, client);
                    body = answer == null ? null : sdk ? AESUtil.Encrypt(answer.toJSONString(), data.getString("aes_key")) : answer.toJSONString();
                }
            }
            if (body == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, type, body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** The certificate for both app hosts, made once with keytool and reused from target/stub-server/. */
    private static SSLContext sslContext() throws Exception {
        File dir = new File("target/stub-server");
        File keyStore = new File(dir, "keystore.jks");
        File trustStore = new File(dir, "truststore.jks");
        File cert = new File(dir, "stub.crt");
        if (!keyStore.isFile()) {
            dir.mkdirs();
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.service.example",
                    "-ext", "SAN=dns:api.service.example,dns:api.reading-service.example",
                    "-storetype", "JKS", "-keystore", keyStore.getPath(), "-storepass", PASS, "-keypass", PASS);
            trustStore.delete();
        }
        if (!trustStore.isFile()) {
            keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.getPath(), "-storepass", PASS,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                    "-storetype", "JKS", "-keystore", trustStore.getPath(), "-storepass", PASS);
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext context;
        try {
            // Under Robolectric the app's side speaks through Conscrypt, which is installed per
            // test; the JDK's own engine fails its handshake once Conscrypt is there, so the
            // server takes Conscrypt too when it is on the class path.
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
            context = SSLContext.getInstance("TLS", conscrypt);
        } catch (ReflectiveOperationException e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        Collections.addAll(command, args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }
}

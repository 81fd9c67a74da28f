// The replacement for the app's servers, for runs here (stubs/): the config source, the booking
// server's API and receipt paths, the push app server and an NTP responder, all on this machine.
// The config source is also served over TLS on port 443, with the certificate in stubs/tls/.
// stubs/hosts points the app's host names here. Run alone with:
//   mvn -q test-compile exec:java -Dexec.mainClass=stubserver.ReplacementServer -Dexec.classpathScope=test
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ReplacementServer {
    /** The config body: booking servers as group*weight*scheme,host,port. */
    static final String CONFIG = "1*70*http,127.0.0.1,80\n1*30*http,localhost,80\n";

    public static Railway railway;
    /** Registration ids posted to the push app server. */
    public static final List<String> registrations = new CopyOnWriteArrayList<>();
    private static HttpServer http;

    /** Starts the servers once; later calls find them running. */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        railway = new Railway(Paths.get(System.getProperty("stubs.dir", "stubs"), "data"));
        new NtpResponder(123).start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        http.createContext("/", ReplacementServer::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();

        char[] password = "replacement".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(Paths.get(System.getProperty("stubs.dir", "stubs"), "tls", "server.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ReplacementServer::handle);
        https.setExecutor(http.getExecutor());
        https.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement servers on 127.0.0.1: HTTP port 80, NTP port 123");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.endsWith("/host_mobile.conf")) {
                send(exchange, 200, "text/plain", CONFIG.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/index.php")) {
                send(exchange, 200, "application/json", api(query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/viewStruk.php") && query != null && query.startsWith("book_code=")) {
                Railway.Booking paid = railway.paid(decode(query.substring(10)));
                if (paid == null) send(exchange, 404, "text/plain", "Struk tidak ditemukan".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "application/pdf", Receipt.pdf(paid));
            } else if (path.startsWith("/app/gcm/") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&"))
                    if (pair.startsWith("registrationID=")) registrations.add(decode(pair.substring(15)));
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Tidak ditemukan".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One parameter: get_org, a plain signon, or a sealed "op=fields" as its name. */
    static JSONObject api(String query) throws Exception {
        String[] pair = (query == null ? "" : query).split("&")[0].split("=", 2);
        String name = decode(pair[0]), value = pair.length > 1 ? decode(pair[1]) : "";
        String request = name.equals("get_org") ? "get_org=" : name.equals("signon") ? "signon=" + value : RequestCipher.decrypt(name);
        if (request == null || !request.contains("="))
            return error("99", "Permintaan tidak dapat dibaca.");
        try {
            return railway.answer(request.substring(0, request.indexOf('=')), request.substring(request.indexOf('=') + 1));
        } catch (Railway.Refusal r) {
            return error(r.code, r.getMessage());
        } catch (RuntimeException e) {
            return error("98", "Isi permintaan tidak valid: " + e.getMessage());
        }
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("err_code", code).put("err_msg", message);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

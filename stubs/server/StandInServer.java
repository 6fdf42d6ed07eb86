/*
 * Stand-in for the servers that the three SDKs talk to: the thumbsup promotion server, the MobiGame
 * ad server and the PaymentSdkV2 order servers. Those servers are not rebuilt; this one does the
 * work on what it is sent: it hands out client ids, creates orders from what it is sent and keeps
 * them unpaid until markPaid, records every request (shows and clicks included, with its scheme) in
 * its log, and serves whatever content the run or test gives it (tasks, ad lists, ad details,
 * images, zips; content given for an order path is the order server's reply in place of an order).
 *
 * Content is given with put(path, bytes) in a test, or over HTTP with PUT <path> (curl -T file URL),
 * or from a folder at start: java stubs/server/StandInServer.java [folder] serves folder/a/b as /a/b.
 * It listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, keystore stubs/standin.p12).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public final Map<String, byte[]> content = new ConcurrentHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private HttpServer http;
    private HttpsServer https;

    public static StandInServer start(int httpPort, int httpsPort, String keystore) throws Exception {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        server.http.createContext("/", server::handle);
        server.http.start();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.https.createContext("/", server::handle);
        server.https.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public void put(String path, String text) {
        content.put(path, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Marks an order paid, so that its order query answers status 1 and give 1. */
    public void markPaid(String orderId) {
        orders.put(orderId, true);
    }

    private void handle(HttpExchange ex) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String form = body.toString("UTF-8");
            String entry = (ex instanceof HttpsExchange ? "https " : "http ") + ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + form;
            log.add(entry);
            System.out.println("stand-in: " + entry);
            Map<String, String> p = new ConcurrentHashMap<>();
            for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String id = String.valueOf(ids.incrementAndGet());
            String reply;
            if (ex.getRequestMethod().equals("PUT")) {
                content.put(path, body.toByteArray());
                reply = "{\"status\":1}";
            } else if (path.equals("/thumbsup/clientid")) {
                reply = "{\"status\":1,\"client_id\":\"client-" + id + "\"}";
            } else if (path.equals("/thumbsup/show") || path.equals("/thumbsup/click")) {
                reply = "{\"status\":1}";
            } else if ((path.equals("/single_weixin/order") || path.equals("/single_ltalibabapay/order")) && !content.containsKey(path)) {
                String orderId = "order-" + id;
                orders.put(orderId, false);
                reply = "{\"status\":1,\"data\":{\"orderId\":\"" + orderId + "\",\"appid\":\"" + p.getOrDefault("appid", "")
                        + "\",\"partnerid\":\"stand-in\",\"prepayid\":\"prepay-" + id + "\",\"package\":\""
                        + p.getOrDefault("package", "") + "\",\"noncestr\":\"" + Long.toHexString(System.nanoTime())
                        + "\",\"timestamp\":\"" + System.currentTimeMillis() / 1000 + "\",\"sign\":\"unsigned\","
                        + "\"orderInfo\":\"out_trade_no=" + orderId + "&total_amount=" + p.getOrDefault("price", "") + "\"}}";
            } else if (path.equals("/single_weixin/orderquery")) {
                String paid = orders.getOrDefault(p.getOrDefault("out_trade_no", ""), false) ? "1" : "0";
                reply = "{\"status\":\"" + paid + "\",\"give\":\"" + paid + "\"}";
            } else {
                byte[] data = content.get(path);
                if (data == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                ex.sendResponseHeaders(200, data.length);
                ex.getResponseBody().write(data);
                return;
            }
            byte[] data = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(80, 443, "stubs/standin.p12");
        if (args.length > 0) {
            Path root = Paths.get(args[0]);
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile).forEach(f -> {
                    try {
                        server.content.put("/" + root.relativize(f).toString().replace(File.separatorChar, '/'), Files.readAllBytes(f));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
        System.out.println("stand-in server on http://127.0.0.1:80 and https://127.0.0.1:443");
    }
}

/*
 * Stand-in for the SDK's back end (sign-in, billing and game server), which can't be had here.
 * It answers on this machine for the hosts the code names: api.playsvc.example and
 * api.game.example over HTTPS (port 443), api.sdkvendor.example over HTTP (port 80). The JVM maps
 * those names to 127.0.0.1 through -Djdk.net.hosts.file, and the build's keytool certificate is
 * trusted through -Djavax.net.ssl.trustStore. Routes live in PlaysvcRoutes, GameAccountRoutes,
 * GamePayRoutes and GameUserCenterRoutes.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public interface Handler {
        String handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String host, String path, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        @Override
        public String toString() {
            return host + path + " " + params;
        }
    }

    private static final String STARTED = "standin.server.started";
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<Request>());

    private StandInServer() {
    }

    public static void route(String host, String path, Handler handler) {
        ROUTES.put(host + path, handler);
    }

    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static String ok(Object data) {
        String json = data == null ? "null"
                : data instanceof JSONObject ? data.toString() : JSONObject.quote(data.toString());
        return "{\"ret\":0,\"msg\":\"\",\"data\":" + json + "}";
    }

    public static String fail(int ret, String msg) {
        return "{\"ret\":" + ret + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    /** Starts the server once per JVM; Robolectric sandboxes share the flag through System properties. */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            PlaysvcRoutes.register();
            GameAccountRoutes.register();
            GamePayRoutes.register();
            GameUserCenterRoutes.register();

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            for (HttpServer server : new HttpServer[]{https, http}) {
                server.createContext("/", StandInServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.setProperty(STARTED, "1");
            System.out.println("[standin] server listening on 127.0.0.1:443 (https) and :80 (http)");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    /** Robolectric puts Conscrypt first; the JDK's own TLS then fails in the server, so use Conscrypt's where it is. */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt == null) {
            try {
                // A @BeforeClass runs before Robolectric registers Conscrypt.
                conscrypt = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                conscrypt = null;
            }
        }
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            // The code's "//log/debug.php" would read as an authority through getRawPath.
            String path = exchange.getRequestURI().getRawSchemeSpecificPart().split("\\?")[0].replaceAll("/{2,}", "/");
            Request request = new Request(host, path, parse(exchange.getRequestURI().getRawQuery()));
            REQUESTS.add(request);
            System.out.println("[standin] " + request);
            Handler handler = ROUTES.get(host + path);
            int status = 200;
            String body;
            if (handler == null) {
                status = 404;
                body = "not found";
            } else {
                body = handler.handle(request);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    (path.endsWith(".html") ? "text/html" : "application/json") + "; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }
}

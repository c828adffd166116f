// Stand-in for the apps service at apps-service.example (a cross-promotion ad server that can't be
// had here), on loopback: GetAppGrid.php answers the promoted apps of apps.json beside this file
// and serves their icons from icons/; SaveAppCount.php counts the calls for each package and
// answers the count. pointAppAtIt() makes it the JVM's HTTP proxy, so the app's URLs stay as
// they are.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AppsService implements AutoCloseable {
    private static final Path DATA = Paths.get("stubs/server/standin");

    private final HttpServer server;
    private final AtomicInteger gridRequests = new AtomicInteger();
    private final Map<String, Integer> installs = new ConcurrentHashMap<>();

    public AppsService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/GetAppGrid.php", exchange -> {
            gridRequests.incrementAndGet();
            answer(exchange, 200, "application/json", Files.readAllBytes(DATA.resolve("apps.json")));
        });
        server.createContext("/api/SaveAppCount.php", exchange -> {
            int count = installs.merge(packageName(exchange), 1, Integer::sum);
            answer(exchange, 200, "text/plain", String.valueOf(count).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> {
            Path icon = DATA.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(icon)) {
                answer(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                answer(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    private static String packageName(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("package_name=")) {
                return URLDecoder.decode(pair.substring("package_name=".length()), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the JVM's plain HTTP requests through this server. */
    public AppsService pointAppAtIt() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public int gridRequests() {
        return gridRequests.get();
    }

    public int installCount(String packageName) {
        return installs.getOrDefault(packageName, 0);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

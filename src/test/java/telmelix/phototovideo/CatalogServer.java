/*
 * An HTTP server on the JVM's built-in HttpServer that stands in for the promoted-apps backend in
 * tests. The constructor binds, starts and rewrites AppConfig.SERVER_URL, so it must be built
 * before the activity under test starts fetching. Every request path is logged in requests for the
 * test to count. catalog builds the JSON bodies, and await pumps the Robolectric main looper until
 * the background results have been delivered.
 */
package telmelix.phototovideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The promoted-apps server for tests: serves the given bodies on a free loopback port, answers
 * 404 to any other path, and points AppConfig.SERVER_URL at itself.
 */
public class CatalogServer {

    /**
     * The handler appends from the server's thread while the test reads from its own, which is why
     * this is a CopyOnWriteArrayList.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public CatalogServer(final Map<String, String> bodies) throws IOException {
        // Port 0 asks the system for any free port, and the real port is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Removing the leading slash makes "/exit_4/x" log as "exit_4/x", the form the
                // tests use as map keys.
                String path = exchange.getRequestURI().getPath().substring(1);
                requests.add(path);
                String body = bodies.containsKey(path) ? bodies.get(path) : "not found";
                byte[] bytes = body.getBytes("UTF-8");
                // The length is the byte count of the UTF-8 body, which is what the response
                // header needs.
                exchange.sendResponseHeaders(bodies.containsKey(path) ? 200 : 404, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        AppConfig.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    /** A catalog of count apps named "App 0", "App 1", ... as the server sends it. */
    public static String catalog(int count) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < count; i++) {
            json.append(i > 0 ? "," : "").append("{\"application_name\":\"App ").append(i)
                    .append("\",\"application_link\":\"market://details?id=app").append(i)
                    .append("\",\"icon\":\"app").append(i).append(".png\"}");
        }
        return json.append("]}").toString();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Robolectric's main looper runs only when it is idled, so each pass sleeps briefly
            // and then runs the callbacks that background work has posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

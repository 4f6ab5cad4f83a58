// Stand-in for the game's servers (BI log, pay verification, privacy pages) on 127.0.0.1, for the example and tests.
package standin;

import com.fun.sdk.base.utils.FunEncrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    /** The secret the privacy server shares with the SDK's request signer. */
    public static final String HMAC_KEY = "YOUR_HMAC_SECRET_KEY";

    private final HttpServer server;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private volatile boolean paid = false;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<String> received(String path) {
        return received.getOrDefault(path, Collections.emptyList());
    }

    /** Only a test's own call: from now on /pay/verify answers paid. */
    public void markPaid() {
        paid = true;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && "/privacy".equals(path)) {
            reply(exchange, 200, "text/html", "<html><body><p>Delete account</p><button onclick="
                    + "\"window.fpPrivacy.deleteResult(1, 'deleted')\">Delete</button></body></html>");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
        switch (path) {
            case "/log":
                System.out.println("[StandInServer] BI batch: " + body);
                reply(exchange, 200, "application/json", "{\"code\":1}");
                break;
            case "/pay/verify":
                reply(exchange, 200, "application/json",
                        paid ? "{\"code\":1,\"msg\":\"paid\"}" : "{\"code\":0,\"msg\":\"unpaid\"}");
                break;
            case "/privacy/relieve":
                boolean signed = FunEncrypt.hmacSHA256Encrypt(HMAC_KEY, body)
                        .equals(exchange.getRequestHeaders().getFirst("AUTH"));
                reply(exchange, 200, "application/json",
                        signed ? "{\"code\":1,\"msg\":\"relieved\"}" : "{\"code\":0,\"msg\":\"bad signature\"}");
                break;
            default:
                reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

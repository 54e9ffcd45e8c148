/*
 * Stand-in for the library's registration backend: an HTTP server on 127.0.0.1 that takes
 * PUT .../user/<id> with a JSON body and the X-API-Key header, keeps each registration by id,
 * prints what it keeps and answers 200 with JSON; a missing or wrong key gets 401 with a message.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistrationServer {

    private final HttpServer mServer;
    private final String mApiKey;
    private final Map<String, String> mRegistrations = new ConcurrentHashMap<>();

    public RegistrationServer(int port, String apiKey) throws IOException {
        mApiKey = apiKey;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * @return the JSON body kept for each registered id
     */
    public Map<String, String> getRegistrations() {
        return mRegistrations;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int user = path.lastIndexOf("/user/");
        if (!mApiKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
            answer(exchange, 401, "{\"error\":\"missing or wrong X-API-Key\"}");
        } else if (!"PUT".equals(exchange.getRequestMethod()) || user < 0) {
            answer(exchange, 404, "{\"error\":\"no such resource\"}");
        } else {
            String id = path.substring(user + "/user/".length());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            mRegistrations.put(id, body);
            System.out.println("backend kept user/" + id + ": " + body);
            answer(exchange, 200, "{\"status\":\"registered\",\"id\":\"" + id + "\"}");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Stand-in for the install server, which cannot be had here: a small HTTP server on 127.0.0.1
 * that answers a device-register POST with a device token, the same token for the same device
 * id and a new one for a new id, and 400 when the device id is missing.
 */
package installserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstallServer {
    // The server's one dispatcher thread runs every request, so the map needs no lock.
    private final Map<String, String> tokens = new HashMap<>();
    private final HttpServer server;

    /**
     * port 0 takes a free port.
     */
    public InstallServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service/device_register/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                register(exchange);
            }
        });
        server.start();
    }

    public String getDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        int status = 400;
        JSONObject answer = new JSONObject();
        try {
            String deviceId = "POST".equals(exchange.getRequestMethod())
                    ? new JSONObject(read(exchange.getRequestBody())).optString("device_id") : "";
            if (deviceId.isEmpty()) {
                answer.put("error", "device_id missing");
            } else {
                String token = tokens.get(deviceId);
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    tokens.put(deviceId, token);
                }
                answer.put("device_token", token);
                status = 200;
            }
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}

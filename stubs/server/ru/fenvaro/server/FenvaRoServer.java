// Stand-in for the FenvaRo ad SDK's server, which can't be had here: a small HTTP server on
// loopback at the address of the manifest's "ru.fenvaro.server" meta-data. It opens a session with
// a new id (event type 1), answers a close (event type 2) with an empty response, answers a moment
// with a unit whose page it serves, and takes a decline. The units' display type is chosen when it
// starts. It keeps each request ("path body") for the tests to read.
package ru.fenvaro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FenvaRoServer {

    public static final int PORT = 18765;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final int displayType;
    private final String[] blackList;
    private int sessionCount;
    private int unitCount;

    public FenvaRoServer(int displayType, String... blackList) throws IOException {
        this.displayType = displayType;
        this.blackList = blackList;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose path starts with the given one. */
    public List<String> requests(String path) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String request : requests)
                if (request.startsWith(path)) found.add(request);
        }
        return found;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        if (path.equals("/ads/applications/cache") && body.contains("\"type\":2")) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else if (path.equals("/ads/applications/cache")) {
            StringBuilder names = new StringBuilder();
            for (String name : blackList)
                names.append(names.length() > 0 ? "," : "").append("{\"moment_name\":\"").append(name).append("\"}");
            send(exchange, 200, "application/json", "{\"response\":{\"session\":{\"session_id\":\"session-" + (++sessionCount)
                    + "\"},\"moments_info\":{\"black_list\":[" + names + "]},"
                    + "\"system_messages\":{\"retrieving\":\"Награда загружается\"}}}");
        } else if (path.equals("/ads/moments/save")) {
            String id = "unit-" + (++unitCount);
            send(exchange, 200, "application/json", "{\"response\":{\"achievement_id\":\"" + id + "\",\"url\":\"" + BASE_URL
                    + "/ads/page/" + id + "\",\"title\":\"Предложение " + unitCount + "\",\"msg\":\"Откройте предложение\","
                    + "\"display_type\":\"" + displayType + "\",\"offer_ttl\":\"600\"}}");
        } else if (path.startsWith("/ads/page/")) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + path.substring(10)
                    + "</h1><p>Предложение партнёра.</p><a href=\"fenvaro://close\">Закрыть</a></body></html>");
        } else if (path.equals("/ads/achievements/decline")) {
            send(exchange, 200, "application/json", "{\"response\":{}}");
        } else {
            send(exchange, 404, "application/json", "{\"error_code\":\"404\",\"error_message\":\"not found\"}");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

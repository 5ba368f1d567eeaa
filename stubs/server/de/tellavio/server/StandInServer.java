// Stand-in for the Tellavio server (not to be had here): a small HTTP server on this machine that
// answers the worksheet calls from the sample files in stubs/server/worksheets (one per worksheet
// id, "{base}" standing for its own address), serves the marker images as previews, and stores
// uploaded files.
package de.tellavio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    private final HttpServer server;
    private final Path worksheets;
    private final Path uploads;

    public StandInServer(int port, Path worksheets, Path uploads) throws IOException {
        this.worksheets = worksheets;
        this.uploads = uploads;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/worksheet/", this::worksheet);
        server.createContext("/upload/", this::upload);
        server.createContext("/img/", this::image);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /worksheet/{id}/data?limit=N&filter=S: the first N rows whose JSON holds S, any case. */
    private void worksheet(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Path file = worksheets.resolve(parts[2] + ".json");
        if (parts.length != 4 || !parts[3].equals("data") || !Files.exists(file)) {
            send(exchange, 404, "[]".getBytes());
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        String filter = query.getOrDefault("filter", "").toLowerCase();
        JsonArray rows = new JsonArray();
        for (JsonElement row : JsonParser.parseString(Files.readString(file).replace("{base}", url())).getAsJsonArray()) {
            if (rows.size() < limit && row.toString().toLowerCase().contains(filter)) {
                rows.add(row);
            }
        }
        send(exchange, 200, rows.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** POST /upload/{path}: stores the body under the uploads folder at that path. */
    private void upload(HttpExchange exchange) throws IOException {
        Path target = uploads.resolve(exchange.getRequestURI().getPath().substring("/upload/".length())).normalize();
        if (!exchange.getRequestMethod().equals("POST") || !target.startsWith(uploads.normalize())) {
            send(exchange, 405, new byte[0]);
            return;
        }
        Files.createDirectories(target.getParent());
        Files.write(target, exchange.getRequestBody().readAllBytes());
        send(exchange, 201, "{}".getBytes());
    }

    /** GET /img/{name}: a marker image of the app as a POI's preview. */
    private void image(HttpExchange exchange) throws IOException {
        Path file = Paths.get("src/main/res/drawable", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.exists(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone on the port given (8080 without one) until stopped. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get("stubs/server/worksheets"), Paths.get("target/uploads"));
        System.out.println("Tellavio stand-in at " + server.url());
    }
}
